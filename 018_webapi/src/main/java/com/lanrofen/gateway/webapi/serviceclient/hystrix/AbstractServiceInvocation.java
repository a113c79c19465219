/*
 * Base for one concrete service call. invoke builds a context through the injected factory,
 * passing this object's configuration, category and loggers and itself as the invokable service.
 * It then reads the context's result and returns the response or rethrows the stored exception.
 * internalStub serves the stub path, delaying by the transaction's stub time for the category
 * before a subclass creates the response. Subclasses supply the category and stub response and may
 * add request and response CIM loggers.
 */
package com.lanrofen.gateway.webapi.serviceclient.hystrix;

import com.lanrofen.gateway.common.domain.WebApiTransaction;
import com.lanrofen.gateway.webapi.config.serviceinvocation.BaseServiceInvocation;
import com.lanrofen.gateway.webapi.logging.CimLogger;
import com.lanrofen.gateway.webapi.serviceclient.AbstractServiceInvocationRequest;
import com.lanrofen.gateway.webapi.serviceclient.InvokableService;
import com.lanrofen.gateway.webapi.serviceclient.ServiceInvocationResult;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractServiceInvocation<I extends AbstractServiceInvocationRequest, O extends Serializable>
        implements InvokableService<I, O> {

    private final BaseServiceInvocation configuration;
    private final SubclassServiceInvocationContextFactory invocationContextFactory;

    private Logger logger;

    public AbstractServiceInvocation(BaseServiceInvocation configuration,
                                     SubclassServiceInvocationContextFactory invocationContextFactory) {
        this.configuration = configuration;
        this.invocationContextFactory = invocationContextFactory;

        // getClass returns the concrete subclass, so log lines carry the subclass name rather than
        // the base class name.
        this.logger = LoggerFactory.getLogger(getClass());
    }

    public BaseServiceInvocation getConfiguration() {
        return configuration;
    }

    protected Logger getLogger() {
        return logger;
    }

    /**
     * A failure captured in the result is rethrown as the same exception object, so callers of
     * invoke see exceptions, not failed result objects.
     */
    public O invoke(I request, WebApiTransaction webApiTransaction) {
        ServiceInvocationContext<O> context = prepare(request, webApiTransaction);
        ServiceInvocationResult<O> result = context.getResult();

        if (result.hasException()) {
            throw result.getException();
        }

        return result.getResponse();
    }

    /**
     * Public so a caller can obtain the context without the throw-on-failure step that invoke
     * adds.
     */
    public ServiceInvocationContext<O> prepare(I request, WebApiTransaction webApiTransaction) {
        SubclassServiceInvocationContextBuilder<I, O> builder = invocationContextFactory.builder();
        return builder.withConfiguration(configuration).withCategory(getCategory()).withRequest(request)
                        .withParentWebApiTransaction(webApiTransaction)
                        .withLoggers(logger, getRequestCimLogger(), getResponseCimLogger())
                        .withInvokableService(this).build();
    }

    protected abstract String getCategory();

    /**
     * Returns null unless overridden, and the value is passed straight into withLoggers along with
     * the response logger.
     */
    protected CimLogger<I> getRequestCimLogger() {
        return null;
    }

    protected CimLogger<O> getResponseCimLogger() {
        return null;
    }

    @Override
    public O internalStub(I request, WebApiTransaction webApiTransaction) {
        try {
            long responseTimeInMillis = webApiTransaction.getStubResponseTimeInMillis(getCategory());
            Thread.sleep(responseTimeInMillis);
        } catch (InterruptedException e) {
            logger.error("Thread sleep was interrupted", e);
            Thread.currentThread().interrupt();
        }

        return createStubResponse(request, webApiTransaction);
    }

    protected abstract O createStubResponse(I request, WebApiTransaction webApiTransaction);

}
