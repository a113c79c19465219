/*
 * Spring ResponseErrorHandler that turns 4xx and 5xx responses from called services into local
 * exceptions. hasError flags both series; handleError then logs the status, parses the body as
 * WebApiError JSON with the supplied ObjectMapper, and throws.
 */
package com.lanrofen.gateway.webapi.exception;

import com.lanrofen.gateway.common.exception.WebApiError;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.ResponseErrorHandler;

public class WebApiErrorHandler implements ResponseErrorHandler {
    private final Logger log = LoggerFactory.getLogger(WebApiErrorHandler.class);
    private ObjectMapper objectMapper;

    public WebApiErrorHandler(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    @Override
    public void handleError(ClientHttpResponse response) throws IOException {
        log.error("Response error: {} {}", response.getStatusCode(), response.getStatusText(), response.getBody().toString());
        // Every 4xx, including 401 or 404, becomes a BadRequestException carrying the remote
        // devops message, so the original client status is not kept.
        if (HttpStatus.Series.CLIENT_ERROR.equals(response.getStatusCode().series())) {
            WebApiError errorResponse = objectMapper.readValue(response.getBody(), WebApiError.class);
            throw new BadRequestException(errorResponse.getDevopsMessage());
        }

        // 5xx responses become WebApiException. A body that is not WebApiError JSON makes
        // readValue throw an IOException instead.
        if (HttpStatus.Series.SERVER_ERROR.equals(response.getStatusCode().series())) {
            WebApiError errorResponse = objectMapper.readValue(response.getBody(), WebApiError.class);
            throw new WebApiException(errorResponse.getDevopsMessage());
        }
    }

    @Override
    public boolean hasError(ClientHttpResponse response) throws IOException {
        return HttpStatus.Series.CLIENT_ERROR.equals(response.getStatusCode().series()) ||
            HttpStatus.Series.SERVER_ERROR.equals(response.getStatusCode().series());
    }
}
