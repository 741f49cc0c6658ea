/*
 * Exercises the daily notification, posted with id 1100 by AlarmService, and the ongoing one, id
 * 1122 from NotificationService, both switched by toggles on NotificationSetting. Each test saves
 * Hanoi as a place and starts an AppHost; teardown restores the default time zone and closes the
 * host. setClock changes the default time zone so the wall clock reads a chosen time of day, which
 * lets a test decide which daily alarm fires next and what hour the service sees as current.
 * runStartedService takes the service start an alarm or toggle made and runs its onHandleIntent
 * directly. Expected texts are built by text from the cached Currently, in Celsius unless
 * Fahrenheit is set.
 */
package com.weather.chanel.pandevaccu.forecast.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.weather.chanel.accudev.forecast.R;
import com.weather.chanel.pandevaccu.forecast.AppHost;
import com.weather.chanel.pandevaccu.forecast.MainActivity;
import com.weather.chanel.pandevaccu.forecast.activities.NotificationSetting;
import com.weather.chanel.pandevaccu.forecast.database.ApplicationModules;
import com.weather.chanel.pandevaccu.forecast.database.Preference;
import com.weather.chanel.pandevaccu.forecast.database.PreferenceHelper;
import com.weather.chanel.pandevaccu.forecast.models.location.Address;
import com.weather.chanel.pandevaccu.forecast.models.location.Geometry;
import com.weather.chanel.pandevaccu.forecast.models.location.Location;
import com.weather.chanel.pandevaccu.forecast.models.weather.Currently;
import com.weather.chanel.pandevaccu.forecast.models.weather.WeatherEntity;
import com.weather.chanel.pandevaccu.forecast.util.WeatherUtils;

import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    /**
     * One day in milliseconds, 86,400,000.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Captured when the instance is built, before any setClock call, so teardown can restore it.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private AppHost host;

    @Before
    public void savePlace() throws Exception {
        host = new AppHost();
        Preference.addAddress(app, place("Hanoi", 21.03, 105.85));
    }

    @After
    public void stop() {
        TimeZone.setDefault(zone);
        host.close();
    }

    private static Address place(String name, double lat, double lng) {
        Address address = new Address();
        address.setFormatted_address(name);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        return address;
    }

    private static String text(Currently now, boolean fahrenheit) {
        // Stored temperatures are Fahrenheit; Celsius is derived, and e.g. 50.4 in Fahrenheit
        // gives "50°F (Clear)".
        double temperature = fahrenheit ? now.getTemperature() : WeatherUtils.toCelsius(now.getTemperature());
        return Math.round(temperature) + (fahrenheit ? "°F (" : "°C (") + now.getSummary() + ")";
    }

    /** Sets the time zone so that the clock now reads the given time of day; gives the zone's offset. */
    private static int setClock(long timeOfDay) {
        // The offset is the amount to add to the UTC time of day to reach the target; adding 2 *
        // DAY keeps it non-negative, e.g. UTC 23:00 with a target of 06:05 gives 7 h 05 min.
        long offset = (timeOfDay - System.currentTimeMillis() % DAY + 2 * DAY) % DAY;
        // Offsets of 12 h or more wrap to negative, e.g. 20 h becomes -4 h, so the zone stays
        // within ±12 h and the millisecond value fits an int.
        int raw = (int) (offset >= DAY / 2 ? offset - DAY : offset);
        // A SimpleTimeZone without daylight rules has a fixed offset, so the clock stays put for
        // the rest of the test.
        TimeZone.setDefault(new SimpleTimeZone(raw, "clock"));
        return raw;
    }

    /** Runs the service that the last fired alarm (or toggle) started, as the system would. */
    private void runStartedService(Class<?> type) {
        // Fails if the next started service is not of the expected class, so a wrong or missing
        // start is caught here.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(type.getName(), started.getComponent().getClassName());
        if (type == AlarmService.class) {
            Robolectric.buildService(AlarmService.class, started).create().get().onHandleIntent(started);
        } else {
            Robolectric.buildService(NotificationService.class, started).create().get().onHandleIntent(started);
        }
    }

    @Test
    public void dailyNotificationPostsThePlacesWeatherWhenItsAlarmFires() throws Exception {
        // The clock reads 06:05 here, so the 06 h alarm is the next to fire.
        int offset = setClock((6 * 60 + 5) * 60000L);
        // The clock is set before the toggle schedules the alarms, so their times are computed
        // against 06:05 local.
        ToggleButton daily = AppHost.start(new Intent(app, NotificationSetting.class)).findViewById(R.id.tg_alarm);
        daily.performClick();

        List<ScheduledAlarm> set = shadowOf(alarms).getScheduledAlarms();
        TreeSet<Integer> hours = new TreeSet<>();
        // The TreeSet sorts and removes duplicate hours, so the check below says the alarms fall
        // on exactly these hours in the shifted zone.
        for (ScheduledAlarm alarm : set) {
            assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.triggerAtTime);
            hours.add(at.get(Calendar.HOUR_OF_DAY));
        }
        assertEquals("[6, 12, 18]", hours.toString());

        ScheduledAlarm next = shadowOf(alarms).peekNextScheduledAlarm();
        // Passing the trigger time plus the offset makes the local clock read the alarm's own time
        // of day, e.g. 06:00, so the service sees its hour as current.
        setClock(next.triggerAtTime + offset);
        // Firing sends the alarm's intent, which queues a service start that runStartedService
        // then runs.
        shadowOf(alarms).fireAlarm(next);
        runStartedService(AlarmService.class);
        // The weather is fetched off the main thread, so the test polls for up to 15 s for the
        // notification.
        assertTrue(AppHost.idleUntil(() -> shadowOf(notifications).getNotification(1100) != null, 15000));
        Notification posted = shadowOf(notifications).getNotification(1100);
        // The cache key is "lat,lng" of the saved place.
        WeatherEntity fetched = ApplicationModules.getInstance().getWeatherData(app, "21.03,105.85");
        assertEquals("Hanoi", posted.extras.getString(Notification.EXTRA_TITLE));
        // No Fahrenheit preference is saved in this test, so the text is in Celsius.
        assertEquals(text(fetched.getCurrently(), false), posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

        // Clicking again turns the daily notification off and clears every scheduled alarm.
        daily.performClick();
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void dailyNotificationShowsTheCurrentPlaceFromFreshCacheInFahrenheitOnlyAtItsHour() {
        // Current location is on, so the place stored under KEY_OBJECT_ADDRESS is used instead of
        // the saved Hanoi.
        new PreferenceHelper().saveBooleanSPR("KEY_CURRENT_LOCATION", true, app);
        PreferenceHelper.saveObjectSPR(place("Here", 10.5, 106.7), "KEY_OBJECT_ADDRESS", app);
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", app);
        WeatherEntity cached = new Gson().fromJson("{\"currently\":{\"temperature\":50.4,\"summary\":\"Clear\",\"icon\":\"clear-day\"}}", WeatherEntity.class);
        // Ten minutes old is fresh enough, so the service uses the cache without a fetch and the
        // notification is there right after onHandleIntent returns.
        cached.setUpdatedTime(System.currentTimeMillis() - 10 * 60000);
        ApplicationModules.getInstance().saveWeatherData(app, "10.5,106.7", cached);
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

        AlarmService service = Robolectric.setupService(AlarmService.class);
        // An hour other than the current one, wrapping 23 to 0, posts nothing.
        service.onHandleIntent(new Intent(app, AlarmService.class).putExtra("HOUR_OF_DAY", (hour + 1) % 24));
        assertNull(shadowOf(notifications).getNotification(1100));
        service.onHandleIntent(new Intent(app, AlarmService.class).putExtra("HOUR_OF_DAY", hour));
        Notification posted = shadowOf(notifications).getNotification(1100);
        assertEquals("Here", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("50°F (Clear)", posted.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void ongoingNotificationShowsFreshDataEveryHalfHourUntilTurnedOff() throws Exception {
        // The 12-hour format makes the time on the notification read like "07:30 PM".
        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "true", app);
        ToggleButton ongoing = AppHost.start(new Intent(app, NotificationSetting.class)).findViewById(R.id.tg_notifi_ongoing);
        ongoing.performClick();
        ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_HALF_HOUR, alarm.interval);
        // The half-hourly alarm starts NotificationService directly rather than going through a
        // receiver.
        assertTrue(shadowOf(alarm.operation).isServiceIntent());
        assertEquals(NotificationService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Turning the toggle on also starts the service right away; this runs that start.
        runStartedService(NotificationService.class);
        assertTrue(AppHost.idleUntil(() -> shadowOf(notifications).getNotification(1122) != null, 15000));
        Notification posted = shadowOf(notifications).getNotification(1122);
        assertTrue((posted.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        WeatherEntity fetched = ApplicationModules.getInstance().getWeatherData(app, "21.03,105.85");
        // The cached data was fetched within the last minute by this run.
        assertTrue(System.currentTimeMillis() - fetched.getUpdatedTime() < 60000);
        // The RemoteViews are inflated into a real view so their texts can be read.
        View shown = posted.contentView.apply(app, new FrameLayout(app));
        assertEquals(text(fetched.getCurrently(), false), ((TextView) shown.findViewById(R.id.tv_temperature_second)).getText().toString());
        assertEquals("Hanoi", ((TextView) shown.findViewById(R.id.tv_address_second)).getText().toString());
        assertTrue(((TextView) shown.findViewById(R.id.tv_time_system)).getText().toString().matches("\\d\\d:\\d\\d [AP]M"));

        // Turning off removes both the half-hourly alarm and the posted 1122 notification.
        ongoing.performClick();
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertNull(shadowOf(notifications).getNotification(1122));
    }

    @Test
    public void bothAreRefusedWhileNotificationsAreDisabled() {
        // With notifications disabled for the app, each toggle must stay unchecked and show the
        // enable-notification toast.
        shadowOf(notifications).setNotificationsEnabled(false);
        Activity screen = AppHost.start(new Intent(app, NotificationSetting.class));
        for (int toggle : new int[]{R.id.tg_alarm, R.id.tg_notifi_ongoing}) {
            // Clearing toasts per toggle makes the latest toast belong to this click only.
            ShadowToast.reset();
            ToggleButton button = screen.findViewById(toggle);
            button.performClick();
            assertFalse(button.isChecked());
            assertEquals(app.getString(R.string.txt_enable_notification), ShadowToast.getTextOfLatestToast());
        }
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        // Neither refused toggle started a service.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
