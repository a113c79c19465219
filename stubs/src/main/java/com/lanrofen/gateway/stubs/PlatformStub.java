package com.lanrofen.gateway.stubs;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the platform APIs the old generation calls, which can't be had here, answering
 * from data held in memory, seeded from a JSON file, in the shapes the old generation's clients
 * read:
 * <ul>
 *   <li>Config API: {@code GET /configdomains/{domain}/configs/{name}} answers
 *   {@code {domain, name, value}}, the value in the form of its kind, told by the one field it
 *   holds: {@code number}, {@code string}, {@code boolean}, {@code json}, {@code endpoint} (with
 *   {@code username} and a {@code credential} holding an encrypted {@code password}),
 *   {@code commandName} (a Hystrix command) or {@code provider} (a user-defined type with its
 *   {@code components}); a config it does not hold gets 404.</li>
 *   <li>Capability API: {@code GET /implementationqualifiers?implementation=} answers the
 *   qualifiers {@code {name, value, biller}} of that implementation;
 *   {@code GET /entityqualifiers} answers the entity qualifiers
 *   {@code {name, value, biller, filterGroups: [{values}]}} that are active or not
 *   ({@code active=}), billers or not ({@code biller=}) and hold for a resource
 *   ({@code resource=}), each parameter left out matching all.</li>
 *   <li>HATEOAS API: {@code GET /apis/{api}/versions/{version}/resources/{resource}/activelinktemplates}
 *   answers the active link templates {@code {link: {rel, href, type, title}, collection,
 *   excludeQualifiersFromLink, qualifiers: [{name, values}]}} of that api, version and resource.</li>
 *   <li>Identifier API: {@code POST /identifiers} takes resource identifiers
 *   {@code {id, resource, sourceSystemIdentifiers: [{systemDesignator, systemInstanceId, entityId}]}}
 *   (validated as the identifiers validate themselves, else 400) and answers them as held: those
 *   naming a held id, or of a held resource sharing a source system identifier with held ones,
 *   are added to those held; any others are held under a new id.
 *   {@code GET /identifiers/{id}} gives them back, 404 when unknown.</li>
 * </ul>
 * No authentication is checked: the headers the clients send are not read.
 * <p>
 * Start: {@code PlatformStub <port> <seed.json>}.
 * <p>
 * Seed: {@code {"configs": [{domain, name, value}...], "implementationQualifiers": [{implementation,
 * name, value, biller}...], "entityQualifiers": [{name, value, biller, active, resources: [...],
 * filterGroups}...], "linkTemplates": [{api, version, resource, active, link, collection,
 * excludeQualifiersFromLink, qualifiers}...], "identifiers": [{id, resource,
 * sourceSystemIdentifiers}...]}}. A config value naming no kind, or one not in the form of its
 * kind, is refused at start.
 */
public class PlatformStub {

    private static final ObjectMapper MAPPER = new ObjectMapper().enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS);

    /** The field that tells each kind of config value, as the clients tell them. */
    private static final List<String> CONFIG_KINDS = List.of("number", "string", "boolean", "json", "endpoint", "commandName", "provider");

    private final Map<String, ObjectNode> configs = new HashMap<>();
    private final List<JsonNode> implementationQualifiers = new ArrayList<>();
    private final List<JsonNode> entityQualifiers = new ArrayList<>();
    private final List<JsonNode> linkTemplates = new ArrayList<>();
    private final Map<String, ObjectNode> identifiers = new LinkedHashMap<>();

    private PlatformStub(JsonNode seed) {
        for (JsonNode config : seed.path("configs")) {
            checkConfigValue(config);
            configs.put(configKey(config.path("domain").asText(), config.path("name").asText()), (ObjectNode) config);
        }
        seed.path("implementationQualifiers").forEach(implementationQualifiers::add);
        seed.path("entityQualifiers").forEach(entityQualifiers::add);
        seed.path("linkTemplates").forEach(linkTemplates::add);
        for (JsonNode held : seed.path("identifiers")) {
            List<String> errors = validate(held);
            if (!errors.isEmpty() || !held.path("id").isTextual()) {
                throw new IllegalArgumentException("Seeded identifiers need an id and " + errors + ": " + held);
            }
            identifiers.put(held.get("id").asText(), normalized(held, held.get("id").asText()));
        }
    }

    public static HttpServer start(int port, InputStream seed) throws IOException {
        PlatformStub stub = new PlatformStub(MAPPER.readTree(seed));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                stub.handle(exchange);
            } catch (Refusal refusal) {
                BackEndStub.send(exchange, refusal.status, error(refusal.status, refusal.getMessage()));
            } catch (RuntimeException e) {
                BackEndStub.send(exchange, 500, error(500, e.toString()));
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        try (InputStream seed = Files.newInputStream(Path.of(args[1]))) {
            HttpServer server = start(Integer.parseInt(args[0]), seed);
            System.out.println("Platform stand-in listening on 127.0.0.1:" + server.getAddress().getPort());
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        List<String> path = segments(exchange.getRequestURI().getRawPath());
        Map<String, String> query = ConsulStub.query(exchange.getRequestURI().getRawQuery());
        if (path.size() == 4 && path.get(0).equals("configdomains") && path.get(2).equals("configs")) {
            allow(method, "GET");
            ObjectNode config = configs.get(configKey(path.get(1), path.get(3)));
            if (config == null) {
                throw new Refusal(404, "No config " + path.get(3) + " in domain " + path.get(1));
            }
            BackEndStub.send(exchange, 200, config);
        } else if (path.equals(List.of("implementationqualifiers"))) {
            allow(method, "GET");
            only(query, "implementation");
            ArrayNode answer = MAPPER.createArrayNode();
            implementationQualifiers.stream()
                    .filter(qualifier -> matches(query.get("implementation"), qualifier.path("implementation").asText()))
                    .forEach(qualifier -> answer.addObject().put("name", qualifier.path("name").asText())
                            .put("value", qualifier.path("value").asText()).put("biller", qualifier.path("biller").asBoolean()));
            BackEndStub.send(exchange, 200, answer);
        } else if (path.equals(List.of("entityqualifiers"))) {
            allow(method, "GET");
            only(query, "active", "biller", "resource");
            Boolean active = flag(query, "active");
            Boolean biller = flag(query, "biller");
            ArrayNode answer = MAPPER.createArrayNode();
            for (JsonNode qualifier : entityQualifiers) {
                if ((active == null || active == qualifier.path("active").asBoolean(true))
                        && (biller == null || biller == qualifier.path("biller").asBoolean())
                        && (!query.containsKey("resource") || contains(qualifier.path("resources"), query.get("resource")))) {
                    ObjectNode entityQualifier = answer.addObject().put("name", qualifier.path("name").asText())
                            .put("value", qualifier.path("value").asText()).put("biller", qualifier.path("biller").asBoolean());
                    entityQualifier.set("filterGroups", qualifier.has("filterGroups") ? qualifier.get("filterGroups") : MAPPER.createArrayNode());
                }
            }
            BackEndStub.send(exchange, 200, answer);
        } else if (path.size() == 7 && path.get(0).equals("apis") && path.get(2).equals("versions") && path.get(4).equals("resources")
                && path.get(6).equals("activelinktemplates")) {
            allow(method, "GET");
            ArrayNode answer = MAPPER.createArrayNode();
            for (JsonNode template : linkTemplates) {
                if (path.get(1).equals(template.path("api").asText()) && path.get(3).equals(template.path("version").asText())
                        && path.get(5).equals(template.path("resource").asText()) && template.path("active").asBoolean(true)) {
                    ObjectNode linkTemplate = answer.addObject();
                    linkTemplate.set("link", template.get("link"));
                    linkTemplate.put("collection", template.path("collection").asBoolean());
                    if (template.has("excludeQualifiersFromLink")) {
                        linkTemplate.set("excludeQualifiersFromLink", template.get("excludeQualifiersFromLink"));
                    }
                    linkTemplate.set("qualifiers", template.has("qualifiers") ? template.get("qualifiers") : MAPPER.createArrayNode());
                }
            }
            BackEndStub.send(exchange, 200, answer);
        } else if (path.equals(List.of("identifiers"))) {
            allow(method, "POST");
            JsonNode sent;
            try {
                sent = MAPPER.readTree(exchange.getRequestBody());
            } catch (IOException e) {
                throw new Refusal(400, "The request body is not JSON");
            }
            if (sent == null || !sent.isObject()) {
                throw new Refusal(400, "The request body must be a JSON object");
            }
            List<String> errors = validate(sent);
            if (!errors.isEmpty()) {
                throw new Refusal(400, String.join("; ", errors));
            }
            BackEndStub.send(exchange, 200, createOrUpdate(sent));
        } else if (path.size() == 2 && path.get(0).equals("identifiers")) {
            allow(method, "GET");
            ObjectNode held = identifiers.get(path.get(1));
            if (held == null) {
                throw new Refusal(404, "No resource identifiers have the id " + path.get(1));
            }
            BackEndStub.send(exchange, 200, held);
        } else {
            throw new Refusal(404, "No such endpoint: " + method + " " + exchange.getRequestURI().getRawPath());
        }
    }

    /**
     * The identifiers held under the id sent, else those of the same resource sharing a source
     * system identifier with the ones sent, get the ones they lack; else the ones sent are held
     * under a new id.
     */
    private ObjectNode createOrUpdate(JsonNode sent) {
        ObjectNode held = sent.path("id").isTextual() ? identifiers.get(sent.get("id").asText()) : null;
        if (held != null && !held.path("resource").asText().equals(sent.path("resource").asText())) {
            throw new Refusal(400, "The identifiers with id " + held.get("id").asText() + " are of resource " + held.get("resource").asText());
        }
        ObjectNode candidate = normalized(sent, null);
        if (held == null) {
            held = identifiers.values().stream()
                    .filter(existing -> existing.get("resource").equals(candidate.get("resource")))
                    .filter(existing -> shared(existing.withArray("sourceSystemIdentifiers"), candidate.withArray("sourceSystemIdentifiers")))
                    .findFirst().orElse(null);
        }
        if (held == null) {
            String id = UUID.randomUUID().toString().replace("-", "");
            held = normalized(sent, id);
            identifiers.put(id, held);
            return held;
        }
        ArrayNode heldIdentifiers = held.withArray("sourceSystemIdentifiers");
        for (JsonNode identifier : candidate.withArray("sourceSystemIdentifiers")) {
            if (!contains(heldIdentifiers, identifier)) {
                heldIdentifiers.add(identifier);
            }
        }
        return held;
    }

    private static boolean shared(ArrayNode held, ArrayNode sent) {
        for (JsonNode identifier : sent) {
            if (contains(held, identifier)) {
                return true;
            }
        }
        return false;
    }

    /** The identifiers in the form they are held and answered, blank parts left out as the clients read them as absent. */
    private static ObjectNode normalized(JsonNode sent, String id) {
        ObjectNode held = MAPPER.createObjectNode();
        held.put("id", id);
        held.put("resource", sent.path("resource").asText());
        ArrayNode list = held.putArray("sourceSystemIdentifiers");
        for (JsonNode identifier : sent.path("sourceSystemIdentifiers")) {
            ObjectNode normalizedIdentifier = list.addObject();
            for (String part : List.of("systemDesignator", "systemInstanceId", "entityId")) {
                String value = identifier.path(part).isValueNode() && !identifier.path(part).isNull() ? identifier.get(part).asText() : "";
                normalizedIdentifier.put(part, value.isBlank() ? null : value);
            }
        }
        return held;
    }

    /** The checks the resource identifiers make of themselves. */
    private static List<String> validate(JsonNode sent) {
        List<String> errors = new ArrayList<>();
        String resource = sent.path("resource").asText("");
        if (resource.isBlank()) {
            errors.add("resource: Resource is required");
        } else if (!resource.matches("[a-z]+")) {
            errors.add("resource: Can only include lower case alphabetical characters");
        }
        JsonNode list = sent.path("sourceSystemIdentifiers");
        if (!list.isArray() || list.size() == 0) {
            errors.add("sourceSystemIdentifiers: At least one Source System Identifier is required");
        } else {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).path("systemDesignator").asText("").isBlank()) {
                    errors.add("sourceSystemIdentifiers[" + i + "].systemDesignator: System Designator is required");
                }
                String entityId = list.get(i).path("entityId").asText("");
                if (entityId.isBlank()) {
                    errors.add("sourceSystemIdentifiers[" + i + "].entityId: Entity ID is required");
                } else if (entityId.contains("|")) {
                    errors.add("sourceSystemIdentifiers[" + i + "].entityId: Entity ID cannot contain '|' characters");
                }
            }
        }
        return errors;
    }

    /** A seeded config must have a domain, a name and a value naming one kind, in the form of that kind. */
    private static void checkConfigValue(JsonNode config) {
        JsonNode value = config.path("value");
        String kind = CONFIG_KINDS.stream().filter(value::has).findFirst().orElse(null);
        boolean fits = config.path("domain").isTextual() && config.path("name").isTextual() && kind != null;
        if (fits) {
            JsonNode held = value.get(kind);
            switch (kind) {
                case "number":
                    fits = held.isNumber();
                    break;
                case "boolean":
                    fits = held.isBoolean();
                    break;
                case "json":
                    fits = !held.isMissingNode();
                    break;
                case "endpoint":
                    fits = held.isTextual() && url(held.asText()) && (!value.has("credential") || value.get("credential").path("password").isTextual());
                    break;
                case "provider":
                    fits = held.isTextual() && value.path("components").isObject();
                    break;
                default:
                    fits = held.isTextual();
            }
        }
        if (!fits) {
            throw new IllegalArgumentException("The seeded config is not {domain, name, value} with a value in the form of one kind of "
                    + CONFIG_KINDS + ": " + config);
        }
    }

    private static boolean url(String text) {
        try {
            new URL(text);
            return true;
        } catch (MalformedURLException e) {
            return false;
        }
    }

    private static String configKey(String domain, String name) {
        return domain + "\n" + name;
    }

    private static boolean matches(String wanted, String held) {
        return wanted == null || wanted.equals(held);
    }

    private static boolean contains(JsonNode array, String text) {
        for (JsonNode element : array) {
            if (text.equals(element.asText())) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(JsonNode array, JsonNode wanted) {
        for (JsonNode element : array) {
            if (Objects.equals(element, wanted)) {
                return true;
            }
        }
        return false;
    }

    private static Boolean flag(Map<String, String> query, String name) {
        String value = query.get(name);
        if (value == null) {
            return null;
        }
        if (!value.equals("true") && !value.equals("false")) {
            throw new Refusal(400, name + " must be true or false, not " + value);
        }
        return Boolean.valueOf(value);
    }

    private static void allow(String method, String allowed) {
        if (!method.equals(allowed)) {
            throw new Refusal(405, "Only " + allowed + " is answered here, not " + method);
        }
    }

    private static void only(Map<String, String> query, String... names) {
        Set<String> known = Set.of(names);
        for (String name : query.keySet()) {
            if (!known.contains(name)) {
                throw new Refusal(400, "Unknown query parameter " + name + "; known: " + known);
            }
        }
    }

    /** The decoded path segments; a "+" in a path is a plus, not a space. */
    private static List<String> segments(String rawPath) {
        List<String> segments = new ArrayList<>();
        for (String segment : rawPath.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(URLDecoder.decode(segment.replace("+", "%2B"), StandardCharsets.UTF_8));
            }
        }
        return segments;
    }

    private static ObjectNode error(int status, String message) {
        return MAPPER.createObjectNode().put("status", status).put("message", message);
    }

    /** A refusal of the request, answered with its status and {status, message}. */
    private static class Refusal extends RuntimeException {

        private static final long serialVersionUID = 1L;

        private final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
