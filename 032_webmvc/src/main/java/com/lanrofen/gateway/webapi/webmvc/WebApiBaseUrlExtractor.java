package com.lanrofen.gateway.webapi.webmvc;

import java.net.URI;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

/**
 * Extracts the "base" URL for the Web API, for use when embedding links within response bodies.
 * <p>
 * Assumes standard forwarding headers are included in requests - x-forwarded-host and x-forwarded-proto
 */
public class WebApiBaseUrlExtractor {

    static final String FORWARDED_HOST_HEADER = "X-Forwarded-Host";
    static final String FORWARDED_PROTOCOL_HEADER = "X-Forwarded-Proto";

    private static final String DEFAULT_HOST = "localhost";
    private static final String DEFAULT_PROTOCOL = "http";

    /**
     * Always appended after the host, so every generated base URL ends in this path.
     */
    static final String API_BASE_PATH = "/api-ge";

    private String protocolOverride;
    private String hostOverride;

    public WebApiBaseUrlExtractor() {
        this(null, null);
    }

    /**
     * Constructor
     *
     * @param protocolOverride to use when generating the protocol to  embed, rather than extracting from the
     *                         request headers
     * @param hostOverride to use when generating the host to  embed, rather than extracting from the
     *                         request headers
     */
    public WebApiBaseUrlExtractor(String protocolOverride, String hostOverride) {
        // Either override may be null; a blank override falls back to the forwarding header.
        this.protocolOverride = protocolOverride;
        this.hostOverride = hostOverride;
    }

    /**
     * Extracts/generates the Web API's base URL
     *
     * @param request standard servlet request (with forwarding headers)
     * @return URI
     */
    public URI from(final HttpServletRequest request) {
        // A non-blank override always takes precedence over the request headers.
        final String protocol = StringUtils.isNotBlank(protocolOverride) ? protocolOverride : extractForwardedProtocol(request);
        final String host = StringUtils.isNotBlank(hostOverride) ? hostOverride : extractForwardedHost(request);
        return URI.create(protocol + "://" + host + API_BASE_PATH);
    }

    private String extractForwardedProtocol(final HttpServletRequest request) {
        // A missing or blank header falls back to the default protocol.
        String protocol = StringUtils.defaultIfBlank(request.getHeader(FORWARDED_PROTOCOL_HEADER), DEFAULT_PROTOCOL);
        return trimDuplicates(protocol);
    }

    private String extractForwardedHost(final HttpServletRequest request) {
        String host = StringUtils.defaultIfBlank(request.getHeader(FORWARDED_HOST_HEADER), DEFAULT_HOST);
        return trimDuplicates(host);
    }

    /**
     * For "https,http" this returns "https". Text before the first comma is kept as is, including
     * any whitespace.
     */
    private String trimDuplicates(final String value) {
        // Headers may contain several comma-separated values; only the first one is used
        return value.contains(",") ? StringUtils.substringBefore(value, ",") : value;
    }
}
