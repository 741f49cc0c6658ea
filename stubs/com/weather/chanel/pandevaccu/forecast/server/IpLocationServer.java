// Stands in for the IP-location web service that WeatherUrlBuilder.buildCurrentIpUrl and buildIpFindUrl
// address: a local server on 127.0.0.1 that issues keys and places the caller's address from a small table.
package com.weather.chanel.pandevaccu.forecast.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * {base}/key answers a fresh key as plain text. {base}/json?key=K refuses a key it never issued (403)
 * and otherwise answers the place of the caller's address: country_code, country, city, latitude, longitude.
 */
public class IpLocationServer extends LocalServer {
    /** Address -> {country_code, country, city, latitude, longitude}; "" is the row for any other address. */
    private static final Map<String, Object[]> PLACES = Map.of(
            "127.0.0.1", new Object[]{"FR", "France", "Lyon", 45.7640, 4.8357},
            "0:0:0:0:0:0:0:1", new Object[]{"DE", "Germany", "Hamburg", 53.5511, 9.9937},
            "10.0.2.2", new Object[]{"CA", "Canada", "Montreal", 45.5019, -73.5674},
            "", new Object[]{"GB", "United Kingdom", "London", 51.5074, -0.1278});

    private final Set<String> issuedKeys = ConcurrentHashMap.newKeySet();

    public IpLocationServer() throws IOException {
        server.createContext("/key", exchange -> {
            String key = UUID.randomUUID().toString().replace("-", "");
            issuedKeys.add(key);
            send(exchange, 200, "text/plain", key);
        });
        server.createContext("/json", this::lookUp);
        server.start();
    }

    private void lookUp(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String key = query != null && query.startsWith("key=") ? query.substring(4) : "";
        if (!issuedKeys.contains(key)) {
            send(exchange, 403, "text/plain", "Unknown key");
            return;
        }
        Object[] row = PLACES.getOrDefault(exchange.getRemoteAddress().getAddress().getHostAddress(), PLACES.get(""));
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("country_code", row[0]);
        json.put("country", row[1]);
        json.put("city", row[2]);
        json.put("latitude", row[3]);
        json.put("longitude", row[4]);
        send(exchange, 200, "application/json", new Gson().toJson(json));
    }
}
