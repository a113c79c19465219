/*
 * Creates an AnnotatedServiceInvocationLogger for each client. When payload logging is allowed, it
 * first asks the client object to set up logging of its raw payloads. The flag is false until
 * setPayloadLoggingAllowed(true) is called. Setup only happens for a client object that implements
 * PayloadLoggingAware and is not marked sensitive; otherwise at most a debug line is written. The
 * returned logger is built the same way in every case, so the flag only adds the setup step.
 */
package com.lanrofen.gateway.webapi.serviceclient.logging;

import com.lanrofen.gateway.webapi.logging.CimLoggerFactory;
import com.lanrofen.gateway.webapi.serviceclient.ServiceInvocationClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnnotatedServiceInvocationLoggerFactory {

    private static final Logger LOGGER = LoggerFactory.getLogger(AnnotatedServiceInvocationLoggerFactory.class);

    private CimLoggerFactory cimLoggerFactory;
    private boolean payloadLoggingAllowed;

    public AnnotatedServiceInvocationLoggerFactory(CimLoggerFactory cimLoggerFactory) {
        this.cimLoggerFactory = cimLoggerFactory;
    }

    public boolean isPayloadLoggingAllowed() {
        return payloadLoggingAllowed;
    }

    public void setPayloadLoggingAllowed(boolean payloadLoggingAllowed) {
        this.payloadLoggingAllowed = payloadLoggingAllowed;
    }

    /**
     * The setup runs on every create call, so creating loggers twice for one client calls
     * configurePayloadLogging twice.
     */
    public AnnotatedServiceInvocationLogger create(ServiceInvocationClient serviceInvocationClient) {
        if (this.payloadLoggingAllowed) {
            configurePayloadLoggingInterceptors(serviceInvocationClient);
        }
        else {
            LOGGER.debug("Payload logging is currently disabled");
        }
        return new AnnotatedServiceInvocationLogger(cimLoggerFactory);
    }

    private void configurePayloadLoggingInterceptors(ServiceInvocationClient serviceInvocationClient) {
        Object clientObject = serviceInvocationClient.getInstance();
        // A null client instance is skipped without any log line.
        if (clientObject != null) {
            if (clientObject instanceof PayloadLoggingAware) {
                configurePayloadLoggingInterceptorsForClient(serviceInvocationClient, (PayloadLoggingAware) clientObject);
            }
            else {
                LOGGER.debug("Cannot configure payload logging for client classes that do not " +
                        "implement PayloadLoggingInterceptorFactoryRegistrar");
            }
        }
    }

    private void configurePayloadLoggingInterceptorsForClient(ServiceInvocationClient serviceInvocationClient,
            PayloadLoggingAware clientObject) {
        // Sensitivity takes precedence over the global flag: a sensitive category never gets
        // payload logging.
        if (serviceInvocationClient.isSensitive()) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Payload logging cannot be setup for sensitive category {}",
                        serviceInvocationClient.getCategory());
            }
        }
        else {
            // The client receives the category and the client's own logger, so payload lines land
            // in the same log as the call lines.
            clientObject.configurePayloadLogging(serviceInvocationClient.getCategory(), serviceInvocationClient.getLogger());
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Payload logging has been setup for {}", serviceInvocationClient.getCategory());
            }
        }
    }

}
