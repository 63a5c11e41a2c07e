// Stand-in for the licence server, on this machine (127.0.0.1): it refuses every activation code.
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

public final class LicenseServer {

    private final HttpServer http;
    /** Where AppConfig.licenseUrl points. */
    public final String url;
    public final AtomicInteger requests = new AtomicInteger();

    public LicenseServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/license", exchange -> {
            requests.incrementAndGet();
            exchange.sendResponseHeaders(403, -1);
            exchange.close();
        });
        http.start();
        url = "http://127.0.0.1:" + http.getAddress().getPort() + "/license";
    }

    public void stop() {
        http.stop(0);
    }
}
