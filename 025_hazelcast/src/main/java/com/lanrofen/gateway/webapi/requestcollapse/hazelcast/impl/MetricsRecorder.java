/*
 * Times each request-collapsing flow with a Micrometer timer whose tags describe the outcome: a
 * supplier calls start() when subscribed and later calls one record method, which stops that
 * sample. Status says whether the map held an entry, lacked one or failed, and result says whether
 * a value or an exception came out. The two transaction keys are what the suppliers use to mark a
 * cache hit and the transaction that produced a cached exception.
 */
package com.lanrofen.gateway.webapi.requestcollapse.hazelcast.impl;

import com.lanrofen.gateway.webapi.requestcollapse.hazelcast.RequestConcurrencyProperties;

import io.micrometer.core.instrument.MeterRegistry;
import io.micrometer.core.instrument.Timer;

/**
 * Simple methods to stop timers and record times with tags.
 * Also defines custom transaction keys.
 */
class MetricsRecorder {
	private static final String RESULT_EXCEPTION = "exception";
	private static final String RESULT_VALUE = "value";
	private static final String STATUS_CACHE_EXCEPTION = "cache-exception";
	private static final String STATUS_CACHE_HIT = "cache-hit";
	private static final String STATUS_CACHE_MISS = "cache-miss";
	static final String TX_CACHED_EXCEPTION_TRANSACTION_KEY = "CachedExceptionOriginalTxSelf";
	static final String TX_CACHE_HIT_KEY = "HzCacheEntry";
	
	private final MeterRegistry meterRegistry;
	private final RequestConcurrencyProperties properties;
	
	MetricsRecorder(final MeterRegistry meterRegistry, final RequestConcurrencyProperties properties) {
		super();
		this.meterRegistry = meterRegistry;
		this.properties = properties;
	}
	
	Timer.Sample start() {
		return Timer.start(meterRegistry);
	}
	
	void recordCacheHitWithValue(Timer.Sample sample) {
		record(sample, STATUS_CACHE_HIT, RESULT_VALUE);
	}
	
	void recordCacheHitWithException(Timer.Sample sample) {
		record(sample, STATUS_CACHE_HIT, RESULT_EXCEPTION);
	}
	
	void recordCacheMissWithValue(Timer.Sample sample) {
		record(sample, STATUS_CACHE_MISS, RESULT_VALUE);
	}
	
	void recordCacheMissWithException(Timer.Sample sample) {
		record(sample, STATUS_CACHE_MISS, RESULT_EXCEPTION);
	}
	
	void recordCacheExceptionWithValue(Timer.Sample sample) {
		record(sample, STATUS_CACHE_EXCEPTION, RESULT_VALUE);
	}
	
	void recordCacheExceptionWithException(Timer.Sample sample) {
		record(sample, STATUS_CACHE_EXCEPTION, RESULT_EXCEPTION);
	}

	private void record(final Timer.Sample sample, final String status, final String result) {
		// Micrometer returns the already registered timer for the same name and tag values, so
		// building here on every stop reuses one timer per strategy, map, status and result
		// combination, each publishing a percentile histogram.
		sample.stop(Timer.builder("hazelcast_request_concurrency")
									.tag("strategy", properties.getStrategy().toString())
								 .tag("map", properties.getMap().getName())
									.tag("status", status)
									.tag("result", result)
						.publishPercentileHistogram()
						.register(meterRegistry));
	}
}
