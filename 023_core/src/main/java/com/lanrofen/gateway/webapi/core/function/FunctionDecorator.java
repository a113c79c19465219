/*
 * Wraps a function from X to Y, given a transaction, into another of the same type.
 */
package com.lanrofen.gateway.webapi.core.function;

import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;

import java.util.function.Function;

public interface FunctionDecorator<X, Y> {
    Function<X, Y> decorate(Function<X, Y> function, WebApiTransaction webApiTransaction);
}
