// Stand-in for the background-play flag server: answers GET /lite/BGP.txt with the flag text it is
// given (200, text/plain) and anything else with 404, on a loopback port. BGPflag reaches it through
// the proxy settings http.proxyHost=127.0.0.1 and http.proxyPort=PORT.
// Run on its own: java stubs/flag-server/FlagServer.java PORT TEXT
package flagserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class FlagServer {
    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args[1]);
    }

    /** Starts serving the flag; port 0 takes a free one (see getAddress().getPort()). */
    public static HttpServer start(int port, String flag) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final byte[] body = flag.getBytes(StandardCharsets.UTF_8);
        server.createContext("/", exchange -> {
            // Through a proxy the request line holds the whole URL; its path is what counts.
            boolean found = "GET".equals(exchange.getRequestMethod())
                    && "/lite/BGP.txt".equals(exchange.getRequestURI().getPath());
            exchange.getResponseHeaders().set("Content-Type", "text/plain");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (found) {
                    out.write(body);
                }
            }
        });
        server.start();
        return server;
    }
}
