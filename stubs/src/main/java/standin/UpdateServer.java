// Stand-in for the update server (Modrinth's version list): a local HTTP server that answers every
// request with the one version and changelog it was started with.
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

public final class UpdateServer implements AutoCloseable {

    private final HttpServer http;

    public UpdateServer(String version, String changelog) throws IOException {
        byte[] body = new Gson().toJson(List.of(Map.of("version_number", version, "changelog", changelog)))
                .getBytes(StandardCharsets.UTF_8);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
    }

    /** The URL to put in update-checker.url. */
    public String url() {
        return "http://" + http.getAddress().getHostString() + ":" + http.getAddress().getPort()
                + "/v2/project/zautopickup/version";
    }

    @Override
    public void close() {
        http.stop(0);
    }
}
