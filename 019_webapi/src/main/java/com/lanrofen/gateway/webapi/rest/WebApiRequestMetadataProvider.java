/*
 * Exposes a request's path variables by name and its qualifiers for link resolution.
 */
package com.lanrofen.gateway.webapi.rest;

import com.lanrofen.gateway.webapi.qualifier.Qualifiers;

import java.util.Map;

public interface WebApiRequestMetadataProvider {

    Map<String, String> getPathVariables();

    Qualifiers getQualifiers();
}
