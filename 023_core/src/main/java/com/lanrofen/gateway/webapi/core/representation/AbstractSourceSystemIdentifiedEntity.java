package com.lanrofen.gateway.webapi.core.representation;

/**
 * Extension to {@link AbstractEntity} to support entities which are numbered
 * and carry source system identifier information.
 * 
 */
public abstract class AbstractSourceSystemIdentifiedEntity extends AbstractEntity {

	private SourceSystemIdentifier sourceSystemIdentifier;

	public AbstractSourceSystemIdentifiedEntity(SourceSystemIdentifier sourceSystemIdentifier) {
		// The matrix form, for example "42;system=abc;instance=1", is what gets passed up to
		// AbstractEntity as the identifier.
		super(sourceSystemIdentifier.formatAsMatrixVariables());
		this.sourceSystemIdentifier = sourceSystemIdentifier;
	}

	public SourceSystemIdentifier getSourceSystemIdentifier() {
		return sourceSystemIdentifier;
	}

}
