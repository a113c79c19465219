package com.lanrofen.gateway.webapi.core;

/**
 * The outcome of an operation: either its value or the exception it ended with.
 */
public class Result<T> {

    private final T value;
    private final RuntimeException exception;

    public Result(T value) {
        this.value = value;
        this.exception = null;
    }

    public Result(RuntimeException exception) {
        this.value = null;
        this.exception = exception;
    }

    public T getValue() {
        return value;
    }

    public RuntimeException getException() {
        return exception;
    }

    public boolean hasException() {
        return exception != null;
    }

}
