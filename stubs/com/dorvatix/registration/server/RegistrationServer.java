/*
 * Stand-in for the registration server, on this machine. It takes the form field data=<profile
 * JSON> that RegistrationTask posts and answers {"code": int, "error": string}: code 0 registers a
 * profile with an e-mail address, any other code refuses it. Start it with
 * mvn -q compile exec:java -Dexec.mainClass=com.dorvatix.registration.server.RegistrationServer
 * -Dexec.classpathScope=compile [-Dexec.args=PORT]
 */
package com.dorvatix.registration.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class RegistrationServer {
    public static final int PORT = 8765;

    /** The e-mail addresses registered since the server started. */
    public static final List<String> registered = new ArrayList<String>();

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/register", RegistrationServer::handle);
        server.start();
        return server;
    }

    static JSONObject answer(String form) throws JSONException {
        JSONObject reply = new JSONObject();
        String data = null;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals("data"))
                data = URLDecoder.decode(pair.substring(eq + 1), java.nio.charset.StandardCharsets.UTF_8);
        }
        String email = null;
        try {
            if (data != null)
                email = new JSONObject(data).optString("email", null);
        } catch (JSONException e) {
            reply.put("code", 2).put("error", "the profile is not JSON");
            return reply;
        }
        if (email == null || email.indexOf('@') < 1) {
            reply.put("code", 1).put("error", "the profile has no e-mail address");
        } else {
            synchronized (registered) {
                registered.add(email);
            }
            reply.put("code", 0).put("error", "");
        }
        return reply;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(body);
        }
        byte[] reply;
        try {
            reply = answer(body.toString("UTF-8")).toString().getBytes("UTF-8");
        } catch (JSONException e) {
            reply = "{\"code\":3,\"error\":\"server error\"}".getBytes("UTF-8");
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        start(port);
        System.out.println("Registration server on http://localhost:" + port + "/register");
    }
}
