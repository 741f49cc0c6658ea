/*
 * Checks the 10 s request timeouts against a local HttpServer whose handler holds every request on
 * the answer latch until the test releases it. Both "forecast.baseUrl" and "iplocation.baseUrl"
 * point at this one server, so WeatherRequester and LocationDetector both hang on it. Each test
 * moves the main looper clock forward 10 s to fire the timeout. The latch is released in the
 * teardown, so handler threads still waiting can finish before the server stops.
 */
package com.weather.chanel.pandevaccu.forecast.network;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The 10 s timeouts, against a server that answers only when the test lets it. */
@RunWith(RobolectricTestRunner.class)
public class RequestTimeoutTest {
    private final CountDownLatch answer = new CountDownLatch(1);
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 asks for any free port; the port actually bound is read back when the base URL is
        // built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                // Each request waits here until the latch opens; an interrupt is ignored, so the
                // response is still written.
                answer.await();
            } catch (InterruptedException ignored) {
            }
            // A minimal forecast body: a time zone and an empty hourly list.
            byte[] body = "{\"timezone\":\"UTC\",\"hourly\":{\"data\":[]}}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        // A cached pool gives each exchange its own thread, so a handler stuck on the latch never
        // keeps later requests from being served.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("forecast.baseUrl", base);
        System.setProperty("iplocation.baseUrl", base);
    }

    @After
    public void stopServer() {
        // Counting down first frees any handler still blocked, so stop(0) does not leave threads
        // waiting on the latch.
        answer.countDown();
        server.stop(0);
        System.clearProperty("forecast.baseUrl");
        System.clearProperty("iplocation.baseUrl");
    }

    @Test
    public void aTimedOutDayRequestIsCancelledAndTheNextOneIsSent() throws Exception {
        RecordingCallback callback = new RecordingCallback();
        WeatherRequester requester = new WeatherRequester(callback);
        requester.requestWeatherHourly(21.03, 105.85, 1_700_000_000L);
        // Advancing the looper clock 10 s fires the request timeout; the server is still holding
        // the request.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(Integer.valueOf(-101), callback.errorCode);
        // The answer comes too late and must not reach the listener.
        answer.countDown();
        // Real sleep lets the late response arrive on its network thread; the idle that follows
        // runs anything it posted, and the body must still be null because the timed-out request
        // was cancelled.
        Thread.sleep(1000);
        shadowOf(getMainLooper()).idle();
        assertNull(callback.body);

        // await loops while type is null, so both fields are cleared before waiting on the second
        // request.
        callback.type = null;
        callback.errorCode = null;
        // The latch is already open, so this request is answered at once and must succeed, showing
        // the earlier timeout left the requester able to send again.
        requester.requestWeatherHourly(21.03, 105.85, 1_700_000_000L);
        callback.await();
        assertNull(callback.errorCode);
        assertNotNull(callback.body);
    }

    @Test
    public void aTimedOutLookupEndsLocating() {
        RecordingCallback callback = new RecordingCallback();
        LocationDetector detector = new LocationDetector(callback);
        // No key is stored, and every request goes to the blocked server, so whichever request the
        // detector sends first hangs.
        detector.detectLocation(RuntimeEnvironment.getApplication());
        assertTrue(detector.isLocating());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(Integer.valueOf(-101), callback.errorCode);
        assertFalse(detector.isLocating());
    }
}
