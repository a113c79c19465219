/*
 * Describes one query string parameter and, once per request, turns the raw strings sent for it
 * into typed, checked values. Constraints are set through the chained with... methods, and
 * companion sets are added by EndpointOptionsFactory.Builder. resolveValue reads the parameter's
 * entries from the request map, or falls back to the defaults when the name is absent. It checks
 * collection size, then for each value the possible values and conversion, then bounds, string
 * length, pattern and companions. The result is stored in resolvedValues, which
 * QueryStringParameters reads straight after while holding a lock on this object. A failing check
 * throws ParameterValidationException and leaves the earlier resolvedValues in place.
 */
package com.lanrofen.gateway.webapi.validation.web;

import com.lanrofen.gateway.webapi.core.representation.LabelledValue;
import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.springframework.core.convert.ConversionService;
import org.springframework.util.CollectionUtils;
import org.springframework.util.MultiValueMap;

/**
 * A definition of a query string parameter. Can define its data type, default value,
 * value-by-value constraints such as whether it is required or optional, and the smallest
 * and largest values that are allowed 
 *
 * @param <T> The data type of the value, e.g. String, Integer, Boolean, or an enumeration
 */
public class QueryStringParameter<T extends Comparable<? super T>> {

	private String name;

	private Class<T> typeClass;
	
	private boolean required;
	
	private String displayText;
	
	private List<T> defaultValues;
	
	private T minimum;
	
	private boolean exclusiveMinimum;
	
	private T maximum;
	
	private boolean exclusiveMaximum;
	
	private Integer minimumItemLength;
	
	private Integer maximumItemLength;

	private Integer minimumCollectionSize;

	private Integer maximumCollectionSize;

	private String pattern;

	/**
	 * Kept in insertion order; the first entry whose string form matches a raw value is the one
	 * used.
	 */
	private Set<T> possibleValues = new LinkedHashSet<>();
		
	/**
	 * Each set is one alternative: a sent value passes if every name in at least one set is
	 * present in the query string.
	 */
	private List<Set<String>> requiredCompanionParameterSets = new ArrayList<>();
	
	/**
	 * Holds the result of the last resolveValue call; the definition object is shared between
	 * requests, so reads must follow the resolve under the same lock.
	 */
	private List<T> resolvedValues = new ArrayList<>();
	
	/**
	 * The name must be non-blank and the type non-null; every other constraint is off until set.
	 */
	public QueryStringParameter(String name, Class<T> typeClass, boolean required) {
		if(StringUtils.isBlank(name)) {
			throw new IllegalArgumentException(
					"Cannot define a query string parameter specification with a blank name");
		}
		this.name = name;
		
		if(typeClass == null) {
			throw new IllegalArgumentException(
					"Cannot define a query string parameter specification with a null type");
		}
		this.typeClass = typeClass;
		
		this.required = required;
	}

	public String getName() {
		return name;
	}
	
	@JsonIgnore
	public Class<T> getTypeClass() {
		return typeClass;
	}

	/**
	 * Simple class name, for example Integer, exposed for serialization, while getTypeClass is
	 * kept out of Jackson output.
	 */
	public String getType() {
		return typeClass.getSimpleName();
	}
	
	public boolean isRequired() {
		return required;
	}

	public String getDisplayText() {
		return displayText;
	}

	public QueryStringParameter<T> withDisplayText(String displayText) {
		this.displayText = displayText;
		return this;
	}
	
	public T getDefaultValue() {
		if(CollectionUtils.isEmpty(this.defaultValues)) {
			return null;
		}
		return this.defaultValues.get(0);
	}
	
	/**
	 * Returns null rather than an empty list when no defaults are set, as getDefaultValue does.
	 */
	public List<T> getDefaultValues() {
		if(CollectionUtils.isEmpty(this.defaultValues)) {
			return null;
		}
		return defaultValues;
	}

	public QueryStringParameter<T> withDefaultValue(T defaultValue) {
		// Replaces any earlier defaults with an immutable one-element list.
		this.defaultValues = Collections.singletonList(defaultValue);
		return this;
	}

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

	public Integer getMinimumCollectionSize() {
		return this.minimumCollectionSize;
	}

	public QueryStringParameter<T> withMinimumCollectionSize(Integer minimumCollectionSize) {
		this.minimumCollectionSize = minimumCollectionSize;
		return this;
	}

	public Integer getMaximumCollectionSize() {
		return this.maximumCollectionSize;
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
	 * Adds to the values set by earlier calls rather than replacing them; a null array is ignored.
	 */
	public QueryStringParameter<T> withPossibleValues(T... possibleValues) {
		if(possibleValues != null) {
			this.possibleValues.addAll(Arrays.asList(possibleValues));
		}
		return this;
	}

	public QueryStringParameter<T> withPossibleValues(List<T> possibleValues) {
		this.possibleValues.addAll(possibleValues);
		return this;
	}

	public List<Set<String>> getRequiredCompanionParameterSets() {
		return Collections.unmodifiableList(this.requiredCompanionParameterSets);
	}
	
	void addRequiredCompanionParameterSet(Set<String> requiredCompanionParameterSet) {
		this.requiredCompanionParameterSets.add(requiredCompanionParameterSet);
	}
	
	/**
	 * Kept out of Jackson output, as is getResolvedValues, since it is request state rather than
	 * part of the definition.
	 */
	@JsonIgnore
	T getResolvedValue() {
		if(CollectionUtils.isEmpty(this.resolvedValues)) {
			return null;
		}
		return this.resolvedValues.get(0);
	}
	
	@JsonIgnore
	List<T> getResolvedValues() {
		return this.resolvedValues;
	}
	
	/**
	 * A name counts as sent when the map holds any list for it, and as absent when get returns
	 * null.
	 */
	void resolveValue(MultiValueMap<String, String> queryStringParameters, ConversionService conversionService,
			WebApiTransaction webApiTransaction) {
		List<String> rawValues = queryStringParameters.get(this.name);
		List<T> values = new ArrayList<>();
		
		// When the name is absent and there are no defaults, only a required parameter fails;
		// otherwise the result is an empty list. Defaults go through the size and value checks but
		// not possible values or conversion, and since rawValue is null they skip the companion
		// check.
		if(rawValues == null) {
			if(CollectionUtils.isEmpty(this.defaultValues)) {
				if(this.required) {
					throw new ParameterValidationException(name, "Is required", webApiTransaction);
				}
			} else {
				this.validateValuesAgainstMinimumCollectionSize(this.defaultValues, webApiTransaction);
				this.validateValuesAgainstMaximumCollectionSize(this.defaultValues, webApiTransaction);
				for(T defaultValue : this.defaultValues) {
					this.validateAgainstOtherConstraints(null, defaultValue, queryStringParameters, webApiTransaction);
				}
				values.addAll(this.defaultValues);
			}
		} else {
			// Sizes count raw entries, so x=1&x=1 is two values when checked against the minimum
			// and maximum collection size.
			this.validateValuesAgainstMinimumCollectionSize(rawValues, webApiTransaction);
			this.validateValuesAgainstMaximumCollectionSize(rawValues, webApiTransaction);
			for(String rawValue : rawValues) {
				T resolvedValue;
				// A LabelledValue type takes its value only from possibleValues, matched on
				// getValue().toString(); with no possible values set the result is null, which
				// fails only if the parameter is required.
				if(LabelledValue.class.isAssignableFrom(this.typeClass)) {
					resolvedValue = this.validateAgainstPossibleValues(rawValue, pv -> ((LabelledValue) pv).getValue().toString(), webApiTransaction);
				} else {
					// For other types the match is on toString and its result is discarded; the
					// value comes from the ConversionService instead.
					this.validateAgainstPossibleValues(rawValue, pv -> pv.toString(), webApiTransaction);
					resolvedValue = this.convertValue(rawValue, conversionService, webApiTransaction);
				}
				this.validateAgainstOtherConstraints(rawValue, resolvedValue, queryStringParameters, webApiTransaction);
				values.add(resolvedValue);
			}
		}
		this.resolvedValues = values;
	}
	
	/**
	 * Returns the matching possible value, or null when no possible values are set or rawValue is
	 * null; otherwise a miss throws.
	 */
	private T validateAgainstPossibleValues(String rawValue,
			Function<T,String> possibleValueStringMapper, WebApiTransaction webApiTransaction) {
		if((!this.possibleValues.isEmpty()) && (rawValue != null)) {
			for(T possibleValue : this.possibleValues) {
				if(rawValue.equals(possibleValueStringMapper.apply(possibleValue))) {
					return possibleValue;
				}
			}
			
			throw new ParameterValidationException(name, "Does not match one of the possible values",
					webApiTransaction);
		}
		return null;
	}

	/**
	 * Any RuntimeException from the conversion, including Spring's ConversionFailedException,
	 * becomes a 400 error naming the target type.
	 */
	private T convertValue(String rawValue, ConversionService conversionService, WebApiTransaction webApiTransaction) {
		try {
			return conversionService.convert(rawValue, typeClass);
		} catch(RuntimeException e) {
			throw new ParameterValidationException(name, "Could not be converted to a "
					+ typeClass.getSimpleName() + ": " + e.getMessage(), webApiTransaction);
		}
	}
	
	/**
	 * A null value stands for nothing resolved and is rejected only for required parameters;
	 * bounds and the other checks run only on non-null values.
	 */
	private void validateAgainstOtherConstraints(String rawValue, T resolvedValue,
			MultiValueMap<String, String> queryStringParameters, WebApiTransaction webApiTransaction) {
		if(resolvedValue == null) {
			if(required) {
				throw new ParameterValidationException(name, "Is required",
						webApiTransaction);
			}
		} else {
			this.validateValueAgainstMinimum(resolvedValue, webApiTransaction);
			this.validateValueAgainstMaximum(resolvedValue, webApiTransaction);
			// Length and pattern apply only when the resolved value is a String, so an Integer
			// parameter ignores them.
			if(resolvedValue instanceof String) {
				this.validateValueAgainstMinimumLength(resolvedValue, webApiTransaction);
				this.validateValueAgainstMaximumLength(resolvedValue, webApiTransaction);
				this.validateValueAgainstPattern(resolvedValue, webApiTransaction);
			}
			if(rawValue != null) {
				this.validateValueAgainstRequiredCompanionParameterSets(queryStringParameters, webApiTransaction);
			}
		}
	}
	
	/**
	 * With a minimum of 1 and exclusive set, a value of 1 gives comparison 0 and fails as equal,
	 * while 2 passes; with inclusive, 1 passes and 0 fails.
	 */
	private void validateValueAgainstMinimum(T resolvedValue, WebApiTransaction webApiTransaction) {
		if(minimum != null) {
			int comparison = resolvedValue.compareTo(minimum);
			if(exclusiveMinimum) {
				if(comparison < 0) {
					throw new ParameterValidationException(name,
							"Is less than exclusive minimum", webApiTransaction);
				} else if(comparison == 0) {
					throw new ParameterValidationException(name,
							"Equals exclusive minimum", webApiTransaction);
				}
			} else {
				if(comparison < 0) {
					throw new ParameterValidationException(name,
							"Is less than inclusive minimum", webApiTransaction);
				}
			}
		}
	}

	private void validateValueAgainstMaximum(T resolvedValue, WebApiTransaction webApiTransaction) {
		if(maximum != null) {
			int comparison = resolvedValue.compareTo(maximum);
			if(exclusiveMaximum) {
				if(comparison > 0) {
					throw new ParameterValidationException(name,
							"Is greater than exclusive maximum", webApiTransaction);
				} else if(comparison == 0) {
					throw new ParameterValidationException(name,
							"Equals exclusive maximum", webApiTransaction);
				}
			} else {
				if(comparison > 0) {
					throw new ParameterValidationException(name,
							"Is greater than inclusive maximum", webApiTransaction);
				}
			}
		}
	}
	
	private void validateValueAgainstMinimumLength(T resolvedValue, WebApiTransaction webApiTransaction) {
		// Length is measured with toString().length(), that is, in UTF-16 code units.
		if((minimumItemLength != null) && (resolvedValue.toString().length() < minimumItemLength)) {
			throw new ParameterValidationException(name,
					"Is shorter than minimum allowed length", webApiTransaction);
		}
	}

	private void validateValueAgainstMaximumLength(T resolvedValue, WebApiTransaction webApiTransaction) {
		if((maximumItemLength != null) && (resolvedValue.toString().length() > maximumItemLength)) {
			throw new ParameterValidationException(name,
					"Is longer than maximum allowed length", webApiTransaction);
		}
	}

	/**
	 * Applied to the raw list or to the defaults, before any single value is converted.
	 */
	private void validateValuesAgainstMinimumCollectionSize(List<?> resolvedValues, WebApiTransaction webApiTransaction) {
		if((minimumCollectionSize != null) && (resolvedValues.size() < minimumCollectionSize)) {
			throw new ParameterValidationException(name,
					"Is smaller than minimum allowed collection size", webApiTransaction);
		}
	}

	private void validateValuesAgainstMaximumCollectionSize(List<?> resolvedValues, WebApiTransaction webApiTransaction) {
		if((maximumCollectionSize != null) && (resolvedValues.size() > maximumCollectionSize)) {
			throw new ParameterValidationException(name,
					"Is larger than maximum allowed collection size", webApiTransaction);
		}
	}

	private void validateValueAgainstPattern(T resolvedValue, WebApiTransaction webApiTransaction) {
		// String.matches needs the whole value to match, so the pattern [0-9]+ rejects 12a.
		if((pattern != null) && (!resolvedValue.toString().matches(pattern))) {
			throw new ParameterValidationException(name,
					"Does not match the regex pattern", webApiTransaction);
		}
	}

	/**
	 * Passes at the first fully present set; with no sets configured there is nothing to check.
	 */
	private void validateValueAgainstRequiredCompanionParameterSets(
			MultiValueMap<String, String> queryStringParameters, WebApiTransaction webApiTransaction) {
		if(!this.requiredCompanionParameterSets.isEmpty()) {
			for(Set<String> requiredCompanionParameterSet : this.requiredCompanionParameterSets) {
				if(this.allRequiredCompanionParametersHaveValues(requiredCompanionParameterSet, queryStringParameters)) {
					return;
				}
			}

			throw new ParameterValidationException(name,
					"Other query string parameter values must exist when a value for this parameter exists",
					webApiTransaction);
		}
	}
	
	private boolean allRequiredCompanionParametersHaveValues(Set<String> requiredCompanionParameters,
			MultiValueMap<String, String> queryStringParameters) {
		for(String requiredCompanionParameter : requiredCompanionParameters) {
			// Presence means the name is a key in the request map; its values are not checked.
			if(queryStringParameters.get(requiredCompanionParameter) == null) {
				return false;
			}
		}
		return true;
	}

}
