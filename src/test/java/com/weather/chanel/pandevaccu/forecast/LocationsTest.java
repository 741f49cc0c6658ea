/*
 * Exercises where the main screen's places come from: search, pick and delete on the locations
 * screen, the location button with GPS on and off, naming a fix, and a widget launch. A fix is
 * named by Android's Geocoder, by a stored place or by the geocoding server. Before each test the
 * local servers start, location permissions are granted and Paris is saved, so a freshly started
 * main screen opens on Paris. Activities are started and results passed back by hand.
 * LocationService and FetchAddressIntentService are driven directly with a made-up fix.
 */
package com.weather.chanel.pandevaccu.forecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.weather.chanel.accudev.forecast.R;
import com.weather.chanel.pandevaccu.forecast.activities.MyLocationActivity;
import com.weather.chanel.pandevaccu.forecast.activities.SettingActivity;
import com.weather.chanel.pandevaccu.forecast.adapters.LocationPagerAdapter;
import com.weather.chanel.pandevaccu.forecast.database.ApplicationModules;
import com.weather.chanel.pandevaccu.forecast.database.Preference;
import com.weather.chanel.pandevaccu.forecast.database.PreferenceHelper;
import com.weather.chanel.pandevaccu.forecast.models.GeoPlace;
import com.weather.chanel.pandevaccu.forecast.models.location.Address;
import com.weather.chanel.pandevaccu.forecast.models.location.Geometry;
import com.weather.chanel.pandevaccu.forecast.models.location.Location;
import com.weather.chanel.pandevaccu.forecast.service.FetchAddressIntentService;
import com.weather.chanel.pandevaccu.forecast.service.LocationService;
import com.weather.chanel.pandevaccu.forecast.util.PlaceRepository;

import java.util.List;
import java.util.Locale;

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
import org.robolectric.shadows.ShadowDialog;

/** The locations screen, the current location and the widget's place. */
@RunWith(RobolectricTestRunner.class)
public class LocationsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AppHost host;

    /** Android's Geocoder as Robolectric lets a test answer it for every instance the app creates. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        /**
         * Static because Robolectric makes the shadow for each Geocoder the app creates; the value
         * stays from earlier tests, so each test with this shadow sets it before a lookup.
         */
        static List<android.location.Address> places = List.of();

        @Implementation
        protected List<android.location.Address> getFromLocation(double lat, double lng, int max) {
            // Ignores the coordinates and the maximum, so every lookup in a test gets the same
            // list.
            return places;
        }
    }

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // Granted up front so the app's location code runs without asking for permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        save("Paris, France", 48.8566, 2.3522);
    }

    @After
    public void tearDown() {
        host.close();
    }

    private void save(String name, double lat, double lng) {
        Address address = new Address(name, false);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        Preference.addAddress(app, address);
    }

    private void gps(boolean on) {
        // The location button's path depends on this: with GPS on it starts detecting; with it off
        // it asks first and can fall back to an IP lookup.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    private static android.location.Location fix(double lat, double lng) {
        android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        return fix;
    }

    /** Hands LocationService a fix as Google Play services would, and runs the address lookup that it starts. */
    private void locate(double lat, double lng) {
        // The fix goes straight to onLocationChanged, and the service is expected to start the
        // address lookup, which the next steps take from the started-services queue.
        Robolectric.buildService(LocationService.class).create().get().onLocationChanged(fix(lat, lng));
        Intent lookup = shadowOf(app).getNextStartedService();
        assertEquals(FetchAddressIntentService.class.getName(), lookup.getComponent().getClassName());
        // Runs the lookup on the test thread, so its result is in before locate returns.
        Robolectric.buildIntentService(FetchAddressIntentService.class, lookup).create().handleIntent();
    }

    private static String title(Activity main) {
        return ((TextView) main.findViewById(R.id.tvTitle)).getText().toString();
    }

    /** True once the main screen shows the place's page with its forecast's temperature. */
    private static boolean shows(Activity main, String place) {
        View page = AppHost.currentPage(main);
        // The temperature must be a whole number, possibly negative, so a page whose forecast is
        // not bound yet does not count.
        return page != null && place.equals(title(main)) && ((TextView) page.findViewById(R.id.tvTemperature)).getText().toString().matches("-?\\d+");
    }

    private MainActivity main(String place) throws Exception {
        MainActivity main = (MainActivity) AppHost.start(new Intent(app, MainActivity.class));
        AppHost.awaitForecast(main);
        assertEquals(place, title(main));
        return main;
    }

    private static MyLocationActivity openLocations(MainActivity main) {
        main.findViewById(R.id.llTitleToolbar).performClick();
        // Tapping the title asks for the locations screen; follow builds it as the system would.
        return (MyLocationActivity) AppHost.follow(main);
    }

    private static void returnTo(MainActivity main, Activity screen) {
        assertTrue(screen.isFinishing());
        // Robolectric does not pass results between activities it builds separately, so the
        // finished screen's code and data are handed to main here, as onActivityResult would get
        // them.
        shadowOf(main).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static View row(MyLocationActivity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.rv_my_location);
        // The row must already be laid out, which is why the tests idle briefly before calling
        // this.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void searchedPlaceBecomesPageWithForecast() throws Exception {
        MainActivity main = main("Paris, France");
        MyLocationActivity screen = openLocations(main);
        EditText box = screen.findViewById(R.id.et_search_location);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // An empty search is refused with an error on the box.
        assertNotNull(box.getError());

        box.setText("osl");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView results = screen.findViewById(R.id.lv_search_location);
        // The local place search server answers "osl" with a single place.
        assertTrue(AppHost.idleUntil(() -> results.getChildCount() == 1, 5_000));
        assertEquals("Oslo, Norway", ((TextView) results.getChildAt(0).findViewById(R.id.tv_info_location_search)).getText().toString());
        results.getChildAt(0).findViewById(R.id.ll_item_search).performClick();
        returnTo(main, screen);
        assertTrue(AppHost.idleUntil(() -> shows(main, "Oslo, Norway"), 8_000));
        assertEquals(2, Preference.getAddressList(app).size());
    }

    @Test
    public void selectedSavedPlaceIsShown() throws Exception {
        save("Oslo, Norway", 59.9139, 10.7522);
        MainActivity main = main("Paris, France");
        MyLocationActivity screen = openLocations(main);
        AppHost.idleUntil(() -> false, 300);
        // Row 1 is Oslo, saved after Paris.
        row(screen, 1).findViewById(R.id.ll_my_location).performClick();
        returnTo(main, screen);
        assertTrue(AppHost.idleUntil(() -> shows(main, "Oslo, Norway"), 8_000));
    }

    @Test
    public void deletedSavedPlaceLosesItsPage() throws Exception {
        save("Oslo, Norway", 59.9139, 10.7522);
        MainActivity main = main("Paris, France");
        MyLocationActivity screen = openLocations(main);
        AppHost.idleUntil(() -> false, 300);
        // Deletes Paris; the next line confirms with the dialog's positive button.
        row(screen, 0).findViewById(R.id.ivDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idleUntil(() -> false, 300);
        // With Paris gone, Oslo moves up to the first row.
        assertEquals("Oslo, Norway", ((TextView) row(screen, 0).findViewById(R.id.tvInfoLocation)).getText().toString());
        screen.onBackPressed();
        returnTo(main, screen);
        assertTrue(AppHost.idleUntil(() -> shows(main, "Oslo, Norway"), 8_000));
        ViewPager pager = main.findViewById(R.id.pager);
        assertEquals(2, ((LocationPagerAdapter) pager.getAdapter()).getAddressCount());
    }

    @Test
    @Config(shadows = PlaceGeocoder.class)
    public void locationButtonWithGpsStoresGeocodedFix() throws Exception {
        gps(true);
        MainActivity main = main("Paris, France");
        main.findViewById(R.id.ivLocation).performClick();
        // The last ProgressDialog shown is the one that the tap just opened.
        ProgressDialog detecting = (ProgressDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).reduce((a, b) -> b).get();
        assertEquals(main.getString(R.string.alert_detecting_data), shadowOf(detecting).getMessage().toString());

        android.location.Address found = new android.location.Address(Locale.US);
        found.setAddressLine(0, "12 Fjordgata");
        found.setAddressLine(1, "7010 Trondheim");
        found.setAddressLine(2, "Norway");
        PlaceGeocoder.places = List.of(found);
        locate(63.4305, 10.3951);

        // The stored full name joins all three address lines with a comma and a space.
        assertEquals("12 Fjordgata, 7010 Trondheim, Norway", PlaceRepository.getGeoPlace(app, "63.4305", "10.3951").full_address_name);
        // The page title leaves out the first line, the street.
        assertTrue(AppHost.idleUntil(() -> shows(main, "7010 Trondheim, Norway"), 8_000));
        assertEquals(63.4305, ApplicationModules.getCurrentAddress(app).getGeometry().getLocation().getLat(), 1e-9);
        assertTrue(!detecting.isShowing());
    }

    @Test
    @Config(shadows = PlaceGeocoder.class)
    public void fixThatGeocoderCannotNameIsNamedByGeocodingService() throws Exception {
        // This test checks this Application's JobScheduler, so enqueuers cached by an earlier test
        // must not bypass it.
        AppHost.freshJobEnqueuers();
        gps(true);
        MainActivity main = main("Paris, France");
        main.findViewById(R.id.ivLocation).performClick();
        // With GPS on, the tap schedules LocationService as a job.
        assertTrue(app.getSystemService(JobScheduler.class).getAllPendingJobs().stream()
                .anyMatch(job -> job.getService().getClassName().equals(LocationService.class.getName())));

        // The geocoder names nothing, so the name shown comes from the local geocoding server.
        PlaceGeocoder.places = List.of();
        locate(60.3801, 5.3402);
        assertTrue(AppHost.idleUntil(() -> shows(main, "Vestland, Norway"), 8_000));
        Location stored = ApplicationModules.getCurrentAddress(app).getGeometry().getLocation();
        assertEquals(60.3801, stored.getLat(), 1e-9);
        assertEquals(5.3402, stored.getLng(), 1e-9);
    }

    private static Dialog detect(MainActivity main) {
        main.findViewById(R.id.ivLocation).performClick();
        Dialog detecting = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).reduce((a, b) -> b).get();
        assertTrue(detecting.isShowing());
        return detecting;
    }

    @Test
    @Config(shadows = PlaceGeocoder.class)
    public void locatingThatCannotFinishEndsTheDetecting() throws Exception {
        gps(true);
        MainActivity main = main("Paris, France");
        // Google Play services are missing here, so the service cannot connect for a fix.
        Dialog detecting = detect(main);
        Robolectric.buildService(LocationService.class).create();
        // A providers-changed broadcast once the service exists; the detecting dialog is expected
        // to close within the wait.
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        assertTrue(AppHost.idleUntil(() -> !detecting.isShowing(), 8_000));

        // Offline, a fix that the geocoder cannot name either.
        Dialog again = detect(main);
        // With no active network the geocoding server is out of reach as well, yet the dialog must
        // still close and the title must stay Paris.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        PlaceGeocoder.places = List.of();
        locate(60.3801, 5.3402);
        assertTrue(AppHost.idleUntil(() -> !again.isShowing(), 8_000));
        assertEquals("Paris, France", title(main));
    }

    @Test
    @Config(shadows = PlaceGeocoder.class)
    public void geocoderWithoutAnswerUsesStoredPlaceElseReportsNone() {
        PlaceGeocoder.places = List.of();
        GeoPlace stored = new GeoPlace();
        stored.latitude = "63.4305";
        stored.longitude = "10.3951";
        stored.short_address_name = "Trondheim, Norway";
        PlaceRepository.saveGeoPlace(app, stored);
        // This fix is a few hundred-thousandths of a degree from the stored place and still
        // matches it, giving code 0 and its short name.
        assertEquals("0 Trondheim, Norway", lookUp(63.43051, 10.39512));
        // Far from any stored place, with an empty geocoder answer, the lookup reports code 1.
        assertEquals("1 No address found", lookUp(1, 1));
    }

    private String lookUp(double lat, double lng) {
        String[] result = new String[1];
        Intent lookup = new Intent(app, FetchAddressIntentService.class)
                .putExtra("com.weather.chanel.pandevaccu.forecast.LOCATION_DATA_EXTRA", fix(lat, lng))
                .putExtra("com.weather.chanel.pandevaccu.forecast.RECEIVER", new ResultReceiver(null) {
                    @Override
                    protected void onReceiveResult(int code, Bundle data) {
                        result[0] = code + " " + data.getString("com.weather.chanel.pandevaccu.forecast.RESULT_DATA_KEY");
                    }
                });
        Robolectric.buildIntentService(FetchAddressIntentService.class, lookup).create().handleIntent();
        return result[0];
    }

    @Test
    public void locationButtonWithoutGpsFindsPlaceByIp() throws Exception {
        gps(false);
        MainActivity main = main("Paris, France");
        main.findViewById(R.id.ivLocation).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(AppHost.idleUntil(() -> shows(main, "Lyon,France"), 8_000));
        // The place found by IP is stored first and marked as the current one.
        assertTrue(ApplicationModules.getAddressList(app).get(0).isCurrentAddress);
    }

    @Test
    public void widgetLaunchOpensItsPlace() throws Exception {
        save("Oslo, Norway", 59.9139, 10.7522);
        // Set so that the settings activity that the widget starts moves on to the main screen,
        // which follow then builds.
        PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", app);
        Intent widget = new Intent(app, SettingActivity.class).putExtra("KEY_LOCATION_WIDGET", "Oslo, Norway");
        Activity main = AppHost.follow(AppHost.start(widget));
        AppHost.awaitForecast(main);
        assertEquals("Oslo, Norway", title(main));
    }
}
