/*
 * Converts a SourceSystemIdentifier to and from path text made of the entity id followed by
 * ";system=…" and ";instance=…" matrix variables, and builds one from the endpoint's query
 * parameters. The matrix keys come from QualifiedResourceIdentifiers, so this text matches the
 * pairs that class appends. All methods are static and the class holds no state.
 */
package com.lanrofen.gateway.webapi.identifier;

import com.lanrofen.gateway.common.identifier.SourceSystemIdentifier;
import com.lanrofen.gateway.webapi.rest.specification.EndpointOptions;

import org.apache.commons.lang3.StringUtils;

public class SourceSystemIdentifierTransformer {
  public static final String ENTITY_ID_QUERY_PARAMETER_KEY = "entityId";

  public static final String SYSTEM_INSTANCE_ID_QUERY_PARAMETER_KEY = "systemInstanceId";

  public static final String SYSTEM_DESIGNATOR_QUERY_PARAMETER_KEY = "systemDesignator";
  
  private static final String MATRIX_VARIABLE_DELIMITER = ";";
  private static final String NAME_VALUE_DELIMITER = "=";
  
  public static String formatAsMatrixVariables(SourceSystemIdentifier identifier) {
    String entityId = identifier.getEntityId();
    String systemDesignator = identifier.getSystemDesignator();
    String systemInstanceId = identifier.getSystemInstanceId();
    
    // The entity id must not be null, since the builder starts from it. Blank designator or
    // instance values are left out; for example, entity "42" with designator "ABC" and a blank
    // instance gives "42;system=ABC".
    StringBuilder builder = new StringBuilder(entityId);
    if (StringUtils.isNotBlank(systemDesignator)) {
      String systemKey = QualifiedResourceIdentifiers.SYSTEM_MATRIX_VARIABLE_KEY;
      String matrixVariable = mapMatrixVariable(systemKey, systemDesignator);
      builder.append(matrixVariable);
    }
    
    if (StringUtils.isNotBlank(systemInstanceId)) {
      String instanceKey = QualifiedResourceIdentifiers.INSTANCE_MATRIX_VARIABLE_KEY;
      String matrixVariable = mapMatrixVariable(instanceKey, systemInstanceId);
      builder.append(matrixVariable);
    }
    
    return builder.toString();
  }

  public static SourceSystemIdentifier parseFromMatrixVariables(String formattedText) {
    if (StringUtils.isBlank(formattedText)) {
      throw new IllegalArgumentException("Blank strings are not valid identifiers");
    }

    // The entity id is the text before the first ';', or the whole string when there is no ';'.
    String entityId = StringUtils.substringBefore(formattedText, MATRIX_VARIABLE_DELIMITER);
    String systemDesignator = null;
    String systemInstanceId = null;
    
    String[] components = formattedText.split(MATRIX_VARIABLE_DELIMITER);
    for (String component : components) {
      if (component.contains(NAME_VALUE_DELIMITER)) {
        // The -1 limit keeps a trailing empty value, so "system=" gives an empty designator and
        // index 1 always exists. Unknown keys are ignored, and a repeated key keeps its last
        // value.
        String[] matrixVariable = component.split(NAME_VALUE_DELIMITER, -1);
        if (QualifiedResourceIdentifiers.SYSTEM_MATRIX_VARIABLE_KEY.equals(matrixVariable[0])) {
          systemDesignator = matrixVariable[1];
        } else if (QualifiedResourceIdentifiers.INSTANCE_MATRIX_VARIABLE_KEY
            .equals(matrixVariable[0])) {
          systemInstanceId = matrixVariable[1];
        }
      }
    }
    
    return new SourceSystemIdentifier(systemDesignator, systemInstanceId, entityId);
  }

  public static SourceSystemIdentifier fromEndpointOptions(EndpointOptions endpointOptions) {
    // Each parameter value is cast to String, so a non-String value fails here with
    // ClassCastException.
    String systemDesignator = 
        (String) endpointOptions.getParameterValue(SYSTEM_DESIGNATOR_QUERY_PARAMETER_KEY);
    String systemInstanceId = 
        (String) endpointOptions.getParameterValue(SYSTEM_INSTANCE_ID_QUERY_PARAMETER_KEY);
    String entityId = (String) endpointOptions.getParameterValue(ENTITY_ID_QUERY_PARAMETER_KEY);
    
    return new SourceSystemIdentifier(systemDesignator, systemInstanceId, entityId);
  }
  
  private static String mapMatrixVariable(String name, String value) {
    return MATRIX_VARIABLE_DELIMITER + name + NAME_VALUE_DELIMITER + value;
  }
}
