/*
 * Supplies a Flux and, separately through augment, an operator for transforming such a Flux.
 */
package com.lanrofen.gateway.webapi.core.reactive;

import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import reactor.core.publisher.Flux;

public interface AugmentedFluxSupplier<T> extends Supplier<Flux<T>> {
    UnaryOperator<Flux<T>> augment();
}
