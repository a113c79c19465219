package com.lanrofen.gateway.webapi.serviceclient.soap;

import com.lanrofen.gateway.common.domain.WebApiTransaction;
import com.lanrofen.gateway.common.logging.LogMessageBuilder;

import java.util.logging.Logger;

import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.interceptor.LoggingMessage;
import org.apache.cxf.interceptor.LoggingOutInterceptor;
import org.apache.cxf.message.Message;

/**
 * Outbound twin of TraceLoggingInInterceptor: logs the request sent, with credentials masked.
 */
public class TraceLoggingOutInterceptor extends LoggingOutInterceptor {
    private final TraceLoggingInterceptorHelper helper;
    private final WebApiTransaction webApiTransaction;

    public TraceLoggingOutInterceptor(String logName, WebApiTransaction webApiTransaction) {
        this.helper = new TraceLoggingInterceptorHelper(logName);
        this.webApiTransaction = webApiTransaction;
    }

    @Override
    protected String transform(String originalLogString) {
        return super.transform(helper.maskPasswords(originalLogString));
    }

    @Override
    public void handleMessage(Message message) throws Fault {
        // The helper caches its logger on the endpoint, where the parent looks its logger up, so
        // the parent buffers the request only when that logger accepts FINEST or a writer is set.
        if (helper.canLogMessage(writer, helper.getCxfMessageLogger(message, getLogger()))) {
            super.handleMessage(message);
        }
    }

    @Override
    protected void log(Logger logger, String message) {
        message = this.transform(message);
        helper.log(writer, logger, message);
    }

    @Override
    protected String formatLoggingMessage(LoggingMessage loggingMessage) {
        return new LogMessageBuilder(webApiTransaction)
                .datum("Url", loggingMessage.getAddress())
                .datum("HttpHeaders", loggingMessage.getHeader())
                .datum("RequestBody", loggingMessage.getPayload())
                .build();
    }
}
