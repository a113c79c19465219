package com.lanrofen.gateway.webapi.test;

import com.lanrofen.gateway.webapi.core.function.FunctionDecorator;
import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;

import java.util.function.Function;

/**
 * A {@linkplain FunctionDecorator} that does nothing except pass the
 * call through to the target function. This stub implementation is useful
 * for controller tests where the decorator is not under test.
 *
 * @param <I> Input type
 * @param <O> Output type
 */
public class PassThroughFunctionDecorator<I, O> implements FunctionDecorator<I, O> {

	@Override
	public Function<I, O> decorate(Function<I, O> target, WebApiTransaction webApiTransaction) {
		// The transaction is ignored and nothing is wrapped, so exceptions from the target reach
		// the caller unchanged.
		return request -> target.apply(request);
	}

}
