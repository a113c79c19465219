/*
 * Replaces the base status chain with two outcomes: any 4xx becomes a BadRequestException and any
 * 5xx a SpectrumCoreServiceInvocationException. Each carries the message parsed from the JSON body
 * with the injected ObjectMapper. A body that cannot be read or mapped becomes a WebApiException
 * instead.
 */
package com.lanrofen.gateway.webapi.serviceclient.error.spectrumcore;

import com.lanrofen.gateway.webapi.exception.BadRequestException;
import com.lanrofen.gateway.webapi.exception.WebApiException;
import com.lanrofen.gateway.webapi.serviceclient.error.AbstractErrorHandler;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpResponse;

public class SpectrumCoreResponseErrorHandler extends AbstractErrorHandler<SpectrumCoreErrorResponse> {

    private static final Logger LOGGER = LoggerFactory.getLogger(SpectrumCoreResponseErrorHandler.class);

    private ObjectMapper objectMapper;

    public SpectrumCoreResponseErrorHandler(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    @Override
    public void handleError(ClientHttpResponse response) throws IOException {
        LOGGER.error("Response error: {} {}", response.getStatusCode(), response.getStatusText(), response.getBody());

        // Overriding handleError bypasses handleException, so 401, 403 and 404 are all reported as
        // BadRequestException. Any status outside 4xx and 5xx returns without throwing.
        if (HttpStatus.Series.CLIENT_ERROR.equals(response.getStatusCode().series()) ) {
            SpectrumCoreErrorResponse error = getServiceResponseError(response);
            throw new BadRequestException(error.getErrorMessage());
        }
        else if (HttpStatus.Series.SERVER_ERROR.equals(response.getStatusCode().series())) {
            SpectrumCoreErrorResponse error = getServiceResponseError(response);
            throw new SpectrumCoreServiceInvocationException(error.getErrorMessage());
        }

    }

    /**
     * An IOException from reading or mapping the body is replaced by a WebApiException that does
     * not keep the original exception as its cause.
     */
    @Override
    protected SpectrumCoreErrorResponse getServiceResponseError(ClientHttpResponse response) {
        try {
            return objectMapper.readValue(response.getBody(), SpectrumCoreErrorResponse.class);
        } catch (IOException e) {
            throw new WebApiException("Unable to parse SpectrumCoreErrorResponse object");
        }
    }

}
