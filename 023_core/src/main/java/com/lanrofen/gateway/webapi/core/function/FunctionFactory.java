package com.lanrofen.gateway.webapi.core.function;

import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;

import java.util.function.Function;

/**
 * Builds the function to use within the given transaction.
 */
public interface FunctionFactory<I, O> {
    Function<I, O> create(WebApiTransaction webApiTransaction);
}
