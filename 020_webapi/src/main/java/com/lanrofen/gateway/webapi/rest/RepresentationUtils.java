/*
 * Static helpers for reading loosely typed representation data: JSON serialization that returns
 * fixed placeholder text instead of throwing on Jackson errors, unchecked lookups from a
 * string-keyed property map, and conversion of property values to BigDecimal.
 */
package com.lanrofen.gateway.webapi.rest;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.math.BigDecimal;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is a utility class for interpreting core representation information.
 * 
 *
 */
public class RepresentationUtils {
	private static final Logger LOGGER = LoggerFactory.getLogger(RepresentationUtils.class);
	
	/**
	* Serializes the representation to JSON, logging and returning a placeholder text on failure.
	*/
	public static String stringify(Object representation, ObjectMapper objectMapper) {
		try {
			return objectMapper.writeValueAsString(representation);
		} catch (JsonProcessingException e) {
			LOGGER.warn("Could not serialize " + representation, e);
			return "*** Unable to stringify representation ***";
		}
	}

	public static <T> T getProperty(Map<String, Object> properties, String key) {
		// The cast is unchecked, so a mismatched T fails with ClassCastException where the caller
		// assigns the result, not here.
		return (T) properties.get(key);
	}
	
	public static <T> T getProperty(Map<String, Object> properties, String preferredKey, String alternateKey) {
		Object propertyValue = properties.get(preferredKey);
		// The fallback applies when the preferred key is missing or maps to null.
		if (propertyValue == null) propertyValue = properties.get(alternateKey);
		return (T) propertyValue;
	}
	
	public static BigDecimal toBigDecimal(Object propertyValue) {
		if (propertyValue == null) return null;
		// The value's text is parsed as a double, so Integer 3 becomes 3.0, and non-numeric text
		// throws NumberFormatException.
		return BigDecimal.valueOf(Double.valueOf(propertyValue.toString()));
	}
}
