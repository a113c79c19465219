/*
 * Caches response objects exactly as they are, with no conversion in either direction.
 */
package com.lanrofen.gateway.webapi.requestcollapse.hazelcast.serialization;

import com.lanrofen.gateway.webapi.requestcollapse.hazelcast.ResponseSerializer;

public class PassThroughResponseSerializer<O> implements ResponseSerializer<O> {
    @Override
    public Object serialize(O response) {
        return response;
    }

    @Override
    public O deserialize(Object cachedResponse) {
        // This cast is unchecked, so erasure means a wrong type is not caught here but where the
        // caller uses the value as O.
        return (O) cachedResponse;
    }
}
