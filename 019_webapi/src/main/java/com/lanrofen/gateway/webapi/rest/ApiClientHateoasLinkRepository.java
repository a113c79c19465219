/*
 * Fetches the active link templates for an api, version and resource from a remote HATEOAS service
 * with an HTTP GET. Spring caches results under linktemplates.v1, keyed on those three values
 * only, so the transaction argument has no effect on the key and repeated calls for the same
 * resource reuse the first response. Each call is also monitored under a fixed logging category.
 * When a cacheable resource registry is supplied, the resource is recorded there before the
 * request is sent.
 */
package com.lanrofen.gateway.webapi.rest;

import com.lanrofen.gateway.common.domain.WebApiTransaction;
import com.lanrofen.gateway.data.linktemplate.v1.LinkTemplate;
import com.lanrofen.gateway.webapi.caching.CacheableResourceRegistry;
import com.lanrofen.gateway.webapi.monitoring.MonitorTransaction;
import com.lanrofen.gateway.webapi.security.WebApiHeaderFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.springframework.cache.annotation.Cacheable;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class ApiClientHateoasLinkRepository {

    static final String ACTIVE_LINK_TEMPLATES_URI = "/apis/{api}/versions/{version}/resources/{resource}/activelinktemplates";

    private static final String LOGGING_CATEGORY = "ApiClient.Hateoas.v1.Apis.api.Versions.version.Resources.resource.ActiveLinkTemplates.GET";

    private final String hateoasApiUrl;
    private final RestTemplate restTemplate;
    private final WebApiHeaderFactory webApiHeaderFactory;
    private final Optional<CacheableResourceRegistry> cacheableResourceRegistry;

    public ApiClientHateoasLinkRepository(String hateoasApiUrl, RestTemplate restTemplate,
                                          WebApiHeaderFactory webApiHeaderFactory, Optional<CacheableResourceRegistry> cacheableResourceRegistry) {
        this.hateoasApiUrl = hateoasApiUrl;
        this.restTemplate = restTemplate;
        this.webApiHeaderFactory = webApiHeaderFactory;
        this.cacheableResourceRegistry = cacheableResourceRegistry;
    }

    @MonitorTransaction(category = LOGGING_CATEGORY, parameterNames = {"api", "version", "resource"})
    @Cacheable(cacheNames = "linktemplates.v1", key = "{ #api, #version, #resource }")
    public List<LinkTemplate> findActiveLinkTemplates(String api, String version, String resource, WebApiTransaction webApiTransaction) {
        // Registration happens only on a cache miss, since a cache hit returns without entering
        // the method body.
        if (cacheableResourceRegistry.isPresent()) {
            cacheableResourceRegistry.get().registerResourceWithLinkTemplates(resource);
        }

        // The path template is appended to the base URL; RestTemplate expands {api}, {version} and
        // {resource} from uriVariables and encodes each value.
        String uri = hateoasApiUrl + ACTIVE_LINK_TEMPLATES_URI;
        // Headers are built by the header factory from the current transaction.
        HttpHeaders httpHeaders = webApiHeaderFactory.newBuilder().withWebApiTransaction(webApiTransaction).build();

        Map<String, String> uriVariables = new HashMap<>();
        uriVariables.put("api", api);
        uriVariables.put("version", version);
        uriVariables.put("resource", resource);

        // The ParameterizedTypeReference keeps the generic element type, so the body is read as a
        // List of LinkTemplate and not as a list of maps; error responses surface as RestTemplate
        // exceptions and are not caught here.
        ResponseEntity<List<LinkTemplate>> responseEntity = restTemplate.exchange(uri, HttpMethod.GET, new HttpEntity<>(httpHeaders), new ParameterizedTypeReference<List<LinkTemplate>>() {}, uriVariables);
        return responseEntity.getBody();
    }
}
