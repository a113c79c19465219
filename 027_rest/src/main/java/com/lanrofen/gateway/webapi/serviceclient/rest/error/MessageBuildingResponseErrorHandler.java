/*
 * Extends Spring's ResponseErrorHandler with a method that turns an error response into a message
 * text.
 */
package com.lanrofen.gateway.webapi.serviceclient.rest.error;

import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.ResponseErrorHandler;

public interface MessageBuildingResponseErrorHandler extends ResponseErrorHandler
{
    String buildErrorMessage(ClientHttpResponse response);
}
