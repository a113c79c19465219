package com.lanrofen.gateway.webapi.identifier;

import com.lanrofen.gateway.common.identifier.ResourceIdentifiers;
import com.lanrofen.gateway.common.identifier.SourceSystemIdentifier;
import com.lanrofen.gateway.data.common.ComparableArrayList;
import com.lanrofen.gateway.webapi.qualifier.Qualifiers;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * {@link QualifiedResourceIdentifiers} is an abstract class which incorporates an identifier
 * qualifier component.
 */
public abstract class QualifiedResourceIdentifiers extends ResourceIdentifiers {
  /**
   * The suffix for identifiers.
   */
  private static final String IDENTIFIER_MAP_KEY_SUFFIX = "Id";

  /**
   * The matrix variable key for the system instance identifier.
   */
  public static final String INSTANCE_MATRIX_VARIABLE_KEY = "instance";

  /**
   * The matrix variable key to capture a designator for the system.
   */
  public static final String SYSTEM_MATRIX_VARIABLE_KEY = "system";

  private final Qualifiers qualifiers;
  
  private Map<String, String> optionalComponents = new LinkedHashMap<>();

  /**
   * Create an instance with identifiers for the qualified resource object.
   * 
   * @param unqualifiedIdentifiers The unqualified identifiers.
   * @param qualifiers The qualifiers.
   */
  protected QualifiedResourceIdentifiers(ResourceIdentifiers unqualifiedIdentifiers,
      Qualifiers qualifiers) {
    // The unqualified instance's id, resource and source system identifiers are passed up
    // unchanged; only the qualifiers are added here.
    super(unqualifiedIdentifiers.getId(), unqualifiedIdentifiers.getResource(),
        new ComparableArrayList<SourceSystemIdentifier>(
            unqualifiedIdentifiers.getSourceSystemIdentifiers()));
    this.qualifiers = qualifiers;
  }

  /**
   * Create an instance with identifiers for the qualified resource object.
   * 
   * @param resource The resource name.
   * @param qualifiers The qualifiers for the resource.
   * @param sourceSystemIdentifier The id for the qualified resource.
   */
  protected QualifiedResourceIdentifiers(String resource, Qualifiers qualifiers,
      SourceSystemIdentifier sourceSystemIdentifier) {
    // The entity id becomes the id, and this identifier is the only entry in the list. Subclasses
    // that read get(0) depend on that.
    super(sourceSystemIdentifier.getEntityId(), resource,
        new ComparableArrayList<SourceSystemIdentifier>(Arrays.asList(sourceSystemIdentifier)));
    this.qualifiers = qualifiers;
  }
  
  
  /**
   * Create an instance with identifiers for the qualified resource object.
   * 
   * @param id The unique id for the resource.
   * @param resource The resource name.
   * @param qualifiers The qualifiers for the resource.
   */
  protected QualifiedResourceIdentifiers(String id, String resource, Qualifiers qualifiers) {
    // Starts with no source system identifiers; the id is used as given.
    super(id, resource, new ComparableArrayList<SourceSystemIdentifier>());
    this.qualifiers = qualifiers;
  }

  /**
   * The qualifiers for the resource identifiers.
   * 
   * @return The {@link Qualifiers} for the identifiers.
   */
  @JsonIgnore
  public Qualifiers getQualifiers() {
    return qualifiers;
  }

  /**
   * Get the qualifier value for the specified qualifier name.
   * 
   * @param qualifierName The qualifier name.
   * @return The qualifier value.
   */
  @JsonIgnore
  public String getQualifierValue(String qualifierName) {
    // Qualifiers may be null, and in that case this returns null instead of throwing.
    if (qualifiers == null) {
      return null;
    }
    return qualifiers.getQualifierValue(qualifierName);
  }

  /**
   * Get the identifier for the biller for the resource object.
   * 
   * @return A {@link SourceSystemIdentifier} for the biller.
   */
  @JsonIgnore
  public SourceSystemIdentifier getBillerIdentifier() {
    // Returns null when there are no qualifiers or no biller is set on them.
    if ((qualifiers == null) || (qualifiers.getBiller() == null)) {
      return null;
    }
    return getIdentifierBySourceSystem(qualifiers.getBiller());
  }

  /**
   * Obtain the entity id for the biller identifier.
   * 
   * @return The entity id for the biller.
   */
  @JsonIgnore
  public String getBillerEntityId() {
    SourceSystemIdentifier billerIdentifier = getBillerIdentifier();
    return billerIdentifier == null ? null : billerIdentifier.getEntityId();
  }
  
  /**
   * Retrieve the optional key/value components must be included to uniquely identify an object.
   * 
   * @return The components necessary to uniquely identify an object.
   */
  public Map<String, String> getOptionalComponents() {
    // This is a read-only view, so it also shows components added later through
    // addOptionalComponents.
    return Collections.unmodifiableMap(optionalComponents);
  }
  
  /**
   * A null map is ignored. A repeated key overwrites the earlier value, and insertion order is
   * kept, which is the order the matrix variables are appended in.
   */
  public void addOptionalComponents(Map<String, String> optionalComponents) {
    if (optionalComponents != null) {
      this.optionalComponents.putAll(optionalComponents);
    }
  }
  
  public boolean sourceSystemIdentifierExistsFor(String systemDesignator) {
    return (getIdentifierBySourceSystem(systemDesignator) != null);
  }
  
  public abstract Map<String, String> getPathVariables();

  /**
   * Append matrix variables to the id that is being constructed.
   * 
   * @param idBuilder The builder object being used in the construction of the identifier.
   * @param sourceSystemIdentifier The source system identifier to format.
   */
  protected void appendMatrixVariablesForSourceSystemIdentifier(StringBuilder idBuilder,
      SourceSystemIdentifier sourceSystemIdentifier) {
    // The system key is always written first. The instance key is written only when its value is
    // not blank.
    appendMatrixVariable(idBuilder, SYSTEM_MATRIX_VARIABLE_KEY,
        sourceSystemIdentifier.getSystemDesignator());
    
    if (StringUtils.isNotBlank(sourceSystemIdentifier.getSystemInstanceId())) {
      appendMatrixVariable(idBuilder, INSTANCE_MATRIX_VARIABLE_KEY,
          sourceSystemIdentifier.getSystemInstanceId());
    }
  }
  
  protected void appendMatrixVariablesForOptionalComponents(StringBuilder idBuilder) {
    if (!optionalComponents.isEmpty()) {
      for (Map.Entry<String, String> optionalComponent : optionalComponents.entrySet()) {
        // The system and instance keys are skipped so an optional component cannot duplicate the
        // ones written from the source system identifier.
        boolean isSourceSystemIdentifierKey =
            SYSTEM_MATRIX_VARIABLE_KEY.equals(optionalComponent.getKey())
            || INSTANCE_MATRIX_VARIABLE_KEY.equals(optionalComponent.getKey());
        if (!isSourceSystemIdentifierKey) {
          appendMatrixVariable(idBuilder, optionalComponent.getKey(), optionalComponent.getValue());
        }
      }
    }
  }
  
  private void appendMatrixVariable(StringBuilder idBuilder, String key, String value) {
    // Appends ";key=value". For example, key "system" and value "ABC" give ";system=ABC".
    idBuilder.append(";").append(key).append("=").append(value);
  }
  
  /**
   * For example, resource "account" gives "accountId".
   */
  protected String getEntityIdPathVariableName() {
    return getResource() + IDENTIFIER_MAP_KEY_SUFFIX;
  }
  
  /**
   * Produces "designator|instance|entity". String concatenation writes a null part as the text
   * "null".
   */
  protected String stringify(SourceSystemIdentifier sourceSystemIdentifier) {
    return sourceSystemIdentifier.getSystemDesignator() + "|"
        + sourceSystemIdentifier.getSystemInstanceId() + "|" + sourceSystemIdentifier.getEntityId();
  }
  
  /**
   * This is the reverse of getEntityIdPathVariableName: "accountId" gives "account". A name
   * without the "Id" suffix is returned unchanged.
   */
  public static String extractResourceFrom(String entityIdPathVariableName) {
    return StringUtils.removeEnd(entityIdPathVariableName, IDENTIFIER_MAP_KEY_SUFFIX);
  }
}
