/*
 * Hands out inbound and outbound trace-logging interceptors bound to a given transaction, all
 * sharing the log name given at construction.
 */
package com.lanrofen.gateway.webapi.serviceclient.soap;

import com.lanrofen.gateway.common.domain.WebApiTransaction;

public class TraceLoggingInterceptorFactory {
    private String logName;

    public TraceLoggingInterceptorFactory(String logName) {
        this.logName = logName;
    }

    /**
     * Returns a new instance on each call, because each interceptor keeps its own transaction.
     */
    public TraceLoggingInInterceptor createInInterceptor(WebApiTransaction webApiTransaction) {
        return new TraceLoggingInInterceptor(logName, webApiTransaction);
    }

    public TraceLoggingOutInterceptor createOutInterceptor(WebApiTransaction webApiTransaction) {
        return new TraceLoggingOutInterceptor(logName, webApiTransaction);
    }
}
