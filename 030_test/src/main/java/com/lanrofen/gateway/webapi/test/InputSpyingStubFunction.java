package com.lanrofen.gateway.webapi.test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

/**
 * A {@linkplain Function} implementation; allows for inputs
 * to be captured so it could be used to verify what was passed into the
 * function itself.
 *
 * @param <I> Input type
 * @param <O> Output type
 */
public class InputSpyingStubFunction<I, O> implements Function<I, O> {

	/**
	 * The same output instance is returned for every call, whatever the input, null included.
	 */
	private final O output;
	private final List<I> inputs = new ArrayList<>();

	/**
	 * Create a new instance
	 * @param output the output returned for any input
	 */
	public InputSpyingStubFunction(O output) {
		this.output = output;
	}

	@Override
	public O apply(I input) {
		inputs.add(input);
		return this.output;
	}
	/**
	 * Upon invocation, the input(s) that were passed into this function will be returned.
	 * @return list of input(s) passed into this function
	 */
	public List<I> getInputs() {
		// This is a read-only view, not a copy, so inputs from later apply calls show up in a list
		// already returned.
		return Collections.unmodifiableList(inputs);
	}

}
