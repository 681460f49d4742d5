/*
 * Stand-in for the sightings web service behind Constant.base_url (endpoints pr_*.php), which
 * can't be had here. It keeps sightings and votes in memory and answers the app's requests with
 * JSON in the shape that the fragments parse. It listens on this machine at base_url's port, over
 * HTTPS with a certificate that the build makes for the host name; the host name is pointed here by
 * a setting (stubs/hosts, read through -Djdk.net.hosts.file).
 */
package webservice;

import com.bralerex.finder.map.locator.utils.Constant;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

public class FinderService implements HttpHandler {
    private static final double EARTH_RADIUS_KM = 6371.0;

    private final HttpServer server;
    private final String basePath;
    private final List<Map<String, String>> sightings = new ArrayList<>();
    private int lastId;

    private FinderService(HttpServer server, String basePath) {
        this.server = server;
        this.basePath = basePath;
    }

    /** Serves HTTPS with the key of the JVM's default SSL context (-Djavax.net.ssl.keyStore). */
    public static FinderService start() throws IOException, GeneralSecurityException {
        URI base = URI.create(Constant.base_url);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                base.getPort() == -1 ? 443 : base.getPort()), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        FinderService service = new FinderService(server, base.getPath());
        server.createContext(base.getPath(), service);
        server.start();
        return service;
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String endpoint = exchange.getRequestURI().getPath().substring(basePath.length());
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String body;
        switch (endpoint) {
            case "pr_create_pokemon.php":
                body = create(query);
                break;
            case "pr_get_pokemon.php":
                body = near(query);
                break;
            case "pr_my_pokes.php":
                body = mine(query);
                break;
            case "pr_delete_poke.php":
                body = delete(query);
                break;
            case "pr_vote_pokemon.php":
                body = vote(query);
                break;
            default:
                body = null;
        }
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String create(Map<String, String> query) {
        for (String key : new String[]{"lat", "long", "poke_type", "udid", "username"}) {
            if (blank(query.get(key))) {
                return status("0", "Missing " + key);
            }
        }
        double lat, lng;
        try {
            lat = Double.parseDouble(query.get("lat"));
            lng = Double.parseDouble(query.get("long"));
        } catch (NumberFormatException e) {
            return status("0", "Invalid location");
        }
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        Map<String, String> sighting = new LinkedHashMap<>();
        sighting.put("id", String.valueOf(++lastId));
        sighting.put("user_id", query.get("udid"));
        sighting.put("poke_type", query.get("poke_type"));
        sighting.put("lat", String.valueOf(lat));
        sighting.put("lng", String.valueOf(lng));
        sighting.put("radar_id", "");
        sighting.put("created_date", now);
        sighting.put("updated_date", now);
        sighting.put("username", query.get("username"));
        sighting.put("u_vote", "0");
        sighting.put("d_vote", "0");
        sightings.add(sighting);
        return status("1", "Sighting reported");
    }

    private String near(Map<String, String> query) {
        double lat, lng, radius;
        try {
            lat = Double.parseDouble(query.get("lat"));
            lng = Double.parseDouble(query.get("long"));
            radius = Double.parseDouble(query.get("radius"));
        } catch (NumberFormatException | NullPointerException e) {
            return status("0", "Invalid location or radius");
        }
        String type = query.get("type");
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> sighting : sightings) {
            boolean typeMatches = "All Pokemon".equals(type) || sighting.get("poke_type").equals(type);
            if (typeMatches && distanceKm(lat, lng, Double.parseDouble(sighting.get("lat")),
                    Double.parseDouble(sighting.get("lng"))) <= radius) {
                found.add(sighting);
            }
        }
        return data(found);
    }

    private String mine(Map<String, String> query) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> sighting : sightings) {
            if (sighting.get("user_id").equals(query.get("udid"))) {
                found.add(sighting);
            }
        }
        return data(found);
    }

    private String delete(Map<String, String> query) {
        for (Iterator<Map<String, String>> it = sightings.iterator(); it.hasNext(); ) {
            if (it.next().get("id").equals(query.get("id"))) {
                it.remove();
                return status("1", "Sighting deleted");
            }
        }
        return status("0", "No such sighting");
    }

    private String vote(Map<String, String> query) {
        String column = "1".equals(query.get("vote")) ? "u_vote" : "0".equals(query.get("vote")) ? "d_vote" : null;
        if (column == null) {
            return status("0", "Invalid vote");
        }
        for (Map<String, String> sighting : sightings) {
            if (sighting.get("id").equals(query.get("poke_id"))) {
                sighting.put(column, String.valueOf(Integer.parseInt(sighting.get(column)) + 1));
                return status("1", "Vote counted");
            }
        }
        return status("0", "No such sighting");
    }

    /** Great-circle distance (haversine). */
    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.sqrt(a));
    }

    private static boolean blank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                query.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static String status(String status, String msg) {
        return "{\"status\":" + quote(status) + ",\"msg\":" + quote(msg) + "}";
    }

    private static String data(List<Map<String, String>> rows) {
        StringBuilder json = new StringBuilder("{\"status\":\"1\",\"data\":[");
        for (int i = 0; i < rows.size(); i++) {
            json.append(i == 0 ? "{" : ",{");
            String separator = "";
            for (Map.Entry<String, String> field : rows.get(i).entrySet()) {
                json.append(separator).append(quote(field.getKey())).append(':').append(quote(field.getValue()));
                separator = ",";
            }
            json.append('}');
        }
        return json.append("]}").toString();
    }

    private static String quote(String value) {
        StringBuilder quoted = new StringBuilder("\"");
        for (char c : value.toCharArray()) {
            if (c == '"' || c == '\\') {
                quoted.append('\\').append(c);
            } else if (c < 0x20) {
                quoted.append(String.format("\\u%04x", (int) c));
            } else {
                quoted.append(c);
            }
        }
        return quoted.append('"').toString();
    }
}
