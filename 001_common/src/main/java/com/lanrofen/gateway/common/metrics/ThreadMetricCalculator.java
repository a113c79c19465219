/*
 * Accumulates thread statistics for one period: blocked and waited counts and times, plus CPU and
 * user time for each thread. It reports both the current period's totals and their difference from
 * the previous period. start() must be called first and then again at the beginning of each
 * period. Each call turns the current calculation into the previous one and opens a new
 * calculation and a new CPU-time ranking. The add and record methods feed the current calculation,
 * the plain getters read it, and the OverInterval getters subtract the previous calculation's
 * totals.
 */
package com.lanrofen.gateway.common.metrics;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Handles calculations related to the gathering of thread metrics.
 */
class ThreadMetricCalculator {
	/**
	 * Totals of the period before the current one. After the first start() it is a new empty
	 * calculation, so each OverInterval getter then returns the current total unchanged.
	 */
	private ThreadMetricCalculation previousCalculation;
	private ThreadMetricCalculation currentCalculation;
	/**
	 * Thread ids keyed by raw CPU nanoseconds in descending order, rebuilt on each start(). If two
	 * threads are recorded with the same nanosecond value, only the id recorded last is kept.
	 */
	private Map<Long, Long> threadIdsByCpuTime;
	/**
	 * Upper bound on how many ids getTopCpuUsingThreads returns.
	 */
	private int topCpuUsingThreadsReportingThreshold;
	
	/**
	 * Constructor.
	 * @param topCpuUsingThreadsReportingThreshold the top CPU using threads threshold
	 */
	public ThreadMetricCalculator(int topCpuUsingThreadsReportingThreshold) {
		this.topCpuUsingThreadsReportingThreshold = topCpuUsingThreadsReportingThreshold;
	}
	
	/**
	 * Start a calculation.
	 */
	public void start() {
		// Must run before any other method. Until it does, currentCalculation and this map are
		// null, and every getter or recorder throws NullPointerException.
		threadIdsByCpuTime = new TreeMap<>(Collections.reverseOrder());
		if (previousCalculation != null) {
			previousCalculation.clear();
		} else {
			previousCalculation = new ThreadMetricCalculation();
		}
		// The outgoing current calculation becomes the baseline for the OverInterval getters. On
		// the first call there is none, so the empty calculation built above stays in place.
		if (currentCalculation != null) {
			previousCalculation = currentCalculation;
		}
		currentCalculation = new ThreadMetricCalculation();
	}
	
	public long getTotalBlockedCount() {
		return currentCalculation.getTotalBlockedCount();
	}
	
	public long getTotalBlockedCountOverInterval() {
		// Example: 150 blocked in this period's calculation and 120 in the previous one give 30.
		return currentCalculation.getTotalBlockedCount() - previousCalculation.getTotalBlockedCount();
	}
	
	public void addBlockedCount(long blockedCount) {
		currentCalculation.addBlockedCount(blockedCount);
	}
	
	public long getTotalBlockedMillis() {
		return currentCalculation.getTotalBlockedMillis();
	}
	
	public long getTotalBlockedMillisOverInterval() {
		return currentCalculation.getTotalBlockedMillis() - previousCalculation.getTotalBlockedMillis();
	}
	
	public void addBlockedMillis(long blockedMillis) {
		currentCalculation.addBlockedMillis(blockedMillis);
	}
	
	public long getTotalWaitedCount() {
		return currentCalculation.getTotalWaitedCount();
	}
	
	public long getTotalWaitedCountOverInterval() {
		return currentCalculation.getTotalWaitedCount() - previousCalculation.getTotalWaitedCount();
	}
	
	public void addWaitedCount(long waitedCount) {
		currentCalculation.addWaitedCount(waitedCount);
	}
	
	public long getTotalWaitedMillis() {
		return currentCalculation.getTotalWaitedMillis();
	}
	
	public long getTotalWaitedMillisOverInterval() {
		return currentCalculation.getTotalWaitedMillis() - previousCalculation.getTotalWaitedMillis();
	}
	
	public void addWaitedMillis(long waitedMilis) {
		currentCalculation.addWaitedMillis(waitedMilis);
	}
	
	public ThreadCpuTime getThreadCpuTime(long threadId) {
		return currentCalculation.getThreadCpuTime(threadId);
	}
	
	public void recordCpuTime(long threadId, long threadCpuNanos, long threadUserNanos) {
		currentCalculation.recordCpuTime(threadId, threadCpuNanos, threadUserNanos);
		// Keyed on nanoseconds rather than the truncated milliseconds, so threads that differ by
		// less than a millisecond still rank separately.
		threadIdsByCpuTime.put(threadCpuNanos, threadId);
	}
	
	public long getTotalCpuMillis() {
		return currentCalculation.getTotalCpuMillis();
	}
	
	/**
	 * Difference of the summed per-thread milliseconds of the two periods: 900 now against 700
	 * before gives 200.
	 */
	public long getTotalCpuMillisOverInterval() {
		return currentCalculation.getTotalCpuMillis() - previousCalculation.getTotalCpuMillis();
	}
	
	public long getTotalUserMillis() {
		return currentCalculation.getTotalUserMillis();
	}
	
	public long getTotalUserMillisOverInterval() {
		return currentCalculation.getTotalUserMillis() - previousCalculation.getTotalUserMillis();
	}
	
	public long[] getTopCpuUsingThreads() {
		// Example: a threshold of 5 with 3 recorded threads yields a 3-element array. A threshold
		// of 2 with 10 threads yields the 2 ids with the most CPU nanoseconds.
		int arraySize = Math.min(topCpuUsingThreadsReportingThreshold, threadIdsByCpuTime.size());
		long[] topCpuUsingThreads = new long[arraySize];
		// Values come out in key order, which the reverse comparator makes largest CPU time first.
		Iterator<Long> threadIdsIterator = threadIdsByCpuTime.values().iterator();
		for (int i = 0; i < arraySize; i++) {
			topCpuUsingThreads[i] = threadIdsIterator.next();
		}
		return topCpuUsingThreads;
	}

	/**
	 * Everything tracked by this container is specific to one time period.
	 */
	class ThreadMetricCalculation {
		private long totalBlockedCount;
		private long totalBlockedMillis;
		private long totalWaitedCount;
		private long totalWaitedMillis;
		/**
		 * Latest CPU and user milliseconds per thread id. A second record for the same id replaces
		 * the entry, but both records are added to the totals.
		 */
		private Map<Long, ThreadCpuTime> cpuTimesByThreadId = new HashMap<>();
		private long totalCpuMillis;
		private long totalUserMillis;

		public void clear() {
			// Only the per-thread map is emptied; the blocked, waited, CPU and user totals keep
			// their values.
			cpuTimesByThreadId.clear();
		}
		
		public long getTotalBlockedCount() {
			return totalBlockedCount;
		}
		
		public void addBlockedCount(long blockedCount) {
			this.totalBlockedCount += blockedCount;
		}
		
		public long getTotalBlockedMillis() {
			return totalBlockedMillis;
		}
		
		public void addBlockedMillis(long blockedMillis) {
			this.totalBlockedMillis += blockedMillis;
		}
		
		public long getTotalWaitedCount() {
			return totalWaitedCount;
		}
		
		public void addWaitedCount(long waitedCount) {
			this.totalWaitedCount += waitedCount;
		}
		
		public long getTotalWaitedMillis() {
			return totalWaitedMillis;
		}
		
		public void addWaitedMillis(long waitedMilis) {
			this.totalWaitedMillis += waitedMilis;
		}
		
		public ThreadCpuTime getThreadCpuTime(long threadId) {
			return cpuTimesByThreadId.get(threadId);
		}
		
		public void recordCpuTime(long threadId, long threadCpuNanos, long threadUserNanos) {
			// Integer division truncates, so 2,999,999 ns becomes 2 ms. The totals are therefore
			// sums of truncated per-thread values.
			long threadCpuMillis = threadCpuNanos / 1000000;
			long threadUserMillis = threadUserNanos / 1000000;
			cpuTimesByThreadId.put(threadId,  new ThreadCpuTime(threadCpuMillis, threadUserMillis));
			totalCpuMillis += threadCpuMillis;
			totalUserMillis += threadUserMillis;
		}
		public long getTotalCpuMillis() {
			return totalCpuMillis;
		}
		public long getTotalUserMillis() {
			return totalUserMillis;
		}
	}

	/**
	 * Data class for holding the CPU time for an individual thread measured as both Thread CPU time and Thread user time.
	 */
	class ThreadCpuTime {

		private long threadCpuMillis;
		private long threadUserMillis;

		public ThreadCpuTime(long threadCpuMillis, long threadUserMillis) {
			this.threadCpuMillis = threadCpuMillis;
			this.threadUserMillis = threadUserMillis;
		}

		public long getThreadCpuMillis() {
			return threadCpuMillis;
		}
		public long getThreadUserMillis() {
			return threadUserMillis;
		}
	}
}
