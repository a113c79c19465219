/*
 * Turns the identifier path variables of a request URI into a map from resource name to qualified
 * resource identifiers. The entry method first rejects any path variable not declared as an
 * identifier. It then walks the gateway, source system and unique identifier variables in that
 * order, deriving each resource name from the variable's name. Gateway IDs are resolved through
 * the optional identifier provider. Source system IDs combine the path value with the "system" and
 * "instance" matrix variables, and unique IDs wrap the raw value. All of them receive the same
 * request qualifiers.
 */
package com.lanrofen.gateway.webapi.capability;

import com.lanrofen.gateway.common.domain.WebApiTransaction;
import com.lanrofen.gateway.common.identifier.ResourceIdentifiers;
import com.lanrofen.gateway.common.identifier.SourceSystemIdentifier;
import com.lanrofen.gateway.common.logging.LogMessageBuilder;
import com.lanrofen.gateway.webapi.identifier.AbstractResourceIdentifiersProvider;
import com.lanrofen.gateway.webapi.identifier.GatewayQualifiedResourceIdentifiers;
import com.lanrofen.gateway.webapi.identifier.IdentifierPathVariableNames;
import com.lanrofen.gateway.webapi.identifier.QualifiedResourceIdentifiers;
import com.lanrofen.gateway.webapi.identifier.SourceSystemQualifiedResourceIdentifiers;
import com.lanrofen.gateway.webapi.identifier.UniqueQualifiedResourceIdentifiers;
import com.lanrofen.gateway.webapi.qualifier.Qualifiers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Constructs ResourceIdentifiers objects from http request attributes
 */
public class QualifiedResourceIdentifiersLoader {
	
	/**
	 * Log datum keys shared by the three add methods, so their debug lines use the same field
	 * names.
	 */
	private static final String PATH_VARIABLE_LOG_KEY = "PathVariable";
	private static final String RESOURCE_LOG_KEY = "Resource";
	private static final String ID_LOG_KEY = "Id";
	private static final Logger LOGGER = LoggerFactory.getLogger(QualifiedResourceIdentifiersLoader.class);
	
	/**
	 * Needed only for gateway identifiers; when it is empty, any request declaring a gateway path
	 * variable fails.
	 */
	private final Optional<AbstractResourceIdentifiersProvider> resourceIdentifiersProvider;
	/**
	 * The constructor always replaces this initial empty list with the given one.
	 */
	private List<String> billers = new ArrayList<>();

	/**
	 * Creates a new instance based on the given translators.
	 * @param resourceIdentifiersProvider used to translate raw gateway IDs to ResourceIdentifiers
	 * @param billers used to instantiate SourceSystemQualifiedResourceIdentifiers
	 * @see SourceSystemQualifiedResourceIdentifiers
	 */
	public QualifiedResourceIdentifiersLoader(Optional<AbstractResourceIdentifiersProvider> resourceIdentifiersProvider,
			List<String> billers) {
		this.resourceIdentifiersProvider = resourceIdentifiersProvider;
		this.billers = billers;
	}

	/**
	 * Constructs a map keyed by resource, the values of which are ResourceIdentifiers constructed from annotated
	 * URI path variables found in request.
	 * @param pathVariables path variables found in the request URI which should be translated as Identifiers
	 * @param matrixVariables matrix variables found in the request URI which should be translated with path variables as Identifiers.  If this includes the variable "system" then it will be used for source system identification.
	 * @param identifierPathVariableNames - container able to distinguish between identifier and non-identifier path variables
	 * @return map of ResourceIdentifiers keyed by resource names
	 */
	public Map<String, QualifiedResourceIdentifiers> buildMapOfIdentifiersByResource(Map<String, String> pathVariables,
																					 Map<String, String> matrixVariables,
																					 IdentifierPathVariableNames identifierPathVariableNames,
																					 Qualifiers qualifiers,
																					 WebApiTransaction webApiTransaction) {
		// Runs before any identifier is built, so one undeclared variable fails the whole request
		// even when all the others are valid.
		validateAllUriPathVariablesAreIdentifiers(pathVariables, identifierPathVariableNames);

		// Keyed by resource alone: if two identifier variables yield the same resource, the later
		// put wins, so unique beats source system, which beats gateway.
		Map<String, QualifiedResourceIdentifiers> identifiersByResource = new HashMap<String, QualifiedResourceIdentifiers>();
		addGatewayIdentifiersToMap(pathVariables, identifierPathVariableNames, qualifiers, webApiTransaction, identifiersByResource);
		addSourceSystemIdentifiersToMap(pathVariables, matrixVariables, identifierPathVariableNames, qualifiers, webApiTransaction, identifiersByResource);
		addUniqueIdentifiersToMap(pathVariables, identifierPathVariableNames, qualifiers, webApiTransaction, identifiersByResource);
		return identifiersByResource;
	}
	
	private void validateAllUriPathVariablesAreIdentifiers(Map<String, String> uriPathVariables, IdentifierPathVariableNames identifierPathVariableNames) {
		Collection<String> unknownNames = identifierPathVariableNames.findUnknownNames(uriPathVariables.keySet());
		// For example, an undeclared variable "foo" produces a message listing [foo] as not
		// specified by any Identifier annotation.
		if (!unknownNames.isEmpty()) throw new IllegalStateException("@RequestMapping URI includes path variable(s) " + unknownNames + " which is/are not specified by any Identifier annotation");
	}
	
	private void addGatewayIdentifiersToMap(Map<String, String> uriPathVariables,
											IdentifierPathVariableNames identifierPathVariableNames,
											Qualifiers qualifiers,
											WebApiTransaction webApiTransaction,
											Map<String, QualifiedResourceIdentifiers> identifiersByResource) {
		for (String pathVariable : identifierPathVariableNames.getGatewayIdPathVariables()) {
			// The map key is derived from the variable's name, not from its value.
			String resource = QualifiedResourceIdentifiers.extractResourceFrom(pathVariable);
			// The value comes straight from the URI map and is passed as is to the provider's
			// loadByGatewayId.
			QualifiedResourceIdentifiers identifiers = createQualifiedIdentifiers(uriPathVariables.get(pathVariable), qualifiers, webApiTransaction);
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug(new LogMessageBuilder(webApiTransaction).datum(PATH_VARIABLE_LOG_KEY, pathVariable).datum(RESOURCE_LOG_KEY, resource).datum(ID_LOG_KEY, identifiers.getId()).text("Loaded Gateway Identifier").build());
			}
			identifiersByResource.put(resource, identifiers);
		}
	}
	
	private QualifiedResourceIdentifiers createQualifiedIdentifiers(String pathVariableValue, Qualifiers qualifiers, WebApiTransaction webApiTransaction) {
		// Checked once per gateway variable, so a loader without a provider still works for
		// requests that declare no gateway variables.
		if (resourceIdentifiersProvider.isPresent()) {
			ResourceIdentifiers unqualifiedIdentifiers = resourceIdentifiersProvider.get().loadByGatewayId(pathVariableValue, webApiTransaction);
			return new GatewayQualifiedResourceIdentifiers(unqualifiedIdentifiers, qualifiers);
		}
		else {
			throw new IllegalStateException("Cannot use Gateway Identifiers without AbstractResourceIdentifiersProvider");
		}
	}
	
	private void addSourceSystemIdentifiersToMap(Map<String, String> uriPathVariables,
												 Map<String, String> matrixVariables,
												 IdentifierPathVariableNames identifierPathVariableNames,
												 Qualifiers qualifiers,
												 WebApiTransaction webApiTransaction,
												 Map<String, QualifiedResourceIdentifiers> identifiersByResource) {
		for (String pathVariable : identifierPathVariableNames.getSourceSystemIdentifierPathVariables()) {
			String resource = QualifiedResourceIdentifiers.extractResourceFrom(pathVariable);
			// The same "system" matrix value serves every source system variable, because a single
			// matrix variable map is passed in.
			String system = matrixVariables.get("system");
			// Only a blank system is rejected; a missing "instance" is not checked and is passed
			// on as whatever the map returns.
			if (StringUtils.isBlank(system)) {
				throw new IllegalArgumentException("@RequestMapping URI includes @SourceSystemIdPathVariable-annotated path variable '"
													+ pathVariable + "' which does not have an associated '"
													+ "system" + "' matrix variable");
			}
			// Arguments are, in order, the system designator, the instance and the path variable's
			// value used as the entity ID.
			SourceSystemIdentifier sourceSystemIdentifier = new SourceSystemIdentifier(system,
																				   	   matrixVariables.get("instance"),
																					   uriPathVariables.get(pathVariable));
			SourceSystemQualifiedResourceIdentifiers identifiers =
					new SourceSystemQualifiedResourceIdentifiers(resource, qualifiers, sourceSystemIdentifier, billers);
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug(new LogMessageBuilder(webApiTransaction).datum(PATH_VARIABLE_LOG_KEY, pathVariable).datum(RESOURCE_LOG_KEY, resource).datum(ID_LOG_KEY, sourceSystemIdentifier).text("Loaded Source System Identifier").build());
			}
			identifiersByResource.put(resource, identifiers);
		}
	}

	private void addUniqueIdentifiersToMap(Map<String, String> uriPathVariables,
										   IdentifierPathVariableNames identifierPathVariableNames,
										   Qualifiers qualifiers,
										   WebApiTransaction webApiTransaction,
										   Map<String, QualifiedResourceIdentifiers> identifiersByResource) {
		for (String pathVariable : identifierPathVariableNames.getUniqueIdPathVariables()) {
			String resource = QualifiedResourceIdentifiers.extractResourceFrom(pathVariable);
			// Unique IDs take the raw path value and need neither the provider nor matrix
			// variables.
			UniqueQualifiedResourceIdentifiers identifiers = new UniqueQualifiedResourceIdentifiers(uriPathVariables.get(pathVariable), resource, qualifiers);
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug(new LogMessageBuilder(webApiTransaction).datum(PATH_VARIABLE_LOG_KEY, pathVariable).datum(RESOURCE_LOG_KEY, resource).datum(ID_LOG_KEY, identifiers.getId()).text("Loaded Source System Identifier").build());
			}
			identifiersByResource.put(resource, identifiers);
		}
	}
}
