package com.lanrofen.gateway.webapi.identifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * A registry of all the discovered identifier path variables
 */
public class IdentifierPathVariableNames {
	/**
	 * Request attribute under which the interceptor stores the registry.
	 */
	public static final String REQUEST_ATTRIBUTE_KEY = "com.lanrofen.gateway.webapi.identifier.Identifiers";

	/**
	 * Lists keep declaration order and duplicates; a name may be registered more than once or in
	 * more than one list.
	 */
	private List<String> gatewayIdPathVariables = new ArrayList<>();
	private List<String> sourceSystemIdPathVariables = new ArrayList<>();
	private List<String> uniqueIdPathVariables = new ArrayList<>();

	/**
	 * @param keySet
	 * 			the key set to be diffed against
	 * @return all the keys that do not have registered path variables
	 */
	public Collection<String> findUnknownNames(Set<String> keySet) {
		// Works on a copy, so the caller's set is unchanged. Keys {"gatewayId","foo"} with gateway
		// list ["gatewayId"] give {"foo"}. A null set throws NullPointerException.
		Set<String> unknownNames = new HashSet<>(keySet);

		unknownNames.removeAll(gatewayIdPathVariables);
		unknownNames.removeAll(sourceSystemIdPathVariables);
		unknownNames.removeAll(uniqueIdPathVariables);

		return unknownNames;
	}

	/**
	 * @return the Gateway ID path variables
	 */
	public List<String> getGatewayIdPathVariables() {
		// A read-only view; later additions show through, but callers cannot modify the list.
		return Collections.unmodifiableList(gatewayIdPathVariables);
	}

	/**
	 * Add all the given annotations to the registry of Gateway ID path variables
	 * @param pathVariables
	 * 			set of Gateway ID annotations
	 */
	public void addGatewayIdPathVariables(GatewayIdPathVariable[] pathVariables) {
		for(GatewayIdPathVariable pathVariable : pathVariables) {
			addGatewayIdPathVariable(pathVariable);
		}
	}

	/**
	 * Add the given Gateway ID annotation to the registry of Gateway ID path variables
	 * @param pathVariable
	 * 			a single Gateway ID annotation
	 */
	public void addGatewayIdPathVariable(GatewayIdPathVariable pathVariable) {
		// No check for duplicates or blank names.
		gatewayIdPathVariables.add(pathVariable.value());
	}

	/**
	 * @return the Source System Identifier path variables
	 */
	public List<String> getSourceSystemIdentifierPathVariables() {
		return Collections.unmodifiableList(sourceSystemIdPathVariables);
	}

	/**
	 * Add all the given annotations to the registry of Source System Identifier path variables
	 * @param pathVariableSets
	 * 			set of Source System Identifier annotations
	 */
	public void addSourceSystemIdPathVariables(SourceSystemIdPathVariable[] pathVariableSets) {
		for(SourceSystemIdPathVariable pathVariableSet : pathVariableSets) {
			addSourceSystemIdPathVariable(pathVariableSet);
		}
	}

	/**
	 * Add the given Source System Identifier annotation to the registry of Source System Identifier path variables
	 * @param pathVariable
	 * 			a single Source System Identifier annotation
	 */
	public void addSourceSystemIdPathVariable(SourceSystemIdPathVariable pathVariable) {
		sourceSystemIdPathVariables.add(pathVariable.value());
	}

	/**
	 * @return the Unique Identifier path variables
	 */
	public List<String> getUniqueIdPathVariables() {
		return Collections.unmodifiableList(uniqueIdPathVariables);
	}

	/**
	 * Add all the given annotations to the registry of Unique Identifier path variables
	 * @param pathVariables
	 * 			set of Unique Identifier annotations
	 */
	public void addUniqueIdPathVariables(UniqueIdPathVariable[] pathVariables) {
		for(UniqueIdPathVariable pathVariable : pathVariables) {
			addUniqueIdPathVariable(pathVariable);
		}
	}

	/**
	 * Add the given Unique Identifier annotation to the registry of Unique Identifier  path variables
	 * @param pathVariable
	 * 			a single Unique Identifier  annotation
	 */
	public void addUniqueIdPathVariable(UniqueIdPathVariable pathVariable) {
		uniqueIdPathVariables.add(pathVariable.value());
	}

	@Override
	public String toString() {
		// Prints every field by reflection, including all three lists.
		return ToStringBuilder.reflectionToString(this);
	}
}
