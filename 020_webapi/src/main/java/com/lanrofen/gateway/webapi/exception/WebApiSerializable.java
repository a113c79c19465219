/*
 * Implemented by exceptions that render themselves as a WebApiError response body.
 */
package com.lanrofen.gateway.webapi.exception;

import com.lanrofen.gateway.common.exception.WebApiError;

public interface WebApiSerializable {
    WebApiError serialize();
}
