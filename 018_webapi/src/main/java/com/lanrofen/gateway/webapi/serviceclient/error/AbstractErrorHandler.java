/*
 * Base Spring response error handler. hasError flags any 4xx or 5xx response. handleError logs it,
 * asks the subclass to parse the body into an error provider, then runs a chain of status checks
 * that each throw on a match. Subclasses supply only getServiceResponseError and may override
 * single checks or handleError itself.
 */
package com.lanrofen.gateway.webapi.serviceclient.error;

import com.lanrofen.gateway.webapi.exception.BadRequestException;
import com.lanrofen.gateway.webapi.exception.ResourceNotFoundException;
import com.lanrofen.gateway.webapi.exception.WebApiException;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.ResponseErrorHandler;

public abstract class AbstractErrorHandler<T extends ServiceResponseErrorProvider>
        implements ResponseErrorHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractErrorHandler.class);

    public void handleError(ClientHttpResponse response) throws IOException {
        LOGGER.error("Response error: {} {} {}", response.getStatusCode(), response.getStatusText(), response.getBody());
        ServiceResponseErrorProvider serviceResponse = getServiceResponseError(response);
        handleException(response, serviceResponse);
    }

    public boolean hasError(ClientHttpResponse response) throws IOException {
        return HttpStatus.Series.CLIENT_ERROR.equals(response.getStatusCode().series())
                        || HttpStatus.Series.SERVER_ERROR.equals(response.getStatusCode().series());
    }

    /**
     * Checks run in the order 400, 404, 401/403, then any 5xx, and the first match throws. A 4xx
     * such as 409 or 422 matches none of them, so handleError returns without throwing.
     */
    protected void handleException(ClientHttpResponse response, ServiceResponseErrorProvider serviceResponse)
            throws IOException {
        handleBadRequest(serviceResponse, response.getStatusCode());
        handleResourceNotFound(serviceResponse, response.getStatusCode());
        handleSecurityFailure(serviceResponse, response.getStatusCode());
        handleInternalServerErrors(serviceResponse, response.getStatusCode());
    }

    /**
     * Both 401 and 403 become a plain WebApiException carrying the parsed message rather than a
     * status-specific type.
     */
    protected void handleSecurityFailure(ServiceResponseErrorProvider serviceResponse, HttpStatus statusCode) {
        if (!HttpStatus.UNAUTHORIZED.equals(statusCode)
            && !HttpStatus.FORBIDDEN.equals(statusCode)) {
            return;
        }
        throw new WebApiException(serviceResponse.getErrorMessage());
    }

    protected void handleResourceNotFound(ServiceResponseErrorProvider serviceResponse, HttpStatus statusCode) {
        if (HttpStatus.NOT_FOUND.equals(statusCode)) { throw new ResourceNotFoundException(
                serviceResponse.getErrorMessage()); }
    }

    protected void handleBadRequest(ServiceResponseErrorProvider serviceResponse, HttpStatus statusCode) {
        if (HttpStatus.BAD_REQUEST.equals(statusCode)) {
            throw new BadRequestException(serviceResponse.getErrorMessage());
        }
    }

    protected void handleInternalServerErrors(ServiceResponseErrorProvider serviceResponse, HttpStatus statusCode) {
        // Matches by series rather than exact code, so 500, 502 and 503 all throw here.
        if (HttpStatus.Series.SERVER_ERROR.equals(statusCode.series())) {
            throw new WebApiException(serviceResponse.getErrorMessage());
        }
    }

    /**
     * The result is dereferenced by whichever check matches, so a null return fails with a
     * NullPointerException only when a check throws.
     */
    protected abstract T getServiceResponseError(ClientHttpResponse response);
    
}
