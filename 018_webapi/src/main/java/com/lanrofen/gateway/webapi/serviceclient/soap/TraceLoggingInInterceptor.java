/*
 * Logs inbound SOAP messages, replacing the default format with a message built from the
 * transaction that carries only the HTTP status and response body. Output goes through the helper,
 * which picks a logger per endpoint and masks credentials before writing.
 */
package com.lanrofen.gateway.webapi.serviceclient.soap;

import com.lanrofen.gateway.common.domain.WebApiTransaction;
import com.lanrofen.gateway.common.logging.LogMessageBuilder;

import java.util.logging.Logger;

import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.interceptor.LoggingInInterceptor;
import org.apache.cxf.interceptor.LoggingMessage;
import org.apache.cxf.message.Message;

public class TraceLoggingInInterceptor extends LoggingInInterceptor {
    private final TraceLoggingInterceptorHelper helper;
    private final WebApiTransaction webApiTransaction;

    public TraceLoggingInInterceptor(String logName, WebApiTransaction webApiTransaction) {
        this.helper = new TraceLoggingInterceptorHelper(logName);
        this.webApiTransaction = webApiTransaction;
    }

    @Override
    protected String transform(String originalLogString) {
        return super.transform(helper.maskPasswords(originalLogString));
    }

    @Override
    public void handleMessage(Message message) throws Fault {
        // The logger is cached on the endpoint under the helper's property key, so all messages to
        // the same endpoint share it.
        final Logger logger = helper.getCxfMessageLogger(message, getLogger());

        if (helper.canLogMessage(writer, logger)) {
            logging(logger, message);
        }
    }

    @Override
    protected void log(Logger logger, String message) {
        // Masking runs here, so any text that reaches the writer or logger has its password
        // elements and basic-auth headers replaced.
        message = this.transform(message);
        helper.log(writer, logger, message);
    }

    @Override
    protected String formatLoggingMessage(LoggingMessage loggingMessage) {
        return new LogMessageBuilder(webApiTransaction)
                .datum("HttpStatus", loggingMessage.getResponseCode())
                .datum("ResponseBody", loggingMessage.getPayload())
                .build();
    }
}
