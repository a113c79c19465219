package com.lanrofen.gateway.webapi.serviceclient.stub;

/**
 * Reads a duration expression from the stub headers: milliseconds as a whole number ("250"), or a
 * range of them ("100-200") to draw from.
 */
class DurationStrategyFactory {

    /**
     * Surrounding spaces are ignored. A negative, reversed or non-numeric expression throws
     * IllegalArgumentException (NumberFormatException is one), which the parser turns into
     * Stub.DISABLED.
     */
    DurationStrategy createStrategy(String expression) {
        String[] bounds = expression.trim().split("-", 2);
        long minimum = Long.parseLong(bounds[0].trim());
        long maximum = bounds.length == 1 ? minimum : Long.parseLong(bounds[1].trim());
        if (minimum < 0 || maximum < minimum) {
            throw new IllegalArgumentException("Invalid stub duration expression '" + expression + "'");
        }
        return new DurationStrategy(minimum, maximum);
    }
}
