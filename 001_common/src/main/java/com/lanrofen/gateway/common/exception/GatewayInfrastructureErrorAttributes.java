package com.lanrofen.gateway.common.exception;

import com.lanrofen.gateway.common.logging.LogMessageBuilder;

import java.util.Map;

import javax.servlet.ServletException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.web.error.ErrorAttributeOptions;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.WebRequest;

/**
 * <p>
 * An implementation of {@link GatewayErrorAttributes} which also logs the incoming servlet error before
 * building the error attributes.
 * </p>
 */
public class GatewayInfrastructureErrorAttributes extends GatewayErrorAttributes {

    /**
     * Standard class logger.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(GatewayInfrastructureErrorAttributes.class);

    /**
     * Key for the status code which will be logged.
     */
    protected static final String STATUS_CODE_KEY = "StatusCode";

    /**
     * Key for the request URI which will be logged.
     */
    protected static final String REQUEST_URI_KEY = "RequestUri";

    /**
     * Key for the exception which will be logged.
     */
    protected static final String EXCEPTION_KEY = "Exception";

    /**
     * Key for the exception message which will be logged.
     */
    protected static final String EXCEPTION_MESSAGE_KEY = "ExceptionMessage";

    /**
     * {@inheritDoc}
     *
     * <p>
     * This implementation will first log the incoming servlet exception then delegate to the parent for the
     * remaining implementation.
     * </p>
     */
    @Override
    public Map<String, Object> getErrorAttributes(WebRequest requestAttributes, ErrorAttributeOptions options) {

        // First log the incoming servlet exception
        logErrorAttributes(requestAttributes, options.isIncluded(ErrorAttributeOptions.Include.STACK_TRACE));

        // Then delegate to the parent
        return super.getErrorAttributes(requestAttributes, options);
    }

    /**
     * Builds one log line from the servlet error attributes; each piece is added only when
     * present, so an error with none of them still logs an empty message.
     */
    @SuppressWarnings("unchecked")
    protected void logErrorAttributes(WebRequest requestAttributes, boolean includeStackTrace) {

        // Build up the message
        LogMessageBuilder builder = new LogMessageBuilder();
        // These are the standard servlet error-dispatch attribute names; an empty message adds no
        // text at all.
        String messageText = getAttribute(requestAttributes, "javax.servlet.error.message");
        if (StringUtils.isNotEmpty(messageText)) {
            builder.text(messageText);
        }

        // Add the status code if it exists
        Integer statusCode = getAttribute(requestAttributes, "javax.servlet.error.status_code");
        // The unchecked cast in getAttribute means a non-Integer value here fails with
        // ClassCastException at this assignment.
        if (statusCode != null) {
            builder.datum(STATUS_CODE_KEY, statusCode);
        }

        // Add the request URI if it exists
        String requestUri = getAttribute(requestAttributes, "javax.servlet.error.request_uri");
        if (StringUtils.isNotEmpty(requestUri)) {
            builder.datum(REQUEST_URI_KEY, requestUri);
        }

        // Add the exception if it exists
        Throwable throwable = this.getError(requestAttributes);
        if (throwable != null) {

            // Dig into any servlet exceptions to get to the real error
            while (throwable instanceof ServletException && throwable.getCause() != null) {
                // Unwraps nested ServletException wrappers; a ServletException with no cause stops
                // the loop and is logged itself.
                throwable = throwable.getCause();
            }

            // Add the exception message
            builder.datum(EXCEPTION_KEY, throwable.getClass().getName())
                    .datum(EXCEPTION_MESSAGE_KEY, throwable.getLocalizedMessage());
        }

        // Build and log the message
        String message = builder.build();
        // The stack trace logged is that of the unwrapped cause, not the original wrapper;
        // throwable is null when no error attribute was set.
        if (includeStackTrace) {
            LOGGER.error(message, throwable);
        } else {
            LOGGER.error(message);
        }
    }

    /**
     * T is taken from the caller's assignment target, so a type mismatch surfaces in the caller;
     * only request scope is read.
     */
    @SuppressWarnings("unchecked")
    protected <T> T getAttribute(RequestAttributes requestAttributes, String name) {
        return (T) requestAttributes.getAttribute(name, RequestAttributes.SCOPE_REQUEST);
    }
}
