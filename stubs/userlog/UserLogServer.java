/*
 * Stand-in for the user-log service (the Host header api.userlog.example) that
 * kd.bos.cloudplatformApi.UserLog posts to. Test sources only. Start it with
 * `new UserLogServer(port)` or its main, which takes the port; it listens on localhost.
 */
package userlog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.io.ByteStreams;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Takes the POSTed log body, keeps it, and answers JSON {errcode, description, data}: errcode 0
 * with data built from client_id and the parsed body, or a non-zero errcode and the reason.
 */
public class UserLogServer {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final HttpServer server;
    private final List<String> received = new CopyOnWriteArrayList<>();

    public UserLogServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        new UserLogServer(Integer.parseInt(args[0]));
    }

    /** The bodies received so far, in order. */
    public List<String> getReceived() {
        return received;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        String body = new String(ByteStreams.toByteArray(exchange.getRequestBody()), StandardCharsets.UTF_8);
        received.add(body);
        Map<String, Object> reply = new LinkedHashMap<>();
        if (body.trim().isEmpty()) {
            reply.put("errcode", 40001);
            reply.put("description", "empty request body");
        } else {
            try {
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("client_id", queryParam(exchange, "client_id"));
                data.put("log", MAPPER.readValue(body, Object.class));
                reply.put("errcode", 0);
                reply.put("description", "ok");
                reply.put("data", data);
            } catch (IOException e) {
                reply.put("errcode", 40002);
                reply.put("description", "request body is not JSON");
            }
        }
        byte[] bytes = MAPPER.writeValueAsBytes(reply);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String queryParam(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return pair.substring(name.length() + 1);
                }
            }
        }
        return null;
    }
}
