// Working replacement for the app's two search servers, which cannot be had here: serves the keyword path
// (/fcgi-bin/brtree/BRTree.fcgi/) and the direction path (/directionsearch/sword.jsp) on one loopback port,
// computing each answer from the POI file beside it (pois.tsv).
// Run from the project's root: java stubs/server/searchserver/SearchServer.java [port]
package searchserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchServer {
    static final double RADIUS = 6378137;

    static class Poi {
        String uid, name, areas, categories;
        double x, y;
    }

    final List<Poi> pois = new ArrayList<>();

    SearchServer(String file) throws IOException {
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            if (line.startsWith("#") || line.isBlank()) continue;
            String[] f = line.split("\t");
            Poi poi = new Poi();
            poi.uid = f[0];
            poi.y = Math.log(Math.tan(Math.PI / 4 + Math.toRadians(Double.parseDouble(f[1])) / 2)) * RADIUS;
            poi.x = Math.toRadians(Double.parseDouble(f[2])) * RADIUS;
            poi.name = f[3];
            poi.areas = f[4];
            poi.categories = f[5];
            pois.add(poi);
        }
    }

    /** Starts the server on 127.0.0.1 at the given port (0 for a free one). */
    public static HttpServer start(int port) throws IOException {
        SearchServer search = new SearchServer("stubs/server/searchserver/pois.tsv");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/fcgi-bin/brtree/BRTree.fcgi", exchange -> search.answer(exchange, false));
        server.createContext("/directionsearch/sword.jsp", exchange -> search.answer(exchange, true));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Search server on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** The POIs whose name holds q, nearest to (x, y) first, at most k; by direction, only those whose bearing lies from a to b. */
    void answer(HttpExchange exchange, boolean byDirection) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        String q = query.getOrDefault("q", "");
        double x = Double.parseDouble(query.get("x")), y = Double.parseDouble(query.get("y"));
        double a = byDirection ? Double.parseDouble(query.get("a")) : 0;
        double b = byDirection ? Double.parseDouble(query.get("b")) : 360;
        int k = Integer.parseInt(query.get("k"));
        List<Poi> found = new ArrayList<>();
        for (Poi poi : pois) {
            double bearing = Math.toDegrees(Math.atan2(poi.x - x, poi.y - y));
            if (poi.name.contains(q) && ((bearing - a) % 360 + 360) % 360 <= b - a) found.add(poi);
        }
        found.sort(Comparator.comparingDouble(poi -> Math.hypot(poi.x - x, poi.y - y)));
        StringBuilder json = new StringBuilder("{\"answers\": [");
        for (int i = 0; i < Math.min(found.size(), k); i++) {
            Poi poi = found.get(i);
            json.append(i == 0 ? "" : ", ").append("{\"uid\": \"").append(poi.uid)
                    .append("\", \"x\": \"").append(poi.x).append("\", \"y\": \"").append(poi.y)
                    .append("\", \"tag\": \"").append(poi.name)
                    .append("\", \"areaname\": [\"").append(poi.areas.replace(",", "\", \""))
                    .append("\"], \"categoryname\": [\"").append(poi.categories.replace(",", "\", \"")).append("\"]}");
        }
        byte[] body = json.append("]}").toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
