/*
 * Prefixes the reflected field string with a subclass signature and an underscore, which keeps
 * apart the keys of request types whose fields are equal.
 */
package com.lanrofen.gateway.webapi.serviceclient;

public abstract class AbstractServiceInvocationRequest extends AbstractServiceInvocationComponent {

	
	protected abstract String librarySignature();
	

	@Override
	public String toString() {
		return librarySignature() + "_" + super.toString();
	}
}
