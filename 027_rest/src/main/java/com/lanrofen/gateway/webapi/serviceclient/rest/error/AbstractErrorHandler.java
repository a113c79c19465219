package com.lanrofen.gateway.webapi.serviceclient.rest.error;

import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpResponse;

/**
 * Spring ResponseErrorHandler base that turns any 4xx or 5xx response into a runtime exception.
 * Subclasses supply only the message text.
 */
public abstract class AbstractErrorHandler implements MessageBuildingResponseErrorHandler
{
    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractErrorHandler.class);
    
    protected final ObjectMapper objectMapper;
    
    private final WebApiTransaction webApiTransaction;
    
    public AbstractErrorHandler(ObjectMapper objectMapper, WebApiTransaction webApiTransaction)
    {
        this.objectMapper = objectMapper;
        // The transaction travels with every thrown exception, where it supplies the service
        // category for the user message.
        this.webApiTransaction = webApiTransaction;
    }
    
    /**
     * Indicates an error based on HTTP status response range 400-599.
     * 
     * @param response
     *            response that has been received.
     * @return true if HTTP status is in the range of 400-599; false otherwise.
     */
    @Override
    public boolean hasError(ClientHttpResponse response) throws IOException
    {
        // Only the CLIENT_ERROR and SERVER_ERROR series count. 1xx, 2xx and 3xx responses are
        // passed through untouched.
        return HttpStatus.Series.CLIENT_ERROR.equals(response.getStatusCode().series())
                || HttpStatus.Series.SERVER_ERROR.equals(response.getStatusCode().series());
    }
    
    /**
     * Implementation constructs an error message and throws a properly prepared runtime exception.
     * 
     * @param response
     *            response that has been received, representing a REST invocation.
     */
    @Override
    public void handleError(ClientHttpResponse response) throws IOException
    {
        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("Response error: {} {}", response.getStatusCode(), response.getStatusText());
        }
        // The message is built before the exception type is chosen, so both types carry the same
        // text.
        String errorMessage = buildErrorMessage(response);
        // A 4xx becomes a fallout. Any other status, such as a 5xx, becomes a failure.
        if (isFallout(response))
        {
            throw new RestInvocationFalloutException(errorMessage, response.getStatusCode(), webApiTransaction);
        }
        throw new RestInvocationFailureException(errorMessage, response.getStatusCode(), webApiTransaction);
    }
    
    /**
     * Indicates an fallout based on HTTP status response is within the range of 400-499.
     * 
     * @param response
     *            response that has been received.
     * @return true if HTTP status is in the range of 400-499; false otherwise.
     */
    protected boolean isFallout(ClientHttpResponse response) throws IOException
    {
        // Subclasses may override this to move statuses between fallout and failure.
        return HttpStatus.Series.CLIENT_ERROR.equals(response.getStatusCode().series());
    }
}
