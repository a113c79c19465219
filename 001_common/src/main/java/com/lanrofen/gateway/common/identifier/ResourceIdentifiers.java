package com.lanrofen.gateway.common.identifier;

import com.lanrofen.gateway.webapi.core.uuid.UUIDGenerator;
import com.lanrofen.gateway.common.exception.ValidationErrors;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Represents the source system identifiers for a resource.
 */
public class ResourceIdentifiers {

    /**
     * JSON property key for the id.
     */
    public static final String ID_PROP_KEY = "id";

    /**
     * JSON property key for the resource.
     */
    public static final String RESOURCE_PROP_KEY = "resource";

    /**
     * JSON property key for the source system identifiers.
     */
    public static final String SOURCE_SYSTEM_IDENTIFIERS_PROP_KEY = "sourceSystemIdentifiers";

    /**
     * Null until supplied or generated; excluded from equals and hashCode, so assigning it never
     * changes equality.
     */
    private String id;

    /**
     * The actual resource these identifiers are for.
     */
    private String resource;

    /**
     * The source system identifiers for this resource.
     */
    private List<SourceSystemIdentifier> sourceSystemIdentifiers;

    /**
     * Default Constructor needed by the framework.
     */
    public ResourceIdentifiers() {
    }

    /**
     * Constructor which takes in the resource followed by a varargs list of the source system identifiers.
     *
     * @param resource                the resource this represents
     * @param sourceSystemIdentifiers the source system identifiers for this resource
     */
    public ResourceIdentifiers(String resource, SourceSystemIdentifier... sourceSystemIdentifiers) {
        // Copies into a new mutable ArrayList so addMissing can append; zero arguments give an
        // empty list and the id stays null.
        this.resource = resource;
        this.sourceSystemIdentifiers = new ArrayList<>();
        for (SourceSystemIdentifier sourceSystemIdentifier : sourceSystemIdentifiers) {
            this.sourceSystemIdentifiers.add(sourceSystemIdentifier);
        }
    }

    /**
     * Constructor which takes in the resource and the list of source system identifiers.
     *
     * @param resource                the resource this represents
     * @param sourceSystemIdentifiers the source system identifiers for this resource
     */
    public ResourceIdentifiers(String resource, List<SourceSystemIdentifier> sourceSystemIdentifiers) {
        // Copies the caller's list so later addMissing calls do not modify it; a null list throws
        // NullPointerException.
        this(null, resource, new ArrayList<>(sourceSystemIdentifiers));
    }

    /**
     * Constructor which takes in the id, resource and the list of source system identifiers.
     *
     * @param id                      the id of this resource identifier
     * @param resource                the resource this represents
     * @param sourceSystemIdentifiers the source system identifiers for this resource
     */
    @JsonCreator
    public ResourceIdentifiers(@JsonProperty(ID_PROP_KEY) String id,
                               @JsonProperty(RESOURCE_PROP_KEY) String resource,
                               @JsonProperty(SOURCE_SYSTEM_IDENTIFIERS_PROP_KEY) List<SourceSystemIdentifier>
                                       sourceSystemIdentifiers) {
        // Keeps the given list as is; a missing JSON property leaves it null, which validate
        // reports but the lookup and addMissing methods would throw on.
        this.id = id;
        this.resource = resource;
        this.sourceSystemIdentifiers = sourceSystemIdentifiers;
    }

    /**
     * Gets the id for this resource identifier.
     *
     * @return the resource id; null if not assigned
     */
    public String getId() {
        return this.id;
    }

    /**
     * Generates and assigns an id for this resource identifier.
     */
    public void generateId() {
        // Replaces any existing id.
        this.id = UUIDGenerator.nextHex(1);
    }

    /**
     * Gets the resource.
     *
     * @return the resource
     */
    public String getResource() {
        return resource;
    }

    /**
     * Gets the source system identifiers for this resource.
     *
     * @return the source system identifiers
     */
    public List<SourceSystemIdentifier> getSourceSystemIdentifiers() {
        return sourceSystemIdentifiers;
    }

    /**
     * Gets the first SourceSystemIdentifier for the desired Source System.
     *
     * @param sourceSystem the source system to search for
     * @return the SourceSystemIdentifer matching the search or null if no match was found
     */
    public SourceSystemIdentifier getIdentifierBySourceSystem(final String sourceSystem) {
        // Returns the first match in list order, so earlier entries win when a source system
        // appears more than once.
        Optional<SourceSystemIdentifier> identifier = sourceSystemIdentifiers.stream()
                .filter(ssi -> sourceSystemMatches(ssi, sourceSystem))
                .findFirst();
        return (identifier.isPresent()) ? identifier.get() : null;
    }

    private boolean sourceSystemMatches(SourceSystemIdentifier ssi, String sourceSystem) {
        // Requires each identifier to have a non-null designator, otherwise NullPointerException;
        // a null sourceSystem never matches.
        return ssi.getSystemDesignator().equals(sourceSystem);
    }

    /**
     * Gets the SourceSystemIdentifier for the desired Source System and Instance.
     *
     * @param sourceSystem     the source system to search for
     * @param systemInstanceId the source system instance to search for
     * @return the SourceSystemIdentifer matching the search or null if no match was found
     */
    public SourceSystemIdentifier getIdentifierBySourceSystemInstance(final String sourceSystem, final String
            systemInstanceId) {
        Optional<SourceSystemIdentifier> identifier = sourceSystemIdentifiers.stream()
                .filter(ssi -> sourceSystemAndInstanceMatch(ssi, sourceSystem, systemInstanceId))
                .findFirst();
        return (identifier.isPresent()) ? identifier.get() : null;
    }

    private boolean sourceSystemAndInstanceMatch(SourceSystemIdentifier ssi, String sourceSystem, String
            systemInstanceId) {
        // Instance ids compare null-safely, so passing null finds only identifiers with no
        // instance id.
        return sourceSystemMatches(ssi, sourceSystem) && StringUtils.equals(ssi.getSystemInstanceId(),
                systemInstanceId);
    }

    /**
     * Adds the desired SourceSystemIdentifiers which are not already present
     *
     * @param desiredSourceSystemIdentifiers the SourceSystemIdentifiers to ensure exist
     */
    public void addMissing(List<SourceSystemIdentifier> desiredSourceSystemIdentifiers) {
        // contains uses SourceSystemIdentifier.equals on all three fields. Each add is visible to
        // the next check, so duplicates inside the desired list are added once.
        for (SourceSystemIdentifier desiredSourceSystemIdentifier : desiredSourceSystemIdentifiers) {
            if (!sourceSystemIdentifiers.contains(desiredSourceSystemIdentifier)) {
                sourceSystemIdentifiers.add(desiredSourceSystemIdentifier);
            }
        }
    }

    /**
     * Validates these resource identifiers.  Any validation errors will be added to the validationErrors.
     *
     * @param validationErrors the validator for the request
     */
    public void validate(ValidationErrors validationErrors) {

        // Resource
        if (StringUtils.isBlank(resource)) {
            // Blank is checked first so matches is never called on null. The pattern must cover
            // the whole string: "orders" passes, "Orders" and "order-items" fail.
            validationErrors.addAttributeError("resource", "Resource is required");
        } else if (!resource.matches("[a-z]+")) {
            validationErrors.addAttributeError("resource", "Can only include lower case alphabetical characters");
        }

        // Source system identifiers
        if (sourceSystemIdentifiers == null || sourceSystemIdentifiers.isEmpty()) {
            // A null list and an empty list produce the same single error.
            validationErrors.addAttributeError("sourceSystemIdentifiers",
                    "At least one Source System Identifier is required");
        } else {
            for (int i = 0; i < sourceSystemIdentifiers.size(); i++) {
                SourceSystemIdentifier sourceSystemIdentifier = sourceSystemIdentifiers.get(i);
                // The index goes into the attribute path, e.g.
                // "sourceSystemIdentifiers[2].entityId"; a null element throws
                // NullPointerException.
                validateSourceSystemIdentifier(sourceSystemIdentifier, i, validationErrors);
            }
        }
    }

    private void validateSourceSystemIdentifier(SourceSystemIdentifier sourceSystemIdentifier, int index,
                                                ValidationErrors validationErrors) {

        // System designator
        if (sourceSystemIdentifier.getSystemDesignator() == null) {
            // Blank designators were already turned into null by the constructor, so this also
            // covers blank input. The instance id is optional and not checked.
            validationErrors.addAttributeError("sourceSystemIdentifiers[" + index + "].systemDesignator", "System " +
                    "Designator is required");
        }

        // Entity id
        if (StringUtils.isBlank(sourceSystemIdentifier.getEntityId())) {
            validationErrors.addAttributeError("sourceSystemIdentifiers[" + index + "].entityId", "Entity ID is " +
                    "required");
        } else if (sourceSystemIdentifier.getEntityId().contains(SourceSystemIdentifier.IDENTITY_DELIMITER)) {
            // Entity ids may not contain the identity delimiter.
            validationErrors.addAttributeError("sourceSystemIdentifiers[" + index + "].entityId", "Entity ID cannot " +
                    "contain '" + SourceSystemIdentifier.IDENTITY_DELIMITER + "' characters");
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Compares resource and the identifier list, order-sensitively, ignoring id.
        return EqualsBuilder.reflectionEquals(this, obj, "id");
    }

    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this, "id");
    }

    @Override
    public String toString() {
        // Unlike equals, includes the id.
        return ToStringBuilder.reflectionToString(this);
    }
}
