// Stands in for the place-search web service that WeatherUrlBuilder.buildPlaceSearchUrl addresses:
// a local server on 127.0.0.1 that finds places by name in a small table it holds.
package com.weather.chanel.pandevaccu.forecast.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.weather.chanel.pandevaccu.forecast.models.search.SearchAddress;
import com.weather.chanel.pandevaccu.forecast.models.search.SearchAddressEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * {base}/search?q=NAME answers, in the shape of SearchAddress, the places of the table whose name
 * contains NAME (ignoring case), with the query as its key; no match gives an empty result list.
 */
public class PlaceSearchServer extends LocalServer {
    /** {name, country, latitude, longitude} */
    private static final Object[][] PLACES = {
            {"Paris", "France", 48.8566, 2.3522},
            {"Lyon", "France", 45.7640, 4.8357},
            {"Berlin", "Germany", 52.5200, 13.4050},
            {"Hamburg", "Germany", 53.5511, 9.9937},
            {"Madrid", "Spain", 40.4168, -3.7038},
            {"Oslo", "Norway", 59.9139, 10.7522},
            {"Tokyo", "Japan", 35.6762, 139.6503},
            {"Sydney", "Australia", -33.8688, 151.2093},
            {"Portland", "United States", 45.5152, -122.6784},
            {"Portsmouth", "United Kingdom", 50.8198, -1.0880}};


    public PlaceSearchServer() throws IOException {
        server.createContext("/search", this::search);
        server.start();
    }

    private void search(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String name = query != null && query.startsWith("q=") ? query.substring(2).trim() : "";
        SearchAddress answer = new SearchAddress();
        answer.key = name;
        answer.results = new ArrayList<>();
        for (Object[] row : PLACES) {
            if (!name.isEmpty() && ((String) row[0]).toLowerCase(Locale.ROOT).contains(name.toLowerCase(Locale.ROOT))) {
                SearchAddressEntity place = new SearchAddressEntity();
                place.address_name = (String) row[0];
                place.country_name = (String) row[1];
                place.latitude = (Double) row[2];
                place.longitude = (Double) row[3];
                answer.results.add(place);
            }
        }
        send(exchange, 200, "application/json", new Gson().toJson(answer));
    }
}
