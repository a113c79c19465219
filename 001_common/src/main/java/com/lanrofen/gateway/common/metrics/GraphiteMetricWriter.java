/*
 * Turns Spring Boot metric updates into Graphite plaintext lines and sends them in batches. set()
 * and increment() both format a metric as "path value seconds" and append it to an in-memory
 * buffer. flush() writes the whole buffer over a new socket from SocketStreamFactory and then
 * empties it. Callers therefore need to flush after writing for anything to leave the process.
 */
package com.lanrofen.gateway.common.metrics;

import com.lanrofen.gateway.common.domain.ApplicationInfo;
import com.lanrofen.gateway.common.domain.HostInformation;

import java.io.Flushable;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.actuate.metrics.Metric;
import org.springframework.boot.actuate.metrics.writer.Delta;
import org.springframework.boot.actuate.metrics.writer.MetricWriter;

public class GraphiteMetricWriter implements MetricWriter, Flushable {

    /**
     * %n emits the platform line separator, which ends each line in the buffered batch.
     */
    private static final String GRAPHITE_MESSAGE_FORMAT = "%s %d %d%n";
    /**
     * For prefix "api", implementation "gw", metric "threads.deadlocked", version "1.2",
     * environment "prod", host "h1" and port 8080 the path is
     * "api.gw.threads.deadlocked;version=1.2;env=prod;host=h1;port=8080".
     */
    private static final String GRAPHITE_METRIC_PATH_FORMAT = "%s.%s.%s;version=%s;env=%s;host=%s;port=%s";
    private static final Logger LOGGER = LoggerFactory.getLogger(GraphiteMetricWriter.class);

    private final String apiPrefix;
    private final ApplicationInfo applicationInfo;
    private final String environmentName;
    private final HostInformation hostInfo;
    private final SocketStreamFactory socketStreamFactory;
    private StringBuilder messageBuffer = new StringBuilder();

    public GraphiteMetricWriter(String apiPrefix, ApplicationInfo applicationInfo, String environmentName,
            HostInformation hostInfo, SocketStreamFactory socketStreamFactory) {
        this.apiPrefix = apiPrefix;
        // isBlank rejects null, empty and whitespace-only values, so construction fails before any
        // field is set.
        if (StringUtils.isBlank(applicationInfo.getImplementation())) {
            throw new IllegalStateException("info.implementation property is required!");
        }
        if (StringUtils.isBlank(applicationInfo.getVersion())) {
            throw new IllegalStateException("info.version property is required!");
        }
        this.applicationInfo = applicationInfo;
        this.environmentName = environmentName;
        this.hostInfo = hostInfo;
        this.socketStreamFactory = socketStreamFactory;
    }

    @Override
    public void increment(Delta<?> delta) {
        appendToMessageBuffer(delta);
    }

    @Override
    public void reset(String metricName) {
        // no-op
    }

    @Override
    public void set(Metric<?> value) {
        appendToMessageBuffer(value);
    }

    private void appendToMessageBuffer(Metric<?> usableMetric) {
        messageBuffer.append(formatAsGraphiteMessage(usableMetric));
    }

    private String formatAsGraphiteMessage(Metric<?> usableMetric) {
        return String.format(GRAPHITE_MESSAGE_FORMAT,
                path(usableMetric),
                integerValue(usableMetric),
                numberOfSecondsSinceUnixEpochTime(usableMetric));
    }

    private String path(Metric<?> metric) {
        return String.format(GRAPHITE_METRIC_PATH_FORMAT,
                apiPrefix,
                applicationInfo.getImplementation(),
                metric.getName(),
                applicationInfo.getVersion(),
                environmentName,
                hostInfo.getName(),
                hostInfo.getPort());
    }

    /**
     * The value is narrowed to a whole number: 2.9 becomes 2.
     */
    private long integerValue(Metric<?> metric) {
        return metric.getValue().longValue();
    }

    private long numberOfSecondsSinceUnixEpochTime(Metric<?> metric) {
        // Integer division drops the milliseconds: a timestamp of 1234567 ms becomes 1234.
        return metric.getTimestamp().getTime() / 1000;
    }

    @Override
    public void flush() throws IOException {
        // Nothing buffered, nothing to send
        if (messageBuffer.length() == 0) {
            return;
        }

        if (LOGGER.isTraceEnabled()) {
            LOGGER.trace("Writing metrics to Graphite:\n{}", messageBuffer);
        }

        // Opens a new connection on every flush; closing the socket's output stream also closes
        // the socket.
        try (OutputStream stream = socketStreamFactory.create()){
            // getBytes() uses the platform default charset.
            stream.write(messageBuffer.toString().getBytes());
        } catch (IOException e) {
            if (LOGGER.isTraceEnabled()) {
                LOGGER.trace("Failed to write metrics to Graphite: {}: {}", e.getClass(), e.getMessage());
            }
            throw e;
        } finally {
            // Cleared in finally, so a failed write discards the batch rather than keeping it for
            // the next flush.
            messageBuffer.setLength(0);
        }

    }

}
