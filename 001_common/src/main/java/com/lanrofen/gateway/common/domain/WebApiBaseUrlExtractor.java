package com.lanrofen.gateway.common.domain;

import com.lanrofen.gateway.common.XHeadersEnum;

import org.apache.commons.lang.StringUtils;
import org.springframework.http.HttpHeaders;

public class WebApiBaseUrlExtractor {

    public String from(HttpHeaders allHttpHeaders) {

        return extractForwardedProtocol(allHttpHeaders) +
               "://" +
               extractForwardedHost(allHttpHeaders) +
               "/api";
    }

    private String extractForwardedProtocol(HttpHeaders allHttpHeaders) {

        String protocol = StringUtils.defaultIfBlank(getHeader(allHttpHeaders, XHeadersEnum.X_FORWARDED_PROTO), "http");
        return trimDuplicates(protocol);
    }

    private String extractForwardedHost(HttpHeaders allHttpHeaders) {

        String host = StringUtils.defaultIfBlank(getHeader(allHttpHeaders, XHeadersEnum.X_FORWARDED_HOST), "localhost");
        return trimDuplicates(host);
    }

    private String getHeader(HttpHeaders allHttpHeaders, XHeadersEnum headerName) {

        return allHttpHeaders.getFirst(headerName.getName());
    }

    /**
     * Chained proxies may list several comma-separated values, and only the text before the first
     * comma is kept, so "https, http" gives "https". Spaces are not trimmed.
     */
    private String trimDuplicates(String value) {

        return value.contains(",") ? StringUtils.substringBefore(value, ",") : value;
    }
}
