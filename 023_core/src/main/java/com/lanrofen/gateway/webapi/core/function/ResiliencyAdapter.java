package com.lanrofen.gateway.webapi.core.function;

import com.lanrofen.gateway.webapi.core.Result;

/**
 * Keeps the input type and wraps each output in a Result, synchronously or asynchronously.
 */
public interface ResiliencyAdapter<I, O> extends
        FunctionAdapter<I, O, I, Result<O>>,
        AsyncFunctionAdapter<I, O, I, Result<O>> {

}
