/*
 * Supplies one readable message from a parsed downstream error body, used when handlers build
 * exceptions.
 */
package com.lanrofen.gateway.webapi.serviceclient.error;

public interface ServiceResponseErrorProvider {
    public String getErrorMessage();
}
