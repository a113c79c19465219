/*
 * Holds the validation settings for one endpoint: a JSON schema for its request representation,
 * the definitions of its query string parameters, and the ConversionService that turns raw
 * parameter strings into typed values. A representation is checked by a RepresentationValidator
 * that gathers every schema violation before one exception is thrown. A query string is resolved
 * by building a QueryStringParameters, which stops at the first failing parameter.
 */
package com.lanrofen.gateway.webapi.validation.web;

import com.lanrofen.gateway.webapi.core.exception.ValidationErrors;
import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;
import com.lanrofen.gateway.webapi.validation.Validatable;
import com.fasterxml.jackson.module.jsonSchema.JsonSchema;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.springframework.core.convert.ConversionService;
import org.springframework.util.MultiValueMap;

/**
 * The set of valid options that apply only to a specific endpoint.
 */
public class EndpointOptions {
	
	private final JsonSchema representationSchema;
	
	private final List<QueryStringParameter<?>> parameters;
	
	private final ConversionService conversionService;

	/**
	 * Package-private, so instances come from EndpointOptionsFactory.Builder.build, which
	 * generates the schema first; a null schema is rejected here.
	 */
	EndpointOptions(JsonSchema representationSchema, List<QueryStringParameter<?>> parameters, ConversionService conversionService) {
		if(representationSchema == null) {
			throw new IllegalArgumentException("Cannot validate representations without generating schema first!");
		}
		
		this.representationSchema = representationSchema;
		this.parameters = parameters;
		this.conversionService = conversionService;
	}
	
	public JsonSchema getRepresentationSchema() {
		return this.representationSchema;
	}
	
	public Collection<QueryStringParameter<?>> getQueryStringParameters() {
		return Collections.unmodifiableCollection(this.parameters);
	}
	
	/**
	 * A fresh error collector is made on each call, so errors from one request never carry into
	 * the next; the exception is thrown only if at least one error was recorded.
	 */
	public void validateRepresentation(Validatable validatable, WebApiTransaction webApiTransaction) {
		ValidationErrors validationErrors = new ValidationErrors();
		RepresentationValidator validator = new RepresentationValidator(this.representationSchema, validationErrors);
		validator.validate(validatable);
		
		if(validationErrors.exist()) {
			throw new RepresentationValidationException(validationErrors, webApiTransaction);	
		}
	}
	
	public QueryStringParameters convertAndValidateQueryStringParameters(
			MultiValueMap<String, String> valuesByParameter, WebApiTransaction webApiTransaction) {
		return new QueryStringParameters(this.parameters, valuesByParameter, this.conversionService, webApiTransaction);
	}

}
