/*
 * Turns a qualified set of resource identifiers into the map of URI path-variable names and values
 * used for this entity. getPathVariables puts in the gateway id under two names. It then adds one
 * entry per source-system identifier, handling the biller first with its own prefix. Keys are
 * built by camel-case joining, where WordUtils.capitalize upper-cases only the first character.
 * toString gives a compact id followed by the stringified source-system identifiers.
 */
package com.lanrofen.gateway.webapi.identifier;

import com.lanrofen.gateway.common.identifier.ResourceIdentifiers;
import com.lanrofen.gateway.common.identifier.SourceSystemIdentifier;
import com.lanrofen.gateway.webapi.qualifier.Qualifiers;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.apache.commons.lang3.text.WordUtils;

/**
 * An extension of {@link QualifiedResourceIdentifiers} with util methods that
 * handles setting up GatewayId path variable keys and values.
 */
public class GatewayQualifiedResourceIdentifiers extends QualifiedResourceIdentifiers {

	private static final String IDENTIFIER_TYPE = "gateway";
	private static final String BILLER_PATH_VARIABLE_PREFIX = "biller";

	/**
	 * Instantiates {@link GatewayQualifiedResourceIdentifiers} using the delegate {@literal unqualifiedIdentifiers}
	 * and the given {@literal qualifiers}.
	 * @param unqualifiedIdentifiers
	 * 			the delegate {@link ResourceIdentifiers} for determining all other properties
	 * @param qualifiers
	 * 			the {@link Qualifiers} to apply
	 */
	public GatewayQualifiedResourceIdentifiers(ResourceIdentifiers unqualifiedIdentifiers, Qualifiers qualifiers) {
		super(unqualifiedIdentifiers, qualifiers);
	}
	
	@Override
	public Map<String, String> getPathVariables() {
		Map<String, String> pathVariables = new ConcurrentHashMap<>();
		
		// Example: variable name "accountId" and id "G1" give "accountId"→"G1" here and
		// "gatewayAccountId"→"G1" on the next line. ConcurrentHashMap throws NullPointerException
		// for a null key or value, so these must be set.
		pathVariables.put(getEntityIdPathVariableName(), getId());
		
		pathVariables.put(IDENTIFIER_TYPE + WordUtils.capitalize(getEntityIdPathVariableName()), getId());
		
		SourceSystemIdentifier billerIdentifier = getBillerIdentifier();
		
		if (billerIdentifier != null) {
			addPathVariablesForSourceSystemIdentifier(billerIdentifier, BILLER_PATH_VARIABLE_PREFIX, pathVariables);
		}
			
		// The biller is skipped here because it was already added under the "biller" prefix. Two
		// identifiers whose designators match after lower-casing share one key, and the later one
		// overwrites the earlier.
		for (SourceSystemIdentifier sourceSystemIdentifier : getSourceSystemIdentifiers()) {
			if (!sourceSystemIdentifier.equals(billerIdentifier)) {
				String prefix = sourceSystemIdentifier.getSystemDesignator().toLowerCase();
				addPathVariablesForSourceSystemIdentifier(sourceSystemIdentifier, prefix, pathVariables);
			}
		}
		
		return pathVariables;
	}
	
	private void addPathVariablesForSourceSystemIdentifier(SourceSystemIdentifier sourceSystemIdentifier,
			String prefix, Map<String, String> pathVariables) {
		// Example: prefix "crm" with "accountId" gives "crmSourceSystemAccountId".
		String key = prefix 
				+ WordUtils.capitalize("sourceSystem")
				+ WordUtils.capitalize(getEntityIdPathVariableName());

		StringBuilder idBuilder = new StringBuilder(sourceSystemIdentifier.getEntityId());
		// The inherited helper appends the identifier's matrix variables to the entity id, so the
		// value can hold more than the bare id.
		appendMatrixVariablesForSourceSystemIdentifier(idBuilder, sourceSystemIdentifier);

		pathVariables.put(key, idBuilder.toString());
	}
	
	@Override
	public String toString() {
		// Example: id "G1" and no source-system identifiers give "G1_", with the underscore kept.
		return getId() + "_" +
			getSourceSystemIdentifiers().stream()
				.map(this::stringify)
				.collect(Collectors.joining("_"));
	}

}
