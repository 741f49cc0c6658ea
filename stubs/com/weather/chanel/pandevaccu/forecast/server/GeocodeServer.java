// Stands in for the reverse-geocoding web service that WeatherUrlBuilder.buildLatLngGeocodeUrl addresses:
// a local server on 127.0.0.1 that names the nearest place of a small table it holds.
package com.weather.chanel.pandevaccu.forecast.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * {base}/geocode/json?latlng=LAT,LNG answers, in the shape of models.address.CurrentLocation, the place of the
 * table nearest to the point: results[0] with formatted_address and address_components (locality,
 * administrative_area_level_1 and country, each with long_name, short_name and types). A request it can't read
 * gets an empty results list.
 */
public class GeocodeServer extends LocalServer {
    /** {city, region, region code, country, country code, latitude, longitude} */
    private static final Object[][] PLACES = {
            {"Seattle", "Washington", "WA", "United States", "US", 47.6062, -122.3321},
            {"Austin", "Texas", "TX", "United States", "US", 30.2672, -97.7431},
            {"Toronto", "Ontario", "ON", "Canada", "CA", 43.6532, -79.3832},
            {"Manchester", "England", "ENG", "United Kingdom", "GB", 53.4808, -2.2426},
            {"Munich", "Bavaria", "BY", "Germany", "DE", 48.1351, 11.5820},
            {"Bergen", "Vestland", "46", "Norway", "NO", 60.3913, 5.3221},
            {"Osaka", "Osaka", "27", "Japan", "JP", 34.6937, 135.5023},
            {"Melbourne", "Victoria", "VIC", "Australia", "AU", -37.8136, 144.9631}};

    public GeocodeServer() throws IOException {
        server.createContext("/geocode/json", this::reverse);
        server.start();
    }

    private void reverse(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String[] point = query != null && query.startsWith("latlng=") ? query.substring(7).split(",") : new String[0];
        List<Object> results = List.of();
        try {
            Object[] place = nearest(Double.parseDouble(point[0]), Double.parseDouble(point[1]));
            results = List.of(Map.of(
                    "formatted_address", place[0] + ", " + place[2] + ", " + place[3],
                    "address_components", List.of(
                            component(place[0], place[0], "locality"),
                            component(place[1], place[2], "administrative_area_level_1"),
                            component(place[3], place[4], "country"))));
        } catch (RuntimeException unreadable) {
            // no point in the request: no results
        }
        send(exchange, 200, "application/json", new Gson().toJson(Map.of("results", results)));
    }

    private static Map<String, Object> component(Object longName, Object shortName, String type) {
        return Map.of("long_name", longName, "short_name", shortName, "types", List.of(type, "political"));
    }

    /** The row whose great-circle distance to the point is least. */
    private static Object[] nearest(double lat, double lng) {
        Object[] best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Object[] row : PLACES) {
            double lat1 = Math.toRadians(lat), lat2 = Math.toRadians((Double) row[5]);
            double distance = Math.acos(Math.min(1, Math.sin(lat1) * Math.sin(lat2)
                    + Math.cos(lat1) * Math.cos(lat2) * Math.cos(Math.toRadians(lng - (Double) row[6]))));
            if (distance < bestDistance) {
                bestDistance = distance;
                best = row;
            }
        }
        return best;
    }
}
