// Stand-in for the update server: serves the update XML it is given on this machine (127.0.0.1), for runs and tests.
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

public final class UpdateServer {

    private final HttpServer http;
    /** Where AppConfig.updateUrl points. */
    public final String url;
    public final AtomicInteger requests = new AtomicInteger();

    public UpdateServer(String xml) throws IOException {
        byte[] body = xml.getBytes(StandardCharsets.UTF_8);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/update.xml", exchange -> {
            requests.incrementAndGet();
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        url = "http://127.0.0.1:" + http.getAddress().getPort() + "/update.xml";
    }

    public void stop() {
        http.stop(0);
    }
}
