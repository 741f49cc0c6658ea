/*
 * Runs LocationDetector under Robolectric against a local IpLocationServer, whose address reaches
 * the detector through the "iplocation.baseUrl" system property. The property is set before each
 * test and cleared after it. Each test starts detectLocation with a RecordingCallback, then either
 * pumps the paused main looper until a result arrives or moves the looper clock forward 10 s to
 * force the timeout. Failures come back as the CURRENT_LOCATION_IP request type with error code
 * -101.
 */
package com.weather.chanel.pandevaccu.forecast.network;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.google.gson.Gson;
import com.weather.chanel.pandevaccu.forecast.database.PreferenceHelper;
import com.weather.chanel.pandevaccu.forecast.models.LocationNetwork;
import com.weather.chanel.pandevaccu.forecast.server.IpLocationServer;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationDetectorTest {
    private IpLocationServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = new IpLocationServer();
        // The property is read when a request is built, so it must be set before detectLocation
        // runs and cleared afterwards so no later test inherits this server's port.
        System.setProperty("iplocation.baseUrl", server.baseUrl());
    }

    @After
    public void stopServer() {
        System.clearProperty("iplocation.baseUrl");
        server.close();
    }

    @Test
    public void detectLocationFetchesAndStoresAKeyThenLocates() throws Exception {
        // No key is saved first, so a non-empty stored key afterwards shows the detector obtained
        // one from the server and saved it before locating.
        RecordingCallback callback = new RecordingCallback();
        new LocationDetector(callback).detectLocation(context);
        callback.await();
        assertNull(callback.errorCode);
        assertEquals(RequestType.CURRENT_LOCATION_IP, callback.type);
        assertFalse(PreferenceHelper.getApiKeyFindLocation(context).isEmpty());
        // The server places 127.0.0.1 in Lyon.
        LocationNetwork location = new Gson().fromJson(callback.body, LocationNetwork.class);
        assertEquals("Lyon", location.getCity());
        // The latitude is compared to within 1e-9, so it must come back exactly as the server sent
        // it, not rounded.
        assertEquals(45.764, location.getLatitude(), 1e-9);
    }

    @Test
    public void aLookupThatTimesOutEndsLocating() throws Exception {
        // A ServerSocket on port 0 binds any free loopback port, and with a backlog of 1 the
        // connection is accepted by the system but nothing ever reads or answers it, so the
        // request can only end by timing out.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("iplocation.baseUrl", "http://127.0.0.1:" + silent.getLocalPort());
            // Any key works here, since the silent socket never answers to accept or refuse it.
            PreferenceHelper.saveApiKeyFindLocation(context, "any");
            RecordingCallback callback = new RecordingCallback();
            LocationDetector detector = new LocationDetector(callback);
            detector.detectLocation(context);
            // The detector reports it is locating as soon as the call returns, before the main
            // looper has run anything.
            assertTrue(detector.isLocating());
            // idleFor advances the paused main looper's clock by 10 s and runs what falls due, so
            // the timeout fires without waiting 10 s of real time.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
            assertEquals(Integer.valueOf(-101), callback.errorCode);
            assertFalse(detector.isLocating());
        }
    }

    @Test
    public void aKeyTheServerNeverIssuedIsRefused() throws Exception {
        // The stored key was never handed out by this server, so the lookup is refused and comes
        // back as error -101 under the same request type.
        PreferenceHelper.saveApiKeyFindLocation(context, "never-issued");
        RecordingCallback callback = new RecordingCallback();
        new LocationDetector(callback).detectLocation(context);
        callback.await();
        assertEquals(RequestType.CURRENT_LOCATION_IP, callback.type);
        assertEquals(Integer.valueOf(-101), callback.errorCode);
    }
}
