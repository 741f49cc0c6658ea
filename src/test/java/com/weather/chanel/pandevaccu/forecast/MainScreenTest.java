/*
 * Drives the app from launch through the main screen under Robolectric: the settings screen on
 * first launch, the pager of place pages and the ad page, cache age and refresh rules, toolbar and
 * drawer actions, the back-button sequence and the pro prompt. openMain marks settings as done and
 * the current location as on, so a launch lands on the main screen. awaitData then waits for page
 * 1, the current place, to show its forecast and checks the toolbar title. Cached forecasts are
 * read, aged and written through ApplicationModules under the current address's id.
 */
package com.weather.chanel.pandevaccu.forecast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.chanel.lib.RateDialogActivity;
import com.chanel.lib.RateDialogState;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.utility.SharedPreference;
import com.weather.chanel.accudev.forecast.R;
import com.weather.chanel.pandevaccu.forecast.activities.MyLocationActivity;
import com.weather.chanel.pandevaccu.forecast.adapters.LocationPagerAdapter;
import com.weather.chanel.pandevaccu.forecast.database.ApplicationModules;
import com.weather.chanel.pandevaccu.forecast.database.Preference;
import com.weather.chanel.pandevaccu.forecast.database.PreferenceHelper;
import com.weather.chanel.pandevaccu.forecast.fragments.WeatherHomeFragment;
import com.weather.chanel.pandevaccu.forecast.models.location.Address;
import com.weather.chanel.pandevaccu.forecast.models.location.Geometry;
import com.weather.chanel.pandevaccu.forecast.models.location.Location;
import com.weather.chanel.pandevaccu.forecast.models.weather.DataDay;
import com.weather.chanel.pandevaccu.forecast.models.weather.WeatherEntity;
import com.weather.chanel.pandevaccu.forecast.weather.AdHolder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The start and the main screen's jobs, with the local servers answering (the IP server places us in Lyon). */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final PreferenceHelper prefs = new PreferenceHelper();
    /**
     * JUnit builds a new instance per test, so each test gets its own host; the field is closed
     * after every test.
     */
    private final AppHost host = new AppHost();

    /**
     * Declared only so the field initializers may throw a checked exception; Java requires every
     * constructor to declare what instance initializers throw.
     */
    public MainScreenTest() throws Exception {
    }

    @After
    public void stopServers() {
        host.close();
    }

    @Test
    public void firstLaunchSavesTheUnitsThenTheCurrentPlaceComesByIp() throws Exception {
        // Nothing is remembered yet, so the launch stops at the settings screen.
        Activity settings = AppHost.launch();
        settings.findViewById(R.id.layout_wind_speed_setting_setting).performClick();
        // Picks the miles option in the wind-speed chooser by its visible text; Done then stores
        // KEY_KM_DISTANCE as "false".
        find(settings.getWindow().getDecorView(), context.getString(R.string.distance_mi)).performClick();
        settings.findViewById(R.id.tvDone).performClick();
        assertEquals("true", PreferenceHelper.getStringKey("KEY_REMEMBER", context));
        assertEquals("false", PreferenceHelper.getStringKey("KEY_KM_DISTANCE", context));
        // No saved place and no location permission: the IP-location flow finds the current place.
        awaitData((MainActivity) AppHost.follow(settings));
        // Once settings are remembered, a new launch finishes at once instead of staying on
        // screen.
        assertTrue(AppHost.launch().isFinishing());
    }

    @Test
    public void splashThenAPagePerPlaceInTheChosenUnitsAndTheAdPage() throws Exception {
        // Celsius, pressure index 0 and wind index 1; the checks below tie index 0 to mmHg and
        // index 1 to mph.
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "false", context);
        PreferenceHelper.saveIntSPR("key_pressure_unit", 0, context);
        PreferenceHelper.saveIntSPR("key_wind_speed_unit", 1, context);
        prefs.saveBooleanSPR("KEY_LOCK_SCREEN", true, context);
        Address hanoi = new Address();
        hanoi.setFormatted_address("Hanoi");
        hanoi.setGeometry(new Geometry(new Location(21.03, 105.85)));
        Preference.addAddress(context, hanoi);
        MainActivity main = openMain();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_splash).getVisibility());
        View page = awaitData(main);
        assertTrue(prefs.getBooleanSPR("KEY_LOCK_SCREEN", context));
        // Lyon, Hanoi and the ad page, with a copy at each end so that the pages loop.
        assertEquals(5, main.getPager().getAdapter().getCount());
        WeatherEntity weather = cached();
        DataDay today = weather.getDaily().getData().get(0);
        // The cached values are Fahrenheit and are shown converted: 68 °F gives (68 − 32) / 1.8 =
        // 20.
        assertEquals("" + Math.round((weather.getCurrently().getTemperature() - 32) / 1.8), text(page, R.id.tvTemperature));
        assertEquals("" + Math.round((today.getTemperatureMax() - 32) / 1.8), text(page, R.id.tvMaxTemperature));
        // Converts the pressure to mmHg: 1013 × 0.750062 ≈ 759.8, shown as "760 mmHg".
        assertEquals(Math.round(today.getPressure() * 0.750062) + " mmHg", text(page, R.id.tvPressure));
        // Wind is shown with no conversion, so mph is the unit the cached value is compared in.
        assertEquals(Math.round(weather.getCurrently().getWindSpeed()) + " mph", text(page, R.id.tvWindSpeed));
        // The hourly list and the hourly chart each hold 25 entries; the daily list and daily
        // chart each hold 8.
        assertEquals(25, ((RecyclerView) page.findViewById(R.id.rvHour)).getAdapter().getItemCount());
        LineChart chart = page.findViewById(R.id.line_chart_hourly);
        assertEquals(25, ((LineDataSet) chart.getData().getDataSetByIndex(0)).getEntryCount());
        assertEquals(8, ((RecyclerView) page.findViewById(R.id.rvDay)).getAdapter().getItemCount());
        assertEquals(8, ((RecyclerView) page.findViewById(R.id.rvChartDaily)).getAdapter().getItemCount());

        // In the five-page loop, position 3 is the ad page: copy, Lyon, Hanoi, ad, copy.
        main.getPager().setCurrentItem(3);
        AppHost.idleUntil(() -> false, 500);
        View adPage = page(main, 3).getView();
        assertEquals(View.VISIBLE, adPage.findViewById(R.id.ll_adsview).getVisibility());
        assertNotNull(AdHolder.bannerAd);
        // assertSame checks that the shared banner and native views themselves are placed into the
        // ad page's containers.
        assertSame(AdHolder.bannerAd, ((ViewGroup) adPage.findViewById(R.id.ll_ads_two)).getChildAt(0));
        assertSame(AdHolder.nativeAd, ((ViewGroup) adPage.findViewById(R.id.ll_native_home_page)).getChildAt(0));
    }

    @Test
    public void cacheUnder15MinutesPullToRefreshAndOffline() throws Exception {
        MainActivity main = openMain();
        awaitData(main);
        long fetched = cached().getUpdatedTime();
        // The forecast is younger than 15 minutes, so a refresh must keep it and leave its updated
        // time unchanged.
        page(main, 1).onRefresh();
        AppHost.idleUntil(() -> false, 1000);
        assertEquals(fetched, cached().getUpdatedTime());

        // Once the forecast is aged past the window, a refresh stores a new forecast; the check
        // waits up to 30 s.
        age();
        page(main, 1).onRefresh();
        assertTrue(AppHost.idleUntil(() -> cached().getUpdatedTime() >= fetched, 30_000));

        age();
        // With no active network, a refresh of a stale forecast ends in the network-not-found
        // toast.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        page(main, 1).onRefresh();
        assertTrue(AppHost.idleUntil(() -> context.getString(R.string.network_not_found).equals(ShadowToast.getTextOfLatestToast()), 30_000));
    }

    @Test
    public void toolbarDrawerTitleGiftAndBackground() throws Exception {
        MainActivity main = openMain();
        awaitData(main);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // A null text finds the first ImageButton under the toolbar, its navigation icon.
        View nav = find(main.findViewById(R.id.toolbar), null);
        nav.performClick();
        assertTrue(AppHost.idleUntil(() -> open(drawer), 10_000));
        nav.performClick();
        assertTrue(AppHost.idleUntil(() -> !open(drawer), 10_000));

        main.findViewById(R.id.llTitleToolbar).performClick();
        Intent locations = shadowOf(main).getNextStartedActivity();
        assertEquals(MyLocationActivity.class.getName(), locations.getComponent().getClassName());
        // The drawer stays locked closed while the locations screen is open, and is unlocked again
        // on its result, even a cancelled one.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.START));
        shadowOf(main).receiveResult(locations, Activity.RESULT_CANCELED, null);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.START));

        View gift = main.findViewById(R.id.iv_gift_home);
        assertEquals(View.VISIBLE, gift.getVisibility());
        gift.performClick();
        // A click on the gift hides it and consumes the loaded interstitial.
        assertEquals(View.GONE, gift.getVisibility());
        assertFalse(AdHolder.giftInterstitial.isLoaded());

        main.findViewById(R.id.auto_change_bg).performClick();
        // A default of true makes an unset key read as on; one click turns it off and a second
        // turns it back on.
        assertFalse(prefs.getBooleanSPR("key_auto_change_bg", context, true));
        main.findViewById(R.id.auto_change_bg).performClick();
        assertTrue(prefs.getBooleanSPR("key_auto_change_bg", context, true));
    }

    @Test
    public void backClosesDrawerAndDetailThenRateThenExitDialog() throws Exception {
        MainActivity main = openMain();
        awaitData(main);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START, false);
        // Back closes an open drawer first; the more-days detail is then pushed as one back-stack
        // entry, and back pops it.
        main.onBackPressed();
        assertTrue(AppHost.idleUntil(() -> !open(drawer), 10_000));
        page(main, 1).getView().findViewById(R.id.llMoreDay).performClick();
        AppHost.idleUntil(() -> false, 300);
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        main.onBackPressed();
        AppHost.idleUntil(() -> false, 300);
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());

        // With nothing left to close, back opens the rate screen; once its state reports finished,
        // the main screen finishes.
        main.onBackPressed();
        assertEquals(RateDialogActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        RateDialogState.setFinished(true);
        assertTrue(AppHost.idleUntil(main::isFinishing, 10_000));

        // With the rate counter seeded at 3, back shows the exit dialog rather than the rate
        // screen.
        context.getSharedPreferences(RateDialogActivity.PREF_NAME, 0).edit().putInt(RateDialogActivity.KEY_COUNT, 3).commit();
        MainActivity second = (MainActivity) AppHost.start(new Intent(context, MainActivity.class));
        second.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.cb_never_show_again).performClick();
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.idleUntil(second::isFinishing, 10_000));
        // After "never show again" was confirmed, back on a new main screen finishes it with no
        // dialog.
        MainActivity third = (MainActivity) AppHost.start(new Intent(context, MainActivity.class));
        third.onBackPressed();
        assertTrue(third.isFinishing());
    }

    @Test
    public void proPromptOnTheThirdOpenStopsItselfAndOpensTheProPage() throws Exception {
        // The open counter is seeded at 2, so this open brings up the pro prompt.
        SharedPreference.setInt(context, "GET_PRO_APP_VERSION", 2);
        MainActivity main = openMain();
        assertTrue(AppHost.idleUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(MaterialDialog.class::isInstance), 30_000));
        ((MaterialDialog) ShadowDialog.getShownDialogs().stream().filter(MaterialDialog.class::isInstance).findFirst().get())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idleUntil(() -> false, 100);
        // Confirming the prompt disables it from then on.
        assertTrue(SharedPreference.getBoolean(context, "GET_PRO_APP_VERSION_DISABLE", false));
        Intent store = shadowOf(main).getNextStartedActivity();
        // Skips other started activities until the VIEW intent for the pro app's store page.
        while (!Intent.ACTION_VIEW.equals(store.getAction())) {
            store = shadowOf(main).getNextStartedActivity();
        }
        assertTrue(store.getDataString().endsWith(context.getString(R.string.pro_app_id)));
    }

    /** Settings as Done leaves them: a launch goes straight to the main screen, current place first. */
    private MainActivity openMain() {
        PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", context);
        prefs.saveBooleanSPR("KEY_CURRENT_LOCATION", true, context);
        // launch returns the entry activity; follow returns the main screen it started.
        return (MainActivity) AppHost.follow(AppHost.launch());
    }

    /** Waits for the start to settle and Lyon's page (page 1) to show its forecast. */
    private static View awaitData(MainActivity main) throws InterruptedException {
        // AppHost.awaitForecast returns the page showing a forecast, which must be page 1's root
        // view.
        View page = AppHost.awaitForecast(main);
        assertSame(page(main, 1).getView(), page);
        assertEquals("Lyon,France", text(main.findViewById(R.id.toolbar), R.id.tvTitle));
        return page;
    }

    private WeatherEntity cached() {
        return ApplicationModules.getInstance().getWeatherData(context, key());
    }

    /**
     * The cache key is the id of the current address, so reads, aging and the refresh all use the
     * same entry.
     */
    private String key() {
        return ApplicationModules.getAddressId(ApplicationModules.getCurrentAddress(context));
    }

    /** Makes the cached forecast 16 minutes old. */
    private void age() {
        WeatherEntity weather = cached();
        // 16 × 60,000 = 960,000 ms, one minute past the 15-minute cache window.
        weather.setUpdatedTime(weather.getUpdatedTime() - 16 * 60_000);
        ApplicationModules.getInstance().saveWeatherData(context, key(), weather);
    }

    /** Moves the drawer on along its slide, as drawing would (Robolectric draws nothing by itself). */
    private static boolean open(DrawerLayout drawer) {
        // Each call steps the drawer's slide once, so polling this in idleUntil carries the slide
        // to its end.
        drawer.computeScroll();
        return drawer.isDrawerOpen(Gravity.START);
    }

    private static WeatherHomeFragment page(MainActivity main, int position) {
        // Positions count across the whole loop, copies included; position 1 is the first real
        // place.
        return (WeatherHomeFragment) ((LocationPagerAdapter) main.getPager().getAdapter()).getFragmentAt(position);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The TextView showing the text, or with a null text the first ImageButton (the toolbar's navigation icon). */
    private static View find(View v, String text) {
        // Depth-first search in child order; the first match wins. contentEquals compares
        // characters, so styled text matches too. A leaf that does not match returns null, because
        // the loop condition fails at once.
        if (text == null ? v instanceof ImageButton : v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
