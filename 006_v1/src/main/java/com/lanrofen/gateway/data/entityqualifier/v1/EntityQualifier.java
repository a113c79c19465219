/*
 * Holds one named qualifier value, a biller flag and its filter groups, and Jackson creates it
 * from JSON through the annotated constructor. Fields are read only through getters, and nothing
 * shown changes them after construction.
 */
package com.lanrofen.gateway.data.entityqualifier.v1;

import com.lanrofen.gateway.data.common.BaseJacksonSerializable;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class EntityQualifier extends BaseJacksonSerializable {

    /**
     * Public constant; nothing in this class reads it.
     */
    public static final String DATA_GRID_MAP_NAME = "entityqualifiers.v1";

    private String name;
    private String value;
    private boolean biller;
    private List<FilterGroup> filterGroups;

    /**
     * Jackson maps each JSON property to the parameter with the same name.
     */
    @JsonCreator
    public EntityQualifier(
            @JsonProperty("name") String name,
            @JsonProperty("value") String value,
            @JsonProperty("biller") boolean biller,
            @JsonProperty("filterGroups") List<FilterGroup> filterGroups) {

        this.name = name;
        this.value = value;
        this.biller = biller;
        // The list reference is stored as given, and getFilterGroups returns that same list.
        this.filterGroups = filterGroups;
    }

    /**
     * default constructor
     */
    EntityQualifier() { }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public boolean isBiller() {
        return biller;
    }

    public List<FilterGroup> getFilterGroups() {
        return filterGroups;
    }

    @Override
    public boolean equals(Object obj) {
        // A null argument fails instanceof and so returns false.
        if (!(obj instanceof EntityQualifier)) {
            return false;
        }
        // Only name and value are compared, so two qualifiers differing just in biller or
        // filterGroups are equal.
        return new EqualsBuilder()
                .append(name, ((EntityQualifier) obj).name)
                .append(value, ((EntityQualifier) obj).value)
                .build();
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal objects always get equal hash
        // codes.
        return new HashCodeBuilder()
                .append(name)
                .append(value)
                .build();
    }
}
