/*
 * Stand-in for the health server that WifiScaleData uploads archived weights to, which can't be had
 * here: listens on 127.0.0.1 at the port given (8080 by default), answers 200 and prints each record
 * it receives. Run with: java stubs/HealthServer.java 8080
 */
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class HealthServer {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String record = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + record);
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        System.out.println("health server stand-in listening on http://127.0.0.1:" + port + "/");
    }
}
