/*
 * Resolves every configured parameter against one request's query string while being constructed,
 * and keeps each parameter's typed values by name for the handler to read.
 */
package com.lanrofen.gateway.webapi.validation.web;

import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.core.convert.ConversionService;
import org.springframework.util.MultiValueMap;

/**
 * The name-value pairs in the query string, resolved and validated against the endpoint's
 * configured query string parameter options.
 */
public class QueryStringParameters {
	
	private final Map<String, List<?>> valuesByName = new HashMap<>();
	
	QueryStringParameters(List<QueryStringParameter<?>> parameters, MultiValueMap<String, String> valuesByParameter,
			ConversionService conversionService, WebApiTransaction webApiTransaction) {
		
		for(QueryStringParameter<?> parameter : parameters) {
			// Locks the shared definition so no other request can resolve it between storing and
			// reading resolvedValues; the first failing parameter's exception ends construction.
			synchronized(parameter) {
				parameter.resolveValue(valuesByParameter, conversionService, webApiTransaction);
				valuesByName.put(parameter.getName(), parameter.getResolvedValues());
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	public <T> T getValue(String name) {
		if(this.valuesByName.containsKey(name)) {
			List<?> values = this.valuesByName.get(name);
			// A parameter that resolved to no values gives null, as does a name not configured for
			// the endpoint.
			return values.isEmpty() ? null : (T) values.get(0);
		}
		return null;
	}
	
	@SuppressWarnings("unchecked")
	public <T> List<T> getValues(String name) {
		if(this.valuesByName.containsKey(name)) {
			return (List<T>) this.valuesByName.get(name);
		}
		return null;
	}

}
