/*
 * Covers the daily weather news under Robolectric, from the drawer toggle and overlay-permission
 * dialog, through the ScreenStateReceiver alarm and the GetDataService job, to the news dialog and
 * its buttons. The test registers itself on the default EventBus to count
 * WEATHER_NEWS_STATUS_CHANGED events, and unregisters in teardown before closing the per-test
 * AppHost. Helpers find the news alarm among all scheduled alarms by the receiver its intent
 * targets, fire it by calling the receiver directly with that saved intent, and run the service's
 * work on a worker thread, then wait for a dialog holding a given view. Saved places, cached
 * weather and preferences are read back through ApplicationModules and PreferenceHelper to compare
 * with what the dialog shows.
 */
package com.weather.chanel.pandevaccu.forecast.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.job.JobScheduler;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weather.chanel.accudev.forecast.R;
import com.weather.chanel.pandevaccu.forecast.AppHost;
import com.weather.chanel.pandevaccu.forecast.MainActivity;
import com.weather.chanel.pandevaccu.forecast.database.ApplicationModules;
import com.weather.chanel.pandevaccu.forecast.database.Preference;
import com.weather.chanel.pandevaccu.forecast.database.PreferenceHelper;
import com.weather.chanel.pandevaccu.forecast.fragments.NavigationDrawerFragment;
import com.weather.chanel.pandevaccu.forecast.models.Event;
import com.weather.chanel.pandevaccu.forecast.models.location.Address;
import com.weather.chanel.pandevaccu.forecast.models.location.Geometry;
import com.weather.chanel.pandevaccu.forecast.models.location.Location;
import com.weather.chanel.pandevaccu.forecast.models.weather.Currently;
import com.weather.chanel.pandevaccu.forecast.models.weather.DataDay;
import com.weather.chanel.pandevaccu.forecast.models.weather.WeatherEntity;
import com.weather.chanel.pandevaccu.forecast.network.BaseApplication;
import com.weather.chanel.pandevaccu.forecast.util.WeatherUtils;
import com.weather.chanel.pandevaccu.forecast.util.WidgetBackgrounds;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

/** The daily weather news, from its setting through the alarm to the dialog over other apps. */
@RunWith(RobolectricTestRunner.class)
public class WeatherNewsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AppHost host;
    private Activity main;
    /**
     * Counts only status-changed events; JUnit builds a new test instance per method, so each test
     * starts at 0.
     */
    private int events;

    @Subscribe
    public void onEvent(Event event) {
        if (event == Event.WEATHER_NEWS_STATUS_CHANGED) events++;
    }

    @Before
    public void start() throws Exception {
        host = new AppHost();
        // Registered after the host is created and before any step that can post a status change,
        // so no event is missed.
        EventBus.getDefault().register(this);
    }

    /** First run: Done on the settings screen opens the main screen, whose first place gets its forecast. */
    private void openMain() throws Exception {
        main = AppHost.openMainScreen();
        // Waits for the first place's forecast, then the loop below drains every activity start
        // queued so far, so later getNextStartedActivity checks see only starts made by the test
        // itself.
        AppHost.awaitForecast(main);
        while (shadowOf(app).getNextStartedActivity() != null) ;
    }

    /** A saved place, the first one when current location is off. */
    private void savePlace() {
        Address place = new Address();
        place.setFormatted_address("Lyon, France");
        // Coordinates for Lyon; the cache key for the weather is derived from this address.
        place.setGeometry(new Geometry(new Location(45.76, 4.84)));
        Preference.addAddress(app, place);
    }

    @After
    public void close() {
        // Unregistering keeps the default bus from holding this instance and counting events in
        // later tests.
        EventBus.getDefault().unregister(this);
        host.close();
    }

    @Test
    public void drawerAndPermissionDialogTurnNewsOnWithItsAlarmAndOffCancelsIt() throws Exception {
        openMain();
        // After the first toggle click and a negative answer to the question shown, the news ends
        // up off, with exactly one status event and no news alarm.
        click(R.id.tg_daily_weather_news);
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(WeatherNewsSettings.isNewsEnabled(app));
        assertEquals(1, events);
        assertNull(newsAlarm());

        // A second click turns the news on at once, posting the second event and scheduling the
        // alarm whose intent carries "WEATHER_NEWS".
        click(R.id.tg_daily_weather_news);
        assertTrue(WeatherNewsSettings.isNewsEnabled(app));
        assertEquals(2, events);
        assertEquals("WEATHER_NEWS", shadowOf(newsAlarm().operation).getSavedIntent().getStringExtra("seAlarmClock"));
        // The alarm is cancelled by hand, so the alarm checked after the permission result can
        // only have been set by that result.
        app.getSystemService(AlarmManager.class).cancel(newsAlarm().operation);

        // The main screen asks for the overlay permission; granted, the news is turned on with its alarm.
        answer(AlertDialog.BUTTON_POSITIVE);
        // The permission screen is opened for a result, so granting it is simulated by setting the
        // overlay flag and then delivering RESULT_OK to the main screen.
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertEquals(3, events);
        // The re-set alarm lies in the future and repeats once a day.
        assertTrue(newsAlarm().triggerAtTime > System.currentTimeMillis());
        assertEquals(AlarmManager.INTERVAL_DAY, newsAlarm().interval);

        click(R.id.tg_daily_weather_news);
        // Turning off goes through the same question; the negative answer posts the fourth event
        // and removes the alarm.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(4, events);
        assertNull(newsAlarm());
    }

    @Test
    public void alarmBehindTheAppShowsTheNewsOfTheFirstPlace() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        WeatherNewsSettings.setNewsEnabled(app, true);
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "false", app);
        savePlace();
        // While the app is in the foreground the alarm starts nothing; only in the background does
        // it start DailyNewsDIalogActivity.
        BaseApplication.enterForeground();
        fire();
        assertNull(shadowOf(app).getNextStartedActivity());
        BaseApplication.enterBackground();
        fire();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(DailyNewsDIalogActivity.class.getName(), started.getComponent().getClassName());
        // Starting the dialog activity leaves a pending JobScheduler job for GetDataService.
        AppHost.start(started);
        assertEquals(GetDataService.class.getName(), app.getSystemService(JobScheduler.class)
                .getAllPendingJobs().get(0).getService().getClassName());

        Dialog news = runNews();
        WeatherEntity fresh = cached();
        // The cached weather was updated within the last minute, showing runNews fetched it rather
        // than reusing old data.
        assertTrue(fresh.getUpdatedTime() > System.currentTimeMillis() - 60_000);
        Currently now = fresh.getCurrently();
        DataDay today = fresh.getDaily().getData().get(0);
        assertEquals(place().getFormatted_address(), text(news, R.id.tv_address_name));
        assertTrue(text(news, R.id.tvDate).length() > 0);
        assertTrue(text(news, R.id.tvHour).matches("\\d\\d:\\d\\d"));
        // Celsius is chosen, so each temperature is converted with WeatherUtils.toCelsius and
        // rounded, e.g. 50.4 °F gives 10.
        assertEquals("" + Math.round(WeatherUtils.toCelsius(now.getTemperature())), text(news, R.id.tvTemperature));
        assertEquals("C", text(news, R.id.tvTypeTemperature));
        assertEquals("" + Math.round(WeatherUtils.toCelsius(today.getTemperatureMin())), text(news, R.id.tvMinTemperature));
        assertEquals("" + Math.round(WeatherUtils.toCelsius(today.getTemperatureMax())), text(news, R.id.tvMaxTemperature));
        assertEquals(now.getSummary(), text(news, R.id.tvSummary));
        // image returns the resource id the drawable was loaded from, so the background is
        // compared by id with the one WidgetBackgrounds picks for the current icon.
        assertEquals(WidgetBackgrounds.getWidgetBackground(now.getIcon()), image(news, R.id.iv_background_weather_news));
        assertTrue(image(news, R.id.ivPrecipType) != 0);
        assertTrue(text(news, R.id.tvWind).contains(", "));
        // The probability is a fraction, so 0.37 must show as a text ending in "37%".
        assertTrue(text(news, R.id.tv_rain_probability).endsWith(Math.round(now.getPrecipProbability() * 100) + "%"));
        assertEquals(View.VISIBLE, news.findViewById(R.id.ll_turn_off_feature).getVisibility());
    }

    /** Data under 15 minutes old is shown without the server; the turn-off hint goes after ten showings. */
    @Test
    public void recentDataIsShownOfflineAndTheHintStopsAfterTenShowings() throws Exception {
        savePlace();
        // The counter starts at 9, so the next showing still has the hint and the one after hides
        // it.
        PreferenceHelper.saveIntSPR("com.utilityCOUNT_TURN_OFF_DESCRIPTION", 9, app);
        Dialog news = runNews();
        assertEquals(View.VISIBLE, news.findViewById(R.id.ll_turn_off_feature).getVisibility());
        // Got it dismisses the news dialog.
        news.findViewById(R.id.btn_got_it).performClick();
        assertFalse(news.isShowing());
        host.close();
        news = runNews();
        assertEquals(View.GONE, news.findViewById(R.id.ll_turn_off_feature).getVisibility());
        news.dismiss();

        WeatherEntity old = cached();
        // Aged to 16 minutes, past the 15-minute limit, the cached data no longer leads to a
        // dialog.
        old.setUpdatedTime(System.currentTimeMillis() - 16 * 60_000);
        ApplicationModules.getInstance().saveWeatherData(app, key(), old);
        assertNull(runNews());
    }

    @Test
    public void moreDetailsAndTheSettingsLinkOpenTheMainScreen() throws Exception {
        openMain();
        BaseApplication.enterBackground();
        // More details starts MainActivity.
        runNews().findViewById(R.id.btn_more_details).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        Dialog news = runNews();
        // The settings link dismisses the dialog and starts an activity; starting that activity
        // must open the drawer.
        news.findViewById(R.id.tv_link_app_settings).performClick();
        assertFalse(news.isShowing());
        AppHost.start(shadowOf(app).getNextStartedActivity());
        // The drawer slides open as frames are drawn (computeScroll); Robolectric draws none.
        assertTrue(AppHost.idleUntil(() -> {
            NavigationDrawerFragment.drawerLayout.computeScroll();
            return NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START);
        }, 20_000));
    }

    @Test
    public void withoutOverlayPermissionTheAlarmTurnsTheNewsOff() {
        // Overlays are not allowed in this test, and fire reads newsAlarm().operation, so enabling
        // the news must already schedule the alarm or fire would fail on null.
        WeatherNewsSettings.setNewsEnabled(app, true);
        BaseApplication.enterBackground();
        fire();
        // The receiver turns the news off and cancels its alarm instead of starting the dialog
        // activity.
        assertFalse(WeatherNewsSettings.isNewsEnabled(app));
        assertNull(newsAlarm());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Broken data shows no empty dialog; an alarm without extras does not crash the receiver. */
    @Test
    public void brokenDataShowsNoDialog() throws Exception {
        savePlace();
        // An empty entity stamped now counts as fresh, so no fetch replaces it, and with no fields
        // to show no dialog appears.
        WeatherEntity broken = new WeatherEntity();
        broken.setUpdatedTime(System.currentTimeMillis());
        ApplicationModules.getInstance().saveWeatherData(app, key(), broken);
        assertNull(runNews());
        // An intent with no extras is delivered straight to the receiver; the test passes if this
        // does not throw.
        new ScreenStateReceiver().onReceive(app, new Intent(app, ScreenStateReceiver.class));
    }

    private void fire() {
        // Calls the receiver directly with the alarm's saved intent instead of waiting for its
        // trigger time.
        new ScreenStateReceiver().onReceive(app, shadowOf(newsAlarm().operation).getSavedIntent());
    }

    /** Runs GetDataService's work on a worker thread, as the job does; its dialog once shown, or null. */
    private Dialog runNews() throws Exception {
        // Clearing the recorded dialogs makes shown see only dialogs from this run.
        ShadowDialog.reset();
        GetDataService service = Robolectric.buildService(GetDataService.class).create().get();
        // join waits for the work itself; the dialog is posted to the main looper, which idleUntil
        // then pumps for up to 10 s.
        Thread work = new Thread(() -> service.onHandleWork(new Intent()));
        work.start();
        work.join();
        AppHost.idleUntil(() -> shown(R.id.btn_got_it) != null, 10_000);
        // null when no dialog with the Got it button appeared in time.
        return shown(R.id.btn_got_it);
    }

    /** The shown dialog that holds the view, or else the last shown question (MaterialDialog). */
    private static Dialog shown(int id) {
        // Id 0 selects a MaterialDialog, any other id a dialog containing that view; the loop
        // keeps the last match, so the latest shown dialog wins.
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && (id == 0 ? dialog instanceof MaterialDialog : dialog.findViewById(id) != null)) found = dialog;
        }
        return found;
    }

    /**
     * Clicks a button of the latest shown MaterialDialog, then idles the main looper so what the
     * click posted has run before the test checks.
     */
    private static void answer(int button) {
        ((AlertDialog) shown(0)).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ScheduledAlarm newsAlarm() {
        for (ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            // Only alarms whose saved intent targets ScreenStateReceiver count; any other alarm is
            // skipped.
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(ScreenStateReceiver.class.getName())) {
                return alarm;
            }
        }
        return null;
    }

    private Address place() {
        // The first saved place; get(0) fails if no place is saved.
        return ApplicationModules.getAddressList(app).get(0);
    }

    private String key() {
        // The weather cache is keyed by the place's address id.
        return ApplicationModules.getAddressId(place());
    }

    private WeatherEntity cached() {
        return ApplicationModules.getInstance().getWeatherData(app, key());
    }

    private void click(int id) {
        // Idling after the click runs the work it posted, such as showing a dialog.
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static int image(Dialog dialog, int id) {
        // getCreatedFromResId returns the resource id the drawable came from, so images compare as
        // plain ints.
        return shadowOf(((ImageView) dialog.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
