/*
 * Builds an error handler by reflection from a configured class, preferring a public constructor
 * that takes the shared ObjectMapper and falling back to a public no-argument constructor. A null
 * class yields null, which RestTemplateFactory takes as keeping RestTemplate's default handler.
 * Reflection failures surface as the unchecked ConfigurationException.
 */
package com.lanrofen.gateway.webapi.serviceclient.rest;

import com.lanrofen.gateway.webapi.exception.ConfigurationException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.client.ResponseErrorHandler;

/**
 * Creates and configures a ResponseErrorHandler based on a configured
 * class.
 */
public class ResponseErrorHandlerFactory {

	private static final Logger LOGGER = LoggerFactory.getLogger(ResponseErrorHandlerFactory.class);

	private ObjectMapper objectMapper;

	public ResponseErrorHandlerFactory(ObjectMapper objectMapper) {
		this.objectMapper = objectMapper;
	}

	public ResponseErrorHandler createErrorHandler(
			Class<? extends ResponseErrorHandler> responseErrorHandlerClass
	) {
		// No configured class means no custom handler, so null is returned without any reflection.
		if(responseErrorHandlerClass == null) {
			return null;

		} else {
			// Without a mapper the ObjectMapper constructor is never tried, and only the
			// no-argument constructor is used.
			if (objectMapper != null) {
				try {
					Constructor<? extends ResponseErrorHandler> constructor = responseErrorHandlerClass.getConstructor(ObjectMapper.class);
					return constructor.newInstance(objectMapper);

				} catch (InvocationTargetException e) {
					// The matching constructor exists but threw, so the failure is reported at
					// once instead of retrying with the no-argument constructor.
					throw new ConfigurationException("Unable to configure Error Handler with ObjectMapper instance", e);
				} catch (InstantiationException | IllegalAccessException | IllegalArgumentException | NoSuchMethodException | SecurityException e) {
					// Any other reflection failure, for example no public ObjectMapper
					// constructor, is logged as a warning and the no-argument constructor is tried
					// next.
					LOGGER.warn("Could not instantiate {} using a constructor with a single ObjectMapper argument, so trying the default constructor", responseErrorHandlerClass);
					try {
						Constructor<? extends ResponseErrorHandler> constructor = responseErrorHandlerClass.getConstructor();
						return constructor.newInstance();

					} catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException e1) {
						// If the fallback also fails, configuration stops with an exception
						// wrapping the second failure, not the first.
						throw new ConfigurationException("Unable to configure Error Handler with ObjectMapper instance", e1);
					}
				}

			} else {
				try {
					Constructor<? extends ResponseErrorHandler> constructor = responseErrorHandlerClass.getConstructor();
					return constructor.newInstance();

				} catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException e) {
					throw new ConfigurationException("Unable to configure Error Handler without ObjectMapper instance", e);
				}
			}
		}
	}
}
