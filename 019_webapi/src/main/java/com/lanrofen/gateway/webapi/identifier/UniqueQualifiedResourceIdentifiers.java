package com.lanrofen.gateway.webapi.identifier;

import com.lanrofen.gateway.webapi.qualifier.Qualifiers;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.text.WordUtils;

/**
 * {@link UniqueQualifiedResourceIdentifiers} extends {@link QualifiedResourceIdentifiers} in order
 * to fully qualify an instance with a unique identifier.
 */
public class UniqueQualifiedResourceIdentifiers extends QualifiedResourceIdentifiers {

  /**
   * The name for the type of identifier.
   */
  private static final String IDENTIFIER_TYPE = "unique";

  /**
   * Create an instance with identifiers for the qualified resource object.
   * 
   * @param id The unique id for the resource.
   * @param resource The resource name.
   * @param qualifiers The qualifiers for the resource.
   */
  public UniqueQualifiedResourceIdentifiers(String id, String resource, Qualifiers qualifiers) {
    // This type has no source system identifiers, so only the id and optional components form its
    // path value.
    super(id, resource, qualifiers);
  }

  @Override
  public Map<String, String> getPathVariables() {
    // There are no system or instance matrix variables, only optional components. Resource
    // "account" gives the keys "accountId" and "uniqueAccountId".
    Map<String, String> pathVariables = new ConcurrentHashMap<>();

    StringBuilder idBuilder = new StringBuilder(getId());
    appendMatrixVariablesForOptionalComponents(idBuilder);
    String id = idBuilder.toString();

    pathVariables.put(getEntityIdPathVariableName(), id);
    pathVariables.put(IDENTIFIER_TYPE + WordUtils.capitalize(getEntityIdPathVariableName()), id);

    return pathVariables;
  }

  @Override
  public String toString() {
    // Returns the bare id without the optional components.
    return getId();
  }
}
