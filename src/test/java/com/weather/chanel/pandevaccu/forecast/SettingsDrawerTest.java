/*
 * Robolectric tests that drive the unit settings screen, the notification settings screen and the
 * navigation drawer. They check the effects through stored preferences, Robolectric's shadows of
 * alarms, notifications, toasts, dialogs, widgets and started activities, and the texts shown on
 * the main screen. Before each test, openMain builds an AppHost and opens the main screen with its
 * forecast, and close releases the host afterwards. Drawer taps go through click, which idles the
 * main looper so posted work has run before any assert. The views and text helpers walk the view
 * tree, and alarms filters scheduled alarms by the service they target.
 */
package com.weather.chanel.pandevaccu.forecast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.weather.chanel.accudev.forecast.R;
import com.weather.chanel.pandevaccu.forecast.activities.MyLocationActivity;
import com.weather.chanel.pandevaccu.forecast.activities.NotificationSetting;
import com.weather.chanel.pandevaccu.forecast.activities.radar.RadarActivity;
import com.weather.chanel.pandevaccu.forecast.database.PreferenceHelper;
import com.weather.chanel.pandevaccu.forecast.fragments.NavigationDrawerFragment;
import com.weather.chanel.pandevaccu.forecast.news.WeatherNewsSettings;
import com.weather.chanel.pandevaccu.forecast.service.AlarmService;
import com.weather.chanel.pandevaccu.forecast.service.LockScreen;
import com.weather.chanel.pandevaccu.forecast.service.NotificationService;
import com.weather.chanel.pandevaccu.forecast.widgets.WidgetProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The unit settings screen, the notification settings and the navigation drawer's toggles and rows. */
@RunWith(RobolectricTestRunner.class)
public class SettingsDrawerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Instance for the boolean SPR accessors; string keys are read through the static getStringKey
     * instead.
     */
    private final PreferenceHelper prefs = new PreferenceHelper();
    private AppHost host;
    /**
     * Reassigned when Done relaunches the main screen, because text, startedScreen and chosen read
     * from this field.
     */
    private Activity main;

    /** First run: Done on the settings screen (°F, 12 h) opens the main screen, whose page gets its forecast. */
    @Before
    public void openMain() throws Exception {
        host = new AppHost();
        main = AppHost.openMainScreen();
        AppHost.awaitForecast(main);
    }

    @After
    public void close() {
        // JUnit runs @After even when a test fails, so the host is released after every test.
        host.close();
    }

    @Test
    public void unitSettingsSaveOnDoneAndBackDropsThem() throws Exception {
        // Opening the row from the drawer hides the lock-screen row but still shows the pressure
        // row.
        Activity units = openRow(R.id.ll_unit_settings);
        assertEquals(View.GONE, units.findViewById(R.id.ll_lockscreen).getVisibility());
        assertTrue(units.findViewById(R.id.layout_pressure_setting).isShown());
        pick(units, R.id.layout_temp_setting, "C");
        // Back after picking Celsius leaves the stored flag at the first run's "true", so picks
        // are saved only on Done.
        units.onBackPressed();
        assertEquals("true", PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", app));

        units = openRow(R.id.ll_unit_settings);
        pick(units, R.id.layout_temp_setting, "C");
        pick(units, R.id.layout_time_setting, "24h");
        pick(units, R.id.layout_precipitation_setting_setting, "in");
        pick(units, R.id.layout_wind_speed_setting_setting, "m/s");
        pick(units, R.id.layout_pressure_setting, "mbar");
        // The flag is cleared before Done, and the check after Done shows that Done does not set
        // it again.
        prefs.saveBooleanSPR("KEY_FIRT_SETTINGS", false, app);
        notificationsOff();
        // Counted as a difference from the current total, because earlier steps may already have
        // shown toasts.
        int toasts = ShadowToast.shownToastCount();
        units.findViewById(R.id.tvDone).performClick();
        assertEquals(1, ShadowToast.shownToastCount() - toasts);
        assertFalse(prefs.getBooleanSPR("KEY_FIRT_SETTINGS", app));
        // The bit test masks the flags of the intent Done starts, so other flags on it do not
        // matter.
        assertTrue((shadowOf(units).peekNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The relaunched main screen replaces the old one, so the unit texts below are read from
        // the new screen.
        main = AppHost.follow(units);
        AppHost.awaitForecast(main);
        assertEquals("°C", text(R.id.current_temp_unit_symbol));
        // In 24-hour format there is no AM or PM, so the sunrise text holds no "M".
        assertFalse(text(R.id.tv_sunrise_top).contains("M"));
        assertTrue(text(R.id.tvPrecipitation).endsWith("in"));
        assertTrue(text(R.id.tvWindSpeed).endsWith("m/s"));
        assertTrue(text(R.id.tvPressure).endsWith("mbar"));
    }

    @Test
    public void notificationSettingsTakeEffect() throws Exception {
        Activity screen = openRow(R.id.ll_notifi);
        assertTrue(screen instanceof NotificationSetting);
        // The daily toggle stores "true" as a string and schedules three AlarmService alarms.
        screen.findViewById(R.id.tg_alarm).performClick();
        assertEquals("true", PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", app));
        assertDailyAlarms(3);
        // Turning on the ongoing notification schedules one NotificationService alarm and starts
        // that service last, and turning it off cancels the alarm.
        screen.findViewById(R.id.tg_notifi_ongoing).performClick();
        assertTrue(prefs.getBooleanSPR("KEY_NOTIFICATION_ONGOING", app));
        assertEquals(1, alarms(NotificationService.class).size());
        assertEquals(NotificationService.class, lastService());
        screen.findViewById(R.id.tg_notifi_ongoing).performClick();
        assertFalse(prefs.getBooleanSPR("KEY_NOTIFICATION_ONGOING", app));
        assertEquals(0, alarms(NotificationService.class).size());

        // With system notifications disabled, the tap shows the enable-notification toast, and the
        // toggle, which was on, stays checked.
        notificationsOff();
        screen.findViewById(R.id.tg_alarm).performClick();
        assertTrue(ShadowToast.showedToast(app.getString(R.string.txt_enable_notification)));
        assertTrue(((Checkable) screen.findViewById(R.id.tg_alarm)).isChecked());
    }

    @Test
    public void unitTogglesRedrawTheOpenPagesAndWidgets() throws Exception {
        // The drawer toggle switches from the first run's °F to °C, and the open page shows it
        // without a reload.
        click(R.id.tgTemperature);
        assertEquals("false", PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", app));
        assertEquals("°C", text(R.id.current_temp_unit_symbol));

        String distance = PreferenceHelper.getStringKey("KEY_KM_DISTANCE", app);
        // Two passes cover both directions. Inside assertNotEquals the old value is compared with
        // the freshly read one, which distance then keeps, for example "false" then "true".
        // idleUntil allows up to 5 s for the wind speed to be redrawn in the matching unit.
        for (int i = 0; i < 2; i++) {
            click(R.id.tgDistance);
            assertNotEquals(distance, distance = PreferenceHelper.getStringKey("KEY_KM_DISTANCE", app));
            String unit = app.getString(Boolean.parseBoolean(distance) ? R.string.distance_km : R.string.MPH);
            assertTrue(AppHost.idleUntil(() -> text(R.id.tvWindSpeed).endsWith(unit), 5_000));
        }

        // One widget is created and earlier broadcasts are cleared, so only intents sent by the
        // time-format tap are checked for a widget update.
        shadowOf(AppWidgetManager.getInstance(app)).createWidgets(WidgetProvider.class, R.layout.view_widget, 1);
        shadowOf(app).clearBroadcastIntents();
        assertTrue(text(R.id.tv_sunrise_top).contains("M"));
        click(R.id.tg_time_format_menu);
        assertEquals("false", PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", app));
        assertFalse(text(R.id.tv_sunrise_top).contains("M"));
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(i.getAction())));
    }

    @Test
    public void serviceTogglesSaveTheirTypesAndActOnce() throws Exception {
        // Opening the drawer marks it as learned in the default shared preferences.
        NavigationDrawerFragment.drawerLayout.openDrawer(NavigationDrawerFragment.drawerView, false);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("navigation_drawer_learned", false));

        // The drawer's daily toggle schedules three alarms, and a second tap cancels all of them.
        click(R.id.tg_alarm);
        assertEquals("true", PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", app));
        assertDailyAlarms(3);
        click(R.id.tg_alarm);
        assertDailyAlarms(0);
        click(R.id.tg_notifi_ongoing);
        assertTrue(prefs.getBooleanSPR("KEY_NOTIFICATION_ONGOING", app));
        assertEquals(1, alarms(NotificationService.class).size());
        assertEquals(NotificationService.class, lastService());

        // A resync broadcast that changes nothing must not swallow the next tap.
        ShadowSettings.setCanDrawOverlays(true);
        // The looper is idled after the broadcast so its receivers have run before the lock-screen
        // tap.
        app.sendBroadcast(new Intent("com.weather.chanel.pandevaccu.forecast.unlock"));
        shadowOf(Looper.getMainLooper()).idle();
        click(R.id.tg_lock_screen);
        assertTrue(prefs.getBooleanSPR("KEY_LOCK_SCREEN", app));
        assertEquals(LockScreen.class, lastService());
        // Nor a resync while the turn-off dialog shows, once Keep is chosen.
        click(R.id.tg_lock_screen);
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        app.sendBroadcast(new Intent("com.weather.chanel.pandevaccu.forecast.unlock"));
        shadowOf(Looper.getMainLooper()).idle();
        press(AlertDialog.BUTTON_NEGATIVE);
        click(R.id.tg_lock_screen);
        assertNotSame(asked, ShadowAlertDialog.getLatestAlertDialog());
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(prefs.getBooleanSPR("KEY_LOCK_SCREEN", app));
        assertEquals(LockScreen.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        click(R.id.tg_backround_by_weather);
        // Read with a default of true, so the assert only passes once the tap has stored false.
        assertFalse(prefs.getBooleanSPR("key_auto_change_bg", app, true));
        // The news toggle opens a dialog; after its negative button, news is reported as disabled.
        click(R.id.tg_daily_weather_news);
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(WeatherNewsSettings.isNewsEnabled(app));
    }

    @Test
    public void drawerRowsStartTheirScreensAndIntents() throws Exception {
        assertEquals("Version 1.0", ((TextView) NavigationDrawerFragment.drawerView.findViewById(R.id.tv_version)).getText().toString());
        click(R.id.llLocation);
        assertEquals(MyLocationActivity.class.getName(), startedScreen());
        ViewPager pager = main.findViewById(R.id.pager);
        // Starting from page 0, the Home row moves the pager to page 1.
        pager.setCurrentItem(0);
        click(R.id.llHome);
        assertEquals(1, pager.getCurrentItem());
        click(R.id.llWeatherRadar);
        assertEquals(RadarActivity.class.getName(), startedScreen());
        // Share, feedback and report open a chooser, so the intent to check sits in its
        // EXTRA_INTENT, which chosen unwraps.
        click(R.id.llShare);
        assertEquals(Intent.ACTION_SEND, chosen().getAction());
        click(R.id.llfeedback);
        assertEquals("mailto:feedback@example.com", chosen().getDataString());
        click(R.id.llReportProblem);
        assertEquals("mailto:feedback@example.com", chosen().getDataString());
        // Rate, more apps and website start their intents directly, without a chooser.
        click(R.id.llRate);
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
        click(R.id.llMoreApp);
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("market://dev?id="));
        click(R.id.ll_website);
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().endsWith("/help/en"));
    }

    private Activity openRow(int row) {
        click(row);
        // The screen AppHost.follow resolves from what main started after the row tap.
        return AppHost.follow(main);
    }

    /** Taps a view of the drawer. */
    private void click(int id) {
        NavigationDrawerFragment.drawerView.findViewById(id).performClick();
        // Idling runs whatever the click posted, so prefs, alarms and views are settled before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void press(int button) {
        // Taps a button on the most recent dialog and then idles, as click does.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a unit row's dropdown and taps the entry with that text. */
    private static void pick(Activity units, int row, String entry) {
        units.findViewById(row).performClick();
        // Searches the popup in depth-first order for the first TextView whose text equals the
        // entry; contentEquals also matches styled CharSequence text.
        for (View v : views(units.findViewById(R.id.popup_parrent))) {
            if (v instanceof TextView && entry.contentEquals(((TextView) v).getText())) {
                v.performClick();
                return;
            }
        }
        // A missing entry fails the test and names the entry.
        throw new AssertionError("no entry " + entry);
    }

    private void notificationsOff() {
        // Disables notifications through the shadow, which the screens then see as notifications
        // being off.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
    }

    private String startedScreen() {
        // getNextStartedActivity removes the intent it returns, so successive calls see successive
        // starts.
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    private Intent chosen() {
        return shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private String text(int id) {
        // The first shown view with the id wins, so a hidden copy on another page is skipped. When
        // none is shown, an empty string is returned and the caller's contains or endsWith check
        // fails instead of throwing.
        for (View v : views(main.getWindow().getDecorView())) {
            if (v.getId() == id && v.isShown()) {
                return ((TextView) v).getText().toString();
            }
        }
        return "";
    }

    /**
     * Pre-order list of root and all its descendants; for a view that is not a ViewGroup it holds
     * just root.
     */
    private static List<View> views(View root) {
        List<View> all = new ArrayList<>();
        all.add(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            all.addAll(views(((ViewGroup) root).getChildAt(i)));
        }
        return all;
    }

    private Class<?> lastService() throws ClassNotFoundException {
        // Takes the last started service; with none started, the get throws.
        List<Intent> started = shadowOf(app).getAllStartedServices();
        return Class.forName(started.get(started.size() - 1).getComponent().getClassName());
    }

    private List<ScheduledAlarm> alarms(Class<?> service) {
        List<ScheduledAlarm> found = new ArrayList<>();
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Matches on the class named in the component of the intent saved in the alarm's
            // PendingIntent.
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(service.getName())) {
                found.add(alarm);
            }
        }
        return found;
    }

    /** The daily alarms: at 06, 12 and 18 h, each next one in the future, with the hour AlarmService checks. */
    private void assertDailyAlarms(int count) {
        List<ScheduledAlarm> daily = alarms(AlarmService.class);
        assertEquals(count, daily.size());
        for (ScheduledAlarm alarm : daily) {
            // Reads with a default of -1, so a missing extra fails the hour check. Each alarm must
            // also fire in the future and repeat daily.
            int hour = shadowOf(alarm.operation).getSavedIntent().getIntExtra("HOUR_OF_DAY", -1);
            assertTrue(hour == 6 || hour == 12 || hour == 18);
            assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        }
    }
}
