package com.weather.chanel.pandevaccu.forecast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.JobIntentService;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.weather.chanel.accudev.forecast.R;
import com.weather.chanel.pandevaccu.forecast.adapters.LocationPagerAdapter;

import com.weather.chanel.pandevaccu.forecast.server.ForecastServer;
import com.weather.chanel.pandevaccu.forecast.server.GeocodeServer;
import com.weather.chanel.pandevaccu.forecast.server.IpLocationServer;
import com.weather.chanel.pandevaccu.forecast.server.PlaceSearchServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * Android's part for the start command and the tests: runs the local replacement servers, points the app's server
 * settings at them, launches activities as the system would and runs the main looper and the network.
 */
public class AppHost implements AutoCloseable {
    private static final String[] SETTINGS = {"forecast.baseUrl", "iplocation.baseUrl", "placesearch.baseUrl", "geocode.baseUrl"};
    private final ForecastServer forecast = new ForecastServer();
    private final IpLocationServer ipLocation = new IpLocationServer();
    private final PlaceSearchServer placeSearch = new PlaceSearchServer();
    private final GeocodeServer geocode = new GeocodeServer();

    public AppHost() throws Exception {
        System.setProperty(SETTINGS[0], forecast.baseUrl());
        System.setProperty(SETTINGS[1], ipLocation.baseUrl());
        System.setProperty(SETTINGS[2], placeSearch.baseUrl());
        System.setProperty(SETTINGS[3], geocode.baseUrl());
    }

    /** The launcher activity that the manifest names, started as the home screen would. */
    public static Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.weather.chanel.accudev.forecast");
        return start(intent);
    }

    /** First run: the launcher's settings screen, Done, and the main screen that it opens. */
    public static Activity openMainScreen() {
        Activity settings = follow(launch());
        settings.findViewById(R.id.tvDone).performClick();
        return follow(settings);
    }

    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the activity that the given one asked for last, if any, as the system would. */
    public static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null || next.getComponent() == null ? from : start(next);
    }

    /**
     * JobIntentService caches each service's enqueuer with the JobScheduler of the first Application that used it;
     * Robolectric makes a new Application (and scheduler) per test, so an earlier test's enqueuer would bypass this one's.
     */
    public static void freshJobEnqueuers() throws Exception {
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
    }

    /** Runs the paused main looper, with short sleeps for the network, until the condition holds or time is up. */
    public static boolean idleUntil(BooleanSupplier done, long timeoutMillis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        shadowOf(getMainLooper()).idle();
        return done.getAsBoolean();
    }

    /**
     * Waits until the main screen's start has settled, then until its current page shows its forecast; returns that page.
     * The start has settled once the splash and the open-app ad are over (the splash ends on the tick after the ad has
     * loaded, and the ad closes on the post after that, which the same looper step runs) and no "detecting" progress
     * dialog shows. The ad's close asks for the location; its answer rebuilds the pages, and the current page fetches again.
     */
    public static View awaitForecast(Activity main) throws InterruptedException {
        String detecting = main.getString(R.string.alert_detecting_data);
        View[] page = new View[1];
        assertTrue(idleUntil(() -> main.findViewById(R.id.rl_splash).getVisibility() == View.GONE
                && ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()
                        && detecting.contentEquals(shadowOf((ProgressDialog) d).getMessage()))
                && (page[0] = currentPage(main)) != null && ((TextView) page[0].findViewById(R.id.tvPressure)).length() > 0,
                60_000));
        return page[0];
    }

    /** The view of the main screen's current page, or null while it has none. */
    public static View currentPage(Activity main) {
        ViewPager pager = main.findViewById(R.id.pager);
        LocationPagerAdapter pages = (LocationPagerAdapter) pager.getAdapter();
        Fragment page = pages == null ? null : pages.getFragmentAt(pager.getCurrentItem());
        return page == null ? null : page.getView();
    }

    public static File writePng(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Texts of all TextViews that are shown. */
    public static List<String> visibleTexts(View v) {
        List<String> texts = new ArrayList<>();
        if (v.isShown() && v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.add(((TextView) v).getText().toString());
        }
        if (v.isShown() && v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return texts;
    }

    @Override
    public void close() {
        for (String setting : SETTINGS) {
            System.clearProperty(setting);
        }
        forecast.close();
        ipLocation.close();
        placeSearch.close();
        geocode.close();
    }
}
