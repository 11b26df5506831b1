// Stand-in for the two outside servers that the app asks and that can't be reached from here: the
// status address that HomeActivity checks and the processing service that MainActivity asks for a
// link's formats. It listens on a free loopback port; run main to keep one serving.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class StandInServer {

    // The format labels that the app tells apart, the two it leaves out among them.
    private static final String[] LABELS = {"mp4 HD", "mp4 SD", "m4a", "mp3", "3gp", "webm", "mp4 no sound"};

    public static void main(String[] args) throws IOException {
        System.out.println("Stand-in server at " + start());
    }

    /** Starts a server and returns its address, such as http://127.0.0.1:40123. */
    public static String start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        final String address = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
                String link = query.containsKey("url") ? query.get("url") : "";
                if (path.equals("/")) {
                    answer(exchange, 200, "");
                } else if (path.equals("/process/")) {
                    boolean isLink = link.startsWith("http://") || link.startsWith("https://");
                    answer(exchange, isLink ? 200 : 400, isLink ? formats(address, link) : "");
                } else if (path.equals("/get/")) {
                    answer(exchange, 200, query.get("type") + " of " + link);
                } else {
                    answer(exchange, 404, "");
                }
            }
        });
        server.start();
        return address;
    }

    // {"title": ..., "urls": [{"label": ..., "id": ...}, ...]}, the title being the link's last
    // path segment and each id this server's /get/ address for the link and that format.
    private static String formats(String address, String link) throws IOException {
        String title = link.replaceAll("[?#].*", "").replaceAll("/+$", "");
        title = title.substring(title.lastIndexOf('/') + 1).replace("\\", "\\\\").replace("\"", "\\\"");
        StringBuilder json = new StringBuilder("{\"title\": \"" + title + "\", \"urls\": [");
        for (int i = 0; i < LABELS.length; i++) {
            json.append(i == 0 ? "" : ", ").append("{\"label\": \"").append(LABELS[i]).append("\", \"id\": \"")
                    .append(address).append("/get/?url=").append(URLEncoder.encode(link, "UTF-8"))
                    .append("&type=").append(URLEncoder.encode(LABELS[i], "UTF-8")).append("\"}");
        }
        return json.append("]}").toString();
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> values = new HashMap<String, String>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                values.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return values;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
