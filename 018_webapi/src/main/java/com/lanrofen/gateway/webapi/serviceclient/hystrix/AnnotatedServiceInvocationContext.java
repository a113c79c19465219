package com.lanrofen.gateway.webapi.serviceclient.hystrix;

import com.lanrofen.gateway.common.domain.WebApiTransaction;
import com.lanrofen.gateway.webapi.serviceclient.AnnotatedServiceInvoker;
import com.lanrofen.gateway.webapi.serviceclient.ServiceInvocationClient;
import com.lanrofen.gateway.webapi.serviceclient.SimpleServiceInvoker;
import com.lanrofen.gateway.webapi.serviceclient.logging.AnnotatedServiceInvocationLogger;
import com.netflix.hystrix.HystrixCommand;

import java.io.Serializable;

/**
 * Facade over a {@link com.netflix.hystrix.HystrixCommand} invocation to service the corresponding API request. The
 * wrapped {@link com.netflix.hystrix.HystrixCommand} is built from the service invocation client, invoker, logger and
 * service invocation set on this context.
 *
 * @param <O> The type of the response that will be returned from the call to the service.
 */
public class AnnotatedServiceInvocationContext<O extends Serializable> extends ServiceInvocationContext<O> {
    private ServiceInvocationClient invocationClient;
    private AnnotatedServiceInvoker invoker;
    private AnnotatedServiceInvocationLogger invocationLogger;

    public AnnotatedServiceInvocationContext(WebApiTransaction webApiTransaction) {
        super(webApiTransaction);
    }

    /**
     * When the client forces invocation, the supplied invoker is swapped for a
     * SimpleServiceInvoker. A null client keeps the supplied invoker. Client and logger are stored
     * as given, even if null.
     */
    protected void setInvocationClientAndCollaborators(
            ServiceInvocationClient invocationClient,
            AnnotatedServiceInvoker invoker,
            AnnotatedServiceInvocationLogger invocationLogger) {
        this.invocationClient = invocationClient;
        this.invocationLogger = invocationLogger;
        if (invocationClient != null && invocationClient.forceInvocation()) {
            this.invoker = new SimpleServiceInvoker();
        } else {
            this.invoker = invoker;
        }
    }

    @Override
    protected void createHystrixCommand(HystrixCommand.Setter setter) {
        // Every collaborator the command needs is checked first. Client, invoker and logger (via
        // setInvocationClientAndCollaborators) and the service invocation must all be set before
        // this is called.
        validateContextState();
        this.hystrixCommand = new AnnotatedServiceHystrixCommand<>(
                setter, this.selfWebApiTransaction, this.invocationLogger, this.invocationClient, this.invoker,
                this.serviceInvocation);
    }

    private void validateContextState() {
        String action = "create Hystrix Command";
        validateContextState(this.selfWebApiTransaction, action, "child logging transaction");
        validateContextState(this.invocationLogger, action, "service invocation logger");
        validateContextState(this.invocationClient, action, "service client information");
        validateContextState(this.invoker, action, "service invoker");
        validateContextState(this.serviceInvocation, action, "service invocation");
    }
}
