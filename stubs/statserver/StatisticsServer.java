package statserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the statistics server: an HTTP server on the loopback address (the given port, or a
 * free one for 0) that keeps each body POSTed to /devuser/t/d.php and answers 200.
 */
public class StatisticsServer {
    public final List<byte[]> bodies = Collections.synchronizedList(new ArrayList<byte[]>());
    private final HttpServer server;

    public StatisticsServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/devuser/t/d.php", exchange -> {
            bodies.add(exchange.getRequestBody().readAllBytes());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/devuser/t/d.php";
    }

    public void stop() {
        server.stop(0);
    }
}
