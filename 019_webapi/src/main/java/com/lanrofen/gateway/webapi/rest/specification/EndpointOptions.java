/*
 * Holds one endpoint's configuration: allowed HTTP methods, query-string parameter definitions
 * keyed by name, and a JSON schema for request bodies. The builder-style with* methods register
 * methods and parameters. specifyRequiredCompanionParameters must follow them, because it looks
 * those parameters up. Each request then calls extractParameterValues before values are read back
 * through getParameterValue or getCollectionLimitMetadata. Those values are stored on the same
 * parameter objects. generateRepresentationSchema must run before validate, which otherwise throws
 * IllegalStateException.
 */
package com.lanrofen.gateway.webapi.rest.specification;

import com.lanrofen.gateway.common.exception.ValidationErrors;
import com.lanrofen.gateway.webapi.exception.ValidationException;
import com.lanrofen.gateway.webapi.limit.CollectionLimitMetadata;
import com.lanrofen.gateway.webapi.rest.AbstractValueObject;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.module.jsonSchema.JsonSchema;
import com.fasterxml.jackson.module.jsonSchema.JsonSchemaGenerator;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.ObjectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.convert.ConversionService;
import org.springframework.http.HttpMethod;
import org.springframework.util.MultiValueMap;

public class EndpointOptions {

    private static final Logger LOGGER = LoggerFactory.getLogger(EndpointOptions.class);

    /**
     * Insertion order is kept. Putting a name again replaces its definition but keeps its original
     * position.
     */
    private Map<String, QueryStringParameter<?>> parametersByName = new LinkedHashMap<>();
    /**
     * Kept in insertion order with duplicates ignored, so OPTIONS, added in the constructor,
     * always comes first in the Allow header.
     */
    private Set<HttpMethod> allowedMethods = new LinkedHashSet<>();
    private JsonSchema representationSchema;

    public EndpointOptions() {
        allowedMethods.add(HttpMethod.OPTIONS);
    }

    public Set<HttpMethod> getAllowedMethods() {
        return allowedMethods;
    }

    public EndpointOptions withAllowedMethods(HttpMethod... allowedMethods) {
        // A null varargs array is tolerated and leaves the set unchanged.
        if (allowedMethods != null) {
            for (HttpMethod allowedMethod : allowedMethods) {
                this.allowedMethods.add(allowedMethod);
            }
        }
        return this;
    }

    public void setAllowHeader(HttpServletResponse httpServletResponse) {
        if (httpServletResponse != null) {
            // For OPTIONS, GET and POST this yields "OPTIONS,GET,POST".
            String allowHeaderCsv = allowedMethods.stream()
                .map(Enum::name)
                .collect(Collectors.joining(","));

            httpServletResponse.setHeader("Allow", allowHeaderCsv);
        }
    }

    public Collection<QueryStringParameter<?>> getQueryStringParameters() {
        // This is a read-only view, not a copy, so later withParameter calls show up through it.
        return Collections.unmodifiableCollection(parametersByName.values());
    }

    public EndpointOptions withParameter(QueryStringParameter<?> parameter) {
        parametersByName.put(parameter.getName(), parameter);
        return this;
    }

    public EndpointOptions withLimitParameters() {
        // Registers optional limit, offset and sortFields parameters. A second call replaces all
        // three definitions.
        parametersByName.put("limit", new QueryStringParameter<>("limit", Integer.class, false)
                .withDefaultValue(CollectionLimitMetadata.DEFAULT_LIMIT)
                .withMinimum(CollectionLimitMetadata.MINIMUM_LIMIT, false)
                .withMaximum(CollectionLimitMetadata.MAXIMUM_LIMIT, false));
        parametersByName.put("offset", new QueryStringParameter<>("offset", Integer.class, false)
                .withDefaultValue(CollectionLimitMetadata.DEFAULT_OFFSET)
                .withMinimum(CollectionLimitMetadata.MINIMUM_OFFSET, false)
                .withMaximum(CollectionLimitMetadata.MAXIMUM_OFFSET, false));
        // Accepts comma-separated field-direction pairs with direction A or D. "name-A,date-D"
        // matches, while "name" or "name-X" do not.
        parametersByName.put("sortFields", new QueryStringParameter<>("sortFields", String.class, false)
                .withPattern("^\\w+-(A|D)(,\\w+-(A|D))*$"));
        return this;
    }

    /**
     * Declares sets of parameters where the acceptance of any parameter in a given set requires all others also be
     * present.
     * @param requiredCompanionSets sets of parameter names that must be supplied together
     */
    public void specifyRequiredCompanionParameters(String[]... requiredCompanionSets) {
        // For each name in a set, every other name in that set becomes its companion. For
        // {"from","to"}, "from" gets {to} and "to" gets {from}. Each name must already be
        // registered, or get returns null and the call throws a NullPointerException.
        for (String[] requiredCompanionSet : requiredCompanionSets) {
            for (int refIndex = 0; refIndex < requiredCompanionSet.length; refIndex++) {
                QueryStringParameter<?> referenceParameter = parametersByName.get(requiredCompanionSet[refIndex]);
                Set<String> requiredCompanionParameterSet = buildRequiredCompanionSet(requiredCompanionSet, refIndex);
                referenceParameter.addRequiredCompanionParameterSet(requiredCompanionParameterSet);
            }
        }
    }

    private Set<String> buildRequiredCompanionSet(String[] requiredCompanionSet, int refIndex) {
        Set<String> requiredCompanionParameterSet = new LinkedHashSet<>();
        // Copies every entry except the one at refIndex and keeps array order.
        for (int otherIndex = 0; otherIndex < requiredCompanionSet.length; otherIndex++) {
            if (otherIndex != refIndex) {
                requiredCompanionParameterSet.add(requiredCompanionSet[otherIndex]);
            }
        }
        return requiredCompanionParameterSet;
    }

    public void extractParameterValues(Map<String, String> queryStringParameters, ConversionService conversionService) {
        // Every registered parameter resolves itself against the request map, including parameters
        // the request does not mention.
        for (QueryStringParameter<?> queryStringParameter : parametersByName.values()) {
            queryStringParameter.resolveValue(queryStringParameters, conversionService);
        }
    }

    public void extractParameterValues(MultiValueMap<String, String> queryStringParameters, ConversionService conversionService) {
        for (QueryStringParameter<?> queryStringParameter : parametersByName.values()) {
            queryStringParameter.resolveValue(queryStringParameters, conversionService);
        }
    }

    /**
     * The cast is unchecked, so a T that does not match the parameter's type fails with
     * ClassCastException where the result is assigned. An unregistered name returns null.
     */
    public <T> T getParameterValue(String name) {
        if (parametersByName.containsKey(name)) {
            return (T)parametersByName.get(name).getResolvedValue();
        }
        else {
            return null;
        }
    }

    /**
     * An unregistered name returns an empty list instead of null.
     */
    public <T> List<T> getParameterValues(String name) {
        if (parametersByName.containsKey(name)) {
            return (List<T>)parametersByName.get(name).getResolvedValues();
        }
        else {
            return Collections.emptyList();
        }
    }

    public CollectionLimitMetadata getCollectionLimitMetadata() {
        // get resolved values (if present)
        Integer limit = getParameterValue("limit");
        Integer offset = getParameterValue("offset");
        String sortFields  = getParameterValue("sortFields");
        // apply default values for any missing (optional) query parameters which have defaults
        limit = ObjectUtils.defaultIfNull(limit, Integer.MAX_VALUE);
        offset = ObjectUtils.defaultIfNull(offset, CollectionLimitMetadata.DEFAULT_OFFSET);
        return new CollectionLimitMetadata(limit, offset, sortFields);
    }

    public JsonSchema getRepresentationSchema() {
        return representationSchema;
    }

    public void generateRepresentationSchema(Class<? extends AbstractValueObject> representationClass, ObjectMapper objectMapper, BaseJsonSchemaFactory jsonSchemaFactory) {
        // Builds the schema through the supplied factory, wrapped in
        // ValidatableSchemaFactoryWrapper.
        JsonSchemaGenerator schemaGenerator = new JsonSchemaGenerator(objectMapper, new ValidatableSchemaFactoryWrapper(jsonSchemaFactory));
        try {
            representationSchema = schemaGenerator.generateSchema(representationClass);
        }
        catch (JsonMappingException e) {
            LOGGER.warn("Unable to generate schema for representation " + representationClass, e);
        }
    }

    public void validate(Validatable validatable) {
        if (representationSchema == null) {
            throw new IllegalStateException("Cannot validate representations without generating schema first!");
        }
        // Errors from the whole representation are collected first and then thrown together as one
        // ValidationException.
        ValidationErrors validationErrors = new ValidationErrors();
        RepresentationValidator validator = new RepresentationValidator(representationSchema, validationErrors);
        validator.validate(validatable);
        if (validationErrors.exist()) {
            throw new ValidationException(validationErrors);
        }
    }

}
