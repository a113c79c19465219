/*
 * Serves the Consul endpoints from three in-memory maps (KV, services and TTL check status), with
 * each request checked for the token and then dispatched in handle by path and method, and any
 * runtime error answered with 500.
 */
package com.lanrofen.gateway.stubs;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.stream.Collectors;

/**
 * Stand-in for a Consul agent, which can't be had here: the KV store, the agent's service registry
 * with the TTL checks registered with a service, the health and catalog views of it and the
 * leader status, held in memory. A TTL check starts critical and passes once
 * {@code /v1/agent/check/pass/<check-id>} is called. Every request but the leader status must carry
 * the ACL token given at start (header X-Consul-Token or query parameter token), else it is refused
 * with 403.
 * <p>
 * Start: {@code ConsulStub <port> <acl-token>}.
 */
public class ConsulStub {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final String token;
    private final Map<String, byte[]> kv = new ConcurrentSkipListMap<>();
    private final Map<String, Map<String, Object>> services = new ConcurrentHashMap<>();
    /** The status of each TTL check, by check ID ("service:<service-id>"). */
    private final Map<String, String> checks = new ConcurrentHashMap<>();

    private ConsulStub(String token) {
        this.token = token;
    }

    public static HttpServer start(int port, String token) throws IOException {
        ConsulStub stub = new ConsulStub(token);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                stub.handle(exchange);
            } catch (RuntimeException e) {
                stub.send(exchange, 500, e.toString());
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args[1]);
        System.out.println("Consul stand-in listening on 127.0.0.1:" + args[0]);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String given = exchange.getRequestHeaders().getFirst("X-Consul-Token");
        if (!path.equals("/v1/status/leader") && !token.equals(given != null ? given : query.get("token"))) {
            send(exchange, 403, "Permission denied");
        } else if (path.startsWith("/v1/kv/") && method.equals("PUT")) {
            kv.put(path.substring("/v1/kv/".length()), exchange.getRequestBody().readAllBytes());
            send(exchange, 200, "true");
        } else if (path.startsWith("/v1/kv/") && method.equals("GET") && query.containsKey("keys")) {
            String prefix = path.substring("/v1/kv/".length());
            List<String> keys = kv.keySet().stream().filter(k -> k.startsWith(prefix)).collect(Collectors.toList());
            send(exchange, keys.isEmpty() ? 404 : 200, keys.isEmpty() ? "" : MAPPER.writeValueAsString(keys));
        } else if (path.equals("/v1/agent/service/register") && method.equals("PUT")) {
            @SuppressWarnings("unchecked")
            Map<String, Object> service = MAPPER.readValue(exchange.getRequestBody(), Map.class);
            String id = (String) service.getOrDefault("ID", service.get("Name"));
            services.put(id, service);
            if (service.get("Check") instanceof Map && ((Map<?, ?>) service.get("Check")).containsKey("TTL")) {
                // The TTL is never timed in this stub: a check stays passing once passed, unlike
                // Consul, which turns a TTL check critical again when it is not passed within its
                // TTL.
                checks.put("service:" + id, "critical");
            }
            send(exchange, 200, "");
        } else if (path.startsWith("/v1/agent/service/deregister/") && method.equals("PUT")) {
            String id = path.substring("/v1/agent/service/deregister/".length());
            services.remove(id);
            checks.remove("service:" + id);
            send(exchange, 200, "");
        } else if (path.startsWith("/v1/agent/check/pass/") && method.equals("PUT")) {
            String checkId = path.substring("/v1/agent/check/pass/".length());
            // An unknown check is a 500, as the agents Spring Cloud Consul's re-registration expects.
            boolean known = checks.replace(checkId, "passing") != null;
            send(exchange, known ? 200 : 500, known ? "" : "Unknown check ID \"" + checkId + "\"");
        } else if (path.equals("/v1/catalog/services") && method.equals("GET")) {
            Map<String, List<Object>> catalog = new LinkedHashMap<>();
            for (Map<String, Object> registered : services.values()) {
                List<Object> tags = catalog.computeIfAbsent((String) registered.get("Name"), name -> new ArrayList<>());
                ((List<?>) registered.getOrDefault("Tags", List.of())).stream().filter(tag -> !tags.contains(tag)).forEach(tags::add);
            }
            send(exchange, 200, MAPPER.writeValueAsString(catalog));
        } else if (path.equals("/v1/status/leader") && method.equals("GET")) {
            // As at Consul, the status endpoints need no token.
            send(exchange, 200, "\"127.0.0.1:8300\"");
        } else if (path.startsWith("/v1/health/service/") && method.equals("GET")) {
            send(exchange, 200, MAPPER.writeValueAsString(health(path.substring("/v1/health/service/".length()), query.get("tag"),
                    query.containsKey("passing") && !query.get("passing").equals("false"))));
        } else {
            send(exchange, 404, "no such endpoint: " + method + " " + path);
        }
    }

    /**
     * The registered instances of a service, in the shape of Consul's health entries, with their
     * checks; with passing, only those whose checks all pass.
     */
    private List<Map<String, Object>> health(String name, String tag, boolean passing) {
        List<Map<String, Object>> entries = new ArrayList<>();
        for (Map<String, Object> registered : services.values()) {
            Object tags = registered.getOrDefault("Tags", List.of());
            String id = (String) registered.getOrDefault("ID", name);
            String status = checks.get("service:" + id);
            if (name.equals(registered.get("Name")) && (tag == null || ((List<?>) tags).contains(tag))
                    && (!passing || status == null || status.equals("passing"))) {
                Map<String, Object> service = new LinkedHashMap<>();
                service.put("ID", id);
                service.put("Service", name);
                service.put("Tags", tags);
                service.put("Address", registered.getOrDefault("Address", ""));
                service.put("Port", registered.getOrDefault("Port", 0));
                service.put("Meta", registered.getOrDefault("Meta", Map.of()));
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put("Node", Map.of("Node", "consul-stub", "Address", "127.0.0.1", "Datacenter", "dc1"));
                entry.put("Service", service);
                entry.put("Checks", status == null ? List.of()
                        : List.of(Map.of("CheckID", "service:" + id, "ServiceID", id, "ServiceName", name, "Status", status)));
                entries.add(entry);
            }
        }
        return entries;
    }

    static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null && !rawQuery.isEmpty()) {
            for (String pair : rawQuery.split("&")) {
                String[] nameValue = pair.split("=", 2);
                query.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                        nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        // A fixed index of 1, unlike Consul, whose index grows with each change; index and wait
        // parameters are never read, so a blocking query here is answered at once.
        exchange.getResponseHeaders().set("X-Consul-Index", "1");
        exchange.getResponseHeaders().set("X-Consul-Knownleader", "true");
        exchange.getResponseHeaders().set("X-Consul-Lastcontact", "0");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
