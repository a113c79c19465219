/*
 * Strategy for writing one value or a collection of values into a LogMessageBuilder under a key
 * chosen by the caller.
 */
package com.lanrofen.gateway.webapi.logging;

import com.lanrofen.gateway.common.logging.LogMessageBuilder;

import java.util.Collection;

public interface CimLogger<T> {
    void format(LogMessageBuilder logMessageBuilder, String defaultKey, T object);
    void format(LogMessageBuilder logMessageBuilder, String defaultKey, Collection<T> collection);
}
