/*
 * Base for SOAP service invocations built on AbstractServiceInvocation that may trace request and
 * response payloads. Each instance holds one proxy and one TraceLoggingInterceptorFactory named
 * after the subclass logger. configureSoapClientProxyFor installs in and out interceptors bound to
 * the transaction on the proxy's request context. It does so only when payload logging is allowed
 * and the configuration does not mark the service as payload sensitive, and it returns the proxy
 * in every case.
 */
package com.lanrofen.gateway.webapi.serviceclient.soap;

import com.lanrofen.gateway.common.domain.WebApiTransaction;
import com.lanrofen.gateway.webapi.config.serviceinvocation.SoapServiceInvocation;
import com.lanrofen.gateway.webapi.serviceclient.AbstractServiceInvocationRequest;
import com.lanrofen.gateway.webapi.serviceclient.hystrix.AbstractServiceInvocation;
import com.lanrofen.gateway.webapi.serviceclient.hystrix.SubclassServiceInvocationContextFactory;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;

import org.apache.cxf.message.Message;

public abstract class AbstractSoapInvocation<P, I extends AbstractServiceInvocationRequest, O extends Serializable>
        extends AbstractServiceInvocation<I, O> {
    private final P soapClientProxy;
    private final CxfClientUtils cxfClientUtils;
    private final TraceLoggingInterceptorFactory traceLoggingInterceptorFactory;
    /**
     * Defaults to false, so payloads are not traced until setPayloadLoggingAllowed(true) is
     * called.
     */
    private boolean payloadLoggingAllowed;

    public AbstractSoapInvocation(final SoapServiceInvocation configuration, final P soapClientProxy,
            final CxfClientUtils cxfClientUtils, final SubclassServiceInvocationContextFactory invocationContextFactory) {
        super(configuration, invocationContextFactory);
        this.soapClientProxy = soapClientProxy;
        this.cxfClientUtils = cxfClientUtils;
        // getLogger comes from the superclass and is called during construction, after super(...)
        // has run.
        this.traceLoggingInterceptorFactory = new TraceLoggingInterceptorFactory(getLogger().getName());
    }

    public boolean isPayloadLoggingAllowed() {
        return payloadLoggingAllowed;
    }

    public void setPayloadLoggingAllowed(final boolean payloadLoggingAllowed) {
        this.payloadLoggingAllowed = payloadLoggingAllowed;
    }

    protected P configureSoapClientProxyFor(final WebApiTransaction webApiTransaction) {
        if (!payloadLoggingAllowed) {
            if (getLogger().isDebugEnabled()) {
                getLogger().debug("Payload logging is currently disabled");
            }
        } else if (Boolean.TRUE.equals(getConfiguration().getPayloadSensitive())) {
            if (getLogger().isDebugEnabled()) {
                getLogger().debug("Payload logging cannot be setup for sensitive service {}",
                        webApiTransaction.getTransaction().getCategory());
            }
        } else {
            if (getLogger().isDebugEnabled()) {
                getLogger().debug("Payload logging has been setup for {}", webApiTransaction.getTransaction().getCategory());
            }

            // Generate the services requestContext and configure it with appropriate
            // interceptors.
            Map<String, Object> requestContext = cxfClientUtils.getRequestContextFor(soapClientProxy);

            // Each list holds exactly one interceptor and replaces any list stored under that key
            // before, including one bound to an earlier transaction.
            requestContext.put(Message.OUT_INTERCEPTORS,
                    Collections.singletonList(traceLoggingInterceptorFactory.createOutInterceptor(webApiTransaction)));
            requestContext.put(Message.IN_INTERCEPTORS,
                    Collections.singletonList(traceLoggingInterceptorFactory.createInInterceptor(webApiTransaction)));
        }
        return soapClientProxy;
    }
}
