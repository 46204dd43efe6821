/*
 * Stand-in for the ad network (not its server): a small HTTP server on 127.0.0.1 that answers the
 * ad code's requests for runs and tests on this machine. The app reaches it through the JVM's
 * standard proxy settings (http.proxyHost=127.0.0.1, http.proxyPort=PORT), which send it the
 * requests for every host the code names as absolute-form request lines.
 *
 * Start: java stubs/AdServer.java PORT FOLDER
 *
 * Each request's path is answered from the file of that path under FOLDER, whatever the host
 * (a trailing slash dropped: /ads.svc/gsi/ is FOLDER/ads.svc/gsi); a path with no file gets 404.
 * Every request is printed as its method, URL and form fields.
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class AdServer {

    public static HttpServer start(int port, File folder, PrintStream log) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            log.println(exchange.getRequestMethod() + " " + exchange.getRequestURI()
                    + (form.isEmpty() ? "" : " " + URLDecoder.decode(form, StandardCharsets.UTF_8)));
            File file = new File(folder, exchange.getRequestURI().getPath().replaceAll("/+$", ""));
            if (file.isFile()) {
                byte[] body = Files.readAllBytes(file.toPath());
                String type = URLConnection.guessContentTypeFromName(file.getName());
                exchange.getResponseHeaders().set("Content-Type", type != null ? type : "text/html; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
                exchange.getResponseBody().write(body);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]), System.out);
        System.out.println("ad network stand-in on 127.0.0.1:" + args[0] + ", serving " + args[1]);
    }
}
