/*
 * Stand-in for HeartUp's backend server, which is not part of this project: a small HTTP
 * server (JDK only) that keeps its users in memory and answers the app's form POSTs
 * register, login and update_phr with JSON, as EndPoints expects.
 * Start it with: java stubs/backend/HeartUpServer.java [port]   (8080 by default)
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class HeartUpServer {
    /** The PHR keys of a reply; each one's form field is the key without underscores. */
    private static final String[] PHR_FIELDS = {"age", "sex", "height", "weight", "city",
            "pr_conditions", "pr_medications", "pr_allergies", "pr_symptoms"};

    private final Map<String, Map<String, String>> usersByEmail = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port);
        System.out.println("HeartUp server stand-in on http://localhost:" + port + "/");
    }

    /** Starts a server with no users on this machine's port (0: any free one). */
    public static HttpServer start(int port) throws IOException {
        HeartUpServer backend = new HeartUpServer();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        for (String path : new String[]{"register", "login", "update_phr"}) {
            server.createContext("/" + path, exchange -> backend.handle(path, exchange));
        }
        server.start();
        return server;
    }

    private void handle(String path, HttpExchange exchange) throws IOException {
        // Volley ends its form bodies with '&', so empty pairs are skipped
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (!pair.isEmpty()) {
                form.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                        keyValue.length < 2 ? "" : URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
            }
        }
        String reply;
        synchronized (this) {
            reply = switch (path) {
                case "register" -> register(form);
                case "login" -> login(form);
                default -> updatePhr(form);
            };
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String register(Map<String, String> form) {
        for (String field : new String[]{"firstname", "lastname", "email", "password"}) {
            if (form.getOrDefault(field, "").isEmpty()) {
                return error("Required field " + field + " is missing!");
            }
        }
        String email = form.get("email");
        if (usersByEmail.containsKey(email)) {
            return error("User already exists with " + email);
        }
        Map<String, String> user = new HashMap<>();
        user.put("user_id", String.valueOf(usersByEmail.size() + 1));
        user.put("uid", UUID.randomUUID().toString().replace("-", ""));
        user.put("email", email);
        user.put("password", form.get("password"));
        user.put("created_at", LocalDateTime.now().withNano(0).toString().replace('T', ' '));
        usersByEmail.put(email, user);
        return update(user, form);
    }

    private String login(Map<String, String> form) {
        Map<String, String> user = usersByEmail.get(form.get("email"));
        if (user == null || !user.get("password").equals(form.get("password"))) {
            return error("Login credentials are wrong. Please try again!");
        }
        return success(user);
    }

    private String updatePhr(Map<String, String> form) {
        for (Map<String, String> user : usersByEmail.values()) {
            if (user.get("user_id").equals(form.get("userid"))) {
                return update(user, form);
            }
        }
        return error("Unknown user id " + form.get("userid"));
    }

    /** Stores the names and the PHR fields that the form holds (empty when it lacks them). */
    private static String update(Map<String, String> user, Map<String, String> form) {
        user.put("first_name", form.getOrDefault("firstname", ""));
        user.put("last_name", form.getOrDefault("lastname", ""));
        for (String field : PHR_FIELDS) {
            user.put(field, form.getOrDefault(field.replace("_", ""), ""));
        }
        return success(user);
    }

    private static String success(Map<String, String> user) {
        StringBuilder json = new StringBuilder("{\"error\": false, \"user_id\": ").append(quote(user.get("user_id")))
                .append(", \"uid\": ").append(quote(user.get("uid"))).append(", \"user\": {");
        String separator = "";
        for (String[] keys : new String[][]{{"first_name", "last_name", "email", "created_at"}, PHR_FIELDS}) {
            for (String key : keys) {
                json.append(separator).append(quote(key)).append(": ").append(quote(user.get(key)));
                separator = ", ";
            }
        }
        return json.append("}}").toString();
    }

    private static String error(String message) {
        return "{\"error\": true, \"error_msg\": " + quote(message) + "}";
    }

    private static String quote(String text) {
        StringBuilder quoted = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            quoted.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return quoted.append('"').toString();
    }
}
