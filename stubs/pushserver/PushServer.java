/*
 * Stand-in for the site's push server (Server.PUSH_URL), which can't be reached here: a small HTTP
 * server on 127.0.0.1 that takes a POSTed registration_id and answers the user hash for that
 * device, the hex SHA-256 of its token, or an empty body when the token is missing. The app posts
 * to it when the system property push_url is set to url(server).
 */
package pushserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PushServer {
    private static final String PATH = "/push/earthquake";

    /** Starts the server on a free port of 127.0.0.1. */
    public static HttpServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(PATH, exchange -> {
            String token = null;
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : form.split("&")) {
                String[] field = pair.split("=", 2);
                if (field.length == 2 && "registration_id".equals(URLDecoder.decode(field[0], StandardCharsets.UTF_8))) {
                    token = URLDecoder.decode(field[1], StandardCharsets.UTF_8);
                }
            }
            byte[] reply = (token == null || token.isEmpty() ? "" : userHash(token)).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(reply);
            }
        });
        server.start();
        return server;
    }

    public static String url(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    /** The user hash that the server hands out for a device token. */
    public static String userHash(String token) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(token.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
