/*
 * Holds the one shared invoker and hands out a new, empty builder for each call, with the type
 * parameters inferred from the call site.
 */
package com.lanrofen.gateway.webapi.serviceclient.hystrix;

import com.lanrofen.gateway.webapi.serviceclient.AbstractServiceInvocationRequest;
import com.lanrofen.gateway.webapi.serviceclient.SubclassServiceInvoker;

import java.io.Serializable;

public class SubclassServiceInvocationContextFactory {

    private SubclassServiceInvoker invoker;

    public SubclassServiceInvocationContextFactory(SubclassServiceInvoker invoker) {
        this.invoker = invoker;
    }

    public <I extends AbstractServiceInvocationRequest, O extends Serializable> SubclassServiceInvocationContextBuilder<I, O> builder() {
        return new SubclassServiceInvocationContextBuilder<I, O>(invoker);
    }

}
