/*
 * Contract for running a supplier on behalf of a concurrent request context and returning the
 * supplier's value.
 */
package com.lanrofen.gateway.webapi.serviceclient;

import java.io.Serializable;
import java.util.function.Supplier;

public interface SubclassServiceInvoker {

    /**
     * Interface constants are implicitly static, so every implementation shares this map name.
     */
    public static final String SERVICE_INVOCATION_DATA_GRID_MAP_NAME = "serviceinvocations";

    public <I extends AbstractServiceInvocationRequest, O extends Serializable> O invoke(
            ConcurrentRequestContext<I> concurrentRequestContext, Supplier<O> supplier);

}
