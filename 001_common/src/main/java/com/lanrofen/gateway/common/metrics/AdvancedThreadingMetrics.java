/*
 * Supplies thread statistics to a Spring Boot actuator metrics endpoint. The constructor switches
 * on whichever JVM-wide thread measurements the platform supports and keeps those choices in
 * flags. Each metrics() call then dumps all threads, feeds their counters into a
 * ThreadMetricCalculator, and reads the calculator's totals back as contention, CPU-time and
 * deadlock metrics. The same flags decide which metric groups are produced and what lock details
 * the thread dump requests. At debug and trace levels, per-thread details are also logged through
 * LogMessageBuilder.
 */
package com.lanrofen.gateway.common.metrics;

import com.lanrofen.gateway.common.logging.LogMessageBuilder;

import java.lang.management.LockInfo;
import java.lang.management.ManagementFactory;
import java.lang.management.MonitorInfo;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.Collection;
import java.util.LinkedHashSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.actuate.endpoint.PublicMetrics;
import org.springframework.boot.actuate.metrics.Metric;

public class AdvancedThreadingMetrics implements PublicMetrics {

    private static final Logger LOGGER = LoggerFactory.getLogger(AdvancedThreadingMetrics.class);

    /**
     * The platform thread bean is shared by the whole JVM, so enabling measurements here affects
     * every other user of it.
     */
    private ThreadMXBean threadMxBean = ManagementFactory.getThreadMXBean();
    private boolean monitorThreadContention;
    /**
     * This initializer relies on threadMxBean being declared above it, since field initializers
     * run in order before the constructor body.
     */
    private boolean measureThreadCpuTime = threadMxBean.isThreadCpuTimeSupported();
    private boolean dumpLockedMonitors;
    private boolean dumpLockedOwnableSynchronizers;

    private ThreadMetricCalculator calculator;

    public AdvancedThreadingMetrics(int topCpuUsingThreadsReportingThreshold) {
        // CPU timing is enabled exactly when supported, so measureThreadCpuTime also tells
        // metrics() whether CPU data will exist.
        threadMxBean.setThreadCpuTimeEnabled(measureThreadCpuTime);
        LOGGER.info("Thread CPU time measurement enabled? {}", threadMxBean.isThreadCpuTimeEnabled());

        monitorThreadContention = threadMxBean.isThreadContentionMonitoringSupported();
        threadMxBean.setThreadContentionMonitoringEnabled(monitorThreadContention);
        LOGGER.info("Thread contention monitoring enabled? {}", threadMxBean.isThreadContentionMonitoringEnabled());

        // Both lock-detail flags are passed to dumpAllThreads, which throws
        // UnsupportedOperationException if asked for details the JVM cannot supply, so they mirror
        // support rather than a setting.
        dumpLockedMonitors = threadMxBean.isObjectMonitorUsageSupported();
        LOGGER.info("Locked object monitors will be dumped? {}", dumpLockedMonitors);

        dumpLockedOwnableSynchronizers = threadMxBean.isSynchronizerUsageSupported();
        LOGGER.info("Locked ownable synchronizers will be dumped? {}", dumpLockedOwnableSynchronizers);

        // The threshold goes straight to the calculator and is not used elsewhere in this class.
        calculator = new ThreadMetricCalculator(topCpuUsingThreadsReportingThreshold);
    }

    @Override
    public Collection<Metric<?>> metrics() {
        Collection<Metric<?>> metrics = new LinkedHashSet<Metric<?>>();
        // Must run first, because every add method below reads totals that this pass has just
        // recorded into the calculator.
        calculateThreadContentionAndCpuTimeMetricValues();
        if (monitorThreadContention) {
            addThreadContentionMetrics(metrics);
        }
        if (measureThreadCpuTime) {
            addThreadCpuTimeMetrics(metrics);
            // Guarded because the report makes a second getThreadInfo call and builds a line for
            // each ranked thread.
            if (LOGGER.isDebugEnabled()) {
                reportTopCpuUsingThreads();
            }
        }
        // Deadlock detection runs on every call regardless of the flags, so threads.deadlocked is
        // always present in the result.
        addDeadlockedThreadMetrics(metrics);
        return metrics;
    }


    private void calculateThreadContentionAndCpuTimeMetricValues() {
        // One snapshot of all live threads; start() is called once per snapshot, before any
        // per-thread recording.
        ThreadInfo[] dumpedThreads = threadMxBean.dumpAllThreads(dumpLockedMonitors, dumpLockedOwnableSynchronizers);
        calculator.start();
        for (ThreadInfo threadInfo : dumpedThreads) {
            long threadId = threadInfo.getThreadId();
            if (measureThreadCpuTime) {
                // getThreadCpuTime and getThreadUserTime return -1 for a thread that has ended
                // since the dump; the raw values go to the calculator unchanged.
                calculator.recordCpuTime(threadId, threadMxBean.getThreadCpuTime(threadId), threadMxBean.getThreadUserTime(threadId));
            }
            if (monitorThreadContention) {
                // getBlockedTime and getWaitedTime return -1 unless contention monitoring is
                // enabled, so these four sums are gathered only under that flag.
                calculator.addBlockedCount(threadInfo.getBlockedCount());
                calculator.addBlockedMillis(threadInfo.getBlockedTime());
                calculator.addWaitedCount(threadInfo.getWaitedCount());
                calculator.addWaitedMillis(threadInfo.getWaitedTime());
            }
            if (LOGGER.isTraceEnabled()) {
                // The calculator may hold no CPU entry for this thread, in which case
                // buildExecutionInfoForThread leaves out the CPU pairs.
                LOGGER.trace(buildExecutionInfoForThread(threadInfo, calculator.getThreadCpuTime(threadId)));
            }
        }
    }

    private void addThreadContentionMetrics(Collection<Metric<?>> metrics) {
        metrics.add(new Metric<Long>("threads.blocked.count", calculator.getTotalBlockedCount()));
        metrics.add(new Metric<Long>("threads.blocked.count.interval", calculator.getTotalBlockedCountOverInterval()));
        metrics.add(new Metric<Long>("threads.blocked.millis", calculator.getTotalBlockedMillis()));
        metrics.add(new Metric<Long>("threads.blocked.millis.interval", calculator.getTotalBlockedMillisOverInterval()));
        metrics.add(new Metric<Long>("threads.waited.count", calculator.getTotalWaitedCount()));
        metrics.add(new Metric<Long>("threads.waited.count.interval", calculator.getTotalWaitedCountOverInterval()));
        metrics.add(new Metric<Long>("threads.waited.millis", calculator.getTotalWaitedMillis()));
        metrics.add(new Metric<Long>("threads.waited.millis.interval", calculator.getTotalWaitedMillisOverInterval()));
    }

    private void addThreadCpuTimeMetrics(Collection<Metric<?>> metrics) {
        metrics.add(new Metric<Long>("threads.cpu.millis", calculator.getTotalCpuMillis()));
        metrics.add(new Metric<Long>("threads.cpu.millis.interval", calculator.getTotalCpuMillisOverInterval()));
        metrics.add(new Metric<Long>("threads.user.millis", calculator.getTotalUserMillis()));
        metrics.add(new Metric<Long>("threads.user.millis.interval", calculator.getTotalUserMillisOverInterval()));
    }

    private void reportTopCpuUsingThreads() {
        long[] topCpuUsingThreads = calculator.getTopCpuUsingThreads();
        if (topCpuUsingThreads.length == 0) {
            LOGGER.debug("No CPU-Using thread data is available");
            return;
        }
        // getThreadInfo with ids only returns no stack frames and no held-lock lists, and gives
        // null for threads that have ended since.
        ThreadInfo[] threadInfos = threadMxBean.getThreadInfo(topCpuUsingThreads);
        for (int i = 0; i < threadInfos.length; i++) {
            // Rank follows the calculator's order and still counts skipped entries, so for ids
            // [12, 7, 3] with 7 ended the log shows Rank=1 and Rank=3.
            int rank = i + 1;
            ThreadInfo threadInfo = threadInfos[i];
            if (threadInfo == null) {
                continue;
            }
            String executionInfo = buildExecutionInfoForThread(threadInfo, calculator.getThreadCpuTime(threadInfo.getThreadId()));
            LOGGER.debug("Top CPU-Using Thread Report: Rank={}, {}", rank, executionInfo);
        }
    }

    private void addDeadlockedThreadMetrics(Collection<Metric<?>> metrics) {
        // Returns null rather than an empty array when nothing is deadlocked, hence the explicit
        // zero in the else branch.
        long[] deadlockedThreads = threadMxBean.findDeadlockedThreads();
        if (deadlockedThreads != null) {
            ThreadInfo[] threadInfos = threadMxBean.getThreadInfo(deadlockedThreads);
            for (ThreadInfo threadInfo : threadInfos) {
                String executionInfo = buildExecutionInfoForThread(threadInfo, calculator.getThreadCpuTime(threadInfo.getThreadId()));
                // Each deadlocked thread is logged at warn level as a side effect of collecting
                // metrics.
                LOGGER.warn("DEADLOCKED {}", executionInfo);
            }
            metrics.add(new Metric<Integer>("threads.deadlocked", deadlockedThreads.length));
        } else {
            metrics.add(new Metric<Integer>("threads.deadlocked", 0));
        }
    }

    private String buildExecutionInfoForThread(ThreadInfo threadInfo, ThreadMetricCalculator.ThreadCpuTime threadCpuTime) {
        // The no-argument builder is used, so each line starts "No transaction context,
        // ThreadId=...".
        LogMessageBuilder executionInfo = new LogMessageBuilder();
        executionInfo.datum("ThreadId", threadInfo.getThreadId())
        .datum("ThreadName", threadInfo.getThreadName())
        .datum("ThreadState", threadInfo.getThreadState())
        .datum("Native", threadInfo.isInNative())
        .datum("Suspended", threadInfo.isSuspended());
        if (threadCpuTime != null) {
            executionInfo.datum("CpuMillis", threadCpuTime.getThreadCpuMillis()).datum("UserMillis", threadCpuTime.getThreadUserMillis());
        }
        // Threads fetched through getThreadInfo(ids) have empty stack traces, so only the
        // trace-level lines from the full dump include CurrentStackFrame.
        if (threadInfo.getStackTrace().length > 0) {
            executionInfo.datum("CurrentStackFrame", threadInfo.getStackTrace()[0]);
        }
        // A lock is present while the thread is blocked or waiting; an owner id of -1 means no
        // thread holds it, so the owner pairs are skipped.
        if (threadInfo.getLockInfo() != null) {
            executionInfo.datum("BlockedOrWaitingFor", threadInfo.getLockName());
            if (threadInfo.getLockOwnerId() != -1) {
                executionInfo.datum("LockingThreadId", threadInfo.getLockOwnerId())
                .datum("LockingThreadName", threadInfo.getLockOwnerName());
            }
        }
        if (threadInfo.getLockedMonitors().length > 0) {
            // Each held monitor adds its own pair of keys, so a thread holding two monitors
            // repeats LockedObjectMonitorDepth and LockedObjectMonitorFrame twice.
            for (MonitorInfo monitorInfo : threadInfo.getLockedMonitors()) {
                executionInfo.datum("LockedObjectMonitorDepth", monitorInfo.getLockedStackDepth())
                .datum("LockedObjectMonitorFrame", monitorInfo.getLockedStackFrame());
            }
        }
        if (threadInfo.getLockedSynchronizers().length > 0) {
            for (LockInfo lockInfo : threadInfo.getLockedSynchronizers()) {
                executionInfo.datum("LockedSynchronizer", lockInfo);
            }
        }
        return executionInfo.build();
    }

}
