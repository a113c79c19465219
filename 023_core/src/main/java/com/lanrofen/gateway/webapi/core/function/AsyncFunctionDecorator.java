/*
 * Wraps a function from X to Y, given a transaction, into one that returns its Y inside a
 * CompletableFuture.
 */
package com.lanrofen.gateway.webapi.core.function;

import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;

import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

public interface AsyncFunctionDecorator<X, Y> {
    Function<X, CompletableFuture<Y>> decorateAsync(Function<X, Y> function, WebApiTransaction webApiTransaction);
}
