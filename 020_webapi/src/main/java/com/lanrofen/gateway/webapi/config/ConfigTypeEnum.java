/*
 * Kinds of configuration value that ConfigDetail subclasses report through getType.
 */
package com.lanrofen.gateway.webapi.config;

public enum ConfigTypeEnum {
    Number,
    String,
    Boolean,
    JSON,
    Endpoint,
    HystrixCommand,
    UserDefinedType
}
