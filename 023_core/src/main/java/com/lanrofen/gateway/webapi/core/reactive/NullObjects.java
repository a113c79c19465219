/*
 * Static factories for empty reactive suppliers. Every factory ignores both the transaction and
 * the request, and every supplier yields Mono.empty() or Flux.empty(), which complete without
 * emitting. The augmented variants also return the identity operator from augment, so applying it
 * leaves the publisher unchanged.
 */
package com.lanrofen.gateway.webapi.core.reactive;

import com.lanrofen.gateway.webapi.core.function.FunctionFactory;

import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

public class NullObjects {

    public static <I, O> FunctionFactory<I, Supplier<Mono<O>>> monoSupplierFactory() {
        // For example, monoSupplierFactory().create(tx).apply(req).get() returns a Mono that
        // completes with no value.
        return transaction -> request -> () -> Mono.empty();
    }

    public static <T> AugmentedMonoSupplier<T> augmentedMonoSupplier() {
        // Builds a new anonymous instance on each call, and augmentedMonoSupplierFactory asks for
        // one per request.
        return new AugmentedMonoSupplier<T>() {

            @Override
            public Mono<T> get() {
                return Mono.empty();
            }

            @Override
            public UnaryOperator<Mono<T>> augment() {
                return UnaryOperator.identity();
            }
        };
    }

    public static <I, O> FunctionFactory<I, AugmentedMonoSupplier<O>> augmentedMonoSupplierFactory() {
        return transaction -> request -> augmentedMonoSupplier();
    }

    public static <I, O> FunctionFactory<I, Supplier<Flux<O>>> fluxSupplierFactory() {
        return transaction -> request -> () -> Flux.empty();
    }

    /**
     * Same shape as the Mono version: a new instance on each call, an empty Flux from get, and
     * identity from augment.
     */
    public static <T> AugmentedFluxSupplier<T> augmentedFluxSupplier() {
        return new AugmentedFluxSupplier<T>() {

            @Override
            public Flux<T> get() {
                return Flux.empty();
            }

            @Override
            public UnaryOperator<Flux<T>> augment() {
                return UnaryOperator.identity();
            }
        };
    }

    public static <I, O> FunctionFactory<I, AugmentedFluxSupplier<O>> augmentedFluxSupplierFactory() {
        return transaction -> request -> augmentedFluxSupplier();
    }

}
