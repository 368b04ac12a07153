/*
 * Stand-in for the policy server that commands the devices: it serves one policy JSON file over
 * HTTP on 127.0.0.1, read anew on each request, at any path. Start it with
 *   java -cp target/classes com.pelmerio.policyserver.PolicyServer <policy.json> [port]
 * and put its URL in the "policy.url" setting of the "pelmerio" preferences.
 */
package com.pelmerio.policyserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

public class PolicyServer {
    private final HttpServer server;

    /** Port 0 takes any free port. */
    public PolicyServer(final String policyFile, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = Files.readAllBytes(Paths.get(policyFile));
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/policy";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        PolicyServer server = new PolicyServer(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Serving " + args[0] + " at " + server.getUrl());
    }
}
