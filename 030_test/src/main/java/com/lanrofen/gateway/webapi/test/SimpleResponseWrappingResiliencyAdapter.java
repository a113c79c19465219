package com.lanrofen.gateway.webapi.test;

import com.lanrofen.gateway.webapi.core.Result;
import com.lanrofen.gateway.webapi.core.function.ResiliencyAdapter;
import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;

import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

/**
 * A {@linkplain ResiliencyAdapter} that is simply stubbed such that the
 * response (or RuntimeException) from the target function is wrapped within a
 * returned {@linkplain Result} object. This stub implementation is useful for
 * controller tests where the adapter is not under test.
 *
 * @param <I> Input type
 * @param <O> Output type
 */
public class SimpleResponseWrappingResiliencyAdapter<I, O> implements ResiliencyAdapter<I, O> {

	@Override
	public Function<I, Result<O>> adapt(Function<I, O> target, WebApiTransaction webApiTransaction) {
		// Only RuntimeException is caught. Errors still propagate to the caller instead of
		// becoming a Result.
		return request -> {
			try {
				O response = target.apply(request);
				return new Result<O>(response);
			} catch (RuntimeException e) {
				return new Result<O>(e);
			}
		};
	}

	@Override
	public Function<I, CompletableFuture<Result<O>>> adaptAsync(Function<I, O> target, WebApiTransaction webApiTransaction) {
		// No executor is given, so this runs on the common ForkJoinPool. Runtime failures become a
		// failed Result rather than an exceptionally completed future.
		return request -> CompletableFuture.supplyAsync(() -> {
			try {
				O response = target.apply(request);
				return new Result<O>(response);
			} catch (RuntimeException e) {
				return new Result<O>(e);
			}
		});
	}

}
