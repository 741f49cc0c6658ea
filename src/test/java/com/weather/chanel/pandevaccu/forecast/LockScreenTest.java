/*
 * Drives the lock-screen overlay service under Robolectric. Each test seeds preferences, a cached
 * forecast or a saved place, then starts the LockScreen service directly, from the main screen, or
 * through system broadcasts. It then inspects the windows the service has added to the shadow
 * window manager, along with the intents, broadcasts and alarms it leaves behind. Gestures are
 * built as down, move and up touch sequences followed by a settle delay. Each test gets its own
 * AppHost, and the default time zone is restored after each test.
 */
package com.weather.chanel.pandevaccu.forecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.utility.UtilsLib;
import com.weather.chanel.accudev.forecast.R;
import com.weather.chanel.pandevaccu.forecast.database.ApplicationModules;
import com.weather.chanel.pandevaccu.forecast.database.Preference;
import com.weather.chanel.pandevaccu.forecast.database.PreferenceHelper;
import com.weather.chanel.pandevaccu.forecast.models.location.Address;
import com.weather.chanel.pandevaccu.forecast.models.location.Geometry;
import com.weather.chanel.pandevaccu.forecast.models.location.Location;
import com.weather.chanel.pandevaccu.forecast.models.weather.DataDay;
import com.weather.chanel.pandevaccu.forecast.models.weather.WeatherEntity;
import com.weather.chanel.pandevaccu.forecast.network.WeatherUrlBuilder;
import com.weather.chanel.pandevaccu.forecast.service.LockScreen;
import com.weather.chanel.pandevaccu.forecast.util.WeatherUtils;

import java.io.InputStream;
import java.net.URL;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    /**
     * The one place used throughout. The forecast URL is built from these numbers, and the refresh
     * test's data key "21.03,105.85" is built from them too, so both must stay in step.
     */
    private static final double LAT = 21.03, LNG = 105.85;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Replaced in setUp and closed in tearDown, so each test runs against its own host.
     */
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // Overlay permission is on by default so the service can add its windows; the drawer test
        // switches it off itself to reach the permission request.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        // A null default makes TimeZone fall back to the system zone on its next use, undoing the
        // New York zone that the Celsius test sets.
        TimeZone.setDefault(null);
        host.close();
    }

    /** The place's forecast from the local server, cached as the main screen caches it. */
    private WeatherEntity cacheWeather() throws Exception {
        // Fetches the forecast for the shared coordinates; the stream is closed even if parsing
        // throws.
        try (InputStream in = new URL(WeatherUrlBuilder.buildForecastUrl(LAT, LNG)).openStream()) {
            // The "\\A" delimiter makes next() return the whole response as one token; an empty
            // response would make next() throw NoSuchElementException.
            WeatherEntity weather = WeatherUtils.parseWeather(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            weather.setAddressFormatted("Hanoi");
            // Stored under KEY_ADD_DATABASE_WEATHER, so a service started afterwards has a
            // forecast in preferences before any network call.
            PreferenceHelper.saveObjectSPR(weather, "KEY_ADD_DATABASE_WEATHER", app);
            return weather;
        }
    }

    /**
     * A saved place with the shared coordinates; the refresh test adds it so the overlay has
     * something to fetch for.
     */
    private static Address hanoi() {
        Address hanoi = new Address("Hanoi", false);
        hanoi.setGeometry(new Geometry(new Location(LAT, LNG)));
        return hanoi;
    }

    /**
     * Every view added through the application's window manager, read from Robolectric's shadow;
     * an empty list means the service has removed all of its windows.
     */
    private static List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /**
     * The window whose tree holds view_main_lock_screen, or null when none is attached; other
     * windows such as the blocker do not match.
     */
    private static View overlay() {
        return windows().stream().filter(w -> w.findViewById(R.id.view_main_lock_screen) != null).findFirst().orElse(null);
    }

    private static void idle(long millis) throws Exception {
        // The condition never holds, so idleUntil spends the whole period; this serves as a plain
        // settle delay.
        AppHost.idleUntil(() -> false, millis);
    }

    private static void start(Intent intent) throws Exception {
        // Only onCreate is driven; the 300 ms that follow let the service add its windows before
        // callers look them up.
        Robolectric.buildService(LockScreen.class, intent).create();
        idle(300);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Synthesizes a horizontal swipe of dx pixels across the view "from" and delivers it through
     * root, so the overlay's own touch dispatch decides who handles it.
     */
    private static void drag(View root, View from, float dx) throws Exception {
        int[] xy = new int[2];
        from.getLocationInWindow(xy);
        // Starts 10 px inside the edge opposite the direction of travel, at half height. For
        // example, dx = -250 on a 300 px wide view starts at 290 px from its left and ends at 40
        // px.
        float x = xy[0] + (dx < 0 ? from.getWidth() - 10 : 10), y = xy[1] + from.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // All events share down time t; times step 10 ms, so a 250 px drag advances 25 px per
        // step.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0));
        }
        // Lifts at t + 110 ms at the full offset; the 600 ms idle then lets flings, page turns and
        // close animations finish.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x + dx, y, 0));
        idle(600);
    }

    /**
     * Pops the started-service queue until a LockScreen intent turns up or the queue is empty.
     * Other services are consumed on the way, and null means no lock-screen start is pending.
     */
    private Intent nextService() {
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (intent != null && !intent.getComponent().getClassName().equals(LockScreen.class.getName()));
        return intent;
    }

    @Test
    public void drawerToggleAsksForOverlayPermissionThenShowsThePlaceWeatherOverOtherApps() throws Exception {
        Activity main = AppHost.start(new Intent(app, MainActivity.class));
        assertTrue(AppHost.idleUntil(() -> ApplicationModules.getCurrentAddress(app) != null, 20_000));
        // Empties any lock-screen start left from the launch, so the null check below sees only
        // what the toggle does.
        nextService();

        // With the permission withheld, the toggle must open the overlay-permission settings
        // instead of starting the service.
        ShadowSettings.setCanDrawOverlays(false);
        main.findViewById(R.id.tg_lock_screen).performClick();
        Intent ask = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        assertNull(nextService());

        ShadowSettings.setCanDrawOverlays(true);
        // Coming back from settings with the permission granted switches the preference on and
        // queues the service.
        shadowOf(main).receiveResult(ask, Activity.RESULT_OK, null);
        assertTrue(new PreferenceHelper().getBooleanSPR("KEY_LOCK_SCREEN", app));
        // The queued intent is handed to the service, so it starts exactly as the app asked.
        start(nextService());
        // The blocker and the lock screen, both in the window type that Android 8 and later accept.
        assertEquals(2, windows().stream().filter(w -> ((WindowManager.LayoutParams) w.getLayoutParams()).type
                == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY).count());
        SwipeRefreshLayout spinner = overlay().findViewById(R.id.swipe_refresh_lock_screen);
        // The address label is read only after the refresh spinner stops, up to 10 s.
        assertTrue(AppHost.idleUntil(() -> !spinner.isRefreshing(), 10_000));
        assertEquals(ApplicationModules.getCurrentAddress(app).getFormatted_address(), text(overlay(), R.id.tv_address_lock));
    }

    @Test
    public void slideToUnlockAndSwipeAwayCloseTheOverlay() throws Exception {
        cacheWeather();
        start(null);
        View bar = overlay().findViewById(R.id.iv_unlock);
        // Dragging the unlock bar its own width to the right must remove both windows, not just
        // the overlay.
        drag(overlay(), bar, bar.getWidth());
        assertTrue(windows().isEmpty());

        start(null);
        // A new overlay is started because the first one is gone; swiping its left area 250 px to
        // the right closes it too.
        drag(overlay(), overlay().findViewById(R.id.ll_native_lock_left), 250);
        assertNull(overlay());
    }

    @Test
    public void hourlyStripScrollsInPlacePagesTurnAndClockFollowsTheMinuteTick() throws Exception {
        cacheWeather();
        start(null);
        View root = overlay();
        ViewPager pager = root.findViewById(R.id.viewpager_lock_screen);
        RecyclerView hours = root.findViewById(R.id.rv_hour_weather);
        // A leftward drag inside the hourly list scrolls the list and must not turn the pager.
        drag(root, hours, -250);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(hours.computeHorizontalScrollOffset() > 0);

        // The same leftward drag outside the list turns the pager to page 1.
        drag(root, root.findViewById(R.id.ll_native_lock_left), -250);
        assertEquals(1, pager.getCurrentItem());

        TextView clock = root.findViewById(R.id.tv_time_hour_lock);
        // The 12-hour format is set and the clock blanked, so the checks pass only if the minute
        // tick redraws both the time and the AM/PM label.
        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "true", app);
        clock.setText("--");
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle(100);
        assertEquals(UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"), clock.getText().toString());
        assertEquals(UtilsLib.getDateTime(System.currentTimeMillis(), "a"), text(root, R.id.tv_type_time_lock_home));
    }

    /**
     * Counts every unlock-action broadcast sent since the test began; the count accumulates, so
     * the second Done expects 2.
     */
    private long unlockBroadcasts() {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.weather.chanel.pandevaccu.forecast.unlock".equals(i.getAction())).count();
    }

    @Test
    public void settingsDialogSwitchesLockAndDailyNotificationAndDoneTellsTheAppOnce() throws Exception {
        cacheWeather();
        // The lock screen is on, so the first Done must keep the overlay.
        new PreferenceHelper().saveBooleanSPR("KEY_LOCK_SCREEN", true, app);
        start(null);
        overlay().findViewById(R.id.iv_setting_lock).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The settings dialog uses the same overlay window type so it can show above other apps.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, dialog.getWindow().getAttributes().type);
        dialog.findViewById(R.id.tg_notifi_screen_menu).performClick();
        assertEquals("true", PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", app));
        // Turning the daily notification on stores "true" and leaves three alarms scheduled.
        assertEquals(3, shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
        dialog.findViewById(R.id.tvDoneLock).performClick();
        // The lock screen stays on, so the overlay stays; the app hears of the change once.
        assertFalse(dialog.isShowing());
        assertNotNull(overlay());
        assertEquals(1, unlockBroadcasts());

        overlay().findViewById(R.id.iv_setting_lock).performClick();
        // Switching the lock screen off this time makes Done remove the overlay, and the broadcast
        // count reaches 2.
        dialog.findViewById(R.id.tg_lock_screen_menu).performClick();
        assertFalse(new PreferenceHelper().getBooleanSPR("KEY_LOCK_SCREEN", app));
        dialog.findViewById(R.id.tvDoneLock).performClick();
        assertNull(overlay());
        assertEquals(2, unlockBroadcasts());
    }

    /**
     * Opens a fresh overlay, clicks the given button, checks that the overlay closed, and returns
     * the first activity the click started.
     */
    private Intent click(int id) throws Exception {
        start(null);
        View root = overlay();
        while (shadowOf(app).getNextStartedActivity() != null) ;
        root.findViewById(id).performClick();
        assertNull(overlay());
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void cameraShareAndRateButtonsCloseTheOverlayAndOpenTheirScreens() throws Exception {
        cacheWeather();
        // The main screen is created, then paused and stopped, as if the app had gone to the
        // background.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
        ShadowActivityManager processes = shadowOf(app.getSystemService(ActivityManager.class));
        // A single running process under the app's package name makes the app look alive to the
        // service.
        processes.setProcesses(Collections.singletonList(new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null)));
        // The app runs in the background: its main screen is started afresh.
        Intent camera = click(R.id.iv_camera_lock);
        // The stopped main screen is finished, and a new one is started with
        // FLAG_ACTIVITY_CLEAR_TASK.
        assertTrue(main.get().isFinishing());
        assertEquals(MainActivity.class.getName(), camera.getComponent().getClassName());
        // Masking checks that the flag is set whatever other flags come with it.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, camera.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The app does not run: its launcher is started.
        processes.setProcesses(Collections.emptyList());
        camera = click(R.id.iv_camera_lock);
        assertEquals(Intent.ACTION_MAIN, camera.getAction());

        assertEquals(Intent.ACTION_CHOOSER, click(R.id.iv_share_details_lock).getAction());
        // The rate button opens the store details URI for the app's own package.
        assertEquals("market://details?id=" + app.getPackageName(), click(R.id.iv_rate_details_lock).getDataString());
    }

    @Test
    public void screenOnOrBootStartsTheLockScreenWhenOnAndNoCallIsActive() throws Exception {
        new PreferenceHelper().saveBooleanSPR("KEY_LOCK_SCREEN", true, app);
        // With the lock screen on, both screen-on and boot-completed start the service.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(100);
        assertNotNull(nextService());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(100);
        assertNotNull(nextService());

        // The phone-state permission is granted so the ringing call state is readable; during the
        // call, screen-on must not start the service.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(100);
        assertNull(nextService());
    }

    @Test
    public void refreshFetchesThePlaceForecastAndClearsTheSpinner() throws Exception {
        // Only a saved place is stored and no forecast is cached, so the overlay has to fetch one.
        Preference.addAddress(app, hanoi());
        start(null);
        SwipeRefreshLayout spinner = overlay().findViewById(R.id.swipe_refresh_lock_screen);
        assertTrue(AppHost.idleUntil(() -> !spinner.isRefreshing(), 10_000));
        // The fetched forecast is cached under the key "21.03,105.85", built from the shared
        // coordinates.
        assertNotNull(ApplicationModules.getInstance().getWeatherData(app, LAT + "," + LNG));
        assertTrue(AppHost.visibleTexts(overlay()).contains("Hanoi"));
    }

    /**
     * Rounded Celsius as text; Math.round rounds halves up, so 10.5 gives "11".
     */
    private static String celsius(double fahrenheit) {
        return String.valueOf(Math.round(WeatherUtils.toCelsius(fahrenheit)));
    }

    @Test
    public void celsiusDewPointMinMaxAndThePlaceTimeShow() throws Exception {
        // The device zone is set far from the place, so a sunrise shown in device time would fail
        // the check.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        WeatherEntity weather = cacheWeather();
        start(null);
        View root = overlay();
        // Day 0 of the cached daily list supplies the expected minimum, maximum and sunrise; the
        // minimum and maximum labels carry their string-resource prefixes.
        DataDay today = weather.getDaily().getData().get(0);
        assertEquals(celsius(weather.getCurrently().getDewPoint()), text(root, R.id.tvDewPointLock));
        assertEquals(app.getString(R.string.max_temperature) + celsius(today.getTemperatureMax()), text(root, R.id.tv_temperature_max_lock));
        assertEquals(app.getString(R.string.min_temperature) + celsius(today.getTemperatureMin()), text(root, R.id.tv_temperature_min_lock));
        // Hanoi is at UTC+7 whatever the device's zone.
        assertEquals(Instant.ofEpochSecond(today.getSunriseTime()).atOffset(ZoneOffset.ofHours(7)).format(DateTimeFormatter.ofPattern("HH:mm")),
                text(root, R.id.tvSunriseLock));
    }
}
