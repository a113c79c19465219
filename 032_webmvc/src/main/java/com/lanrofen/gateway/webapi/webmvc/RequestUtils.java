package com.lanrofen.gateway.webapi.webmvc;

import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;

import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.util.UriUtils;

/**
 * Provides utility methods to aid in handling requests
 */
public class RequestUtils {

    private static final String URI_DELIMITER ="/";

    /**
     * Holds static helpers only, so instances are never created.
     */
    private RequestUtils() {
    }

    /**
     * Extracts the WebApiTransaction from the request scope
     *
     * @param request - the HttpServletRequest
     * @return WebApiTransaction stored in the request scope
     */
    public static WebApiTransaction extractWebApiTransaction(HttpServletRequest request) {
        // The transaction is stored under its class name as the request attribute key; a value of
        // another type under that key fails the cast below.
        final Object attribute = request.getAttribute(WebApiTransaction.class.getName());
        if (attribute == null) {
            throw new IllegalStateException("No WebApiTransaction attribute exists: verify RestController " +
                    "method includes a HttpServletRequest object as the last parameter");
        }

        return (WebApiTransaction) attribute;
    }

    /**
     * Extracts the <i>uriSegment</i> from the URI immediately following the given <i>precedingSegment</i>.
     * <p>
     * EXAMPLE:
     * Assume a URI is:
     * /orders/9876/locations/9383s/items
     * A call to this method for the value 'orders' would return 9876 and 'locations' would return '9383s'
     * <p>
     * Note: If precedingSegment does not exist in the request URI or at the end of the URI, an
     * IllegalArgumentException will be thrown.
     *
     * @param precedingSegment value of URI immediately preceding the segment to return
     * @param request HttpServletRequest to search
     * @return the URI segment
     */
    public static String extractUriSegment(String precedingSegment, HttpServletRequest request) {

        // Delimiters on both sides make only a whole segment match, so "orders" does not match
        // "/preorders/".
        final String precedingUriSegment = URI_DELIMITER + precedingSegment + URI_DELIMITER;
        final String requestUri = request.getRequestURI();

        // The first occurrence wins when the segment appears more than once.
        if (requestUri.contains(precedingUriSegment)) {
            // For "/orders/9876/locations/9383s/items" and "locations", the text after
            // "/locations/" is "9383s/items", cut at the next "/" to "9383s".
            final String uriSegment =
                    StringUtils.substringBefore(StringUtils.substringAfter(requestUri, precedingUriSegment), URI_DELIMITER);
            // Decoding after the split keeps an encoded slash inside the segment from being read
            // as a delimiter.
            return UriUtils.decode(uriSegment , StandardCharsets.UTF_8);
        } else {
            throw new IllegalArgumentException(
                    String.format("The URI segment '%s' does not exist in request URI '%s'", precedingUriSegment,
                            requestUri));
        }
    }
}
