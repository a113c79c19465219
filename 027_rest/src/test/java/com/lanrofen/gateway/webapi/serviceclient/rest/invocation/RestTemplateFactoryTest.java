/*
 * Drives RestTemplateFactory end to end against a BackEndStub server on a local port, posting one
 * account request and reading the JSON answer. Each getAccount call builds a fresh template and
 * client from the properties, so a test can change a property between calls and the next call uses
 * it. One test covers basic authentication; the other covers payload reporting, collecting the
 * reported text in a list.
 */
package com.lanrofen.gateway.webapi.serviceclient.rest.invocation;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.lanrofen.gateway.stubs.BackEndStub;
import com.lanrofen.gateway.webapi.core.transaction.Transaction;
import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;
import com.lanrofen.gateway.webapi.serviceclient.rest.configuration.AbstractBasicAuthInvocationProperties;
import com.lanrofen.gateway.webapi.serviceclient.rest.configuration.AbstractInvocationProperties;
import com.lanrofen.gateway.webapi.serviceclient.rest.configuration.AbstractNoUserAuthInvocationProperties;
import com.lanrofen.gateway.webapi.serviceclient.rest.ssl.SslContextFactory;
import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.web.client.HttpClientErrorException;

class RestTemplateFactoryTest {

    /**
     * The body keeps a newline after the opening brace and before the closing one, so newline
     * removal can be seen: "{\n  " becomes "{  " and the ending "}\n}" becomes "}}".
     */
    private static final String GET_ACCOUNT = "{\n  \"getAccountRequest\": {\"divisionID\": \"NTX.001\", \"accountNumber\": \"8260100\"}\n}";

    static class BasicAuthProperties extends AbstractBasicAuthInvocationProperties {
    }

    static class NoUserAuthProperties extends AbstractNoUserAuthInvocationProperties {
    }

    private final RestTemplateFactory factory = new RestTemplateFactory(new RestTemplateBuilder(), null);
    private final HttpClientFactory httpClients = new HttpClientFactory(new SslContextFactory(new DefaultResourceLoader()), Optional.empty());
    private final WebApiTransaction tx = WebApiTransaction.builder().withTransaction(Transaction.create("test")).withApplicationId("test").build();
    private final List<String> reports = new ArrayList<>();
    private HttpServer backEnd;

    @AfterEach
    void stopBackEnd() {
        // Both tests start the stub through properties(), so backEnd is set here; the client
        // factory is shut down with it.
        backEnd.stop(0);
        httpClients.shutdown();
    }

    /**
     * The stub starts first because the endpoint URL needs the port the server actually bound.
     */
    private <P extends AbstractInvocationProperties> P properties(P properties, String... backEndOptions) throws Exception {
        backEnd = BackEndStub.start(0, BackEndStub.class.getResourceAsStream("/backend-seed.json"), backEndOptions);
        properties.setEndpointUrl("http://127.0.0.1:" + backEnd.getAddress().getPort() + "/spectrum-core/account");
        return properties;
    }

    private JsonNode getAccount(AbstractInvocationProperties properties) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        // The reporter keeps only the text and drops its second argument.
        return factory.create(properties, httpClients.createClient("test", properties), (text, t) -> reports.add(text), tx)
                .postForObject(properties.getEndpointUrl(), new HttpEntity<>(GET_ACCOUNT, headers), JsonNode.class);
    }

    @Test
    void basicAuthenticationSendsTheConfiguredUser() throws Exception {
        // The stub is told which user and password to accept; the password holds a colon and a
        // slash.
        BasicAuthProperties properties = properties(new BasicAuthProperties(), "--basic", "gateway:pa55:w/rd");
        properties.getUserCredentials().setUsername("gateway");
        properties.getUserCredentials().setPassword("pa55:w/rd");

        assertThat(getAccount(properties).at("/getAccountResponse/account/accountNumber").asText()).isEqualTo("8260100");

        properties.getUserCredentials().setPassword("pa55");
        // A password the stub does not accept gets a 401, which the template raises as
        // HttpClientErrorException.Unauthorized.
        assertThatThrownBy(() -> getAccount(properties)).isInstanceOf(HttpClientErrorException.Unauthorized.class);
    }

    @Test
    void payloadReportingReportsBothBodiesWithConfiguredElementsMasked() throws Exception {
        NoUserAuthProperties properties = properties(new NoUserAuthProperties());
        properties.getPayloadReporting().setEnabled(true);
        properties.getPayloadReporting().setRemoveNewlineCharacters(true);
        properties.getPayloadReporting().setElementsToSanitize(List.of("accountNumber", "phone", "totalAmountDue"));

        // The caller still reads the whole answer after the reporter has read it.
        assertThat(getAccount(properties).at("/getAccountResponse/account/phone/0/number").asText()).isEqualTo("2145550100");

        assertThat(reports).hasSize(2);
        // Traced: "accountNumber": "8260100" becomes "accountNumber":*****, with the space after
        // the colon and the quoted value both replaced, and both newlines gone.
        assertThat(reports.get(0)).isEqualTo("{  \"getAccountRequest\": {\"divisionID\": \"NTX.001\", \"accountNumber\":*****}}");
        // Every listed element is masked, phone's whole value included, while an unlisted element
        // keeps its value; no raw masked value may appear.
        assertThat(reports.get(1)).contains("\"accountNumber\":*****", "\"phone\":*****", "\"totalAmountDue\":*****", "\"city\":\"Dallas\"")
                .doesNotContain("8260100", "2145550100", "84.20");
        // The factory also records the call's method and status in the transaction's data.
        assertThat(tx.getData()).containsEntry("HttpMethod", HttpMethod.POST).containsEntry("HttpStatus", HttpStatus.OK);

        reports.clear();
        properties.getPayloadReporting().setEnabled(false);
        getAccount(properties);
        assertThat(reports).isEmpty();
    }
}
