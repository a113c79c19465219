/*
 * Turns an error HTTP response into one message string by reading the body with the inherited
 * objectMapper into SpectrumCoreErrorResponse, then joining each nested error's toString. A read
 * failure or a missing nested part both give the same fixed fallback text.
 */
package com.lanrofen.gateway.spectrumcore.error;

import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;
import com.lanrofen.gateway.webapi.serviceclient.rest.error.AbstractErrorHandler;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.stream.Collectors;

import org.springframework.http.client.ClientHttpResponse;

public class SpectrumCoreErrorHandler extends AbstractErrorHandler {

    private static final String UNPARSABLE_ERROR_RESPONSE_MESSAGE = "Unable to parse error response for a message";

    public SpectrumCoreErrorHandler(final ObjectMapper objectMapper,
                                    final WebApiTransaction webApiTransaction) {
        super(objectMapper, webApiTransaction);
    }

    @Override
    public String buildErrorMessage(final ClientHttpResponse response) {
        try {
            // Any IOException while reading or mapping the body is caught and replaced by the
            // fallback message.
            return buildErrorMessage(objectMapper.readValue(response.getBody(), SpectrumCoreErrorResponse.class));
        } catch (final IOException e) {
            return UNPARSABLE_ERROR_RESPONSE_MESSAGE;
        }
    }

    private String buildErrorMessage(final SpectrumCoreErrorResponse spectrumCoreErrorResponse) {
        // Either nested level may be null when the JSON omits it, so both are checked before
        // streaming.
        if (spectrumCoreErrorResponse.getErrorResponse() == null
            || spectrumCoreErrorResponse.getErrorResponse().getErrors() == null) {
            return UNPARSABLE_ERROR_RESPONSE_MESSAGE;
        }
        // Two errors give "[code=A,...], [code=B,...]"; an empty list gives an empty string rather
        // than the fallback.
        return spectrumCoreErrorResponse.getErrorResponse().getErrors().stream()
            .map(e -> e.toString())
            .collect(Collectors.joining(", "));
    }
}
