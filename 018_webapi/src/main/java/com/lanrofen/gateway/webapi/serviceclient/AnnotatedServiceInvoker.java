/*
 * Runs a service supplier for a client built from an annotated method; the constant names the
 * shared data-grid map that holds cached invocation results.
 */
package com.lanrofen.gateway.webapi.serviceclient;

import java.io.Serializable;
import java.util.function.Supplier;

public interface AnnotatedServiceInvoker {

	public final static String SERVICE_INVOCATION_DATA_GRID_MAP_NAME = "serviceinvocations";
	
	
	<R extends Serializable> R invoke(ServiceInvocationClient serviceInvocationClient, Supplier<R> serviceSupplier);
}
