package com.lanrofen.gateway.webapi.identifier;

import com.lanrofen.gateway.common.identifier.SourceSystemIdentifier;
import com.lanrofen.gateway.webapi.qualifier.Qualifiers;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.text.WordUtils;

/**
 * {@link SourceSystemQualifiedResourceIdentifiers} extends {@link QualifiedResourceIdentifiers} in
 * order to fully qualify an instance with source system identifiers.
 */
public class SourceSystemQualifiedResourceIdentifiers extends QualifiedResourceIdentifiers {

  /**
   * The name for the type of identifier.
   */
  static final String IDENTIFIER_TYPE = "sourceSystem";
  
  /**
   * The order matters: the first biller with a matching identifier is used.
   */
  private List<String> billers;

  /**
   * Create an instance with identifiers for the qualified resource object.
   * 
   * @param resource The resource name.
   * @param qualifiers The qualifiers for the resource.
   * @param sourceSystemIdentifier The id for the qualified resource.
   * @param billers The billers to look up the biller identifier with, in order.
   */
  public SourceSystemQualifiedResourceIdentifiers(String resource, Qualifiers qualifiers,
      SourceSystemIdentifier sourceSystemIdentifier, List<String> billers) {
    super(resource, qualifiers, sourceSystemIdentifier);
    this.billers = billers;
  }

  @Override
  public Map<String, String> getPathVariables() {
    // Both keys map to the same id. For example, resource "account" gives "accountId" and
    // "sourceSystemAccountId".
    Map<String, String> pathVariables = new ConcurrentHashMap<>();

    StringBuilder idBuilder = new StringBuilder(getId());
    // Relies on the constructor having placed the single source system identifier first.
    appendMatrixVariablesForSourceSystemIdentifier(idBuilder, getSourceSystemIdentifiers().get(0));
    appendMatrixVariablesForOptionalComponents(idBuilder);
    String id = idBuilder.toString();

    pathVariables.put(getEntityIdPathVariableName(), id);
    pathVariables.put(IDENTIFIER_TYPE + WordUtils.capitalize(getEntityIdPathVariableName()), id);

    return pathVariables;
  }

  @Override
  public String toString() {
    // Formats the first source system identifier as "designator|instance|entity".
    return stringify(getSourceSystemIdentifiers().get(0));
  }

  /**
   * Get the identifier for the biller for the resource object.
   * 
   * @return A {@link SourceSystemIdentifier} for the biller.
   */
  @JsonIgnore
  @Override
  public SourceSystemIdentifier getBillerIdentifier() {
    // The biller from the qualifiers is not consulted here; only the biller list is searched, in
    // order. Returns null if none match.
    for (String biller : billers) {
      SourceSystemIdentifier billerSourceSystemIdentifier = getIdentifierBySourceSystem(biller);
      if (billerSourceSystemIdentifier != null) {
        return billerSourceSystemIdentifier;
      }
    }
    return null;
  }

}
