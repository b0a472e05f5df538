// Stand-in for the app's backend, which can't be had here: it takes the accept and reject calls that
// PushActionRepository sends, refuses one without the user's token (401), and otherwise records the
// decision, prints it and answers 200. Run: java stubs/BackendServer.java [port] (8080 by default, the
// port of PushActionRepository.BASE_URL).
package com.calvatix.backend;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BackendServer {
    /** Each decision taken, as "accept 42" or "reject 42". */
    public final List<String> decisions = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/push/", exchange -> {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            int status = 401;
            if (auth != null && !auth.isEmpty()) {
                String query = exchange.getRequestURI().getQuery();
                String decision = exchange.getRequestURI().getPath().substring("/push/".length()) + " "
                        + (query == null ? "" : query.replaceFirst("^id=", ""));
                decisions.add(decision);
                System.out.println("backend: " + decision);
                status = 200;
            }
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        new BackendServer(port);
        System.out.println("backend: listening on http://localhost:" + port + "/");
    }
}
