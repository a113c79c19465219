/*
 * Supplies a Mono and, separately through augment, an operator for transforming such a Mono.
 */
package com.lanrofen.gateway.webapi.core.reactive;

import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import reactor.core.publisher.Mono;

public interface AugmentedMonoSupplier<T> extends Supplier<Mono<T>> {
    UnaryOperator<Mono<T>> augment();
}
