package com.lanrofen.gateway.webapi.requestcollapse.hazelcast;

import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * A key generator creates a key used to uniquely identify a given set of request parameters for purposes of
 * coalescing concurrent requests with identical parameters - requests having the same key will coalesce, and requests
 * having different keys will not coalesce.
 * 
 * The distinct set of parameters is extracted from the request itself. It is important to include all parameters that
 * uniquely identify a request or else distinct requests may coalesce unintentionally.
 *
 * @param <I> A request type that contains all the parameters that identify a request for purposes of coalescing
 */
public abstract class AbstractKeyGenerator<I> {

    /**
     * Parameters are joined with this delimiter, so ("abc", 42) yields the key "abc_42".
     */
    private static final String REQUEST_PARAMETER_DELIMITER = "_";

    /**
     * Generates a key based on a set of parameters from a request
     * 
     * @param request The request
     * @return A key that uniquely identifies the request based on the distinct set of parameters
     */
    public String generate(I request) {

        // The returned array is passed as the varargs array itself, so each element becomes one
        // key segment in array order.
        return generate(distinctParameterValues(request));
    }

    /**
     * Extracts the distinct set of parameters from the specified request
     * 
     * @param request The request containing all the parameters
     * @return An array of parameter values that uniquely identify the request
     */
    protected abstract Object[] distinctParameterValues(I request);

    /**
     * Generates a key by joining the string values of the specified parameters with an underscore
     * 
     * @param requestParameters The parameters that identify a request to be used in generating the key
     * @return The key
     */
    public String generate(Object... requestParameters) {

        // String.valueOf turns null into "null", so ("abc", null) yields "abc_null". Reordering
        // the parameters changes the key.
        return Arrays.stream(requestParameters).map(parameter -> String.valueOf(parameter))
                .collect(Collectors.joining(REQUEST_PARAMETER_DELIMITER));
    }
}
