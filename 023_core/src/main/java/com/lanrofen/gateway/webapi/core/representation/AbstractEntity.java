package com.lanrofen.gateway.webapi.core.representation;

/**
 * Base class for Web API representation type entities which carry an identifier.
 */
public abstract class AbstractEntity extends AbstractValueObject {

	private final String id;

	public AbstractEntity(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

}
