/*
 * Builds EndpointOptions for one representation class at a time. A Builder collects an optional
 * schema factory, the query string parameter definitions, and groups of parameter names that must
 * appear together. build then generates the representation's JSON schema with Jackson's
 * JsonSchemaGenerator and the factory's ObjectMapper, and attaches the companion groups to the
 * matching parameters. It hands the result, with the factory's ConversionService, to
 * EndpointOptions. Builder is an inner class, so each instance reads those two services from the
 * factory that created it.
 */
package com.lanrofen.gateway.webapi.validation.web;

import com.lanrofen.gateway.webapi.core.representation.AbstractValueObject;
import com.lanrofen.gateway.webapi.validation.schema.BaseJsonSchemaFactory;
import com.lanrofen.gateway.webapi.validation.schema.ValidatableSchemaFactoryWrapper;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.module.jsonSchema.JsonSchema;
import com.fasterxml.jackson.module.jsonSchema.JsonSchemaGenerator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.core.convert.ConversionService;

/**
 * A factory for creating sets of valid options that apply only to a specific endpoint.
 */
public class EndpointOptionsFactory {

	private final ObjectMapper objectMapper;
	
	private final ConversionService conversionService;

	public EndpointOptionsFactory(ObjectMapper objectMapper, ConversionService conversionService) {
		this.objectMapper = objectMapper;
		this.conversionService = conversionService;
	}
	
	public Builder builderForRepresentation(Class<? extends AbstractValueObject> representationClass) {
		return new Builder(representationClass);
	}
	
	public class Builder {
		
		private final Class<? extends AbstractValueObject> representationClass;
		
		private BaseJsonSchemaFactory jsonSchemaFactory;
		
		private List<QueryStringParameter<?>> parameters = new ArrayList<>();
		
		private List<String[]> requiredCompanionParameterList = new ArrayList<>();

		public Builder(Class<? extends AbstractValueObject> representationClass) {
			if(representationClass == null) {
				throw new IllegalArgumentException("Cannot build EndpointOptions without a representation class");
			}
			this.representationClass = representationClass;
		}
		
		public Builder withJsonSchemaFactory(BaseJsonSchemaFactory jsonSchemaFactory) {
			this.jsonSchemaFactory = jsonSchemaFactory;
			return this;
		}
		
		public Builder withParameter(QueryStringParameter<?> parameter) {
			this.parameters.add(parameter);
			return this;
		}
		
		/**
		 * Each call records one group. In build, every name in the group is given the rest of the
		 * group as a required companion set, so each name here must match a parameter added with
		 * withParameter, or build fails with a NullPointerException.
		 */
		public Builder withRequiredCompanionParameters(String... requiredCompanionParameters) {
			this.requiredCompanionParameterList.add(requiredCompanionParameters);
			return this;
		}
		
		/**
		 * Schema generation runs first, so a class Jackson cannot map fails with
		 * IllegalStateException before any parameter is changed.
		 */
		public EndpointOptions build() {
			JsonSchema representationSchema = this.generateRepresentationSchema();
			
			Map<String, QueryStringParameter<?>> parametersByName = this.createMapOfParametersByName();
			this.addRequiredCompanionsToEachParameter(parametersByName);

			return new EndpointOptions(representationSchema, this.parameters, conversionService);
		}
		
		/**
		 * A later parameter with the same name replaces the earlier one in this map, so companion
		 * sets go only to the last one, though the list passed on keeps both.
		 */
		private Map<String, QueryStringParameter<?>> createMapOfParametersByName() {
			Map<String, QueryStringParameter<?>> parametersByName = new LinkedHashMap<>();
			for(QueryStringParameter<?> parameter : this.parameters) {
				parametersByName.put(parameter.getName(), parameter);
			}
			return parametersByName;
		}
		
		/**
		 * For the group ("from", "to", "zone") this gives from the set {to, zone}, to the set
		 * {from, zone}, and zone the set {from, to}.
		 */
		private void addRequiredCompanionsToEachParameter(Map<String, QueryStringParameter<?>> parametersByName) {
			for(String[] parameters : this.requiredCompanionParameterList) {
				for(int refIndex = 0; refIndex < parameters.length; refIndex++) {
					QueryStringParameter<?> referenceParameter = parametersByName.get(parameters[refIndex]);
					Set<String> otherParameters = this.createSetExcludingIndexedItem(parameters, refIndex);
					referenceParameter.addRequiredCompanionParameterSet(otherParameters);
				}
			}
		}
		
		/**
		 * A LinkedHashSet keeps the group's order and drops repeated names.
		 */
		private Set<String> createSetExcludingIndexedItem(String[] parameters, int index) {
			Set<String> itemsOtherThanIndexed = new LinkedHashSet<>();
			for(int otherIndex = 0; otherIndex < parameters.length; otherIndex++) {
				if(otherIndex != index) {
					itemsOtherThanIndexed.add(parameters[otherIndex]);
				}
			}
			return itemsOtherThanIndexed;
		}
		
		private JsonSchema generateRepresentationSchema() {
			JsonSchemaGenerator schemaGenerator = new JsonSchemaGenerator(objectMapper,
					new ValidatableSchemaFactoryWrapper(this.jsonSchemaFactory));
			
			try {
				return schemaGenerator.generateSchema(representationClass);
			} catch (JsonMappingException e) {
				throw new IllegalStateException(
						"Unable to generate schema for representation " + this.representationClass);
			}
		}
		
	}
}
