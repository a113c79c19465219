/*
 * Runs the supplied call directly on the caller's thread, serving as both invoker kinds; the
 * client and request-context arguments are ignored, so any exception from the supplier reaches the
 * caller unchanged.
 */
package com.lanrofen.gateway.webapi.serviceclient;

import java.io.Serializable;
import java.util.function.Supplier;

public class SimpleServiceInvoker implements AnnotatedServiceInvoker, SubclassServiceInvoker {

    public <R extends Serializable> R invoke(ServiceInvocationClient serviceInvocationClient, Supplier<R> supplier) {
        return supplier.get();
    }

    public <I extends AbstractServiceInvocationRequest, O extends Serializable> O invoke(
            ConcurrentRequestContext<I> concurrentRequestContext, Supplier<O> supplier) {
        return supplier.get();
    }

}
