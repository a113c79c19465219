/*
 * Turns 4xx and 5xx HTTP responses from the remote service into exceptions. hasError flags both
 * series; handleError then copies the body once, logs it, parses it with the injected ObjectMapper
 * into SpectrumCoreErrorResponse and hands it to buildErrorMessage for the exception text. Client
 * errors become BadRequestException and server errors become the invocation exception.
 */
package com.lanrofen.gateway.webapi.serviceclient.spectrumcore.error;

import com.lanrofen.gateway.webapi.exception.BadRequestException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.util.StreamUtils;
import org.springframework.web.client.ResponseErrorHandler;

@Deprecated
public class SpectrumCoreResponseErrorHandler implements ResponseErrorHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(SpectrumCoreResponseErrorHandler.class);

    private ObjectMapper objectMapper;

	public SpectrumCoreResponseErrorHandler(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

	public void handleError(ClientHttpResponse response) throws IOException {
        // The body stream is copied to bytes first so that the same content can be both logged and
        // parsed.
        byte[] body = StreamUtils.copyToByteArray(response.getBody());
        LOGGER.error("Response error: {} {} {}", response.getStatusCode(),
                response.getStatusText(), new String(body, StandardCharsets.UTF_8));

        if (HttpStatus.Series.CLIENT_ERROR.equals(response.getStatusCode().series())){
            // If the body is not valid JSON for the wrapper, readValue throws IOException and no
            // BadRequestException is raised.
            SpectrumCoreErrorResponse error = objectMapper.readValue(body,
                    SpectrumCoreErrorResponse.class);
            throw new BadRequestException(buildErrorMessage(error));
        }else if(HttpStatus.Series.SERVER_ERROR.equals(response.getStatusCode().series())){
        	SpectrumCoreErrorResponse error = objectMapper.readValue(body,
                    SpectrumCoreErrorResponse.class);
            // The thrown type is the one named by its full path in
            // serviceclient.error.spectrumcore, not the same-named class of this package.
            throw new com.lanrofen.gateway.webapi.serviceclient.error.spectrumcore.SpectrumCoreServiceInvocationException(buildErrorMessage(error));
        }
	}

	public boolean hasError(ClientHttpResponse response) throws IOException {
		return (HttpStatus.Series.CLIENT_ERROR.equals(response.getStatusCode().series()) ||
				  HttpStatus.Series.SERVER_ERROR.equals(response.getStatusCode().series()));
	}

    /**
     * Returns a fixed message when the wrapper or its error list is null; otherwise it joins each
     * Error's toString with ", ", so two errors give "<first>, <second>" and an empty list gives
     * an empty string.
     */
    private String buildErrorMessage(SpectrumCoreErrorResponse spectrumCoreErrorResponse) {
        if (spectrumCoreErrorResponse.getErrorResponse() == null
                || spectrumCoreErrorResponse.getErrorResponse().getErrors() == null) {
            return "Unable to parse error response for a message";
        }
        List<String> errorMessages = new ArrayList<String>();

        for (Error error : spectrumCoreErrorResponse.getErrorResponse().getErrors()) {
            errorMessages.add(error.toString());
        }

        return String.join(", ", errorMessages);
    }
}
