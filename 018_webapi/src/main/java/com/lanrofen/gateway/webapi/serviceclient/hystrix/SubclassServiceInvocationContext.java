/*
 * Supplies the pieces a SubclassServiceHystrixCommand needs and builds the command. The base
 * class's child transaction and Supplier, plus the logger, invoker and concurrent request context
 * set here, must all be in place before createHystrixCommand, which in turn must precede
 * getObservable or getResult. The command keeps the references it was built with, so later setter
 * calls do not change an existing command.
 */
package com.lanrofen.gateway.webapi.serviceclient.hystrix;

import com.lanrofen.gateway.common.domain.WebApiTransaction;
import com.lanrofen.gateway.webapi.serviceclient.AbstractServiceInvocationRequest;
import com.lanrofen.gateway.webapi.serviceclient.ConcurrentRequestContext;
import com.lanrofen.gateway.webapi.serviceclient.SubclassServiceInvoker;
import com.lanrofen.gateway.webapi.serviceclient.logging.SubclassServiceInvocationLogger;
import com.netflix.hystrix.HystrixCommand;

import java.io.Serializable;

public class SubclassServiceInvocationContext<I extends AbstractServiceInvocationRequest, O extends Serializable>
        extends ServiceInvocationContext<O> {

    private SubclassServiceInvocationLogger<I, O> invocationLogger;
    private SubclassServiceInvoker invoker;
    private ConcurrentRequestContext<I> concurrentRequestContext;

    public SubclassServiceInvocationContext(WebApiTransaction webApiTransaction) {
        super(webApiTransaction);
    }

    protected void setServiceInvocationLogger(SubclassServiceInvocationLogger<I, O> logger) {
        this.invocationLogger = logger;
    }

    /**
     * Package-private getters let classes in this package read the invoker and the request
     * context.
     */
    SubclassServiceInvoker getServiceInvoker() {
        return invoker;
    }

    protected void setServiceInvoker(SubclassServiceInvoker serviceInvoker) {
        this.invoker = serviceInvoker;
    }

    ConcurrentRequestContext<I> getConcurrentRequestContext() {
        return concurrentRequestContext;
    }

    protected void setConcurrentRequestContext(ConcurrentRequestContext<I> concurrentRequestContext) {
        this.concurrentRequestContext = concurrentRequestContext;
    }

    @Override
    protected void createHystrixCommand(HystrixCommand.Setter setter) {
        validateContextState();
        // Replaces any command this context built earlier.
        hystrixCommand = new SubclassServiceHystrixCommand<>(setter, selfWebApiTransaction, invocationLogger, concurrentRequestContext,
                invoker, serviceInvocation);
    }

    /**
     * The checks run in this order and the first missing value throws; without a child
     * transaction, for instance, the message is "Cannot create Hystrix Command because child
     * logging transaction does not exist".
     */
    private void validateContextState() {
        String action = "create Hystrix Command";
        validateContextState(selfWebApiTransaction, action, "child logging transaction");
        validateContextState(invocationLogger, action, "service invocation logger");
        validateContextState(concurrentRequestContext, action, "concurrent request context");
        validateContextState(invoker, action, "service invoker");
        validateContextState(serviceInvocation, action, "service invocation");
    }
}
