/*
 * Wraps one shared SOAP client proxy and attaches payload-tracing interceptors to it for each
 * transaction category. Subclasses call configurePayloadLogging to register, for a category, a
 * TraceLoggingInterceptorFactory named after the given logger. They then call
 * configureSoapClientProxyFor on each request, and that category's factory builds in and out
 * interceptors bound to the current transaction. Both methods lock the same map.
 */
package com.lanrofen.gateway.webapi.serviceclient.soap;

import com.lanrofen.gateway.common.domain.WebApiTransaction;
import com.lanrofen.gateway.webapi.serviceclient.logging.PayloadLoggingAware;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.cxf.message.Message;
import org.slf4j.Logger;

public abstract class AbstractSoapClient<T> implements PayloadLoggingAware {
    private T soapClientProxy;
    private CxfClientUtils cxfClientUtils;

    /**
     * A synchronized map uses itself as its lock, so the explicit synchronized blocks below and
     * the map's own calls exclude each other.
     */
    private final Map<String, TraceLoggingInterceptorFactory> interceptorFactoriesByCategory = Collections.synchronizedMap(new HashMap<>());

    public AbstractSoapClient(T soapClientProxy, CxfClientUtils cxfClientUtils) {
        this.soapClientProxy = soapClientProxy;
        this.cxfClientUtils = cxfClientUtils;
    }

    @Override
    public void configurePayloadLogging(String category, Logger logger) {
        synchronized (interceptorFactoriesByCategory) {
            // Only the first logger registered for a category is kept; a later call with the same
            // category and a different logger is ignored.
            if (!interceptorFactoriesByCategory.containsKey(category)) {
                interceptorFactoriesByCategory.put(category, new TraceLoggingInterceptorFactory(logger.getName()));
            }
        }
    }

    protected T configureSoapClientProxyFor(String category, WebApiTransaction webApiTransaction) {
        synchronized (interceptorFactoriesByCategory) {
            TraceLoggingInterceptorFactory interceptorFactory = interceptorFactoriesByCategory.get(category);
            // With no factory registered for the category, the proxy is returned with its request
            // context untouched.
            if (interceptorFactory != null) {

                // Generate the services requestContext and configure it with appropriate
                // interceptors.
                Map<String, Object> requestContext = cxfClientUtils.getRequestContextFor(soapClientProxy);

                requestContext.put(Message.OUT_INTERCEPTORS,
                        Collections.singletonList(interceptorFactory.createOutInterceptor(webApiTransaction)));
                requestContext.put(Message.IN_INTERCEPTORS,
                        Collections.singletonList(interceptorFactory.createInInterceptor(webApiTransaction)));
            }

            return soapClientProxy;
        }

    }
}
