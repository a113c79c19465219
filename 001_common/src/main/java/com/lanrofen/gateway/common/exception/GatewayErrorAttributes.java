/*
 * Builds the error body from two entries only: a technical message from the exception stored on
 * the request, or a fixed hint when none is stored, and a fixed message for the caller. The
 * options argument and the superclass's default attributes are not used.
 */
package com.lanrofen.gateway.common.exception;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.boot.web.error.ErrorAttributeOptions;
import org.springframework.boot.web.servlet.error.DefaultErrorAttributes;
import org.springframework.web.context.request.WebRequest;

/**
 * Gateway error attributes.
 */
public class GatewayErrorAttributes extends DefaultErrorAttributes {

    static final String DEV_OPS_MESSAGE_PROPERTY = "devopsMessage";
    static final String DEV_OPS_MESSAGE_DEFAULT ="(No runtime error - check HTTP Status code)";
    static final String USER_MESSAGE_PROPERTY = "userMessage";
    static final String USER_MESSAGE_DEFAULT = "The system was unable to complete your request";


    @Override
    public Map<String, Object> getErrorAttributes(WebRequest webRequest, ErrorAttributeOptions options) {

        // LinkedHashMap keeps devopsMessage ahead of userMessage in the response body.
        Map<String, Object> errorAttributes = new LinkedHashMap<>();
        Throwable error = getError(webRequest);

        if (error != null){
            errorAttributes.put(DEV_OPS_MESSAGE_PROPERTY, error.getLocalizedMessage());
        } else {
            errorAttributes.put(DEV_OPS_MESSAGE_PROPERTY, DEV_OPS_MESSAGE_DEFAULT);
        }

        errorAttributes.put(USER_MESSAGE_PROPERTY, USER_MESSAGE_DEFAULT);

        return errorAttributes;
    }

}
