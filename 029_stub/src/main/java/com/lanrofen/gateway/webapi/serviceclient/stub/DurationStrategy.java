package com.lanrofen.gateway.webapi.serviceclient.stub;

import java.util.concurrent.ThreadLocalRandom;

/**
 * Draws a pause in milliseconds, evenly from minimum to maximum, both included.
 */
class DurationStrategy {

    private final long minimum;
    private final long maximum;

    DurationStrategy(long minimum, long maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    long pause() {
        return ThreadLocalRandom.current().nextLong(minimum, maximum + 1);
    }
}
