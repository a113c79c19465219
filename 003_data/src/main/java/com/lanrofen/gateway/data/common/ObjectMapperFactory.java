/*
 * Builds Jackson mappers that read and write Smile, the binary JSON format, with java.time types
 * supported.
 */
package com.lanrofen.gateway.data.common;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.dataformat.smile.SmileFactory;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

public class ObjectMapperFactory {

    private ObjectMapperFactory() {}

    public static ObjectMapper createSmileMapper() {
        ObjectMapper objectMapper = new ObjectMapper(new SmileFactory());
        objectMapper.registerModule(new JavaTimeModule());
        // Without this, dates would be written as numeric timestamps instead of ISO-8601 text.
        objectMapper.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
        // Keeps the zone offset read from the data, rather than shifting offset and zoned
        // date-times to the context time zone.
        objectMapper.disable(DeserializationFeature.ADJUST_DATES_TO_CONTEXT_TIME_ZONE);
        return objectMapper;
    }
}
