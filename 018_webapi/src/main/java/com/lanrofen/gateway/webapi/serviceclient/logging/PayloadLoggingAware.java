/*
 * Implemented by client objects that can log their raw HTTP exchange. The constants are the log
 * keys to use, and configurePayloadLogging passes the category and the target logger.
 */
package com.lanrofen.gateway.webapi.serviceclient.logging;

import org.slf4j.Logger;

public interface PayloadLoggingAware {

    String URL_LOG_KEY = "Url";
    String HTTP_METHOD_LOG_KEY = "HttpMethod";
    String HTTP_HEADERS_LOG_KEY = "HttpHeaders";
    String REQUEST_BODY_LOG_KEY = "RequestBody";
    String HTTP_STATUS_LOG_KEY = "HttpStatus";
    String RESPONSE_BODY_LOG_KEY = "ResponseBody";

    void configurePayloadLogging(String category, Logger logger);

}
