package com.lanrofen.gateway.stubs;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the back end that the account and customer service clients call, which can't be
 * had here. It answers POSTs, on any path but the token endpoint, of the request roots the clients
 * send (getAccountRequest, updateAccountRequest, getCustomerRequest, updateCustomerRequest,
 * deleteCustomerPhoneRequest, getSoloIdentifiersRequest) from accounts and customers held in
 * memory, seeded from a JSON file: get returns what it holds, update changes it, delete-phone
 * removes the phones of the types named. An unknown account or a bad request gets a 4xx, and an
 * account of a division the seed lists as unavailable a 503, each with the error body the clients
 * read: {"errorResponse":{"errors":[{"code","description","message","source"}]}}.
 * POST /oauth2/token is an OAuth2 client credentials token endpoint.
 * <p>
 * Start: {@code BackEndStub <port> <seed.json> [options]}, the options being
 * <ul>
 *   <li>{@code --client <id>:<secret>}: the one client the token endpoint issues tokens to, its
 *   credentials given as HTTP Basic (taken as they come, not URL-decoded) or as form fields</li>
 *   <li>{@code --require-token}: refuse calls without a bearer token this stand-in issued</li>
 *   <li>{@code --missing-as-empty}: answer a call for an account or customer it does not hold
 *   with 200 and an empty object, as a back end that tells of absence in the body does, not with
 *   a 404</li>
 *   <li>{@code --basic <user>:<password>}: refuse calls without these Basic credentials</li>
 *   <li>{@code --keystore <file> --keystore-password <password> --truststore <file>
 *   --truststore-password <password>}: serve HTTPS with the keystore's key and refuse clients
 *   without a certificate the truststore trusts (mutual authentication)</li>
 * </ul>
 * Seed: {@code {"sourceSystemTimeZone", "unavailableDivisions": [division...], "accounts": [account...],
 * "customers": [customer...], "soloIdentifiers": [...]}}, each account, customer and solo entry
 * holding its divisionID and accountNumber; accounts and customers are in the shape the get
 * responses carry them.
 */
public class BackEndStub {

    public static final String TOKEN_PATH = "/oauth2/token";

    private static final ObjectMapper MAPPER = new ObjectMapper().enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS);
    private static final List<String> SOLO_FIELDS_FROM_ACCOUNT = List.of("divisionID", "accountNumber", "locationNumber",
            "customerNumber", "billingStationLevel0Code", "billingStationLevel1Code", "billingStationLevel2Code", "sourceFTACode");

    private final String sourceSystemTimeZone;
    private final Set<String> unavailableDivisions = new HashSet<>();
    private final Map<String, ObjectNode> accounts = new HashMap<>();
    private final Map<String, ObjectNode> customers = new HashMap<>();
    private final Map<String, ObjectNode> soloIdentifiers = new HashMap<>();
    private final Set<String> issuedTokens = new HashSet<>();
    private final Map<String, String> options = new HashMap<>();

    private BackEndStub(JsonNode seed, String... args) {
        sourceSystemTimeZone = seed.path("sourceSystemTimeZone").asText(null);
        seed.path("unavailableDivisions").forEach(division -> unavailableDivisions.add(division.asText()));
        seed.path("accounts").forEach(account -> accounts.put(key(account), (ObjectNode) account));
        seed.path("customers").forEach(customer -> customers.put(key(customer), (ObjectNode) customer));
        seed.path("soloIdentifiers").forEach(solo -> soloIdentifiers.put(key(solo), (ObjectNode) solo));
        for (int i = 0; i < args.length; i++) {
            if (!List.of("--client", "--require-token", "--missing-as-empty", "--basic", "--keystore", "--keystore-password",
                    "--truststore", "--truststore-password").contains(args[i])) {
                throw new IllegalArgumentException("unknown option " + args[i]);
            }
            options.put(args[i], List.of("--require-token", "--missing-as-empty").contains(args[i]) ? "" : args[++i]);
        }
    }

    public static HttpServer start(int port, InputStream seed, String... options) throws IOException, GeneralSecurityException {
        BackEndStub stub = new BackEndStub(MAPPER.readTree(seed), options);
        InetSocketAddress address = new InetSocketAddress("127.0.0.1", port);
        HttpServer server = stub.options.containsKey("--keystore") ? stub.https(address) : HttpServer.create(address, 0);
        server.createContext("/", exchange -> {
            try {
                stub.handle(exchange);
            } catch (Answer answer) {
                send(exchange, 200, answer.body);
            } catch (Refusal refusal) {
                stub.refuse(exchange, refusal.status, refusal.getMessage());
            } catch (RuntimeException e) {
                stub.refuse(exchange, 500, e.toString());
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException, GeneralSecurityException {
        try (InputStream seed = Files.newInputStream(Path.of(args[1]))) {
            HttpServer server = start(Integer.parseInt(args[0]), seed, Arrays.copyOfRange(args, 2, args.length));
            System.out.println("Back-end stand-in listening on 127.0.0.1:" + server.getAddress().getPort());
        }
    }

    private HttpsServer https(InetSocketAddress address) throws IOException, GeneralSecurityException {
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        char[] keystorePassword = options.get("--keystore-password").toCharArray();
        keyManagers.init(KeyStore.getInstance(new File(options.get("--keystore")), keystorePassword), keystorePassword);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(KeyStore.getInstance(new File(options.get("--truststore")), options.get("--truststore-password").toCharArray()));
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        HttpsServer server = HttpsServer.create(address, 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext) {
            @Override
            public void configure(HttpsParameters parameters) {
                SSLParameters sslParameters = sslContext.getDefaultSSLParameters();
                sslParameters.setNeedClientAuth(true);
                parameters.setSSLParameters(sslParameters);
            }
        });
        return server;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestMethod().equals("POST")) {
            throw new Refusal(405, "Only POST is answered");
        }
        if (exchange.getRequestURI().getPath().equals(TOKEN_PATH)) {
            issueToken(exchange);
            return;
        }
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (options.containsKey("--require-token") && (authorization == null || !authorization.startsWith("Bearer ")
                || !issuedTokens.contains(authorization.substring("Bearer ".length())))) {
            throw new Refusal(401, "A bearer token issued by " + TOKEN_PATH + " is required");
        }
        if (options.containsKey("--basic") && !basic(options.get("--basic")).equals(authorization)) {
            throw new Refusal(401, "Valid Basic credentials are required");
        }
        JsonNode body;
        try {
            body = MAPPER.readTree(exchange.getRequestBody());
        } catch (JsonProcessingException e) {
            throw new Refusal(400, "The request body is not JSON");
        }
        if (body == null || !body.isObject() || body.size() != 1) {
            throw new Refusal(400, "The request body must hold exactly one request root");
        }
        String root = body.fieldNames().next();
        JsonNode request = body.get(root);
        if (!request.path("divisionID").isTextual() || !request.path("accountNumber").isTextual()) {
            throw new Refusal(400, root + " needs a divisionID and an accountNumber");
        }
        if (unavailableDivisions.contains(request.get("divisionID").asText())) {
            throw new Refusal(503, "Division " + request.get("divisionID").asText() + " is unavailable");
        }
        ObjectNode response = MAPPER.createObjectNode();
        switch (root) {
            case "getAccountRequest":
                response.putObject("getAccountResponse").put("sourceSystemTimeZone", sourceSystemTimeZone)
                        .set("account", find(accounts, request));
                break;
            case "updateAccountRequest":
                ObjectNode account = find(accounts, request);
                // The update carries the changed parts of the account detail, billing details by
                // position.
                merge(account.with("accountDetail"), changes(request, "account"));
                response.putObject("updateAccountResponse").putArray("partialErrorList");
                break;
            case "getCustomerRequest":
                response.putObject("getCustomerResponse").put("sourceSystemTimeZone", sourceSystemTimeZone)
                        .set("customer", find(customers, request));
                break;
            case "updateCustomerRequest":
                response.putObject("updateCustomerResponse")
                        .set("partialErrorList", updateCustomer(find(customers, request), changes(request, "customer"), root));
                break;
            case "deleteCustomerPhoneRequest":
                ObjectNode customer = find(customers, request);
                Set<String> types = new HashSet<>();
                request.path("phoneTypeList").forEach(type -> types.add(type.asText()));
                if (types.isEmpty()) {
                    throw new Refusal(400, root + " needs a phoneTypeList");
                }
                ArrayNode phones = customer.withArray("phone");
                for (int i = phones.size() - 1; i >= 0; i--) {
                    if (types.contains(phones.get(i).path("type").asText())) {
                        phones.remove(i);
                    }
                }
                response.putObject("deleteCustomerPhoneResponse");
                break;
            case "getSoloIdentifiersRequest":
                ObjectNode held = find(accounts, request);
                ObjectNode solo = soloIdentifiers.getOrDefault(key(request), MAPPER.createObjectNode()).deepCopy();
                SOLO_FIELDS_FROM_ACCOUNT.stream().filter(held::has).forEach(field -> solo.set(field, held.get(field)));
                response.set("getSoloIdentifiersResponse", solo);
                break;
            default:
                throw new Refusal(400, "Unknown request root " + root);
        }
        send(exchange, 200, response);
    }

    /**
     * Applies the phones (replacing the one of the same type), e-mail address, security code,
     * customer type and authorized users sent; a phone without number or type is skipped and
     * reported as a partial error.
     */
    private ArrayNode updateCustomer(ObjectNode customer, JsonNode changes, String root) {
        ArrayNode partialErrors = MAPPER.createArrayNode();
        ArrayNode phones = customer.withArray("phone");
        for (JsonNode phone : changes.path("phone")) {
            String type = phone.path("type").asText("");
            if (phone.path("number").asText("").isBlank() || type.isBlank()) {
                partialErrors.add(error("PHONE", "Phone not updated", "A phone needs a number and a type: " + phone, root));
                continue;
            }
            for (int i = phones.size() - 1; i >= 0; i--) {
                if (type.equals(phones.get(i).path("type").asText())) {
                    phones.remove(i);
                }
            }
            phones.add(phone.deepCopy());
        }
        if (changes.hasNonNull("emailAddress")) {
            ArrayNode emails = customer.withArray("email");
            (emails.size() == 0 ? emails.addObject() : (ObjectNode) emails.get(0)).set("address", changes.get("emailAddress"));
        }
        if (changes.hasNonNull("securityCode")) {
            customer.set("securityCode", changes.get("securityCode"));
        }
        if (changes.hasNonNull("customerType")) {
            customer.with("customerType").set("enterpriseCode", changes.get("customerType"));
        }
        if (changes.hasNonNull("authorizedUsers")) {
            customer.set("authorizedUsers", changes.get("authorizedUsers").deepCopy());
        }
        return partialErrors;
    }

    /**
     * Client credentials grant: the client authenticates with HTTP Basic or with client_id and
     * client_secret form fields, and gets a new bearer token.
     */
    private void issueToken(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] nameValue = pair.split("=", 2);
            form.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                    nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String credentials = authorization != null && authorization.startsWith("Basic ")
                ? new String(Base64.getDecoder().decode(authorization.substring("Basic ".length())), StandardCharsets.UTF_8)
                : form.get("client_id") + ":" + form.get("client_secret");
        ObjectNode answer = MAPPER.createObjectNode();
        if (!credentials.equals(options.get("--client"))) {
            send(exchange, 401, answer.put("error", "invalid_client"));
        } else if (!"client_credentials".equals(form.get("grant_type"))) {
            send(exchange, 400, answer.put("error", "unsupported_grant_type"));
        } else {
            String token = UUID.randomUUID().toString();
            issuedTokens.add(token);
            answer.put("access_token", token).put("token_type", "Bearer").put("expires_in", 3600);
            send(exchange, 200, form.containsKey("scope") ? answer.put("scope", form.get("scope")) : answer);
        }
    }

    private static String key(JsonNode node) {
        return node.path("divisionID").asText() + "/" + node.path("accountNumber").asText();
    }

    private ObjectNode find(Map<String, ObjectNode> held, JsonNode request) {
        ObjectNode found = held.get(key(request));
        if (found == null && options.containsKey("--missing-as-empty")) {
            throw new Answer(MAPPER.createObjectNode());
        }
        if (found == null) {
            throw new Refusal(404, (held == accounts ? "Account " : "Customer of account ")
                    + request.get("divisionID").asText() + " " + request.get("accountNumber").asText() + " does not exist");
        }
        return found;
    }

    private static JsonNode changes(JsonNode request, String field) {
        if (!request.path(field).isObject()) {
            throw new Refusal(400, "The request needs an object under " + field);
        }
        return request.get(field);
    }

    /**
     * Objects merge field by field and arrays element by element; anything else is replaced.
     */
    private static void merge(ObjectNode target, JsonNode changes) {
        changes.fields().forEachRemaining(change -> {
            JsonNode held = target.get(change.getKey());
            JsonNode value = change.getValue();
            if (held != null && held.isObject() && value.isObject()) {
                merge((ObjectNode) held, value);
            } else if (held != null && held.isArray() && value.isArray()) {
                ArrayNode heldArray = (ArrayNode) held;
                for (int i = 0; i < value.size(); i++) {
                    if (i < heldArray.size() && heldArray.get(i).isObject() && value.get(i).isObject()) {
                        merge((ObjectNode) heldArray.get(i), value.get(i));
                    } else if (i < heldArray.size()) {
                        heldArray.set(i, value.get(i).deepCopy());
                    } else {
                        heldArray.add(value.get(i).deepCopy());
                    }
                }
            } else {
                target.set(change.getKey(), value.deepCopy());
            }
        });
    }

    private static String basic(String userAndPassword) {
        return "Basic " + Base64.getEncoder().encodeToString(userAndPassword.getBytes(StandardCharsets.UTF_8));
    }

    private static ObjectNode error(String code, String description, String message, String source) {
        return MAPPER.createObjectNode().put("code", code).put("description", description).put("message", message).put("source", source);
    }

    private void refuse(HttpExchange exchange, int status, String message) throws IOException {
        ObjectNode body = MAPPER.createObjectNode();
        body.putObject("errorResponse").putArray("errors").add(error(String.valueOf(status),
                status >= 500 ? "Back end failure" : "Request refused", message, "BackEndStub"));
        send(exchange, status, body);
    }

    static void send(HttpExchange exchange, int status, JsonNode body) throws IOException {
        byte[] bytes = MAPPER.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** An answer found before the request was handled whole, sent with status 200. */
    private static class Answer extends RuntimeException {

        private static final long serialVersionUID = 1L;

        private final JsonNode body;

        Answer(JsonNode body) {
            this.body = body;
        }
    }

    /** A refusal of the request, answered with its status and the error body. */
    private static class Refusal extends RuntimeException {

        private static final long serialVersionUID = 1L;

        private final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
