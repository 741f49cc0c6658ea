/*
 * Checks the app's home-screen widgets of four provider classes in Robolectric: it creates them
 * through the shadow AppWidgetManager, runs the service work they queue and reads back their
 * rendered views. WorkQueue records the intent of each JobWorkItem the app enqueues, and runWork
 * takes those intents in order and calls onHandleWork on the target service. The forecasts that
 * work fetches are saved by ApplicationModules and read back to work out the expected text. setUp
 * must reset every static holder first (the recorded work, AppHost's enqueuers, WidgetStateCache),
 * because they outlive a single test in the same process.
 */
package com.weather.chanel.pandevaccu.forecast.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;


import com.weather.chanel.accudev.forecast.R;
import com.weather.chanel.pandevaccu.forecast.AppHost;
import com.weather.chanel.pandevaccu.forecast.activities.SettingActivity;
import com.weather.chanel.pandevaccu.forecast.database.ApplicationModules;
import com.weather.chanel.pandevaccu.forecast.database.Preference;
import com.weather.chanel.pandevaccu.forecast.database.PreferenceHelper;
import com.weather.chanel.pandevaccu.forecast.models.location.Address;
import com.weather.chanel.pandevaccu.forecast.models.location.Geometry;
import com.weather.chanel.pandevaccu.forecast.models.location.Location;
import com.weather.chanel.pandevaccu.forecast.models.weather.Currently;
import com.weather.chanel.pandevaccu.forecast.models.weather.DataHour;
import com.weather.chanel.pandevaccu.forecast.models.weather.WeatherEntity;
import com.weather.chanel.pandevaccu.forecast.util.DateFormats;
import com.weather.chanel.pandevaccu.forecast.util.WeatherUtils;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowJobScheduler;

/** The home-screen widgets, hosted by Robolectric's AppWidgetManager, with their services and the local server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeWidgetsTest.WorkQueue.class)
public class HomeWidgetsTest {
    /**
     * Keys under which ApplicationModules stores each place's forecast, as latitude,longitude
     * matching the places saved in setUp.
     */
    private static final String HANOI = "21.03,105.85", PARIS = "48.85,2.35";

    /** JobScheduler that keeps the work the widgets enqueue for their services, so that the test can run it. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class WorkQueue extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * Static so that the shadow instance Robolectric creates and the test share one list;
         * setUp clears it, and runWork takes from index 0, so work runs in the order it was
         * queued.
         */
        static final List<Intent> work = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem item) {
            // The intent is recorded before the call to super, so the job is still handled and its
            // result code returned as the normal shadow does.
            work.add(item.getIntent());
            return super.enqueue(job, item);
        }
    }

    private AppHost host;
    private Context app;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        app = RuntimeEnvironment.getApplication();
        // Creates the widgets and hands back the views they were last updated with.
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Static state survives from one test to the next, so it is cleared before any widget is
        // created.
        WorkQueue.work.clear();
        AppHost.freshJobEnqueuers();
        WidgetStateCache.refreshingWidgets.clear();
        WidgetStateCache.resetWidgetState(app);
        // Robolectric hands a broadcast to every receiver whose filter matches, even one addressed to another
        // component; Android gives it to that component only. Without their filter the providers get only their own.
        for (ShadowApplication.Wrapper w : new ArrayList<>(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()))
            if (w.broadcastReceiver instanceof AppWidgetProvider) {
                app.unregisterReceiver(w.broadcastReceiver);
                // An empty filter matches no action, so each provider now gets only broadcasts
                // addressed to it explicitly.
                app.registerReceiver(w.broadcastReceiver, new IntentFilter(), Context.RECEIVER_EXPORTED);
            }
        // Order matters: new widgets are expected to show Hanoi, and the next button on Hanoi is
        // expected to go to Paris.
        save("Hanoi", 21.03, 105.85);
        save("Paris", 48.85, 2.35);
    }

    private void save(String name, double lat, double lng) {
        Address address = new Address(name, false);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        Preference.addAddress(app, address);
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** Runs the service work that the widgets queue, as JobScheduler would (one instance per service), and the looper, until done. */
    private void runWork(BooleanSupplier done) throws Exception {
        // One service per class name, built and given onCreate on first use and then reused for
        // every later item of that class in this call.
        Map<String, Service> services = new HashMap<>();
        // At most 15 rounds, each idling until work is queued or the condition holds; if it still
        // fails after that, the assertion below fails the test.
        for (int second = 0; second < 15 && !done.getAsBoolean(); second++) {
            AppHost.idleUntil(() -> !WorkQueue.work.isEmpty() || done.getAsBoolean(), 1000);
            while (!WorkQueue.work.isEmpty()) {
                // Work queued while an item is handled is appended and picked up by this same
                // loop.
                Intent intent = WorkQueue.work.remove(0);
                String name = intent.getComponent().getClassName();
                // asSubclass makes a component that is not a Service fail here with a
                // ClassCastException rather than later.
                if (!services.containsKey(name)) services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create().get());
                Service service = services.get(name);
                // getDeclaredMethod looks only at the service's own class, so onHandleWork must be
                // declared there; setAccessible lets it be called even if it is protected. An
                // exception thrown by the work comes out as an InvocationTargetException and fails
                // the test.
                Method onHandleWork = service.getClass().getDeclaredMethod("onHandleWork", Intent.class);
                onHandleWork.setAccessible(true);
                onHandleWork.invoke(service, intent);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    private View view(int widgetId, int viewId) {
        return widgets.getViewFor(widgetId).findViewById(viewId);
    }

    private String text(int widgetId, int viewId) {
        return ((TextView) view(widgetId, viewId)).getText().toString();
    }

    private int image(int widgetId, int viewId) {
        // Compares resource ids: the id the drawable was created from against the id WeatherUtils
        // picks.
        return shadowOf(((ImageView) view(widgetId, viewId)).getDrawable()).getCreatedFromResId();
    }

    /** Makes the cached forecast of the place with this key 31 minutes old. */
    private void age(String key) {
        WeatherEntity old = ApplicationModules.getInstance().getWeatherData(app, key);
        // 31 × 60 × 1000 = 1,860,000 ms before now; the refresh tests count on a forecast this old
        // being fetched again.
        old.setUpdatedTime(System.currentTimeMillis() - 31 * 60 * 1000);
        ApplicationModules.getInstance().saveWeatherData(app, key, old);
    }

    private boolean spinning(int widgetId) {
        return view(widgetId, R.id.iv_refresh_widget_animation).getVisibility() == View.VISIBLE;
    }

    @Test
    public void addedWidgetsShowDashesThenFetchAndShowThePlacesWeather() throws Exception {
        // With this set, the checks below expect Fahrenheit labels.
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", app);
        Class<?>[] providers = {WidgetProvider.class, WidgetProviderTrans.class, NewWidgetProviderTrans.class, KWidgetProvider.class};
        int[] layouts = {R.layout.view_widget, R.layout.view_widget_trans, R.layout.view_widget_new_trans, R.layout.layout_kwidget};
        int[] ids = new int[4];
        // providers and layouts are paired by index; index 3, the KWidgetProvider, gets the extra
        // checks below.
        for (int i = 0; i < 4; i++) ids[i] = widgets.createWidget(providers[i].asSubclass(AppWidgetProvider.class), layouts[i]);
        // The condition is never true, so this simply runs the looper for the whole 300 before the
        // first drawing is checked.
        AppHost.idleUntil(() -> false, 300);
        for (int id : ids) {
            assertEquals("--", text(id, R.id.tv_address_widget));
            assertEquals("--", text(id, R.id.tv_summary_widget));
            assertTrue(spinning(id));
        }
        // The widgets are expected to show the first saved place once its forecast is fetched.
        runWork(() -> Arrays.stream(ids).allMatch(id -> text(id, R.id.tv_address_widget).equals("Hanoi")));
        // Expected values come from the saved forecast, so the test does not depend on what the
        // server returns.
        WeatherEntity weather = ApplicationModules.getInstance().getWeatherData(app, HANOI);
        Currently now = weather.getCurrently();
        for (int i = 0; i < 4; i++) {
            assertEquals(DateFormats.formatCurrentDate(app, "EEE") + " " + DateFormats.formatLocaleDate(app), text(ids[i], R.id.tv_day_widget));
            assertEquals(WeatherUtils.translateSummary(now.getSummary(), app), text(ids[i], R.id.tv_summary_widget));
            assertEquals(WeatherUtils.getIconResource(now.getIcon()), image(ids[i], R.id.iv_weather_status_widget));
            // Rounded to a whole number, e.g. 86.4 gives "86".
            assertEquals(String.valueOf(Math.round(now.getTemperature())), text(ids[i], R.id.tv_temperature_widget));
            // Only the KWidget layout shows a degree sign; the other three show "O F".
            assertEquals(i == 3 ? "\u00B0 F" : "O F", text(ids[i], R.id.tv_temperature_type));
            // For index 3 the check short-circuits, as that layout is not checked for a clock.
            assertTrue(i == 3 || text(ids[i], R.id.tv_date_time).matches("\\d\\d:\\d\\d"));
            assertTrue(!spinning(ids[i]));
        }
        assertEquals(WeatherUtils.getBackgroundResource(now.getIcon()), image(ids[0], R.id.iv_default_background_widget));
        int kWidget = ids[3];
        // Humidity is a fraction, e.g. 0.78 shows as "78%".
        assertEquals(Math.round(now.getHumidity() * 100) + "%", text(kWidget, R.id.hudimity));
        assertTrue(text(kWidget, R.id.precipitation).endsWith(" " + app.getString(R.string.mm_str)));
        assertEquals(now.getUvIndex(), text(kWidget, R.id.uv_index));
        // Day 0 of the daily data is the one shown as the maximum.
        assertEquals(Math.round(weather.getDaily().getData().get(0).getTemperatureMax()) + "°F", text(kWidget, R.id.max_temp));
        assertTrue(text(kWidget, R.id.updated_time).matches("\\d\\d:\\d\\d"));
        DataHour sixth = weather.getHourly().getData().get(5);
        // The hour's time is in seconds; the long literal keeps the multiplication in long
        // arithmetic, e.g. 1,700,000,000 × 1000 would overflow an int.
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date(sixth.getTime() * 1000L)), text(kWidget, R.id.time_6));
        assertEquals(Math.round(sixth.getTemperature()) + "°F", text(kWidget, R.id.temp_6));
    }

    @Test
    public void twoWidgetsOfAKindBothShowAndAForecastTooOldForThisHourIsFetchedAgain() throws Exception {
        Class<?>[] providers = {WidgetProvider.class, WidgetProviderTrans.class, NewWidgetProviderTrans.class, KWidgetProvider.class};
        int[] layouts = {R.layout.view_widget, R.layout.view_widget_trans, R.layout.view_widget_new_trans, R.layout.layout_kwidget};
        int[] ids = new int[8];
        // Two widgets per provider land in slots 2i and 2i+1, e.g. provider 2 fills ids[4] and
        // ids[5].
        for (int i = 0; i < 4; i++) System.arraycopy(widgets.createWidgets(providers[i].asSubclass(AppWidgetProvider.class), layouts[i], 2), 0, ids, 2 * i, 2);
        runWork(() -> Arrays.stream(ids).allMatch(id -> text(id, R.id.tv_address_widget).equals("Hanoi")));
        long weekAgo = System.currentTimeMillis() / 1000 - 7 * 24 * 3600; // no hour of it is this hour
        // Asks the server for Hanoi at a time 604,800 seconds (seven days) back, and saves that
        // forecast as if it had been fetched then.
        try (InputStream in = new URL(System.getProperty("forecast.baseUrl") + "/forecast/" + HANOI + "," + weekAgo).openStream()) {
            WeatherEntity old = WeatherUtils.parseWeather(new String(in.readAllBytes(), "UTF-8"));
            old.setUpdatedTime(weekAgo * 1000);
            ApplicationModules.getInstance().saveWeatherData(app, HANOI, old);
        }
        WeatherUtils.updateWidgets(app);
        // Passes only once Hanoi has been fetched again, i.e. its update time is within the last
        // 60,000 ms.
        runWork(() -> System.currentTimeMillis() - ApplicationModules.getInstance().getWeatherData(app, HANOI).getUpdatedTime() < 60000);
    }

    @Test
    public void buttonsStepThroughPlacesOpenTheAppAndRefreshFetchesAgain() throws Exception {
        int a = widgets.createWidget(WidgetProviderTrans.class, R.layout.view_widget_trans);
        int b = widgets.createWidget(WidgetProviderTrans.class, R.layout.view_widget_trans);
        runWork(() -> text(a, R.id.tv_address_widget).equals("Hanoi") && text(b, R.id.tv_address_widget).equals("Hanoi"));

        // Only a moves on; b keeps its own place.
        view(a, R.id.iv_next_widget).performClick();
        runWork(() -> text(a, R.id.tv_address_widget).equals("Paris"));
        assertEquals("Hanoi", text(b, R.id.tv_address_widget));
        Currently paris = ApplicationModules.getInstance().getWeatherData(app, PARIS).getCurrently();
        // This test does not set the Fahrenheit preference, so the expected value is the rounded
        // temperature passed through toCelsius and rounded again, shown with "O C".
        assertEquals(String.valueOf(Math.round(WeatherUtils.toCelsius(Math.round(paris.getTemperature())))), text(a, R.id.tv_temperature_widget));
        assertEquals("O C", text(a, R.id.tv_temperature_type));
        view(a, R.id.iv_previous_widget).performClick();
        // Only the looper is idled and no queued work is run here, so returning to Hanoi must not
        // need a fetch.
        assertTrue(AppHost.idleUntil(() -> text(a, R.id.tv_address_widget).equals("Hanoi"), 3000));

        view(b, R.id.ll_widget).performClick();
        // Robolectric records started activities, and this takes the first one not yet read.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Hanoi", open.getStringExtra("KEY_LOCATION_WIDGET"));

        age(HANOI);
        age(PARIS); // a refreshes stale Paris and b stale Hanoi together: both are fetched and saved, both spinners clear
        // a has to show Paris again before its refresh, so that the two refreshes cover different
        // places.
        view(a, R.id.iv_next_widget).performClick();
        assertTrue(AppHost.idleUntil(() -> text(a, R.id.tv_address_widget).equals("Paris"), 3000));
        view(a, R.id.iv_refresh_widget).performClick();
        view(b, R.id.iv_refresh_widget).performClick();
        // Both spinners are expected before any queued work has run.
        assertTrue(AppHost.idleUntil(() -> spinning(a) && spinning(b), 3000));
        runWork(() -> !spinning(a) && !spinning(b));
        for (String key : new String[] {HANOI, PARIS})
            assertTrue(System.currentTimeMillis() - ApplicationModules.getInstance().getWeatherData(app, key).getUpdatedTime() < 60000);
    }

    @Test
    public void aFailedRefreshClearsTheSpinnerAndKeepsTheData() throws Exception {
        int id = widgets.createWidget(WidgetProvider.class, R.layout.view_widget);
        runWork(() -> text(id, R.id.tv_address_widget).equals("Hanoi"));
        String temperature = text(id, R.id.tv_temperature_widget);
        age(HANOI);
        // Port 1 on the loopback address refuses the connection, so the refresh fetch fails while
        // the saved forecast stays.
        System.setProperty("forecast.baseUrl", "http://127.0.0.1:1");
        view(id, R.id.iv_refresh_widget).performClick();
        assertTrue(AppHost.idleUntil(() -> spinning(id), 3000));
        runWork(() -> !spinning(id));
        // The failed fetch must leave the earlier temperature on screen.
        assertEquals(temperature, text(id, R.id.tv_temperature_widget));
    }

    @Test
    public void theMinuteTickRedrawsTheTimeUntilTheClockIsUnregistered() throws Exception {
        int id = widgets.createWidget(NewWidgetProviderTrans.class, R.layout.view_widget_new_trans);
        AppHost.idleUntil(() -> false, 300);
        assertTrue(text(id, R.id.tv_date_time).matches("\\d\\d:\\d\\d"));
        // The clock format comes from this preference, and the next tick should redraw the time
        // with AM or PM.
        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "true", app);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        assertTrue(AppHost.idleUntil(() -> text(id, R.id.tv_date_time).matches("\\d\\d:\\d\\d [AP]M"), 3000));

        // With the clock receiver gone, switching back to 24 hours and ticking must leave the
        // 12-hour text in place.
        WidgetStateCache.unregisterClockReceiver(app);
        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "false", app);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        // Gives a redraw 500 to happen, if any were to come, before the text is checked.
        AppHost.idleUntil(() -> false, 500);
        assertTrue(text(id, R.id.tv_date_time).endsWith("M"));
    }
}
