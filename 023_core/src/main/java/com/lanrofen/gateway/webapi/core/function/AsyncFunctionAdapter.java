/*
 * Turns a function from X to Y, given a transaction, into a function from P to a future of Q.
 */
package com.lanrofen.gateway.webapi.core.function;

import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;

import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

public interface AsyncFunctionAdapter<X, Y, P, Q> {
    Function<P, CompletableFuture<Q>> adaptAsync(Function<X, Y> function, WebApiTransaction webApiTransaction);
}
