/*
 * Runs WeatherRequester against a local ForecastServer reached through the "forecast.baseUrl"
 * system property, set before each test and cleared after. One test covers the 15-minute freshness
 * rule of getWeatherData: data updated 10 minutes ago is refused at once with -101, while data 16
 * minutes old is fetched. The other checks that requestWeatherHourly answers for the day
 * containing the requested time. Responses are parsed with Gson into WeatherEntity to check
 * offset, time zone, day count and hour dates.
 */
package com.weather.chanel.pandevaccu.forecast.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.weather.chanel.pandevaccu.forecast.models.weather.DataHour;
import com.weather.chanel.pandevaccu.forecast.models.weather.WeatherEntity;
import com.weather.chanel.pandevaccu.forecast.server.ForecastServer;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeatherRequesterTest {
    // Hanoi: 105.85° east, so the server answers for UTC+7.
    private static final double LAT = 21.03, LNG = 105.85;

    private ForecastServer server;

    @Before
    public void startServer() throws Exception {
        server = new ForecastServer();
        System.setProperty("forecast.baseUrl", server.baseUrl());
    }

    @After
    public void stopServer() {
        System.clearProperty("forecast.baseUrl");
        server.close();
    }

    @Test
    public void getWeatherDataFetchesOnlyDataOlderThan15Minutes() throws Exception {
        RecordingCallback fresh = new RecordingCallback();
        // The last update was 10 minutes ago, under the 15-minute limit.
        new WeatherRequester(fresh).getWeatherData(LAT, LNG, System.currentTimeMillis() - 10 * 60 * 1000);
        // Refused at once, without a request.
        assertEquals(RequestType.WEATHER_REQUEST, fresh.type);
        assertEquals(Integer.valueOf(-101), fresh.errorCode);

        RecordingCallback stale = new RecordingCallback();
        // The last update was 16 minutes ago, past the limit, so a real request goes out and the
        // test must wait for it.
        new WeatherRequester(stale).getWeatherData(LAT, LNG, System.currentTimeMillis() - 16 * 60 * 1000);
        stale.await();
        assertNull(stale.errorCode);
        assertEquals(RequestType.WEATHER_REQUEST, stale.type);
        WeatherEntity entity = new Gson().fromJson(stale.body, WeatherEntity.class);
        assertEquals("7", entity.getOffset());
        // In the tz database's Etc zones the sign is reversed, so Etc/GMT-7 is UTC+7, matching the
        // offset "7".
        assertEquals("Etc/GMT-7", entity.getTimezone());
        // The daily list holds 8 entries.
        assertEquals(8, entity.getDaily().getData().size());
    }

    @Test
    public void requestWeatherHourlyDeliversTheDayAskedFor() throws Exception {
        long time = 1700006400L; // 2023-11-15 07:00 in Hanoi
        RecordingCallback callback = new RecordingCallback();
        new WeatherRequester(callback).requestWeatherHourly(LAT, LNG, time);
        callback.await();
        assertNull(callback.errorCode);
        assertEquals(RequestType.WEATHER_REQUEST_HOURLY, callback.type);
        // The requested time comes back as the extra string, so a listener can tell which day an
        // hourly answer belongs to.
        assertEquals(String.valueOf(time), callback.extra);
        WeatherEntity entity = new Gson().fromJson(callback.body, WeatherEntity.class);
        assertEquals(time, entity.getCurrently().getTime());
        // 24 entries, one per hour of the requested day.
        assertEquals(24, entity.getHourly().getData().size());
        for (DataHour hour : entity.getHourly().getData()) {
            // Each hour, read at UTC+7, must fall on 15 November; for example 1700006400 is 00:00
            // UTC, which is 07:00 on the 15th in Hanoi.
            assertEquals(LocalDate.of(2023, 11, 15), Instant.ofEpochSecond(hour.getTime()).atOffset(ZoneOffset.ofHours(7)).toLocalDate());
        }
    }
}
