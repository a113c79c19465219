package com.lanrofen.gateway.webapi.core.representation;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Encapsulates source system specific identifier information from a source
 * system and tracks which source system provided the information. Provides
 * reflection-based implementations of {@link #hashCode()} and
 * {@link #equals(Object)} so instances can safely be used in Java collections
 * requiring these values. Provides a String based construction and
 * serialization process so the identifier can be used as a
 * component of a URL.
 * 
 */
public class SourceSystemIdentifier {

	public static final String SYSTEM_MATRIX_VARIABLE_NAME = "system";
	public static final String INSTANCE_MATRIX_VARIABLE_NAME = "instance";
	private static final String MATRIX_VARIABLE_DELIMITER = ";";
	private static final String NAME_VALUE_DELIMITER = "=";

	private String systemDesignator;
	private String systemInstanceId;
	private String entityId;

	public SourceSystemIdentifier(String systemDesignator, String systemInstanceId, String entityId) {
		// Blank parts are stored as null, so "" and "  " mean the same as no value. This keeps
		// equals and the formatted output consistent.
		this.systemDesignator = StringUtils.defaultIfBlank(systemDesignator, null);
		this.systemInstanceId = StringUtils.defaultIfBlank(systemInstanceId, null);
		this.entityId = StringUtils.defaultIfBlank(entityId, null);
	}

	/**
	 * @return the designator for the system in which this identifier is used
	 */
	public String getSystemDesignator() {
		return systemDesignator;
	}

	/**
	 * @return the identifier for a specific instance in which this identifier
	 *         is used
	 */
	public String getSystemInstanceId() {
		return systemInstanceId;
	}

	/**
	 * @return the identifier for the entity
	 */
	public String getEntityId() {
		return entityId;
	}

	/**
	 * Serializes the identifier as
	 * {entityId}{systemMatrixVariables}{instanceMatrixVariables}.
	 * 
	 * @return the instance as a matrix string appropriate for use in the
	 *         middle of a URL
	 */
	public String formatAsMatrixVariables() {
		// Example: ("abc", "1", "42") formats as "42;system=abc;instance=1". A missing system or
		// instance simply leaves that variable out.
		StringBuilder builder = new StringBuilder(StringUtils.defaultString(entityId));
		if (StringUtils.isNotBlank(systemDesignator)) {
			builder.append(matrixVariable(SYSTEM_MATRIX_VARIABLE_NAME, systemDesignator));
		}
		if (StringUtils.isNotBlank(systemInstanceId)) {
			builder.append(matrixVariable(INSTANCE_MATRIX_VARIABLE_NAME, systemInstanceId));
		}
		return builder.toString();
	}

	private String matrixVariable(String name, String value) {
		return MATRIX_VARIABLE_DELIMITER + name + NAME_VALUE_DELIMITER + value;
	}

	@Override
	public boolean equals(Object o) {
		// All three fields take part in equality and in the hash.
		return EqualsBuilder.reflectionEquals(this, o);
	}

	@Override
	public int hashCode() {
		return HashCodeBuilder.reflectionHashCode(this);
	}

	/**
	 * See {@link SourceSystemIdentifier#formatAsMatrixVariables()}.
	 */
	@Override
	public String toString() {
		return formatAsMatrixVariables();
	}

	/**
	 * Creates a {@link SourceSystemIdentifier} instance parsed from the format
	 * produced by {@link SourceSystemIdentifier#formatAsMatrixVariables()}.
	 * 
	 * @param formattedText
	 * @return the parsed instance
	 */
	public static SourceSystemIdentifier parseFromMatrixVariables(String formattedText) {
		if (StringUtils.isBlank(formattedText)) {
			throw new IllegalArgumentException("Blank strings are not valid identifiers");
		}
		// The entity id is the text before the first ";", or the whole text if there is no ";".
		String entityId = StringUtils.substringBefore(formattedText, MATRIX_VARIABLE_DELIMITER);
		String systemDesignator = null;
		String systemInstanceId = null;
		// split takes a regex, but ";" has no special meaning there, so it splits on the literal
		// character. Variables are matched by name in any order, so "42;instance=1;system=abc"
		// parses the same as the formatted order. Unknown names and parts without "=" are ignored,
		// and a later repeat of a name overwrites the earlier value.
		String[] components = formattedText.split(MATRIX_VARIABLE_DELIMITER);
		for (String component : components) {
			if (component.contains(NAME_VALUE_DELIMITER)) {
				String[] matrixVariable = component.split(NAME_VALUE_DELIMITER, -1);
				if (SYSTEM_MATRIX_VARIABLE_NAME.equals(matrixVariable[0])) {
					systemDesignator = matrixVariable[1];
				} else if (INSTANCE_MATRIX_VARIABLE_NAME.equals(matrixVariable[0])) {
					systemInstanceId = matrixVariable[1];
				}
			}
		}
		return new SourceSystemIdentifier(systemDesignator, systemInstanceId, entityId);
	}

}
