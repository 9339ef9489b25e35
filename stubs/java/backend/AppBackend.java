// Stand-in for the app backend's promoted-apps list, the maker's server that can't be had: a local
// HTTP server for the files in stubs/backend, with $HOST in apps.json replaced by its own address.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

public class AppBackend {
    /** Serves on localhost at the given port (0 for any free one) until the server is stopped. */
    public static HttpServer start(int port) throws IOException {
        final HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String name = exchange.getRequestURI().getPath();
                byte[] body = Files.readAllBytes(Paths.get("stubs/backend", name));
                if (name.endsWith(".json")) {
                    String host = "localhost:" + server.getAddress().getPort();
                    body = new String(body, "UTF-8").replace("$HOST", host).getBytes("UTF-8");
                }
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        return server;
    }
}
