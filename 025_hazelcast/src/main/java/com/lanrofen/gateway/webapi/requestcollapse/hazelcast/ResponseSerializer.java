package com.lanrofen.gateway.webapi.requestcollapse.hazelcast;

/**
 * A serializer used to serialize and deserialize the response of target invocations for caching in Hazelcast
 */
public interface ResponseSerializer<O> {

    /**
     * Serialize a response from the target operation for caching in Hazelcast
     * 
     * @param response The response to serialize
     * @return The object to cache
     */
    Object serialize(O response);

    /**
     * Deserialize a cached response for the target operation for reading by the client
     * 
     * @param cachedResponse The cached response
     * @return The deserialized response value
     */
    O deserialize(Object cachedResponse);
}
