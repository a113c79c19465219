/*
 * Default logger class of LogValues: passes the value, or the whole collection as one datum,
 * unchanged to the builder under the given key, leaving formatting to the builder.
 */
package com.lanrofen.gateway.webapi.logging;

import com.lanrofen.gateway.common.logging.LogMessageBuilder;

import java.util.Collection;

public class ToStringCimLogger implements CimLogger<Object> {
    @Override
    public void format(LogMessageBuilder logMessageBuilder, String defaultKey, Object object) {
        logMessageBuilder.datum(defaultKey, object);
    }

    @Override
    public void format(LogMessageBuilder logMessageBuilder, String defaultKey, Collection<Object> collection) {
        logMessageBuilder.datum(defaultKey, collection);
    }
}
