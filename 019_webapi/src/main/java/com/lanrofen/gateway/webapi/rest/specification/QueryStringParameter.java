/*
 * Describes one query-string parameter and resolves its value for a request. The name, target type
 * and constraints are set through chained with* calls. resolveValue reads the raw strings stored
 * under the name. If there are none, it falls back to the defaults, or throws when the parameter
 * is required. Otherwise each string is checked against the possible values, converted with
 * Spring's ConversionService, added to resolvedValues, and then checked against the bounds,
 * length, pattern and companion-parameter rules. Each failure becomes a BadRequestException whose
 * message quotes the parameter name. resolvedValues is appended to and never cleared, so it
 * reflects every resolve made on the instance.
 */
package com.lanrofen.gateway.webapi.rest.specification;

import com.lanrofen.gateway.webapi.core.representation.LabelledValue;
import com.lanrofen.gateway.webapi.exception.BadRequestException;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.core.convert.ConversionService;
import org.springframework.util.CollectionUtils;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Parameter used in a query string.
 */
public class QueryStringParameter<T extends Comparable<? super T>> {
    /**
     * Key looked up in the query map and quoted in every error message built by
     * badRequestException and the companion check.
     */
    private String name;
    /**
     * Conversion target for raw strings; its name is also compared with LabelledValue's to choose
     * between the two conversion paths.
     */
    private Class<T> typeClass;
    /**
     * When true, a missing parameter with no defaults, or a value that resolves to null, is
     * rejected with "is required".
     */
    private boolean required;

    /**
     * Values used when the parameter is absent; an empty list means no default, and both getters
     * then return null.
     */
    private List<T> defaultValues = new ArrayList<>();
    /**
     * Compared with compareTo against each resolved value; exclusiveMinimum decides whether
     * equality also fails.
     */
    private T minimum; // bounds only valid if T = Comparable<String or Number>
    private boolean exclusiveMinimum;
    private T maximum; // bounds only valid if T = Comparable<String or Number>
    private boolean exclusiveMaximum;
    /**
     * Checked against toString().length() only when the resolved value is a String; the *Length
     * accessors read and write this same field.
     */
    private Integer minimumItemLength; // length only valid if T = String
    private Integer maximumItemLength; // length only valid if T = String
    /**
     * Bounds on how many values were supplied under the name, e.g. "?id=1&id=2" counts as 2;
     * defaults are counted the same way.
     */
    private Integer minimumCollectionSize;
    private Integer maximumCollectionSize;
    /**
     * Applied with String.matches, so the whole value must match: "abc" fails against "b" but
     * passes "a.c"; only String values are checked.
     */
    private String pattern; // T = Comparable<String>
    /**
     * Insertion-ordered and free of duplicates; raw strings are compared with each entry's
     * toString(). When empty, any value passes for ordinary types, but a LabelledValue parameter
     * then rejects every value.
     */
    private Set<T> possibleValues = new LinkedHashSet<>();
    /**
     * Only stored and exposed here; resolution never consults it.
     */
    private URI possibleValuesLink;
    /**
     * Alternatives: a supplied value passes if every name in at least one of these sets is present
     * in the query.
     */
    private List<Set<String>> requiredCompanionParameterSets = new ArrayList<>();

    /**
     * Results of resolution; holds the defaults list itself when defaults were used, otherwise the
     * converted values in query order.
     */
    private List<T> resolvedValues = new ArrayList<>();

    private String displayText;

    public QueryStringParameter(String name, Class<T> typeClass, boolean required) {
        this.name = name;
        this.typeClass = typeClass;
        this.required = required;
    }

    public String getDisplayText() { return displayText; }

    public QueryStringParameter<T> withDisplayText(String displayText) {
        this.displayText = displayText;
        return this;
    }

    public String getName() {
        return name;
    }

    @JsonIgnore
    public Class<T> getTypeClass() {
        return typeClass;
    }

    // included so that when serialized to JSON, the type name will be included
    public String getType() {
        return typeClass.getSimpleName();
    }

    public boolean isRequired() {
        return required;
    }

    /**
     * Returns the first default, or null when the list is null or empty.
     */
    public T getDefaultValue() {
        if (CollectionUtils.isEmpty(defaultValues)) {
            return null;
        } else {
            return defaultValues.get(0);
        }
    }

    /**
     * Replaces any earlier defaults with an immutable one-element list.
     */
    public QueryStringParameter<T> withDefaultValue(T defaultValue) {
        this.defaultValues = Collections.singletonList(defaultValue);
        return this;
    }

    public List<T> getDefaultValues() {
        if (CollectionUtils.isEmpty(defaultValues)) {
            return null;
        } else {
            return defaultValues;
        }
    }

    /**
     * Keeps the caller's list reference, so later changes made by the caller are seen here and may
     * be handed out as resolvedValues.
     */
    public QueryStringParameter<T> withDefaultValues(List<T> defaultValues) {
        this.defaultValues = defaultValues;
        return this;
    }

    public T getMinimum() {
        return minimum;
    }

    public boolean isExclusiveMinimum() {
        return exclusiveMinimum;
    }

    /**
     * The exclusive flag is stored with the bound; with exclusive true, a value equal to the
     * minimum is rejected.
     */
    public QueryStringParameter<T> withMinimum(T minimum, boolean exclusive) {
        this.minimum = minimum;
        this.exclusiveMinimum = exclusive;
        return this;
    }

    public T getMaximum() {
        return maximum;
    }

    public boolean isExclusiveMaximum() {
        return exclusiveMaximum;
    }

    public QueryStringParameter<T> withMaximum(T maximum, boolean exclusive) {
        this.maximum = maximum;
        this.exclusiveMaximum = exclusive;
        return this;
    }

    public Integer getMinimumItemLength() {
        return minimumItemLength;
    }

    public QueryStringParameter<T> withMinimumItemLength(Integer minimumItemLength) {
        this.minimumItemLength = minimumItemLength;
        return this;
    }

    public Integer getMaximumItemLength() {
        return maximumItemLength;
    }

    public QueryStringParameter<T> withMaximumItemLength(Integer maximumItemLength) {
        this.maximumItemLength = maximumItemLength;
        return this;
    }

    /**
     * Alias of getMinimumItemLength backed by the same field; setting either one changes both.
     */
    public Integer getMinimumLength() {
        return minimumItemLength;
    }

    public QueryStringParameter<T> withMinimumLength(Integer minimumLength) {
        this.minimumItemLength = minimumLength;
        return this;
    }

    public Integer getMaximumLength() {
        return maximumItemLength;
    }

    public QueryStringParameter<T> withMaximumLength(Integer maximumLength) {
        this.maximumItemLength = maximumLength;
        return this;
    }

    public Integer getMinimumCollectionSize() {
        return minimumCollectionSize;
    }

    public QueryStringParameter<T> withMinimumCollectionSize(Integer minimumCollectionSize) {
        this.minimumCollectionSize = minimumCollectionSize;
        return this;
    }

    public Integer getMaximumCollectionSize() {
        return maximumCollectionSize;
    }

    public QueryStringParameter<T> withMaximumCollectionSize(Integer maximumCollectionSize) {
        this.maximumCollectionSize = maximumCollectionSize;
        return this;
    }

    public String getPattern() {
        return pattern;
    }

    public QueryStringParameter<T> withPattern(String pattern) {
        this.pattern = pattern;
        return this;
    }

    public Set<T> getPossibleValues() {
        return possibleValues;
    }

    /**
     * Adds to the values already present rather than replacing them; a null array is ignored, and
     * repeated calls accumulate.
     */
    public QueryStringParameter<T> withPossibleValues(T... possibleValues) {
        if (possibleValues != null) {
            for (T possibleValue : possibleValues) {
                this.possibleValues.add(possibleValue);
            }
        }
        return this;
    }

    /**
     * Adds to the existing set as well; entries already present are not duplicated.
     */
    public QueryStringParameter<T> withPossibleValues(List<T> possibleValues) {
        this.possibleValues.addAll(possibleValues);
        return this;
    }

    public URI getPossibleValuesLink() {
        return possibleValuesLink;
    }

    public QueryStringParameter<T> withPossibleValuesLink(URI possibleValuesLink) {
        this.possibleValuesLink = possibleValuesLink;
        return this;
    }

    /**
     * The list is a read-only view, but the sets inside it are the stored sets themselves.
     */
    public List<Set<String>> getRequiredCompanionParameterSets() {
        return Collections.unmodifiableList(requiredCompanionParameterSets);
    }

    /**
     * Each call adds one more alternative; it does not extend an existing set.
     */
    public void addRequiredCompanionParameterSet(Set<String> requiredCompanionParameterSet) {
        this.requiredCompanionParameterSets.add(requiredCompanionParameterSet);
    }

    /**
     * First resolved value, or null when nothing was resolved, such as an optional parameter with
     * no default that was absent.
     */
    @JsonIgnore
    public T getResolvedValue() {
        if (CollectionUtils.isEmpty(resolvedValues)) {
            return null;
        } else {
            return resolvedValues.get(0);
        }
    }

    @JsonIgnore
    public List<T> getResolvedValues() {
        return resolvedValues;
    }

    /**
     * Puts each single value into a LinkedMultiValueMap so every name maps to a one-element list,
     * then applies the multi-value rules.
     */
    @SuppressWarnings("squid:S1905")
    public void resolveValue(Map<String, String> queryStringParameters, ConversionService conversionService) {
        MultiValueMap<String, String> multiValueMap = new LinkedMultiValueMap<>();
        queryStringParameters.forEach(multiValueMap::add);
        resolveValue(multiValueMap, conversionService);
    }

    public void resolveValue(MultiValueMap<String, String> queryStringParameters, ConversionService conversionService) {
        // A null list means the name was absent from the query; a present name always takes the
        // raw-value branch.
        List<String> rawValues = queryStringParameters.get(name);
        if (rawValues == null) {
            // An optional parameter with no defaults leaves resolvedValues untouched and passes.
            if (CollectionUtils.isEmpty(defaultValues)) {
                if (required) {
                    throw badRequestException("is required");
                }
            } else {
                // Defaults go through the same size and per-value checks as supplied values, so a
                // misconfigured default fails at request time.
                validateValuesAgainstMinimumCollectionSize(defaultValues);
                validateValuesAgainstMaximumCollectionSize(defaultValues);
                for (T defaultValue : defaultValues) {
                    // Passing null as the raw value marks the value as a default, which skips the
                    // companion-parameter check.
                    validateAgainstOtherConstraints(null, defaultValue, queryStringParameters);
                }
                resolvedValues = defaultValues;
            }
        } else {
            // Sizes are checked on the raw count before any conversion: with maximum size 2,
            // "?id=1&id=2&id=x" fails on size rather than on "x".
            validateValuesAgainstMinimumCollectionSize(rawValues);
            validateValuesAgainstMaximumCollectionSize(rawValues);
            for (String rawValue: rawValues) {
                T resolvedValue;
                // Compares class names exactly, so only LabelledValue itself, not a subclass,
                // takes the labelled path.
                if (!LabelledValue.class.getName().equals(typeClass.getName())) {
                    // The possible-value check runs before conversion, so a string outside the set
                    // fails with "does not match" even if it would convert.
                    validateAgainstPossibleValues(rawValue);
                    resolvedValue = convertValue(rawValue, conversionService);
                } else {
                    // The labelled path requires a matching possible value and uses that value's
                    // display text for the converted result.
                    LabelledValue<?> matchingPossibleValue = findMatchingPossibleValue(rawValue);
                    resolvedValue = convertValue(rawValue, matchingPossibleValue, conversionService);
                }
                // The value is added before its constraints are checked, so a value that fails
                // validation stays in resolvedValues.
                resolvedValues.add(resolvedValue);
                validateAgainstOtherConstraints(rawValue, resolvedValue, queryStringParameters);
            }
        }
    }

    /**
     * Returns the first possible value whose toString() equals the raw string and casts it to
     * LabelledValue. It throws when there is no match, when the set is empty, or when the raw
     * string is null.
     */
    private LabelledValue<?> findMatchingPossibleValue(String rawValue) {
        if (!CollectionUtils.isEmpty(possibleValues) && rawValue != null) {
            for (T possibleValue: possibleValues) {
                if (rawValue.equals(possibleValue.toString())) {
                    return (LabelledValue<?>) possibleValue;
                }
            }
        }
        throw badRequestException("does not match one of the possible values");
    }

    /**
     * Passes when the set is empty or the raw string is null; otherwise at least one entry's
     * toString() must equal the raw string exactly, case included.
     */
    private void validateAgainstPossibleValues(String rawValue) {
        if (!CollectionUtils.isEmpty(possibleValues) && rawValue != null) {
            for (T possibleValue: possibleValues) {
                if (rawValue.equals(possibleValue.toString())) {
                    return ;
                }
            }
            throw badRequestException("does not match one of the possible values");
        }
    }
    
    /**
     * Any RuntimeException from the conversion service is wrapped with its cause into a 400 error.
     * For example, "abc" to Integer gives "could not be converted to a Integer".
     */
    private T convertValue(String rawValue, ConversionService conversionService) {
        try {
            return conversionService.convert(rawValue, typeClass);
        } catch (RuntimeException e) {
            throw badRequestException("could not be converted to a " + typeClass.getSimpleName(), e);
        }
    }

    /**
     * Returns a conversion of a raw value into a labelled value with the same 
     * display text as the possible value provided.
     * 
     * @param rawValue The value entered by the client without display text.
     * @param possibleValue The matching possible value with display text.
     * 
     * @return The converted value with display text derived from the display text 
     * of the possible value provided.
     */
    private T convertValue(String rawValue, LabelledValue<?> possibleValue, ConversionService conversionService) {
        try {
            // Converts to the matched possible value's runtime class rather than typeClass, so the
            // converter for that concrete class is used.
            LabelledValue<?> convertedValue = 
                    (LabelledValue<?>) conversionService.convert(rawValue, possibleValue.getClass());
            convertedValue.setDisplayText(possibleValue.getDisplayText());
            return (T) convertedValue;
        } catch (RuntimeException e) {
            throw badRequestException("could not be converted to a " + typeClass.getSimpleName(), e);
        }
    }

    /**
     * A raw value of null means the value came from the defaults; resolvedValue may be null when
     * the conversion service returns null.
     */
    private void validateAgainstOtherConstraints(String rawValue, T resolvedValue, Map<String, List<String>> queryStringParameters) {
        if (resolvedValue == null) {
            if (required) {
                throw badRequestException("is required");
            }
        } else {
            validateValueAgainstMinimum(resolvedValue);
            validateValueAgainstMaximum(resolvedValue);
            // Length and pattern rules apply only to String instances, so they are silently
            // ignored for other types.
            if (resolvedValue instanceof String) {
                validateValueAgainstMinimumItemLength(resolvedValue);
                validateValueAgainstMaximumItemLength(resolvedValue);
                validateValueAgainstPattern(resolvedValue);
            }

            if (rawValue != null) {
                // don't validate this if the value came from the defaults
                validateValueAgainstRequiredCompanionParameterSets(queryStringParameters);
            }
        }
    }

    /**
     * Example with minimum 5: exclusive rejects 5 ("equals exclusive minimum") and 4 ("is less
     * than"), while inclusive accepts 5 and rejects 4.
     */
    @SuppressWarnings("unchecked")
    private void validateValueAgainstMinimum(T resolvedValue) {
        if (minimum != null) {
            int comparison = resolvedValue.compareTo(minimum);
            if (exclusiveMinimum) {
                if (comparison < 0) {
                    throw badRequestException("is less than exclusive minimum");
                }
                if (comparison == 0) {
                    throw badRequestException("equals exclusive minimum");
                }
            } else {
                if (comparison < 0) {
                    throw badRequestException("is less than inclusive minimum");
                }
            }
        }
    }

    /**
     * Mirror of the minimum check: with maximum 10 exclusive, 10 and 11 fail; with maximum 10
     * inclusive, only 11 fails.
     */
    @SuppressWarnings("unchecked")
    private void validateValueAgainstMaximum(T resolvedValue) {
        if (maximum != null) {
            int comparison = resolvedValue.compareTo(maximum);
            if (exclusiveMaximum) {
                if (comparison > 0) {
                    throw badRequestException("is greater than exclusive maximum");
                }
                if (comparison == 0) {
                    throw badRequestException("equals exclusive maximum");
                }
            } else {
                if (comparison > 0) {
                    throw badRequestException("is greater than inclusive maximum");
                }
            }
        }
    }

    /**
     * Length is counted in UTF-16 chars of toString(); a minimum of 3 rejects "ab" and accepts
     * "abc".
     */
    private void validateValueAgainstMinimumItemLength(T resolvedValue) {
        if (minimumItemLength != null) {
            if (resolvedValue.toString().length() < minimumItemLength) {
                throw badRequestException("is shorter than minimum allowed length");
            }
        }
    }

    private void validateValueAgainstMaximumItemLength(T resolvedValue) {
        if (maximumItemLength != null) {
            if (resolvedValue.toString().length() > maximumItemLength) {
                throw badRequestException("is longer than maximum allowed length");
            }
        }
    }

    /**
     * Receives either raw strings or defaults and counts items, not their lengths.
     */
    private void validateValuesAgainstMinimumCollectionSize(List<?> resolvedValues) {
        if (minimumCollectionSize != null) {
            if (resolvedValues.size() < minimumCollectionSize) {
                throw badRequestException("is smaller than minimum allowed collection size");
            }
        }
    }

    private void validateValuesAgainstMaximumCollectionSize(List<?> resolvedValues) {
        if (maximumCollectionSize != null) {
            if (resolvedValues.size() > maximumCollectionSize) {
                throw badRequestException("is larger than maximum allowed collection size");
            }
        }
    }

    private void validateValueAgainstPattern(T resolvedValue) {
        if (pattern != null) {
            if (!resolvedValue.toString().matches(pattern)) {
                throw badRequestException("does not match the regex pattern");
            }
        }
    }

    /**
     * The sets are alternatives. With sets {a,b} and {c}, a query containing c passes, one with a
     * and b passes, and one with only a fails. No configured sets means no check. The message here
     * does not use the shared prefix.
     */
    private void validateValueAgainstRequiredCompanionParameterSets(Map<String, List<String>> queryStringParameters) {
        if (!requiredCompanionParameterSets.isEmpty()) {
            for (Set<String> requiredCompanionParameterSet: requiredCompanionParameterSets) {
                if (allRequiredCompanionParametersHaveValues(requiredCompanionParameterSet, queryStringParameters)) {
                    return;
                }
            }
            throw new BadRequestException("Other query string parameter values must exist if a value for '" + name + "' exists");
        }
    }

    /**
     * Only checks that each name is present in the map, whatever its values; an empty set is
     * satisfied trivially.
     */
    private boolean allRequiredCompanionParametersHaveValues(Set<String> requiredCompanionParameters, Map<String, List<String>> queryStringParameters) {
        for (String requiredCompanionParameter : requiredCompanionParameters) {
            if (queryStringParameters.get(requiredCompanionParameter) == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds messages such as "Value for query string parameter 'limit' is required".
     */
    private BadRequestException badRequestException(String explanation) {
        return new BadRequestException("Value for query string parameter '" + name + "' " + explanation);
    }

    private BadRequestException badRequestException(String explanation, RuntimeException e) {
        return new BadRequestException("Value for query string parameter '" + name + "' " + explanation, e);
    }
}
