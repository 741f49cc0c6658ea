// Stands in for the Dark-Sky-style forecast web service that WeatherUrlBuilder.buildForecastUrl and
// buildTimedForecastUrl address: a local server on 127.0.0.1 whose answers are computed from the
// requested latitude, longitude and time (°F, mph, inches per hour, hPa, unix seconds).
package com.weather.chanel.pandevaccu.forecast.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * {base}/forecast/{lat},{lng} answers from now: currently, 49 hours from the current hour, 8 days from
 * today. {base}/forecast/{lat},{lng},{unixSeconds} answers for that day: currently at that time, the
 * day's 24 hours, 8 days from that day. Time zone and offset are whole hours from the longitude.
 */
public class ForecastServer extends LocalServer {
    private static final long HOUR = 3600, DAY = 86400;


    public ForecastServer() throws IOException {
        server.createContext("/forecast/", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().substring("/forecast/".length()).split(",");
        int status = 200;
        String body;
        try {
            double lat = Double.parseDouble(parts[0]), lng = Double.parseDouble(parts[1]);
            boolean timed = parts.length > 2;
            long time = timed ? Long.parseLong(parts[2]) : System.currentTimeMillis() / 1000;
            body = new Gson().toJson(forecast(lat, lng, time, timed));
        } catch (RuntimeException e) {
            status = 400;
            body = "Bad request: expected /forecast/{lat},{lng}[,{unixSeconds}]";
        }
        send(exchange, status, status == 200 ? "application/json" : "text/plain", body);
    }

    private static Map<String, Object> forecast(double lat, double lng, long time, boolean timed) {
        int offset = (int) Math.round(lng / 15);
        long dayStart = Math.floorDiv(time + offset * HOUR, DAY) * DAY - offset * HOUR;
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("latitude", lat);
        json.put("longitude", lng);
        // Etc/GMT ids count the other way round: Etc/GMT-7 is 7 hours ahead of UTC.
        json.put("timezone", offset == 0 ? "Etc/GMT" : "Etc/GMT" + (offset > 0 ? "-" : "+") + Math.abs(offset));
        json.put("offset", offset);
        json.put("currently", conditions(lat, lng, offset, time));
        List<Object> hours = new ArrayList<>();
        long firstHour = timed ? dayStart : time - Math.floorMod(time, HOUR);
        for (int i = 0; i < (timed ? 24 : 49); i++) {
            hours.add(conditions(lat, lng, offset, firstHour + i * HOUR));
        }
        json.put("hourly", Map.of("data", hours));
        List<Object> days = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            days.add(day(lat, lng, offset, dayStart + i * DAY));
        }
        json.put("daily", Map.of("data", days));
        json.put("flags", Map.of("sources", List.of("local-model"), "units", "us"));
        return json;
    }

    /** One day from local midnight: the sky of its early afternoon, the range of its hours, the sun's times. */
    private static Map<String, Object> day(double lat, double lng, int offset, long dayStart) {
        Map<String, Object> day = conditions(lat, lng, offset, dayStart + 13 * HOUR);
        double meanC = meanC(lat, dayOfYear(dayStart + offset * HOUR));
        day.put("time", dayStart);
        day.remove("temperature");
        day.remove("apparentTemperature");
        day.put("temperatureMax", round(toF(meanC + 5)));
        day.put("temperatureMin", round(toF(meanC - 5)));
        day.put("apparentTemperatureMax", conditions(lat, lng, offset, dayStart + 15 * HOUR).get("apparentTemperature"));
        // Solar noon on the local clock is 12 h + offset - lng/15; half the day length either side of it.
        double decl = Math.toRadians(declination(dayOfYear(dayStart + offset * HOUR)));
        double cosHalfDay = Math.max(-1, Math.min(1, -Math.tan(Math.toRadians(lat)) * Math.tan(decl)));
        double halfDayHours = Math.toDegrees(Math.acos(cosHalfDay)) / 15;
        double noon = dayStart + (12 + offset - lng / 15) * HOUR;
        day.put("sunriseTime", Math.round(noon - halfDayHours * HOUR));
        day.put("sunsetTime", Math.round(noon + halfDayHours * HOUR));
        return day;
    }

    /** The weather at unix time t: temperature from latitude, season and hour, the rest derived from it. */
    private static Map<String, Object> conditions(double lat, double lng, int offset, long t) {
        double localDays = (t + offset * HOUR) / (double) DAY;
        double localHour = (localDays - Math.floor(localDays)) * 24;
        double diurnal = Math.cos(2 * Math.PI * (localHour - 15) / 24);
        double tempC = meanC(lat, dayOfYear(t + offset * HOUR)) + 5 * diurnal;
        // Wetness 0..1 drifts over the days, differently for each place.
        double wet = 0.5 + 0.5 * Math.sin(1.7 * localDays + 0.9 * lat + 0.4 * lng);
        double humidity = clamp(0.3 + 0.65 * wet - 0.1 * diurnal);
        double cloud = clamp((wet - 0.2) / 0.7);
        double precipProbability = clamp((wet - 0.6) / 0.4);
        double precipIntensity = 0.1 * precipProbability * precipProbability;
        String precipType = tempC <= 1 ? "snow" : "rain";
        double windMph = 4 + 0.12 * Math.abs(lat) + 8 * wet + 2 * diurnal;
        long windBearing = Math.floorMod(Math.round((Math.abs(lat) < 30 ? 90 : 270) + 60 * Math.sin(localDays + 0.1 * lng)), 360);
        double pressure = 1013 + 20 * (0.5 - wet);
        // Magnus formula for the dew point; the Australian apparent temperature for "feels like".
        double gamma = Math.log(humidity) + 17.62 * tempC / (243.12 + tempC);
        double dewC = 243.12 * gamma / (17.62 - gamma);
        double vapour = humidity * 6.105 * Math.exp(17.27 * tempC / (237.7 + tempC));
        double apparentC = tempC + 0.33 * vapour - 0.7 * windMph * 0.44704 - 4;
        double decl = Math.toRadians(declination(dayOfYear(t + offset * HOUR)));
        double hourAngle = Math.toRadians(15 * ((localHour - offset + lng / 15) - 12));
        double sinElevation = Math.sin(Math.toRadians(lat)) * Math.sin(decl) + Math.cos(Math.toRadians(lat)) * Math.cos(decl) * Math.cos(hourAngle);
        boolean sunUp = sinElevation > 0;
        long uvIndex = Math.round(12 * Math.max(0, sinElevation) * (1 - 0.6 * cloud));
        String sky = sunUp ? "day" : "night";
        String icon = precipProbability >= 0.5 ? precipType : windMph >= 18 ? "wind" : humidity >= 0.88 ? "fog"
                : cloud >= 0.85 ? "cloudy" : cloud >= 0.35 ? "partly-cloudy-" + sky : "clear-" + sky;
        String summary = precipProbability >= 0.5 ? (precipIntensity < 0.04 ? "Light " : "") + (precipType.equals("snow") ? "Snow" : "Rain")
                : icon.equals("wind") ? "Breezy" : icon.equals("fog") ? "Foggy"
                : cloud >= 0.85 ? "Overcast" : cloud >= 0.6 ? "Mostly Cloudy" : cloud >= 0.35 ? "Partly Cloudy" : "Clear";
        if (humidity >= 0.75 && tempC >= 24 && precipProbability < 0.5) {
            summary = "Humid and " + summary;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("time", t);
        m.put("summary", summary);
        m.put("icon", icon);
        m.put("temperature", round(toF(tempC)));
        m.put("apparentTemperature", round(toF(apparentC)));
        m.put("dewPoint", round(toF(dewC)));
        m.put("humidity", round(humidity));
        m.put("pressure", round(pressure));
        m.put("windSpeed", round(windMph));
        m.put("windBearing", windBearing);
        m.put("cloudCover", round(cloud));
        m.put("uvIndex", uvIndex);
        m.put("precipIntensity", Math.round(precipIntensity * 10000) / 10000.0);
        m.put("precipProbability", round(precipProbability));
        m.put("precipType", precipType);
        return m;
    }

    /** Daily mean in °C: warm at the equator, cold at the poles, warmest in late July (late January south). */
    private static double meanC(double lat, double dayOfYear) {
        double season = Math.cos(2 * Math.PI * (dayOfYear - 200) / 365.2425) * Math.signum(lat);
        return 27 - 0.4 * Math.abs(lat) + 0.25 * Math.abs(lat) * season;
    }

    /** Sun's declination in degrees. */
    private static double declination(double dayOfYear) {
        return -23.44 * Math.cos(2 * Math.PI * (dayOfYear + 10) / 365.2425);
    }

    /** Days since 1 January of the year of a local-clock unix time (0-based, fractional). */
    private static double dayOfYear(long localSeconds) {
        return Math.floorMod(localSeconds, Math.round(365.2425 * DAY)) / (double) DAY;
    }

    private static double toF(double celsius) {
        return celsius * 9 / 5 + 32;
    }

    private static double clamp(double v) {
        return Math.max(0, Math.min(1, v));
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }
}
