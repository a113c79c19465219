/*
 * Fetches single Config documents from the Config API over REST, writing each log message both to
 * the regular logger and to a deferred log that replayLogs later replays under this class's
 * logger. findByDomainAndName builds headers from the WebApiHeaderFactory and issues a GET against
 * the configured base URL. It returns the response body, or null when the exchange or reading the
 * body throws a RuntimeException. The other lookup and delete operations throw
 * UnsupportedOperationException.
 */
package com.lanrofen.gateway.webapi.config;

import com.lanrofen.gateway.common.NamespaceOperations;
import com.lanrofen.gateway.common.logging.LogMessageBuilder;
import com.lanrofen.gateway.webapi.DeferredLogging;
import com.lanrofen.gateway.webapi.security.WebApiHeaderFactory;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.logging.DeferredLog;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.RestTemplate;

public class ConfigApiClient implements NamespaceOperations<Config>, DeferredLogging {
    private static final Logger LOGGER = LoggerFactory.getLogger(ConfigApiClient.class);

    /**
     * Static, so messages from every instance collect in one deferred log and are replayed
     * together.
     */
    private static final DeferredLog DEFERRED_LOGGER = new DeferredLog();

    protected String configResourceUrl;

    protected RestTemplate restTemplate;

    private WebApiHeaderFactory webApiHeaderFactory;

    public ConfigApiClient(String configResourceUrl, RestTemplate restTemplate,
                           WebApiHeaderFactory webApiHeaderFactory) {
        this.configResourceUrl = configResourceUrl;
        this.restTemplate = restTemplate;
        this.webApiHeaderFactory = webApiHeaderFactory;
    }

    public List<Config> findByDomain(String domain) {
        throw notYetImplementedException();
    }

    private UnsupportedOperationException notYetImplementedException() {
        return new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public Config findByDomainAndName(String domain, String name) {
        LogMessageBuilder builder = new LogMessageBuilder()
                .datum("ConfigDomain", domain)
                .datum("ConfigName", name);

        // exchange fills {domain} and {name} in order from its trailing arguments; for example,
        // domain "ROOT" and name "PublicKey" give <base>/configdomains/ROOT/configs/PublicKey.
        String url = configResourceUrl + "/configdomains/{domain}/configs/{name}";
        // Headers are built outside the try, so a failure here reaches the caller instead of
        // becoming a logged null.
        HttpHeaders headers = webApiHeaderFactory.newBuilder().build();

        try {
            ResponseEntity<Config> responseEntity = restTemplate.exchange(url, HttpMethod.GET,
                    new HttpEntity<>(headers), Config.class, domain, name);
            Config config = responseEntity.getBody();
            // An empty response body makes config.getValue() throw NullPointerException, which the
            // RuntimeException branch logs and turns into null.
            logAtInfoLevel(builder.datum("ConfigValue", config.getValue()).text("Retrieved domain value for ConfigName").build());
            return config;
        } catch (HttpClientErrorException | HttpServerErrorException e) {
            // Logs only the header names, not their values, plus the raw status code; the builder
            // still carries the domain and name added above.
            logAtWarnLevel(builder.datum("URL", url).datum("HeaderNames", String.valueOf(headers.keySet()))
                    .datum("HttpStatusCode", e.getRawStatusCode())
                    .text("Unable to retrieve domain value for ConfigName (" + e.getMessage() + ")")
                    .build());
        } catch (RuntimeException e) {
            logAtWarnLevel(builder.text("Unable to retrieve domain value for ConfigName").build(), e);
        }

        return null;
    }

    public Long deleteByDomain(String domain) {
        throw notYetImplementedException();
    }

    public Long deleteByDomainAndName(String domain, String name) {
        throw notYetImplementedException();
    }

    public List<Config> findNameWithVariantDomains(String domain, String name) {
        throw notYetImplementedException();
    }

    public List<Config> findDomainWithVariantNames(String domain, String name) {
        throw notYetImplementedException();
    }

    private void logAtInfoLevel(String message) {
        DEFERRED_LOGGER.info(message);
        LOGGER.info(message);
    }

    private void logAtWarnLevel(String message) {
        DEFERRED_LOGGER.warn(message);
        LOGGER.warn(message);
    }

    private void logAtWarnLevel(String message, Throwable t) {
        DEFERRED_LOGGER.warn(message, t);
        LOGGER.warn(message, t);
    }

    @Override
    public void replayLogs() {
        DEFERRED_LOGGER.replayTo(ConfigApiClient.class);
    }
}
