package com.lanrofen.gateway.webapi.core.function;

import com.lanrofen.gateway.webapi.core.Result;
import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;

import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

/**
 * Builds per-transaction functions whose output is wrapped in a Result, either directly or inside
 * a CompletableFuture.
 */
public interface ResilientFunctionFactory<I, O> {
    Function<I, Result<O>> create(WebApiTransaction webApiTransaction);
    Function<I, CompletableFuture<Result<O>>> createAsync(WebApiTransaction webApiTransaction);
}
