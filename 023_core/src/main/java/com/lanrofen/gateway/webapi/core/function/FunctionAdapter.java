/*
 * Turns a function from X to Y, given a transaction, into one from P to Q.
 */
package com.lanrofen.gateway.webapi.core.function;

import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;

import java.util.function.Function;

public interface FunctionAdapter<X, Y, P, Q> {
    Function<P, Q> adapt(Function<X, Y> function, WebApiTransaction webApiTransaction);
}
