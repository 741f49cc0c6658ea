/*
 * Drives the main screen's detail screens against the local servers that AppHost starts. Each test
 * opens the main screen through first run and waits for the current page's forecast. It then taps
 * into the hourly, hours-list or days-list screen and checks rows, chart and unit text. The fields
 * host, main and page are set fresh before each test, and the servers are closed after it. A wait
 * whose condition is always false just runs the main looper for the given time.
 */
package com.weather.chanel.pandevaccu.forecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.utility.UtilsLib;
import com.weather.chanel.accudev.forecast.R;
import com.weather.chanel.pandevaccu.forecast.database.ApplicationModules;
import com.weather.chanel.pandevaccu.forecast.database.PreferenceHelper;
import com.weather.chanel.pandevaccu.forecast.fragments.HourlyForecastFragment;
import com.weather.chanel.pandevaccu.forecast.models.weather.DataHour;
import com.weather.chanel.pandevaccu.forecast.util.WeatherUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.TimeZone;

/** The detail screens reached from a main-screen page: a day's hours, the next hours, the next days. */
@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {
    private AppHost host;
    private MainActivity main;
    private View page;

    @Before
    public void openMainScreen() throws Exception {
        // AppHost is created first so the app's server settings point at the local servers before
        // any activity makes a request.
        host = new AppHost();
        main = (MainActivity) AppHost.openMainScreen();
        page = AppHost.awaitForecast(main);
    }

    @After
    public void close() {
        // Stops the servers and clears the server settings, so a setting changed inside a test
        // does not reach the next one.
        host.close();
    }

    private RecyclerView dayStrip() {
        // Re-reads the current page on each call instead of trusting page, since the pager's pages
        // can be rebuilt after the start and the stored view would then be stale.
        page = AppHost.currentPage(main);
        return page.findViewById(R.id.rvDay);
    }

    /** The list of the detail screen on top, without the hourly screen's header. */
    private ListAdapter shownList(int listId) {
        ListView list = main.findViewById(R.id.fragment_container).findViewById(listId);
        // Null while no detail screen with that list is shown; the waits below poll for this.
        ListAdapter adapter = list == null ? null : list.getAdapter();
        // Once unwrapped, position 0 is the first data row, and getItem returns the row's own
        // item, a DataHour for the hourly list.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private String rowText(int listId, int position, int viewId) {
        ListAdapter list = shownList(listId);
        // Builds a fresh row view for the position with no recycled view and no parent, so the
        // text is what the adapter binds now.
        return ((TextView) list.getView(position, null, null).findViewById(viewId)).getText().toString();
    }

    private ListAdapter openDay(int position) throws Exception {
        // Position 1 is the day after today, as the date check in the first test shows.
        dayStrip().findViewHolderForAdapterPosition(position).itemView.performClick();
        AppHost.idleUntil(() -> shownList(R.id.lvHour) != null, 15_000);
        return shownList(R.id.lvHour);
    }

    @Test
    public void tappedDayShowsItsHoursFromTheServerThenFromTheCache() throws Exception {
        ListAdapter hours = openDay(1);
        assertEquals(24, hours.getCount());
        assertEquals(24, ((LineDataSet) ((LineChart) main.findViewById(R.id.chart_hour)).getData().getDataSetByIndex(0)).getEntryCount());
        // The current place (Lyon) is at offset 0, so tomorrow's date is tomorrow's in UTC.
        java.text.DateFormat longDate = android.text.format.DateFormat.getLongDateFormat(main);
        longDate.setTimeZone(TimeZone.getTimeZone("UTC"));
        assertEquals(longDate.format(new Date(System.currentTimeMillis() + 86_400_000L)),
                ((TextView) main.findViewById(R.id.tv_hourly_time)).getText().toString());

        main.onBackPressed();
        // The condition is never true, so this only runs the looper for half a second to let the
        // back navigation finish.
        AppHost.idleUntil(() -> false, 500);
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(main.getPager().isShown());

        // Points the forecast setting away from the local server, so a second open that still
        // shows 24 rows must come from what the first open stored.
        System.setProperty("forecast.baseUrl", "http://127.0.0.1:9");
        assertEquals(24, openDay(1).getCount());
    }

    @Test
    public void dayCacheTellsTwoPlacesApart() throws Exception {
        openDay(1);
        // The screen that was just open for Lyon; its arguments give the longitude and time that
        // the next screen reuses.
        HourlyForecastFragment lyon = main.hourlyFragment;
        double lyonTemperature = ((DataHour) shownList(R.id.lvHour).getItem(0)).getTemperature();
        main.onBackPressed();
        // Same longitude, so the same time zone and the same day start, at the equator.
        HourlyForecastFragment equator = HourlyForecastFragment.newInstance("Equator", null, 0,
                lyon.getArguments().getDouble("longitude"), lyon.getArguments().getLong("time"));
        main.showFragment(equator, true);
        AppHost.idleUntil(() -> equator.getView() != null
                && equator.getView().findViewById(R.id.progressBar).getVisibility() == View.GONE, 15_000);
        // With a delta of 0.01 the two first temperatures must differ by more than that, so a
        // cache that ignored the latitude would fail here.
        assertNotEquals(lyonTemperature, ((DataHour) shownList(R.id.lvHour).getItem(0)).getTemperature(), 0.01);

        // A cached day without hours shows no list.
        main.onBackPressed();
        // Stores a day whose hourly array is empty under the key that the Nowhere screen below
        // looks up.
        ApplicationModules.getInstance().saveHourlyWeatherData(main, "0.0,0.0,0", WeatherUtils.parseWeather(
                "{\"offset\":\"0\",\"currently\":{},\"hourly\":{\"data\":[]}}"));
        HourlyForecastFragment empty = HourlyForecastFragment.newInstance("Nowhere", null, 0, 0, 0);
        main.showFragment(empty, true);
        AppHost.idleUntil(() -> false, 500);
        assertEquals(View.GONE, empty.getView().findViewById(R.id.lvHour).getVisibility());
    }

    @Test
    public void moreHoursAndAnHourTapListTheHours() throws Exception {
        page.findViewById(R.id.llMoreHour).performClick();
        AppHost.idleUntil(() -> shownList(R.id.lv_details) != null, 5_000);
        assertEquals(49, shownList(R.id.lv_details).getCount());
        // The place name as the local IP service gives it, shown on the detail screen.
        assertTrue(AppHost.visibleTexts(main.findViewById(R.id.fragment_container)).contains("Lyon,France"));
        main.onBackPressed();
        AppHost.idleUntil(() -> false, 500);

        RecyclerView hourStrip = page.findViewById(R.id.rvHour);
        // Tapping the first hour in the page's strip opens the same 49-row list as the More
        // button.
        hourStrip.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppHost.idleUntil(() -> shownList(R.id.lv_details) != null, 5_000);
        assertEquals(49, shownList(R.id.lv_details).getCount());
    }

    @Test
    public void moreDaysListsTheDays() throws Exception {
        page.findViewById(R.id.llMoreDay).performClick();
        AppHost.idleUntil(() -> shownList(R.id.lv_details) != null, 5_000);
        assertEquals(8, shownList(R.id.lv_details).getCount());
        assertTrue(main.dailyDetailsFragment.isVisible());

        // The page's day chart: the day with the widest range fills the whole 165dp bar height.
        RecyclerView chart = page.findViewById(R.id.rvChartDaily);
        RecyclerView.Adapter bars = chart.getAdapter();
        int tallest = 0;
        for (int i = 0; i < bars.getItemCount(); i++) {
            // Each bar is created and bound directly, without layout, so bars scrolled out of view
            // are measured too; the height read is the one that binding sets in the layout params.
            RecyclerView.ViewHolder bar = bars.createViewHolder(chart, 0);
            bars.bindViewHolder(bar, i);
            tallest = Math.max(tallest, bar.itemView.findViewById(R.id.iv_chart_item_daily).getLayoutParams().height);
        }
        assertEquals(UtilsLib.convertDPtoPixel(main, 165), tallest);
    }

    @Test
    public void detailScreensFollowTheUnitSettingsAndRefresh() throws Exception {
        // The Fahrenheit flag is stored as the string "false"; wind unit 1 is the one the rows
        // show as mi/h.
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "false", main);
        PreferenceHelper.saveIntSPR("key_wind_speed_unit", 1, main);
        openDay(1);
        assertEquals("C", rowText(R.id.lvHour, 0, R.id.tvTypeTemperature));
        assertTrue(rowText(R.id.lvHour, 0, R.id.tvWidSpeed).endsWith("mi/h"));
        main.onBackPressed();
        AppHost.idleUntil(() -> false, 500);

        page.findViewById(R.id.llMoreHour).performClick();
        AppHost.idleUntil(() -> shownList(R.id.lv_details) != null, 5_000);
        assertEquals("C", rowText(R.id.lv_details, 0, R.id.tvTypeTemperature));
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", main);
        PreferenceHelper.saveIntSPR("key_pressure_unit", 0, main);
        // Redraws the shown list under the new settings without reopening the screen.
        main.hourlyDetailsFragment.refreshWeather();
        assertEquals("F", rowText(R.id.lv_details, 0, R.id.tvTypeTemperature));
        assertTrue(rowText(R.id.lv_details, 0, R.id.tvPressure).endsWith("mmHg"));
        main.onBackPressed();
        AppHost.idleUntil(() -> false, 500);

        page.findViewById(R.id.llMoreDay).performClick();
        AppHost.idleUntil(() -> shownList(R.id.lv_details) != null, 5_000);
        // Read while Fahrenheit is still on from the change above.
        String fahrenheitMax = rowText(R.id.lv_details, 0, R.id.tvMaxTemperature);
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "false", main);
        main.dailyDetailsFragment.refreshWeather();
        // Converts the Fahrenheit maximum back and allows 1 degree for rounding: 86 gives (86 -
        // 32) * 5 / 9.0 = 30.0, so a Celsius row of 29 to 31 passes.
        assertEquals((Integer.parseInt(fahrenheitMax) - 32) * 5 / 9.0,
                Integer.parseInt(rowText(R.id.lv_details, 0, R.id.tvMaxTemperature)), 1);
    }
}
