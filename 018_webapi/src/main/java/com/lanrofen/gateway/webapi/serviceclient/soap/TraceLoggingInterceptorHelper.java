/*
 * Supports the trace-logging interceptors by choosing a logger per endpoint, deciding whether
 * logging is active, writing a line and masking credentials. The interceptor first gets its
 * logger, then checks canLogMessage, then masks the text and passes it to log.
 */
package com.lanrofen.gateway.webapi.serviceclient.soap;

import java.io.PrintWriter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;
import org.apache.cxf.common.logging.LogUtils;
import org.apache.cxf.endpoint.Endpoint;
import org.apache.cxf.message.Message;
import org.apache.cxf.service.model.EndpointInfo;

class TraceLoggingInterceptorHelper {
    final static String MESSAGE_LOGGER_PROPKEY = "MessageLogger";
    final static String CREDENTIAL_MASK = "<Password>***<Password>";
    final static String CREDENTIAL_MASK_HEADER = "Authorization=[Basic ***]";
    private String logName;

    public TraceLoggingInterceptorHelper(String logName) {
        this.logName = logName;
    }

    /**
     * Returns true whenever a writer is configured, whatever the level; otherwise only when FINEST
     * is enabled, which matches the branches in log.
     */
    public boolean canLogMessage(PrintWriter writer, Logger logger) {
        return writer != null || logger.isLoggable(Level.FINEST);
    }

    public Logger getCxfMessageLogger(Message message, Logger defaultLogger) {
        final Endpoint endpoint = message.getExchange().getEndpoint();
        // Uses the given default logger when the exchange lacks an endpoint, endpoint info or
        // service.
        if (endpoint == null || endpoint.getEndpointInfo() == null) {
            return defaultLogger;
        }

        final EndpointInfo endpointInfo = endpoint.getEndpointInfo();
        if (endpointInfo.getService() == null) {
            return defaultLogger;
        } else {
            Logger logger = endpointInfo.getProperty(MESSAGE_LOGGER_PROPKEY, Logger.class);
            // The first message on an endpoint creates a logger named by logName and stores it on
            // the endpoint info, so later messages reuse it.
            if (logger == null) {
                logger = LogUtils.getL7dLogger(this.getClass(), null, logName);
                endpointInfo.setProperty(MESSAGE_LOGGER_PROPKEY, logger);
            }
            return logger;
        }
    }

    public void log(PrintWriter writer, Logger logger, String message) {
        if (writer != null) {
            writer.println(message);
            writer.flush();
        } else if (logger.isLoggable(Level.FINEST)) {
            LogRecord lr = new LogRecord(Level.FINEST, message);
            lr.setSourceClassName(logger.getName());
            lr.setSourceMethodName(null);
            lr.setLoggerName(logger.getName());
            logger.log(lr);
        }
    }

    public String maskPasswords(String text) {
        // For example, "Authorization=[Basic abc]" becomes "Authorization=[Basic ***]"; the second
        // pattern replaces a whole element whose name ends in Password, such as "<wsse:Password
        // Type=\"x\">s</wsse:Password>", with CREDENTIAL_MASK.
        String maskedText = StringUtils.replacePattern(text, "Authorization\\=\\[Basic [^\\]]*\\]", CREDENTIAL_MASK_HEADER);
        return StringUtils.replacePattern(maskedText, "<[a-zA-Z0-9-_:.]*Password *[^>]*>[^<>]*</[a-zA-Z0-9-_:.]*Password>", CREDENTIAL_MASK);
    }
}
