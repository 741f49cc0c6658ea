/*
 * Robolectric tests for the radar screen, opened from the main screen. They cover the map URL for
 * the first stored place, the progress overlay during page loads, the layer menu and its online
 * check, reload and back, and the ad banner. Through @Config, RecordingWebView replaces
 * Robolectric's WebView shadow for this class, so every loadUrl call, including the javascript:
 * commands sent to the map, is kept in order and read back by urls. openMainScreen waits until an
 * address is stored, open clicks a main-screen view and follows to the radar screen, and setOnline
 * swaps the active network so the screen's online checks can be driven.
 */
package com.weather.chanel.pandevaccu.forecast.activities.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weather.chanel.accudev.forecast.R;
import com.weather.chanel.pandevaccu.forecast.AppHost;
import com.weather.chanel.pandevaccu.forecast.MainActivity;
import com.weather.chanel.pandevaccu.forecast.database.ApplicationModules;
import com.weather.chanel.pandevaccu.forecast.database.PreferenceHelper;
import com.weather.chanel.pandevaccu.forecast.models.location.Address;
import com.weather.chanel.pandevaccu.forecast.util.radar.RadarTypeLoader;
import com.weather.chanel.pandevaccu.forecast.weather.AdHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RadarScreenTest.RecordingWebView.class)
public class RadarScreenTest {
    /** Robolectric's WebView, keeping every URL it is told to load (javascript: calls included), not just the last. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * One list per WebView shadow, so each radar screen records only its own loads, in call
         * order.
         */
        final List<String> urls = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            urls.add(url);
            // Delegating keeps the base shadow's own record of the last URL working.
            super.loadUrl(url);
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private AppHost host;
    private MainActivity main;
    private Address place;

    @Before
    public void openMainScreen() throws Exception {
        host = new AppHost();
        main = (MainActivity) AppHost.openMainScreen();
        // Waits up to 20 s for a stored address; the first address is the place the radar is
        // expected to show.
        assertTrue(AppHost.idleUntil(() -> ApplicationModules.getAddressList(context).size() > 0, 20_000));
        place = ApplicationModules.getAddressList(context).get(0);
    }

    @After
    public void stop() {
        host.close();
    }

    private RadarActivity open(int viewId) {
        click(main.findViewById(viewId));
        // The cast fails the test if the click started a screen other than RadarActivity.
        RadarActivity radar = (RadarActivity) AppHost.follow(main);
        shadowOf(Looper.getMainLooper()).idle();
        return radar;
    }

    private static List<String> urls(RadarActivity radar) {
        // The cast only holds because @Config installs RecordingWebView for this class.
        return ((RecordingWebView) Shadow.extract(radar.webViewRadar)).urls;
    }

    /** A click, then the main looper runs (the bound clicks take no second click until it has). */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void setOnline(Context context, boolean online) {
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        // Only the final state argument varies, CONNECTED or DISCONNECTED; the rest describes an
        // available Wi-Fi network.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(manager).setActiveNetworkInfo(info);
    }

    /** The menu's layer tiles, in grid order. */
    private static List<View> tiles(RadarActivity radar) {
        // Only tiles the RecyclerView has attached as children are returned, in child-index order.
        RecyclerView grid = radar.frDropMenuRadar.findViewById(R.id.rv_drop_menu);
        List<View> tiles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) tiles.add(grid.getChildAt(i));
        return tiles;
    }

    private static String title(View tile) {
        return ((TextView) tile.findViewById(R.id.tv_type_map_radar)).getText().toString();
    }

    @Test
    public void pageRadarOpensTheMapOfThePlaceWithTheDefaultLayerAndShowsProgressUntilThePageFinishes() {
        RadarActivity radar = open(R.id.btn_radar_address);

        // The first load is the map page for the place's latitude and longitude with the rain
        // overlay, the default layer, titled "Rain".
        double lat = place.getGeometry().getLocation().getLat(), lng = place.getGeometry().getLocation().getLng();
        assertEquals(1, urls(radar).size());
        assertTrue(urls(radar).get(0), urls(radar).get(0).startsWith(
                "https://embed.windy.com/embed2.html?lat=" + lat + "&lng=" + lng + "&overlay=rain&"));
        assertEquals(place.getFormatted_address(), radar.tvAddressRadar.getText().toString());
        assertEquals("Rain", radar.tvTypeRadar.getText().toString());

        WebView web = radar.webViewRadar;
        ShadowWebView shadow = shadowOf(web);
        for (int load = 0; load < 2; load++) { // a later page load (a link in the map) must show the map again too
            // The client callbacks are invoked directly. At 40 % progress the overlay shows "40%"
            // and the WebView is hidden; after the finish, idling lets the screen hide the overlay
            // and show the map.
            shadow.getWebViewClient().onPageStarted(web, urls(radar).get(0), null);
            shadow.getWebChromeClient().onProgressChanged(web, 40);
            assertEquals(View.VISIBLE, radar.rlProgress.getVisibility());
            assertEquals(View.INVISIBLE, web.getVisibility());
            assertEquals("40%", radar.tvProgress.getText().toString());
            shadow.getWebViewClient().onPageFinished(web, urls(radar).get(0));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.GONE, radar.rlProgress.getVisibility());
            assertEquals(View.VISIBLE, web.getVisibility());
        }
        // A page that never finishes gives up after 90 s.
        shadow.getWebViewClient().onPageStarted(web, urls(radar).get(0), null);
        // After 89 s the overlay is still shown, and one more second hides it, so the timeout is
        // exactly 90 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(89));
        assertEquals(View.VISIBLE, radar.rlProgress.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, radar.rlProgress.getVisibility());
    }

    @Test
    public void layerMenuListsTheLayersWithTheStoredOneHighlightedAndAPickSwitchesTheMap() {
        // A stored "wind" type is applied when the screen opens.
        PreferenceHelper.setRadarType(context, "wind");
        RadarActivity radar = open(R.id.llWeatherRadar);
        assertTrue(urls(radar).get(0).contains("&overlay=wind&"));
        assertEquals("Wind", radar.tvTypeRadar.getText().toString());

        // Offline, opening the menu shows the network toast and leaves the menu hidden.
        setOnline(radar, false);
        click(radar.ivDropMenu);
        assertEquals(context.getString(R.string.network_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, radar.frDropMenuRadar.getVisibility());

        setOnline(radar, true);
        click(radar.ivDropMenu);
        List<String> titles = new ArrayList<>();
        for (View tile : tiles(radar)) {
            titles.add(title(tile));
            // The stored layer's title is black and every other title is white.
            int colour = title(tile).equals("Wind") ? R.color.black : R.color.white;
            assertEquals(title(tile), context.getColor(colour), ((TextView) tile.findViewById(R.id.tv_type_map_radar)).getCurrentTextColor());
        }
        List<String> expected = new ArrayList<>();
        // The expected titles are the layers RadarTypeLoader loads, in its order.
        RadarTypeLoader.load(context).forEach(type -> expected.add(type.title));
        assertEquals(expected, titles);

        // Offline, a pick is refused and changes nothing.
        setOnline(radar, false);
        tiles(radar).get(titles.indexOf("Clouds")).findViewById(R.id.view_type_radar_item).performClick();
        // The stored type stays "wind" and the menu stays open.
        assertEquals("wind", PreferenceHelper.getRadarType(context));
        assertEquals(View.VISIBLE, radar.frDropMenuRadar.getVisibility());

        setOnline(radar, true);
        int before = urls(radar).size();
        // Online, picking Temperature stores "temperature", closes the menu and sends two
        // commands: the overlay switch, then the metric.
        tiles(radar).get(titles.indexOf("Temperature")).findViewById(R.id.view_type_radar_item).performClick();
        assertEquals("temperature", PreferenceHelper.getRadarType(context));
        assertEquals(View.GONE, radar.frDropMenuRadar.getVisibility());
        assertEquals("Temperature", radar.tvTypeRadar.getText().toString());
        // °F: the unit the settings screen saved.
        assertEquals(Arrays.asList("javascript:W.store.set('overlay', 'temp')", "javascript:W.overlays.temp.setMetric('°F')"),
                urls(radar).subList(before, urls(radar).size()));

        // A layer without a metric only switches the overlay.
        click(radar.ivDropMenu);
        before = urls(radar).size();
        tiles(radar).get(titles.indexOf("Clouds")).findViewById(R.id.view_type_radar_item).performClick();
        assertEquals(Arrays.asList("javascript:W.store.set('overlay', 'clouds')"), urls(radar).subList(before, urls(radar).size()));
    }

    @Test
    public void reloadRecentresTheMapAndBackReturnsThePlaceToTheMainScreen() {
        // Page 2 is selected before opening, and the back step checks that page 1 is shown again
        // afterwards.
        main.getPager().setCurrentItem(2); // the ad page opens the first place
        RadarActivity radar = open(R.id.llWeatherRadar);
        double lat = place.getGeometry().getLocation().getLat(), lng = place.getGeometry().getLocation().getLng();

        // Starting at index 1 skips the initial page URL. Reload recentres on the place, then sets
        // the rain overlay and its mm metric.
        click(radar.btnRadarReload);
        assertEquals(Arrays.asList("javascript:W.maps.setView([" + lat + "," + lng + "])",
                "javascript:W.store.set('overlay', 'rain')", "javascript:W.overlays.rain.setMetric('mm')"),
                urls(radar).subList(1, urls(radar).size()));

        click(radar.btnBackRadar);
        assertTrue(radar.isFinishing());
        // The result is handed back to main by hand, after which its pager is on page 1.
        shadowOf(main).receiveResult(radar.getIntent(), shadowOf(radar).getResultCode(), shadowOf(radar).getResultIntent());
        assertEquals(1, main.getPager().getCurrentItem());
    }

    @Test
    public void bannerLoadsIntoItsContainer() {
        RadarActivity radar = open(R.id.btn_radar_address);
        ViewGroup ads = radar.llAdsRadar;
        // The banner container holds exactly one child, the shared AdHolder.radarBanner view,
        // which shows the text "Ad".
        assertEquals(1, ads.getChildCount());
        assertEquals(AdHolder.radarBanner, ads.getChildAt(0));
        assertTrue(AppHost.visibleTexts(ads).contains("Ad"));
    }
}
