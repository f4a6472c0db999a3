// Stands in for the 100mile.ru shop's web site: serves the files under a folder on localhost, also to
// proxy requests that carry the full address. Usage: SiteStandIn <folder> <port>
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import com.sun.net.httpserver.HttpServer;

public class SiteStandIn {

    public static void main(String[] args) throws Exception {
        Path folder = Path.of(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[1])), 0);
        server.createContext("/", exchange -> {
            Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1));
            byte[] page = Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
            exchange.sendResponseHeaders(page == null ? 404 : 200, page == null ? -1 : page.length);
            try (OutputStream body = exchange.getResponseBody()) {
                if (page != null) {
                    body.write(page);
                }
            }
        });
        server.start();
    }
}
