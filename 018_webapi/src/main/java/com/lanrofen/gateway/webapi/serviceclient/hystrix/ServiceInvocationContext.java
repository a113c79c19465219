/*
 * Holds the state of one service invocation: the parent transaction, a child transaction created
 * once, the Supplier that makes the call and the Hystrix command built from them. The base
 * createHystrixCommand builds nothing, so getObservable and getResult throw IllegalStateException
 * unless a subclass has created the command first.
 */
package com.lanrofen.gateway.webapi.serviceclient.hystrix;

import com.lanrofen.gateway.common.domain.WebApiTransaction;
import com.lanrofen.gateway.webapi.serviceclient.ServiceInvocationResult;
import com.netflix.hystrix.HystrixCommand;

import java.io.Serializable;
import java.util.function.Supplier;

import rx.Observable;

public class ServiceInvocationContext<R extends Serializable> {

    private WebApiTransaction parentWebApiTransaction;
    protected WebApiTransaction selfWebApiTransaction;
    protected Supplier<R> serviceInvocation;
    protected HystrixCommand<ServiceInvocationResult<R>> hystrixCommand;

    public ServiceInvocationContext(WebApiTransaction webApiTransaction) {
        this.parentWebApiTransaction = webApiTransaction;
    }

    protected WebApiTransaction getParentWebApiTransaction() {
        return parentWebApiTransaction;
    }

    /**
     * Repeat calls keep the first child, and the category of a later call is ignored.
     */
    protected void createChildWebApiTransaction(String category) {
        if (selfWebApiTransaction == null) {
            selfWebApiTransaction = parentWebApiTransaction.createChild(category);
        }
    }

    public WebApiTransaction getWebApiTransaction() {
        return selfWebApiTransaction;
    }

    protected Supplier<R> getServiceInvocation() {
        return serviceInvocation;
    }

    public void setServiceInvocation(Supplier<R> serviceInvocation) {
        this.serviceInvocation = serviceInvocation;
    }

    protected void createHystrixCommand(HystrixCommand.Setter setter) {
    }

    /**
     * Hystrix lets a command instance execute only once, so one context yields one outcome.
     */
    public Observable<ServiceInvocationResult<R>> getObservable() {
        validateContextState(hystrixCommand, "invoke service", "Hystrix Command");
        return hystrixCommand.toObservable();
    }

    public ServiceInvocationResult<R> getResult() {
        // Blocks the calling thread until the command emits its single result.
        return getObservable().toBlocking().single();
    }

    /**
     * For example, a null command gives the message "Cannot invoke service because Hystrix Command
     * does not exist".
     */
    protected void validateContextState(Object requiredField, String action, String requiredFieldDescription) {
        if (requiredField == null) {
            throw new IllegalStateException(String.format("Cannot %s because %s does not exist", action, requiredFieldDescription));
        }
    }
}
