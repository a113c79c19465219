/*
 * Fetches the keys held in Consul with one HTTP GET to the configured URL. The request carries the
 * ACL token header, and the JSON body is read as a list of key strings.
 */
package com.lanrofen.gateway.keys;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.maven.plugin.logging.Log;
import org.apache.maven.plugin.logging.SystemStreamLog;

public class ConsulKeysClient {

    private static Log LOGGER = new SystemStreamLog();

    protected static final String CONSUL_TOKEN_HEADER_NAME = "X-Consul-Token";
    private final HttpClient httpClient;
    private final String consulUrl;
    private final String consulACLToken;

    public ConsulKeysClient(HttpClient httpClient, String consulUrl, String consulACLToken) {
        this.httpClient = httpClient;
        this.consulUrl = consulUrl;
        this.consulACLToken = consulACLToken;
    }

    /**
     * Any IOException is logged and turns into an empty list. This includes a body that Jackson
     * cannot read as a JSON array. Callers therefore cannot tell a failed request from an empty
     * store, and ConsulKeysReporter then reports every pom path as missing.
     */
    public List<String> retrieveConsulKeys() {

        HttpGet request = new HttpGet(consulUrl);
        request.setHeader(CONSUL_TOKEN_HEADER_NAME, consulACLToken);

        HttpResponse response;
        try {
            response = httpClient.execute(request);
            return new ObjectMapper().readValue(response.getEntity().getContent(), List.class);

        } catch (IOException e) {
            LOGGER.error("IOException occurred unable to retrieve Consul keys.", e);
        }
        return Collections.emptyList();
    }
}
