package com.lanrofen.gateway.common.identifier;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * The source system identifier for a given resource.
 */
public class SourceSystemIdentifier {

    /**
     * Source System Constants.
     */

    @Deprecated
    public static final String MEC = "MEC";
    @Deprecated
    public static final String SOLO = "SOLO";

    /**
     * Delimiter used for the identity strings.
     */
    static final String IDENTITY_DELIMITER = "|";

    /**
     * The resource system designator.
     */
    private String systemDesignator;

    /**
     * The resource system instance ID.
     */
    private String systemInstanceId;

    /**
     * The identifier for the resource in the source system.
     */
    private String entityId;

    /**
     * Default Constructor needed by the framework.
     */
    public SourceSystemIdentifier() {
    }

    /**
     * Constructor which takes in all properties for the source system.
     *
     * @param systemDesignator The source system designator
     * @param systemInstanceId The source system instance ID
     * @param entityId        The ID of the resources in the source system
     */
    @JsonCreator
    public SourceSystemIdentifier(@JsonProperty("systemDesignator") String systemDesignator,
            @JsonProperty("systemInstanceId") String systemInstanceId,
            @JsonProperty("entityId") String entityId) {

        // Blank input becomes null, so "", "  " and null are equal under equals and caught by the
        // null checks in validation.
        this.systemDesignator = StringUtils.defaultIfBlank(systemDesignator, null);
        this.systemInstanceId = StringUtils.defaultIfBlank(systemInstanceId, null);
        this.entityId = StringUtils.defaultIfBlank(entityId, null);
    }

    /**
     * Convenience constructor which takes in the source system designator and entity id which is a long value.
     *
     * @param systemDesignator The source system designator
     * @param systemInstanceId The source system instance ID
     * @param numericEntityId The ID of the resources in the source system
     */
    public SourceSystemIdentifier(String systemDesignator, String systemInstanceId, Long numericEntityId) {
        // A null Long stays null rather than becoming the text "null", so validation still catches it.
        this(systemDesignator, systemInstanceId, numericEntityId == null ? null : String.valueOf(numericEntityId));
    }

    /**
     * Convenience constructor which takes in the source system designator and entity id.
     *
     * @param systemDesignator The source system designator
     * @param entityId        The ID of the resources in the source system
     */
    public SourceSystemIdentifier(String systemDesignator, String entityId) {
        this(systemDesignator, null, entityId);
    }

    /**
     * Convenience constructor which takes in the source system designator and entity id which is a long value.
     *
     * @param systemDesignator The source system designator
     * @param numericEntityId The ID of the resources in the source system
     */
    public SourceSystemIdentifier(String systemDesignator, Long numericEntityId) {
        this(systemDesignator, null, numericEntityId);
    }

    /**
     * Gets the source system designator.
     *
     * @return the source system designator
     */
    public String getSystemDesignator() {
        return systemDesignator;
    }

    /**
     * Gets the source system instance ID.
     *
     * @return the source system instance ID
     */
    public String getSystemInstanceId() {
        return systemInstanceId;
    }

    /**
     * Gets the source system entity id.
     *
     * @return the source system entity id
     */
    public String getEntityId() {
        return entityId;
    }

    /**
     * Gets the entity ID as a long.
     *
     * @return the entity ID
     */
    @JsonIgnore
    public Long getNumericEntityId() {
        // Throws NumberFormatException for a null or non-numeric entity id; ignored by Jackson so
        // serializing never calls it.
        return Long.parseLong(entityId);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Exact class match, so a subclass instance never equals this one.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        SourceSystemIdentifier that = (SourceSystemIdentifier) o;

        // Compares all three fields, with null equal to null, consistent with the blank-to-null
        // normalization.
        return new EqualsBuilder()
                .append(getSystemDesignator(), that.getSystemDesignator())
                .append(getSystemInstanceId(), that.getSystemInstanceId())
                .append(getEntityId(), that.getEntityId())
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same three instance fields that equals compares; HashCodeBuilder requires
        // both seed numbers to be odd.
        return HashCodeBuilder.reflectionHashCode(3, 27, this);
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
