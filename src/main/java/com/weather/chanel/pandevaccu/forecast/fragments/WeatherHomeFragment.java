/*
 * Shows one saved address's weather page inside the activity's pager: current conditions, sun
 * progress, a 25-hour list with a line chart, a daily list with a bar chart and an embedded radar
 * map, or an ad layout when the address is flagged for ads. When setAddress is called,
 * StoredWeatherTask shows stored weather under 30 minutes old and otherwise calls fetchWeather. In
 * fetchWeather, CachedWeatherTask reuses stored data under 15 minutes old or asks
 * WeatherRequester, whose onSuccess hands the response to WeatherFetchTask to parse, store and
 * pass to updateUi. updateUi fills the views and keeps currently, today, hourlyData, dailyData,
 * timezone and timezoneOffset in fields, which the unit and time-format callbacks and the
 * detail-page clicks read later. The radar web view is built only from updateUi or
 * setUserVisibleHint, for pages below 4, guarded by the radarLoading and radarLoaded flags and a
 * 15-second timeout.
 */
package com.weather.chanel.pandevaccu.forecast.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineDataSet;

import com.android.volley.VolleyError;
import com.github.mikephil.charting.charts.LineChart;
import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.chanel.accudev.forecast.R;
import com.weather.chanel.pandevaccu.forecast.AppConfig;
import com.weather.chanel.pandevaccu.forecast.MainActivity;
import com.weather.chanel.pandevaccu.forecast.adapters.BarChartAdapter;
import com.weather.chanel.pandevaccu.forecast.adapters.DailyForecastAdapter;
import com.weather.chanel.pandevaccu.forecast.adapters.HourlyRainAdapter;
import com.weather.chanel.pandevaccu.forecast.custom.SuperscriptValueFormatter;
import com.weather.chanel.pandevaccu.forecast.custom.view.CircularSeekBar;
import com.weather.chanel.pandevaccu.forecast.database.ApplicationModules;
import com.weather.chanel.pandevaccu.forecast.database.Preference;
import com.weather.chanel.pandevaccu.forecast.database.PreferenceHelper;
import com.weather.chanel.pandevaccu.forecast.models.BarChartItem;
import com.weather.chanel.pandevaccu.forecast.models.location.Address;
import com.weather.chanel.pandevaccu.forecast.models.weather.Currently;
import com.weather.chanel.pandevaccu.forecast.models.weather.DataDay;
import com.weather.chanel.pandevaccu.forecast.models.weather.DataHour;
import com.weather.chanel.pandevaccu.forecast.models.weather.WeatherEntity;
import com.weather.chanel.pandevaccu.forecast.network.RequestType;
import com.weather.chanel.pandevaccu.forecast.network.WeatherRequester;
import com.weather.chanel.pandevaccu.forecast.util.AdHelper;
import com.weather.chanel.pandevaccu.forecast.util.DateFormats;
import com.weather.chanel.pandevaccu.forecast.util.ShareIntents;
import com.weather.chanel.pandevaccu.forecast.util.WeatherUtils;
import com.weather.chanel.pandevaccu.forecast.util.radar.RadarUtils;
import com.weather.chanel.pandevaccu.forecast.weather.AdHolder;
import com.weather.chanel.pandevaccu.forecast.weather.ClickListener;
import com.weather.chanel.pandevaccu.forecast.weather.ItemClickListener;
import com.weather.chanel.pandevaccu.forecast.weather.PageTouchListener;
import com.weather.chanel.pandevaccu.forecast.weather.WeatherDataListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Fragment home weather. Show basic information about weather and sun phase,
 * sun rise and sunset. Draw hourly temperature on a line chart, daily
 * temperature ranges as bars and show the chance of rain.
 * */
public class WeatherHomeFragment extends BaseWeatherFragment
        implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener,ClickListener, PageTouchListener,WeatherDataListener, ItemClickListener {

    /**
     * Age limit of 15 minutes for reuse. CachedWeatherTask treats stored weather at this age or
     * older as stale and requests fresh data. StoredWeatherTask uses its own 30-minute limit
     * instead.
     */
    private static final long WEATHER_CACHE_DURATION_MS = 900000L;
    /**
     * Time the radar page has to reach onPageFinished before radarTimeoutTask removes and destroys
     * the web view and shows the placeholder again.
     */
    private static final long RADAR_TIMEOUT_MS = 15000L;
    /**
     * Delay in milliseconds for the posted right-end scroll of the 24-hour and 7-day lists in
     * right-to-left layouts.
     */
    private static final long SCROLL_ATTACH_DELAY_MS = 100L;
    /**
     * Preference read by updateUi and updateWindAndPrecip. 0, the default, shows km, 1 shows mph
     * and any other value m/s.
     */
    private static final String WIND_UNIT_PREF_KEY = "key_wind_speed_unit";
    /**
     * Static, so all pages share both labels. onCreateView overwrites them from string resources
     * with the {rain} and {snow} placeholders removed, and updateUi picks one for the
     * precipitation label by precipitation type.
     */
    public static String chanceOfRainLabel = "Chance of Rain";
    public static String chanceOfSnowLabel = "Chance of Snow";
    /**
     * Static, so shared by every instance. The first loadRadarMap call while this is null only
     * stores its location here, and only later calls build a web view.
     */
    static String lastRadarLocation = null;
    /**
     * The weather entity shown on this page.
     */
    private WeatherEntity weatherEntity;
    /**
     * Replaced from the arguments in onCreateView and by setAddress. Its geometry's lat and lng
     * form the "lat,lng" key that the three AsyncTasks use to read and write stored weather.
     */
    private Address address = new Address();
    /**
     * Time zone name from the last entity shown. updateSunTimes returns early while it is null,
     * and it is passed to the detail pages and the daily adapter.
     */
    private String timezone;
    private View rootView;
    /**
     * Last currently weather condition.
     */
    private Currently currently = new Currently();
    /**
     * When set, the weather is stored for the home address and the device time zone offset is used.
     */
    private boolean saveToDatabase;
    /**
     * Last today weather condition.
     */
    private DataDay today = new DataDay();
    /**
     * Last hourly weather condition.
     */
    private ArrayList<DataHour> hourlyData = new ArrayList<>();
    /**
     * Last daily weather condition.
     */
    private ArrayList<DataDay> dailyData = new ArrayList<>();
    private SwipeRefreshLayout refreshLayout;
    private ScrollView weatherScroll, adsScroll;
    /** The scroll listener that updateUi added last. */
    private ViewTreeObserver.OnScrollChangedListener updateScrollListener;
    private LinearLayout weatherLayout, locationLayout;
    private RelativeLayout adsLayout;
    private LinearLayout websiteLayout,adsTwoLayout,nativeHomeAdLayout, nativeAdViewLayout;
    private LinearLayout adViewBottomLayout,nativeAdBottomLayout;
    /**
     * The layout include radar map and web view.
     */
    private LinearLayout radarAddressLayout, radarMapLayout;
    private FrameLayout radarMapFrame;
    /**
     * radarLoading is set when loadRadarMap builds a web view, and radarLoaded when its page
     * finishes. While either is true, updateUi and setUserVisibleHint do not build another; the
     * timeout acts only while loading and not yet loaded.
     */
    private boolean radarLoaded = false;
    private boolean radarLoading = false;
    private WebView radarWebView;
    private Handler radarTimeoutHandler;
    private boolean visibleHintSeen = false;
    /**
     * Parse task for the latest network response. onSuccess cancels the previous one, and a
     * cancelled AsyncTask skips onPostExecute, so an older response cannot overwrite a newer one.
     */
    private WeatherFetchTask weatherFetchTask;

    private TextView temperatureText, hourText, dateText,temperatureUnitText,maxTempText,minTempText,windSpeedText, windText, summaryText;
    private ImageView radarPlaceholder;
    /**
     * Progressbar for radar.
     */
    private ProgressBar radarProgressBar;
    private ImageView weatherIcon, shareButton, rateButton, precipTypeIcon, radarAddressButton;
    private TextView windSpeedTopText,
            humidityText, humidityBottomText, precipitationText,uvIndexText,precipProbabilityText,apparentTempText,
            sunriseText,dewPointText, cloudCoverText, pressureText,sunsetText,sunriseTopText, sunsetTopText,
            minTempTopText, maxTempTopText, tempUnitSymbolText, currentTimeText;
    private RecyclerView hourlyList, dailyList, dailyChartList;
    private TextView radarLabel;
    private TextView overlayWebRadarLabel;
    private WeatherRequester weatherLoader;
    TextView precipProbabilityLabel;

    /**
     * Position from the "IsPageCount" argument. Pages at 4 or above hide the radar frame and never
     * load the web view.
     */
    int pageIndex = 0;
    /**
     * Set in bindViews on API 19, where the radar layout is hidden and loadRadarMap is never
     * called.
     */
    boolean radarDisabled = false;

    /**
     * Custom circular progress bar for display sunrise and sunset.
     */
    private CircularSeekBar sunProgressBar;

    /**
     * Runs on radarTimeoutHandler RADAR_TIMEOUT_MS after startRadarTimeout, unless onPageFinished
     * removed it first.
     */
    private Runnable radarTimeoutTask = new Runnable() {
        @Override
        public void run() {
            // A page that already finished, or a load already abandoned, is left alone.
            if (!radarLoaded && radarLoading) {
                if (radarWebView != null) {
                    radarLoading = false;
                    radarLoaded = false;
                    radarWebView.stopLoading();
                    radarWebView.clearCache(true);
                    // The destroyed web view leaves the layout and the field, so onPause,
                    // onResume and onDestroy no longer reach it.
                    radarAddressLayout.removeView(radarWebView);
                    radarWebView.destroy();
                    radarWebView = null;
                    // After the timeout, the placeholder image stands in for the map and the
                    // spinner is hidden.
                    radarPlaceholder.setVisibility(View.VISIBLE);
                    radarProgressBar.setVisibility(View.GONE);
                }
            }
        }
    };

    private HourlyRainAdapter hourlyAdapter;
    private DailyForecastAdapter dailyAdapter;

    /**
     * Line chart of the hourly temperatures.
     */
    private LineChart hourlyChart;

    /**
     * Builds a page for one address. pageIndex is stored under "IsPageCount", and from 4 on the
     * radar map is not loaded. loadForce is stored under "Load".
     */
    public static WeatherHomeFragment newInstance(Address address, final boolean loadForce ,int pageIndex) {
        WeatherHomeFragment fragment = new WeatherHomeFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("Load", loadForce);
        bundle.putSerializable("Address", address);
        bundle.putInt("IsPageCount", pageIndex);
        fragment.setArguments(bundle);
        return fragment;
    }

    public WeatherHomeFragment() {
        // Required empty public constructor
    }


    /**
     * Offset from UTC in milliseconds for the shown location, used by the date and time formatting
     * and passed to the detail pages. updateUi sets it from the entity's offset hours, or from the
     * device zone when saveToDatabase is set; it stays 0 until then.
     */
    private int timezoneOffset = 0;
    /**
     * Pending stored-data lookup started by fetchWeather; each new call cancels the previous one
     * first.
     */
    CachedWeatherTask cachedWeatherTask;

    /**
     * Starts the refresh path. Without geometry or location on the address it returns silently and
     * starts nothing. Otherwise it cancels any pending CachedWeatherTask and starts a new one,
     * which chooses between stored data and a network request. Exceptions while starting are
     * swallowed.
     */
    private void fetchWeather() {

        if (address == null ||
                address.getGeometry() == null ||
                address.getGeometry().getLocation() == null) {
            return;
        }
        double longitude = this.address.getGeometry().getLocation().getLng();
        double latitude = this.address.getGeometry().getLocation().getLat();
        DebugLog.loge("\nlatitude, longitude: " + latitude + "," + longitude);
        try {
            if (cachedWeatherTask != null) {
                cachedWeatherTask.cancel(true);
            }

            // The key is built latitude first, e.g. 48.85 and 2.35 give "48.85,2.35". This matches
            // the keys built in setAddress and WeatherFetchTask, so the saved entity is found
            // again.
            String locationKey = latitude + "," + longitude;
            cachedWeatherTask = new CachedWeatherTask(getContext(), locationKey, longitude, latitude);
            cachedWeatherTask.execute("");
        } catch (Exception e) {
        }
    }

    /**
     * Start a timeout countdown before clearing the webview if still visible.
     */
    private void startRadarTimeout() {
        // Created lazily on first use, bound to the calling thread's looper.
        if (radarTimeoutHandler == null) {
            radarTimeoutHandler = new Handler();
        }
        // Removing first keeps at most one timeout pending when loads restart.
        radarTimeoutHandler.removeCallbacks(radarTimeoutTask);
        radarTimeoutHandler.postDelayed(radarTimeoutTask, RADAR_TIMEOUT_MS);
    }


    /**
     * Check need show ad and show ad view.
     */
    public void updateAdVisibility() {
        // Nothing changes without ads enabled and a network. An ad address swaps the weather
        // layout for the ad layout with the native and banner ads and scrolls it to the top; other
        // addresses only get the bottom banner.
        if (AppConfig.adsEnabled && UtilsLib.isNetworkConnect(getContext())) {
            // If the ad layer is show, we need reset the screen layer
            if (address.isAdView()) {

                weatherLayout.setVisibility(View.GONE);
                adsLayout.setVisibility(View.VISIBLE);

                AdHelper.showBanner(nativeHomeAdLayout, AdHolder.nativeAd);
                AdHelper.showBanner(adsTwoLayout, AdHolder.bannerAd);

                adsScroll.fullScroll(ScrollView.FOCUS_UP);

            } else {
                AdHelper.showBanner(adViewBottomLayout, AdHolder.bannerAd);
            }
        }
    }

    /**
     * Turns each day into a bar: the spread between high and low in the shown unit, with the low
     * and high as labels. In Celsius both values are truncated to int before the spread, so 86.9°F
     * and 68°F give 30 and 20, a spread of 10. With no entity or no days it returns early and
     * leaves the previous chart.
     */
    public void buildDailyBarChart() {
        if (weatherEntity == null
                || weatherEntity.getDaily() == null
                || weatherEntity.getDaily().getData().isEmpty()) {
            return;
        }

        ArrayList<BarChartItem> chartData = new ArrayList<>();
        int maxValue = 0;

        for (DataDay dayForecast : weatherEntity.getDaily().getData()) {
            double maxTemp = dayForecast.getTemperatureMax();
            double minTemp = dayForecast.getTemperatureMin();

            if (!isFahrenheit()) {
                maxTemp = (int) WeatherUtils.toCelsius(dayForecast.getTemperatureMax());
                minTemp = (int) WeatherUtils.toCelsius(dayForecast.getTemperatureMin());
            }

            int tempDiff = (int) Math.abs(maxTemp - minTemp);

            if (maxValue < tempDiff) {
                maxValue = tempDiff;
            }

            chartData.add(new BarChartItem(tempDiff, (int) minTemp, (int) maxTemp));
        }

        // Update the progress max value for each bar item
        for (int i = 0; i < chartData.size(); i++) {
            // Every bar shares the widest spread as its full scale. With spreads 10 and 3, both
            // items get progressMax 10, so the second bar fills 3 of 10.
            chartData.get(i).progressMax = maxValue;
        }

        setupDailyBarChart(chartData);
    }

    @Override
    public void onClick(View view) {
        // The four radar views open the radar screen through MainActivity. The two "more" links
        // open the hourly or daily detail page with the full list, time zone, offset and address
        // name, and lock the shared static drawer closed. Before any weather arrives the lists are
        // empty, and the links do nothing.
        switch (view.getId()) {
            case R.id.tv_radar:
            case R.id.ll_bg_map:
            case R.id.tv_overlay_web_radar:
            case R.id.btn_radar_address: {
                if (getContext() instanceof MainActivity) {
                    ((MainActivity) getContext()).openRadar();
                }

            }
            break;
            case R.id.llMoreHour: {
                // Show hour forecast for next 24h
                if (hourlyData.size() != 0) {
                    mainActivity.hourlyDetailsFragment = new HourlyDetailsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("KEY_HOURLY", hourlyData);
                    bundle.putString("KEY_TIMEZONE", timezone);
                    bundle.putInt("KEY_OFFSET", timezoneOffset);
                    bundle.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                    mainActivity.hourlyDetailsFragment.setArguments(bundle);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    mainActivity.showFragment(mainActivity.hourlyDetailsFragment, true);
                }
            }
            break;

            case R.id.llMoreDay: {
                // Show day forecast for next week
                if (dailyData.size() != 0) {

                    mainActivity.dailyDetailsFragment = new DailyDetailsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("KEY_DAY", dailyData);
                    bundle.putString("KEY_TIMEZONE", timezone);
                    bundle.putInt("KEY_OFFSET", timezoneOffset);
                    bundle.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                    mainActivity.dailyDetailsFragment.setArguments(bundle);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    mainActivity.showFragment(mainActivity.dailyDetailsFragment, true);
                }

            }
            break;

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // bindViews must run before the argument handling below, which touches radarMapFrame,
        // radarLabel and radarMapLayout.
        rootView = inflater.inflate(R.layout.fragment_home, container, false);

        bindViews();
        // The activity's lock text is hidden once more than three addresses are saved and shown
        // otherwise; setAddress repeats the same check.
        List<Address> addressList = Preference.getAddressList(this.getContext());
        if (addressList != null && addressList .size()>3) {
            mainActivity.getLockText().setVisibility(View.GONE);
        } else {
            mainActivity.getLockText().setVisibility(View.VISIBLE);
        }
        address = (Address) getArguments().getSerializable("Address");
        pageIndex = getArguments().getInt("IsPageCount");
        // From the fifth page on, the radar frame is hidden and only the underlined "Radar" label
        // remains. The layout becomes full width with pixel margins of 10 at the sides and 20
        // above and below.
        if (pageIndex >= 4) {
            try {
                radarMapFrame.setVisibility(View.GONE);
                radarLabel.setText(Html.fromHtml("<u><i>Radar</i></u>"));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(10, 20, 10, 20);
                radarMapLayout.setLayoutParams(layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The fragment is the requester's listener, so responses come back through onSuccess and
        // onError.
        weatherLoader = new WeatherRequester(this);

        TextView rainProbabilityExplain = (TextView) rootView.findViewById(R.id.tvRainChanceExplain);
        TextView snowProbabilityExplain = (TextView) rootView.findViewById(R.id.tvSnowChanceExplain);
        // These assignments overwrite the static labels for all pages, not just this one.
        chanceOfRainLabel = getString(R.string.ChanceRain);
        chanceOfSnowLabel = getString(R.string.ChanceSnow);
        if (chanceOfRainLabel != null && rainProbabilityExplain != null) {
            chanceOfRainLabel = chanceOfRainLabel.replace("{rain}", "");
            rainProbabilityExplain.setText(chanceOfRainLabel);
        }

        if (chanceOfSnowLabel != null & snowProbabilityExplain != null) {
            chanceOfSnowLabel = chanceOfSnowLabel.replace("{snow}", "");
            snowProbabilityExplain.setText(chanceOfSnowLabel);
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unit and time-format changes from the drawer and the settings screen redraw this page.
        AdHolder.temperatureNotifier.addListener(this);
        AdHolder.distanceNotifier.addListener(this);
        AdHolder.timeFormatNotifier.addListener(this);
    }

    @Override
    public void onDestroy() {
        // Unregisters the three listeners added in onCreate, so a destroyed page is no longer told
        // about unit or time-format changes.
        AdHolder.temperatureNotifier.removeListener(this);
        AdHolder.distanceNotifier.removeListener(this);
        AdHolder.timeFormatNotifier.removeListener(this);
        try {
            if (radarWebView != null) {
                // The web view is destroyed only if a load was started or finished. One removed by
                // the timeout is already null here.
                if (radarLoading || radarLoaded) {
                    radarWebView.stopLoading();
                    radarWebView.clearCache(true);
                    radarWebView.destroy();

                }
            }

            radarLoading = false;
            radarLoaded = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        // A failed request falls back to the default background and stops the refresh spinner.
        mainActivity.setHomeImage(R.drawable.bg1);
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onPause() {

        // Pauses the radar page with the fragment once a web view exists; onResume resumes it the
        // same way.
        if (radarWebView != null) {
            radarWebView.onPause();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (radarWebView != null) {
            radarWebView.onResume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Picks the activity background from the current icon, or the default image while there is no
     * icon yet.
     */
    public void updateBackgroundImage() {
        if (mainActivity == null) {
            return;
        }
        if (currently == null || currently.getIcon() == null) {
            mainActivity.setHomeImage(R.drawable.bg1);
        } else {
            mainActivity.setHomeImage(WeatherUtils.getBackgroundResource(currently.getIcon()));
        }
    }

    /**
     * Needs a network and a shown entity; lat and lng come from the entity's strings, not the
     * address, and a malformed one makes parseDouble throw, which both callers catch. While the
     * static location is null, the call only records it and builds nothing, so the map appears
     * from a later call on. Each later call sets radarLoading, replaces whatever the layout held,
     * starts the timeout and loads the embedded map page for the saved radar type.
     */
    public void loadRadarMap() {
        if (UtilsLib.isNetworkConnect(getContext()) && weatherEntity != null) {
            Log.d("showRadarMap", "showRadarMap");
            double lat = Double.parseDouble(weatherEntity.getLatitude());
            double lng = Double.parseDouble(weatherEntity.getLongitude());
            String key = lat + "," + lng;

            // The first call only remembers the location
            if (lastRadarLocation == null) {
                lastRadarLocation = lat + "," + lng;
            } else {
                // Set before loading so that updateUi and setUserVisibleHint do not start a second
                // map while this one loads.
                radarLoading = true;
                radarWebView = null;
                radarWebView = new WebView(getContext());
                LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );
                radarWebView.setLayoutParams(lparams);

                // Clearing the layout first keeps only one map attached, even after an earlier web
                // view or a timeout.
                radarAddressLayout.removeAllViews();
                radarAddressLayout.addView(radarWebView);

                WeatherUtils.loadSettings(getContext());

                // The saved radar type, lower-cased, selects both the overlay parameter and the
                // extra URL parameters from RadarUtils.
                String homeMapType = PreferenceHelper.getRadarType(getContext()).toLowerCase();

                String mapUrl = "https://embed.windy.com/embed2.html"
                        + "?lat=" + lat
                        + "&lng=" + lng
                        + "&overlay="+RadarUtils.getOverlay(homeMapType)
                        + RadarUtils.getUrlParams(getContext(), homeMapType);

                radarPlaceholder.setVisibility(View.VISIBLE);
                // The timeout starts before loadUrl, so a page that never finishes is still
                // cleaned up.
                startRadarTimeout();

                radarWebView.getSettings().setJavaScriptEnabled(true);
                radarWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                radarWebView.loadUrl(mapUrl);
                radarWebView.getSettings().setBuiltInZoomControls(true);
                radarWebView.getSettings().setSupportZoom(true);
                radarWebView.getSettings().setAllowContentAccess(true);
                radarWebView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int progress) {
                        DebugLog.loge(progress + "%");
                    }
                });
                radarWebView.setWebViewClient(new WebViewClient() {

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        // Finishing in time cancels the pending timeout, marks the map loaded and
                        // hides the placeholder and progress bar.
                        if (radarTimeoutHandler == null) {
                            radarTimeoutHandler = new Handler();
                        }
                        radarTimeoutHandler.removeCallbacks(radarTimeoutTask);
                        radarLoaded = true;
                        radarLoading = false;
                        radarPlaceholder.setVisibility(View.GONE);
                        if (radarProgressBar != null) {
                            radarProgressBar.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        radarProgressBar.setVisibility(View.VISIBLE);
                    }
                });
            }
        } else {
            Log.d("showRadarMapCheck", UtilsLib.isNetworkConnect(getContext()) + " " + weatherEntity);
        }
    }

    /**
     * Called by the pager when the page becomes visible or hidden. A visible, resumed page loads
     * the radar if it is among the first four pages, not disabled, and neither loading nor loaded.
     * A visible page that is not yet resumed only sets visibleHintSeen, and updateUi loads the
     * radar later; hiding changes nothing.
     */
    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);

        if (isVisible && isResumed()) {
            this.visibleHintSeen = true;
            if (pageIndex < 4 && !radarLoaded && !radarLoading) {
                try {
                    if (!radarDisabled) {
                        loadRadarMap();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        } else if (isVisible) {
            this.visibleHintSeen = true;

        } else if (!isVisible) {
            if (this.visibleHintSeen) {
            }
        }
    }

    /**
     * Rounds each hour to a whole degree in the shown unit and hands the list to drawHourlyChart.
     * For example, 71.6°F gives 72, or 22 in Celsius.
     */
    public void collectHourlyTemperatures(ArrayList<DataHour> hourlyData) {

        ArrayList<Integer> hourlyTemperatures = new ArrayList<Integer>();
        for (DataHour hourlyItem : hourlyData) {

            int temperature = (int) Math.round(hourlyItem.getTemperature());
            if (!isFahrenheit()) {
                temperature = (int)Math.round(WeatherUtils.toCelsius(hourlyItem.getTemperature()));
            }
            hourlyTemperatures.add(temperature);
        }
        drawHourlyChart(hourlyTemperatures);

    }

    /**
     * Uses the list index as x, 0 to size minus one. An existing data set only gets new values and
     * keeps its style. The first call builds a filled line with superscript value labels and
     * highlighting turned off.
     */
    public void setHourlyChartData(ArrayList<Integer> hourlyTemperatures) {
        YAxis leftAxis = hourlyChart.getAxisLeft();
        // Bounds are set even though the axis is hidden, because they decide the vertical scale of
        // the line.
        configureChartAxis(hourlyTemperatures, leftAxis);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);

        leftAxis.setEnabled(false);
        hourlyChart.getAxisRight().setEnabled(false);

        ArrayList<com.github.mikephil.charting.data.Entry> yValues = new ArrayList<com.github.mikephil.charting.data.Entry>();

        for (int i = 0; i < hourlyTemperatures.size(); i++) {
            yValues.add(new com.github.mikephil.charting.data.Entry(i, hourlyTemperatures.get(i).intValue(), null));
        }

        LineDataSet temperatureSet;

        // The data and the chart are both notified so that the chart recomputes its ranges from
        // the new values before invalidate.
        if (hourlyChart.getData() != null && hourlyChart.getData().getDataSetCount() > 0) {
            temperatureSet = (LineDataSet) hourlyChart.getData().getDataSetByIndex(0);
            temperatureSet.setValues(yValues);
            hourlyChart.getData().notifyDataChanged();
            hourlyChart.notifyDataSetChanged();

        } else {

            temperatureSet = new LineDataSet(yValues, "");

            temperatureSet.setDrawCircles(false);
            temperatureSet.setDrawFilled(true);
            temperatureSet.setColor(Color.parseColor("#ead709"));
            temperatureSet.setLineWidth(2f);
            temperatureSet.setValueTextSize(14f);
            temperatureSet.setValueTextColor(Color.WHITE);
            temperatureSet.setValueFormatter(new SuperscriptValueFormatter(getContext()));
            // API 18 and up gets the fade drawable as fill; older versions get a flat white fill.
            if (Build.VERSION.SDK_INT >= 18) {
                temperatureSet.setFillDrawable(androidx.core.content.ContextCompat.getDrawable(getContext(), R.drawable.fade_white));
            } else {
                temperatureSet.setFillColor(Color.WHITE);

            }



            ArrayList<com.github.mikephil.charting.interfaces.datasets.ILineDataSet> dataSets = new ArrayList<com.github.mikephil.charting.interfaces.datasets.ILineDataSet>();
            dataSets.add(temperatureSet); // add the datasets

            com.github.mikephil.charting.data.LineData data = new com.github.mikephil.charting.data.LineData(dataSets);

            data.setHighlightEnabled(false);

            hourlyChart.setData(data);

        }
        hourlyChart.invalidate();

    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh goes through fetchWeather, so stored data under 15 minutes old may be
        // reused instead of making a request.
        refreshLayout.setRefreshing(true);
        fetchWeather();
        mainActivity.setLocationClickable(true);
    }

    /**
     * The 12-hour format gets 16 dp side margins and the 24-hour format 7 dp, the same split as
     * the 60 and 50 dp cell widths in setupHourlyList.
     */
    public void updateChartMargins() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) hourlyChart.getLayoutParams();
        if (isTimeFormat12h()) {
            layoutParams.leftMargin = UtilsLib.convertDPtoPixel(getContext(), 16);
            layoutParams.rightMargin = UtilsLib.convertDPtoPixel(getContext(), 16);
        } else {
            layoutParams.leftMargin = UtilsLib.convertDPtoPixel(getContext(), 7);
            layoutParams.rightMargin = UtilsLib.convertDPtoPixel(getContext(), 7);
        }
        hourlyChart.setLayoutParams(layoutParams);
    }

    /**
     * Looks views up in rootView, so it must run after inflation and before anything touches these
     * fields. It also wires the click, touch and scroll listeners and hides the ad containers and
     * radar progress bar. On API 19 it hides the radar and sets radarDisabled.
     */
    public void bindViews() {

        locationLayout = (LinearLayout) rootView.findViewById(R.id.ll_click_location);
        locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.openMyLocation();
            }
        });
        nativeHomeAdLayout = (LinearLayout) rootView.findViewById(R.id.ll_native_home_page);
        adsTwoLayout = (LinearLayout) rootView.findViewById(R.id.ll_ads_two);
        nativeAdViewLayout = (LinearLayout) rootView.findViewById(R.id.ll_native_adview);
        adViewBottomLayout = (LinearLayout) rootView.findViewById(R.id.ll_AdView_Botton);
        nativeAdBottomLayout = (LinearLayout) rootView.findViewById(R.id.ll_native_adview_bottom);
        weatherLayout = (LinearLayout) rootView.findViewById(R.id.ll_home_weather);
        adsLayout = (RelativeLayout) rootView.findViewById(R.id.ll_adsview);
        weatherLayout.setVisibility(View.VISIBLE);

        websiteLayout = (LinearLayout) rootView.findViewById(R.id.ll_website);
        radarAddressLayout = (LinearLayout) rootView.findViewById(R.id.web_radar_address);
        radarMapLayout = (LinearLayout) rootView.findViewById(R.id.ll_bg_map);
        radarMapFrame = (FrameLayout) rootView.findViewById(R.id.fr_radar_map);
        radarLabel = (TextView) rootView.findViewById(R.id.tv_radar);
        if (Build.VERSION.SDK_INT == 19) {
            radarMapLayout.setVisibility(View.GONE);
            radarDisabled = true;
        }
        radarPlaceholder = (ImageView) rootView.findViewById(R.id.iv_fake_radar_map);
        radarProgressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar_radar);
        radarAddressButton = (ImageView) rootView.findViewById(R.id.btn_radar_address);
        hourlyChart = (LineChart) rootView.findViewById(R.id.line_chart_hourly);
        dailyChartList = (RecyclerView) rootView.findViewById(R.id.rvChartDaily);
        overlayWebRadarLabel = (TextView) rootView.findViewById(R.id.tv_overlay_web_radar);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.red_strip);

        weatherScroll = (ScrollView) rootView.findViewById(R.id.scrollWeather);
        adsScroll = (ScrollView) rootView.findViewById(R.id.scroll_page_ads);
        TextView typeTime = (TextView) rootView.findViewById(R.id.tv_type_time);
        dateText = (TextView) rootView.findViewById(R.id.tvDate);
        hourText = (TextView) rootView.findViewById(R.id.tvHour);
        temperatureText = (TextView) rootView.findViewById(R.id.tvTemperature);
        temperatureUnitText = (TextView) rootView.findViewById(R.id.tvTypeTemperature);
        maxTempText = (TextView) rootView.findViewById(R.id.tvMaxTemperature);
        minTempText = (TextView) rootView.findViewById(R.id.tvMinTemperature);
        windSpeedText = (TextView) rootView.findViewById(R.id.tvWindSpeed);
        windText = (TextView) rootView.findViewById(R.id.tvWind);
        TextView tvSpeed = (TextView) rootView.findViewById(R.id.tvSpeed);
        summaryText = (TextView) rootView.findViewById(R.id.tvSummary);
        precipTypeIcon = (ImageView) rootView.findViewById(R.id.ivPrecipType);
        rateButton = (ImageView) rootView.findViewById(R.id.iv_rate_home);
        shareButton = (ImageView) rootView.findViewById(R.id.iv_share_home);

        humidityText = (TextView) rootView.findViewById(R.id.tvHumidity);
        humidityBottomText = (TextView) rootView.findViewById(R.id.tvHumidity_bot);
        precipitationText = (TextView) rootView.findViewById(R.id.tvPrecipitation);
        uvIndexText = (TextView) rootView.findViewById(R.id.tvUvIndex);
        precipProbabilityText = (TextView) rootView.findViewById(R.id.tvPreciProbability);
        apparentTempText = (TextView) rootView.findViewById(R.id.tvWillHome);
        sunriseText = (TextView) rootView.findViewById(R.id.tvSunrise);
        dewPointText = (TextView) rootView.findViewById(R.id.tvDewPoint);
        ImageView switch_map_type = (ImageView) rootView.findViewById(R.id.switch_map_type);
        TextView lbDewPoint = (TextView) rootView.findViewById(R.id.lbDewPoint);
        lbDewPoint.setText(getContext().getString(R.string.DewPoint) + ":");
        cloudCoverText = (TextView) rootView.findViewById(R.id.tvCloudCover);
        pressureText = (TextView) rootView.findViewById(R.id.tvPressure);
        sunsetText = (TextView) rootView.findViewById(R.id.tvSunset);
        weatherIcon = (ImageView) rootView.findViewById(R.id.ivWeatherHome);

        dailyList = (RecyclerView) rootView.findViewById(R.id.rvDay);
        hourlyList = (RecyclerView) rootView.findViewById(R.id.rvHour);

        TextView llMoreHour = (TextView) rootView.findViewById(R.id.llMoreHour);
        TextView llMoreDay = (TextView) rootView.findViewById(R.id.llMoreDay);
        sunriseTopText = (TextView) rootView.findViewById(R.id.tv_sunrise_top);
        sunsetTopText = (TextView) rootView.findViewById(R.id.tv_sunset_top);
        minTempTopText = (TextView) rootView.findViewById(R.id.min_temp_top);
        maxTempTopText = (TextView) rootView.findViewById(R.id.max_temp_top);
        tempUnitSymbolText = (TextView) rootView.findViewById(R.id.current_temp_unit_symbol);
        currentTimeText = (TextView) rootView.findViewById(R.id.current_time_top);
        sunProgressBar = (CircularSeekBar) rootView.findViewById(R.id.sun_progress);
        windSpeedTopText = (TextView) rootView.findViewById(R.id.wind_speed);
        final FrameLayout layoutParent = (FrameLayout) rootView.findViewById(R.id.layout_parent);
        layoutParent.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        // The listener is removed on the first pass, so the square is set once,
                        // from the first measured width; e.g. 1080 px wide becomes 1080 px tall.
                        layoutParent.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                        int layoutWidth = layoutParent.getMeasuredWidth();
                        int layoutHeight = layoutParent.getMeasuredHeight();

                        // Make the layout square
                        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) layoutParent.getLayoutParams();
                        linearParams.height = layoutWidth;
                        layoutParent.setLayoutParams(linearParams);

                    }
                });
        nativeAdViewLayout.setVisibility(View.GONE);
        nativeAdBottomLayout.setVisibility(View.GONE);
        adViewBottomLayout.setVisibility(View.GONE);
        radarProgressBar.setVisibility(View.GONE);
        radarAddressLayout.setBackgroundColor(Color.TRANSPARENT);
        radarMapLayout.setOnClickListener(this);
        llMoreHour.setOnClickListener(this);
        llMoreDay.setOnClickListener(this);

        hourlyList.setOnClickListener(this);
        dailyList.setOnClickListener(this);
        dailyList.setOnClickListener(this);
        radarLabel.setOnClickListener(this);
        radarAddressButton.setOnClickListener(this);
        overlayWebRadarLabel.setOnClickListener(this);

        weatherScroll.fullScroll(ScrollView.FOCUS_UP);
        adsScroll.fullScroll(ScrollView.FOCUS_UP);
        // Returning false lets the scroll view still handle the touch; only the refresh layout's
        // intercept flag changes.
        weatherScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                refreshLayout.requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });

        // Pull-to-refresh is enabled only while the scroll view sits at the top, so pulling down
        // mid-page scrolls instead. updateUi adds a second listener with the same rule and keeps
        // it in updateScrollListener.
        weatherScroll.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

            @Override
            public void onScrollChanged() {
                if (weatherScroll.getScrollY() == 0) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareIntents.shareApp(getActivity());
            }
        });
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareIntents.openFreeAppPage(getContext());
            }
        });
        websiteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The device language code is appended to the help page address opened in a
                // browser.
                String currentLanguage = Locale.getDefault().getLanguage();
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(currentLanguage.equals("en") ? "https://help.example/view/forecast-app/" + currentLanguage
                        : "https://help.example/view/forecast-app/" + currentLanguage));
                startActivity(browserIntent);
            }
        });

    }

    /**
     * Rebuilds the daily adapter over dailyData and the bar chart on each call; updateUi and
     * updateTemperatureViews call it. From API 24 the list gets a minimum width of 56 dp per day,
     * so 8 days give 448 dp. Failures are logged, and the previous adapter stays in place.
     */
    public void setupDailyList() {
        try {
            dailyAdapter = new DailyForecastAdapter(getContext(),
                    dailyData, timezone,this);
            LinearLayoutManager horizontalLayoutManager =
                    new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            dailyList.setLayoutManager(horizontalLayoutManager);
            dailyList.setItemAnimator(new DefaultItemAnimator());
            dailyList.setAdapter(dailyAdapter);
            buildDailyBarChart();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                dailyList.setMinimumWidth(dailyData.size() * UtilsLib.convertDPtoPixel(getContext(), 56));
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        try {
            final HorizontalScrollView horizontalScrollView = (HorizontalScrollView) rootView.findViewById(R.id.scroll_view7_day);
            // In right-to-left layouts the posted scroll to the right end shows the list from its
            // first day, which sits on the right.
            if (isRtlLayout()) {
                horizontalScrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            horizontalScrollView.fullScroll(ScrollView.FOCUS_RIGHT);
                        } catch (Exception e) {

                        }
                    }
                }, SCROLL_ATTACH_DELAY_MS);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Copies the first 25 hours into a new list. With fewer than 25 entries, get throws and the
     * catch logs it, so neither the adapter nor the chart is replaced. The adapter receives the
     * offset and the current units, so a unit change needs this rebuild. From API 24 the minimum
     * width is 25 × 60 dp = 1500 dp in 12-hour format, or 25 × 50 dp = 1250 dp otherwise.
     */
    public void setupHourlyList() {
        try {
            ArrayList<DataHour> firstHours = new ArrayList<>();
            for (int i = 0; i < 25; i++) {
                firstHours.add(hourlyData.get(i));
            }
            hourlyAdapter = new HourlyRainAdapter(getContext(),
                    firstHours, timezoneOffset, isFahrenheit(), isTimeFormat12h(), this, this);
            LinearLayoutManager horizontalLayoutManager
                    = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            hourlyList.setLayoutManager(horizontalLayoutManager);

            hourlyList.setItemAnimator(new DefaultItemAnimator());
            hourlyList.setAdapter(hourlyAdapter);
            collectHourlyTemperatures(firstHours);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (isTimeFormat12h()) {

                    hourlyList.setMinimumWidth(firstHours.size() * UtilsLib.convertDPtoPixel(getContext(), 60));
                } else {
                    hourlyList.setMinimumWidth(firstHours.size() * UtilsLib.convertDPtoPixel(getContext(), 50));
                }

            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        try {
            final HorizontalScrollView horizontalScrollView = (HorizontalScrollView) rootView.findViewById(R.id.scroll_view24_hour);
            if (isRtlLayout()) {
                horizontalScrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            horizontalScrollView.fullScroll(ScrollView.FOCUS_RIGHT);
                        } catch (Exception e) {

                        }
                    }
                }, SCROLL_ATTACH_DELAY_MS);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads the layout direction from the resources configuration rather than from a view.
     */
    public boolean isRtlLayout() {
        Configuration config = getContext().getResources().getConfiguration();
        return (config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL);
    }

    /**
     * Returns early when there is no chart or no points. Touch, drag, zoom, legend, description
     * and both axes are turned off, leaving only the line and its value labels. In right-to-left
     * layouts the points are reversed, so [10, 12, 15] is drawn as [15, 12, 10] to match the list
     * read from the right.
     */
    public void drawHourlyChart(ArrayList<Integer> hourlyTemperatures) {
        Log.d("initChartHourly", hourlyTemperatures.size() + "");
        if (hourlyChart == null || hourlyTemperatures.isEmpty()) {
            return;
        }

        updateChartMargins();

        hourlyChart.getDescription().setEnabled(false); // no description text

        // disable touch gestures
        hourlyChart.setDragEnabled(false);
        hourlyChart.setScaleEnabled(false);

        hourlyChart.setPinchZoom(false);
        hourlyChart.setTouchEnabled(false);
        hourlyChart.setDrawGridBackground(false);

        // no dragging deceleration
        hourlyChart.setDragDecelerationEnabled(false);

        if (isRtlLayout()) {
            ArrayList<Integer> hourlyTemperaturesRTL = new ArrayList<Integer>();
            for (int i = hourlyTemperatures.size() - 1; i >= 0; i--) {
                hourlyTemperaturesRTL.add(hourlyTemperatures.get(i));
            }
            setHourlyChartData(hourlyTemperaturesRTL);
        } else {
            setHourlyChartData(hourlyTemperatures);
        }

        hourlyChart.getLegend().setEnabled(false);

        XAxis xAxis = hourlyChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setTextColor(0);

        hourlyChart.getXAxis().setEnabled(false);
    }

    /**
     * Redraws sunrise, sunset, the clock and the hourly list after a time-format change. A null
     * timezone means no entity has been shown yet, so it returns before reading weatherEntity. The
     * first daily entry is read as today, and its second timestamps are multiplied by 1000.
     */
    @Override
    public void updateSunTimes() {
        if (timezone == null) {
            return;
        }
        if (!isTimeFormat12h()) {
            sunriseText.setText(DateFormats.formatDateTime(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, timezoneOffset, "HH:mm"));
            sunsetText.setText(DateFormats.formatDateTime(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, timezoneOffset, "HH:mm"));
        } else {
            sunriseText.setText(DateFormats.formatDateTime(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, timezoneOffset, "hh:mm a"));
            sunsetText.setText((DateFormats.formatDateTime(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, timezoneOffset, "hh:mm a")));
        }
        sunriseTopText.setText(sunriseText.getText().toString().toUpperCase());
        sunsetTopText.setText(sunsetText.getText().toString().toUpperCase());
        updateTimeLabel();
        setupHourlyList();
    }

    /**
     * Shows the title and either the ad layout or the weather layout for the given address.
     * Weather pages start StoredWeatherTask on the "lat,lng" key, cancelling any earlier one. An
     * address without geometry stops right after the layout switch. saveToDatabase is kept for
     * updateUi.
     */
    public void setAddress(Address address, boolean saveToDatabase) {
        this.address = address;
        this.saveToDatabase = saveToDatabase;
        final boolean isAdPage = this.address.isAdView();

        List<Address> addressList = Preference.getAddressList(this.getContext());
        if (addressList!=null && addressList .size()>3) {
            mainActivity.getLockText().setVisibility(View.GONE);
        } else {
            mainActivity.getLockText().setVisibility(View.VISIBLE);
        }

        // A current-location entry without a name gets the localized current-location label, which
        // then also serves as the title.
        if (TextUtils.isEmpty(this.address.getFormatted_address()) && this.address.isCurrentAddress) {
            this.address.setFormatted_address(getString(R.string.txt_current_location));
        }

        mainActivity.showTitle(this.address.getFormatted_address());
        if (isAdPage) {
            weatherLayout.setVisibility(View.GONE);
            adsLayout.setVisibility(View.VISIBLE);
            AdHelper.showBanner(adsTwoLayout, AdHolder.bannerAd);
            AdHelper.showBanner(nativeHomeAdLayout, AdHolder.nativeAd);
            adsScroll.fullScroll(ScrollView.FOCUS_UP);

        } else {
            weatherLayout.setVisibility(View.VISIBLE);
            adsLayout.setVisibility(View.GONE);
            weatherScroll.fullScroll(ScrollView.FOCUS_UP);

            if (this.address == null || this.address.getGeometry() == null) {
                return;
            }

            String locationKey = this.address.getGeometry().getLocation().getLat() + "," + this.address.getGeometry().getLocation().getLng();
            if (storedWeatherTask != null) {
                storedWeatherTask.cancel(true);
            }

            storedWeatherTask = new StoredWeatherTask(getContext(), locationKey);
            storedWeatherTask.execute("");
        }
    }

    StoredWeatherTask storedWeatherTask;

    /**
     * Called through the temperature notifier after a unit change. Values stay in Fahrenheit in
     * the fields and are converted on each call, so switching back and forth does not add up
     * rounding.
     */
    @Override
    public void updateTemperatureViews() {
        // Nothing to convert before this page's data arrives, nor on the ad page.
        if (currently == null) {
            return;
        }
        if (isFahrenheit()) {
            apparentTempText.setText("" + (Math.round(currently.getApparentTemperature())));
            dewPointText.setText("" + (Math.round(currently.getDewPoint())));
            temperatureText.setText("" + Math.round(currently.getTemperature()));
            minTempText.setText("" + (Math.round(today.getTemperatureMin())));
            maxTempText.setText("" + (Math.round(today.getTemperatureMax())));
            temperatureUnitText.setText("F");
        } else {
            apparentTempText.setText("" + (Math.round(WeatherUtils.toCelsius(currently.getApparentTemperature()))));
            dewPointText.setText("" + (Math.round(WeatherUtils.toCelsius(currently.getDewPoint()))));
            minTempText.setText("" + (Math.round(WeatherUtils.toCelsius(today.getTemperatureMin()))));
            maxTempText.setText("" + (Math.round(WeatherUtils.toCelsius(today.getTemperatureMax()))));
            temperatureUnitText.setText("C");
            // Celsius readings from 1 to 9 get a leading zero, so 7 shows as "07". Readings of 0,
            // negatives and 10 or more are shown as they are.
            if ((Math.round(WeatherUtils.toCelsius(currently.getTemperature())) < 10) & (Math.round(WeatherUtils.toCelsius(currently.getTemperature())) > 0)) {
                temperatureText.setText("0" + (Math.round(WeatherUtils.toCelsius(currently.getTemperature()))));
            } else {
                temperatureText.setText("" + (Math.round(WeatherUtils.toCelsius(currently.getTemperature()))));
            }
        }
        tempUnitSymbolText.setText("\u00b0" + getContext().getString(isFahrenheit() ? R.string.F : R.string.C));
        minTempTopText.setText(minTempText.getText() + "\u00b0");
        maxTempTopText.setText(maxTempText.getText() + "\u00b0");
        // update chart info
        setupHourlyList();
        setupDailyList();
    }

    /**
     * Shows the current time at the location's offset. In 12-hour form, dots are stripped from the
     * marker and it is upper-cased, so "p.m." becomes "PM". Formatting errors are swallowed and
     * the old text stays.
     */
    @Override
    public void updateTimeLabel() {
        try {
            if (!isTimeFormat12h()) {
                currentTimeText.setText(DateFormats.formatCurrentTime(timezoneOffset, "HH:mm"));
            } else {
                String amPm = DateFormats.formatCurrentTime(timezoneOffset, "a").replaceAll("\\.", "");
                String time = DateFormats.formatCurrentTime(timezoneOffset, "hh:mm") + " " + amPm.toUpperCase();
                currentTimeText.setText(time);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Only weather responses are parsed, off the main thread, in a new WeatherFetchTask. The
     * progress dialog and the spinner stop for any request type.
     */
    @Override
    public void onSuccess(RequestType requestType, String response, String extras) {
        Log.e(WeatherHomeFragment.class.getSimpleName(), "onSuccess: " + address.getFormatted_address());
        WeatherUtils.hideProgressDialog();
        refreshLayout.setRefreshing(false);
        if (requestType.equals(RequestType.WEATHER_REQUEST)) {
            if (weatherFetchTask != null) {
                weatherFetchTask.cancel(true);
                weatherFetchTask = null;
            }
            weatherFetchTask = new WeatherFetchTask(response);
            weatherFetchTask.execute("");
        }
        super.onSuccess(requestType, response, extras);
    }


    /**
     * Fills the page from an entity and keeps its parts in fields for the later unit, time-format
     * and click callbacks. It assumes hourly and daily data with at least one day, and reads
     * dailyData.get(0) as today. It ends by loading the radar when the page allows it.
     */
    private void updateUi(final WeatherEntity weatherEntity) {
        if (saveToDatabase) {
            PreferenceHelper.saveObjectSPR(weatherEntity, "KEY_ADD_DATABASE_WEATHER", getContext());
        }
        if (weatherEntity == null) {
            return;
        }
        DebugLog.loge("updateUI");
        this.weatherEntity = weatherEntity;
        try {
            // The offset is in hours and becomes milliseconds, e.g. "5.5" gives 5.5 × 3,600,000 =
            // 19,800,000. An unparsable offset keeps the previous value.
            timezoneOffset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 3.6E06F);
        } catch (NumberFormatException e) {

        }

        weatherScroll.fullScroll(ScrollView.FOCUS_UP);
        adsScroll.fullScroll(ScrollView.FOCUS_UP);

        currently = weatherEntity.getCurrently();
        timezone = weatherEntity.getTimezone();

        // For the stored home address, the device's current zone replaces the entity offset,
        // daylight time included. For example, a raw +1 h with 1 h of daylight saving gives
        // 7,200,000 ms, which is saved under KEY_HOME_ADDRESS_OFFSET.
        if (saveToDatabase) {

            TimeZone tz = TimeZone.getDefault();

            int offsetFromUtc = tz.getRawOffset();

            if (tz.inDaylightTime(Calendar.getInstance().getTime())) {
                offsetFromUtc += tz.getDSTSavings();
            }

            if (timezoneOffset != offsetFromUtc) {
                timezoneOffset = offsetFromUtc;

            }
            PreferenceHelper.saveIntSPR("KEY_HOME_ADDRESS_OFFSET", timezoneOffset, getContext());
        }
        // Entity times are in seconds, so they are multiplied by 1000 for the formatters.
        dateText.setText(DateFormats.formatDateWithPattern(currently.getTime() * 1000L, timezoneOffset, "EEE", getContext())
                        + " " + DateFormats.formatLongDate(currently.getTime() * 1000L, timezoneOffset, getContext())
        );
        // Both hour labels get 24-hour format here; the updateTimeLabel call below replaces the
        // top clock in the chosen format.
        hourText.setText(DateFormats.formatDateTime(currently.getTime() * 1000L, timezoneOffset, "HH:mm"));
        currentTimeText.setText(DateFormats.formatDateTime(currently.getTime() * 1000L, timezoneOffset, "HH:mm"));
        summaryText.setText(WeatherUtils.translateSummary(currently.getSummary(), getContext()));
        summaryText.setSelected(true);
        hourlyData = weatherEntity.getHourly().getData();
        dailyData = weatherEntity.getDaily().getData();
        today = dailyData.get(0);


        if (!isTimeFormat12h()) {
            String sunriseTimeStr = DateFormats.formatDateTime(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, timezoneOffset, "HH:mm");
            String sunsetTimeStr = DateFormats.formatDateTime(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, timezoneOffset, "HH:mm");
            sunriseText.setText(sunriseTimeStr);
            sunsetText.setText(sunsetTimeStr);
            sunriseTopText.setText(sunriseTimeStr);
            sunsetTopText.setText(sunsetTimeStr);
        } else {
            // In 12-hour form, dots are removed from the sunrise string only, and both top labels
            // are upper-cased.
            String sunriseTimeStr = DateFormats.formatDateTime(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, timezoneOffset, "hh:mm a").replaceAll("\\.", "");
            String sunsetTimeStr = DateFormats.formatDateTime(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, timezoneOffset, "hh:mm a");
            sunriseText.setText(sunriseTimeStr);
            sunsetText.setText((sunsetTimeStr));
            sunriseTopText.setText(((sunriseTimeStr.toUpperCase())));
            sunsetTopText.setText(((sunsetTimeStr.toUpperCase())));
        }
        updateTimeLabel();

        if (isFahrenheit()) {
            String tempUnitSymbolStr = "\u00b0" + getContext().getString(R.string.F);
            temperatureText.setText("" + (Math.round(currently.getTemperature())));
            tempUnitSymbolText.setText(tempUnitSymbolStr);
            String minTopTemp = Math.round(today.getTemperatureMin()) + "\u00b0";
            String maxTopTemp = Math.round(today.getTemperatureMax()) + "\u00b0";
            minTempTopText.setText(minTopTemp);
            maxTempTopText.setText(maxTopTemp);
        } else {
            String tempUnitSymbolStr = "\u00b0" + getContext().getString(R.string.C);
            temperatureText.setText(("" + Math.round(WeatherUtils.toCelsius(currently.getTemperature()))));
            tempUnitSymbolText.setText(tempUnitSymbolStr);
            String minTopTemp = Math.round(WeatherUtils.toCelsius(today.getTemperatureMin())) + "\u00b0";
            String maxTopTemp = Math.round(WeatherUtils.toCelsius(today.getTemperatureMax())) + "\u00b0";
            minTempTopText.setText(minTopTemp);
            maxTempTopText.setText(maxTopTemp);
        }
        // The Max / min row, in the form updateTemperatureViews gives it.
        maxTempText.setText("" + Math.round(isFahrenheit() ? today.getTemperatureMax() : WeatherUtils.toCelsius(today.getTemperatureMax())));
        minTempText.setText("" + Math.round(isFahrenheit() ? today.getTemperatureMin() : WeatherUtils.toCelsius(today.getTemperatureMin())));
        temperatureUnitText.setText(isFahrenheit() ? "F" : "C");

        // Wind speed arrives in mph. Unit 0 converts it to km, 1 keeps mph and other values
        // convert it to m/s, each rounded to a whole number.
        int windSpeedUnit = PreferenceHelper.getIntSPR(WIND_UNIT_PREF_KEY, getContext(), 0);
        if (windSpeedUnit == 0) {
            windSpeedText.setText(Math.round(WeatherUtils.mphToKmh(currently.getWindSpeed())) + " " + getContext().getString(R.string.distance_km));
            windSpeedTopText.setText(Math.round(WeatherUtils.mphToKmh(currently.getWindSpeed())) + " " + getContext().getString(R.string.distance_km));
        } else if (windSpeedUnit == 1) {
            windSpeedText.setText(Math.round(currently.getWindSpeed()) + " " + getContext().getString(R.string.MPH));
            windSpeedTopText.setText(Math.round(currently.getWindSpeed()) + " " + getContext().getString(R.string.MPH));
        } else {
            windSpeedText.setText(String.valueOf(Math.round(WeatherUtils.mphToMs(currently.getWindSpeed()))) + " " + getContext().getString(R.string.distance_mpers));
            windSpeedTopText.setText(String.valueOf(Math.round(WeatherUtils.mphToMs(currently.getWindSpeed()))) + " " + getContext().getString(R.string.distance_mpers));
        }
        // Cloud cover and humidity are fractions, so 0.64 shows as 64%.
        cloudCoverText.setText(Math.round(currently.getCloudCover() * 100) + "%");
        weatherIcon.setImageResource(WeatherUtils.getIconResource(currently.getIcon()));

        humidityText.setText(Math.round((currently.getHumidity() * 100)) + "%");
        humidityBottomText.setText(Math.round((currently.getHumidity() * 100)) + "%");

        // The pressure unit defaults to 1, hPa; 0 is mmHg, 2 atm and 3 mbar. Any other value
        // leaves the previous text.
        int pressureUnit = PreferenceHelper.getIntSPR("key_pressure_unit", getContext(), 1);
        // Convert pressure between units
        if (pressureUnit == 0) {
            pressureText.setText(WeatherUtils.hpaToMmHg(today.getPressure()) + " " + getContext().getString(R.string.mmhg_str));
        } else if (pressureUnit == 1) {
            pressureText.setText(WeatherUtils.formatPressure(today.getPressure()) + " " + getContext().getString(R.string.hpa_str));
        } else if (pressureUnit == 2) {
            pressureText.setText(WeatherUtils.hpaToAtm(today.getPressure()) + " " + getContext().getString(R.string.atm_str));
        } else if (pressureUnit == 3) {
            pressureText.setText(WeatherUtils.hpaToMbar(today.getPressure()) + " " + getContext().getString(R.string.mbar_str));
        }

        if (isFahrenheit()) {
            apparentTempText.setText("" + (Math.round(currently.getApparentTemperature())));
            dewPointText.setText("" + (Math.round(currently.getDewPoint())));
        } else {
            apparentTempText.setText("" + (Math.round(WeatherUtils.toCelsius(currently.getApparentTemperature()))));
            dewPointText.setText(String.valueOf(Math.round(WeatherUtils.toCelsius(currently.getDewPoint()))));
        }
        int precipitationUnitPreference = PreferenceHelper.getIntSPR(
                "key_precipitation_unit",
                getContext(), 0
        );
        // Precipitation arrives in inches. Unit 0 converts it to mm with up to six decimals; other
        // values show inches with four decimals.
        if (precipitationUnitPreference == 0) {
            DecimalFormat df = new DecimalFormat("#.######");
            precipitationText.setText(df.format(WeatherUtils.inchToMm(currently.getPrecipIntensity())) + " " + getContext().getString(R.string.mm_str));
        } else {
            precipitationText.setText(String.format("%.4f", currently.getPrecipIntensity()) + getContext().getString(R.string.inch_str));
        }

        precipProbabilityText.setText(Math.round((currently.getPrecipProbability() * 100)) + "%");
        uvIndexText.setText(currently.getUvIndex() + "");
        // The label view is looked up on each update. A snow type picks the snow label, and any
        // other or missing type picks the rain label.
        precipProbabilityLabel = (TextView) rootView.findViewById(R.id.lbPreciProbability);
        try {
            if (currently.getPrecipType() != null && currently.getPrecipType().toLowerCase().equals("snow")) {
                precipProbabilityLabel.setText(chanceOfSnowLabel);
            } else {
                precipProbabilityLabel.setText(chanceOfRainLabel);
            }
        } catch (Exception e) {
            if (precipProbabilityLabel!=null){
                precipProbabilityLabel.setText(R.string.precip_probability_str);
            }
        }

        // The lists and charts are rebuilt only after today, hourlyData and dailyData are set
        // above.
        setupHourlyList();
        setupDailyList();


        windText.setText(WeatherUtils.getWindDirection(currently.getWindBearing(), getContext()));
        WeatherUtils.getWindDirectionShort(currently.getWindBearing(), getContext());
        precipTypeIcon.setImageResource(WeatherUtils.getIconResource(currently.getIcon()));
        mainActivity.setHomeImage(WeatherUtils.getBackgroundResource(currently.getIcon()));

        weatherScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                refreshLayout.requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });


        // setOnTouchListener keeps a single listener, so this one, which asks the refresh layout
        // not to intercept, replaces both the listener just set and the one from bindViews.
        weatherScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                refreshLayout.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        // The listener of the previous update is removed first, so updates do not add up.
        weatherScroll.getViewTreeObserver().removeOnScrollChangedListener(updateScrollListener);
        updateScrollListener = new ViewTreeObserver.OnScrollChangedListener() {

            @Override
            public void onScrollChanged() {
                if (weatherScroll.getScrollY() == 0) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }
            }
        };
        weatherScroll.getViewTreeObserver().addOnScrollChangedListener(updateScrollListener);

        // Sun progress is the percent of daylight that has passed. Sunrise 1000, sunset 44200 and
        // now 22600 give 21600 × 100 / 43200 = 50. Before sunrise it clamps to 0 and after sunset
        // to 100; a zero-length day keeps 0.
        DataDay todayData = dailyData.get(0);
        int sunDurationTotal = (int) (todayData.getSunsetTime() - todayData.getSunriseTime());
        long currentTime = weatherEntity.getCurrently().getTime();
        int sunProgress = 0;

        if (sunDurationTotal != 0) {
            sunProgress = (int) ((currentTime - todayData.getSunriseTime()) * 100L / sunDurationTotal);
        }
        sunProgressBar.setMax(100);
        if (sunProgress >= 0 && sunProgress <= 100) {
            sunProgressBar.setProgress(sunProgress);
        } else if (sunProgress > 100) {
            sunProgressBar.setProgress(100);
        }
        if (sunProgress < 0) {
            sunProgressBar.setProgress(0);
        }

        // After data arrives, the radar loads for the first four pages unless it is loading,
        // loaded or disabled. While the static location is unset, this call only records it.
        if (pageIndex < 4 && !radarLoaded && !radarLoading) {
            try {
                if (!radarDisabled) {
                    loadRadarMap();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Uses the same 56 dp per day minimum width as setupDailyList.
     */
    public void setupDailyBarChart(ArrayList<BarChartItem> barChartItems) {
        BarChartAdapter barChartAdapter = new BarChartAdapter(getContext(), barChartItems);
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        dailyChartList.setLayoutManager(horizontalLayoutManager);
        dailyChartList.setItemAnimator(new DefaultItemAnimator());
        dailyChartList.setAdapter(barChartAdapter);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            dailyChartList.setMinimumWidth(dailyData.size() * UtilsLib.convertDPtoPixel(getContext(), 56));
        }
    }

    /**
     * Pads the range to 2 above the highest and 5 below the lowest value, so temperatures 12, 18
     * and 15 give an axis from 7 to 20. Sorting a copy keeps the caller's list, which is the
     * drawing order, untouched.
     */
    private void configureChartAxis(ArrayList<Integer> hourlyTemperatures, YAxis leftAxis) {
        ArrayList<Integer> listTemp = new ArrayList<Integer>(hourlyTemperatures);
        Collections.sort(listTemp);
        if (!listTemp.isEmpty()) {
            leftAxis.setAxisMaximum((float) (listTemp.get(listTemp.size() - 1) + 2));
            leftAxis.setAxisMinimum(listTemp.get(0) - 5);
        }
    }

    /**
     * Redraws precipitation and wind after a unit change, using the same unit codes as updateUi;
     * in inch mode the raw value is printed without fixed decimals.
     */
    @Override
    public void updateWindAndPrecip() {
        if (currently == null) {
            return;
        }
        int precipitationUnit = PreferenceHelper.getIntSPR(
                "key_precipitation_unit",
                getContext(), 0
        );
        if (precipitationUnit == 0) {
            DecimalFormat df = new DecimalFormat("#.######");
            precipitationText.setText(df.format(WeatherUtils.inchToMm(currently.getPrecipIntensity())) + " " + getContext().getString(R.string.mm_str));
        } else {
            precipitationText.setText(currently.getPrecipIntensity() + getContext().getString(R.string.inch_str));
        }
        int windSpeedUnit = PreferenceHelper.getIntSPR(WIND_UNIT_PREF_KEY, getContext(), 0);
        if (windSpeedUnit == 0) {
            windSpeedText.setText(Math.round(WeatherUtils.mphToKmh(currently.getWindSpeed())) + " " + getContext().getString(R.string.distance_km));
            windSpeedTopText.setText(Math.round(WeatherUtils.mphToKmh(currently.getWindSpeed())) + " " + getContext().getString(R.string.distance_km));
        } else if (windSpeedUnit == 1) {
            windSpeedText.setText(Math.round(currently.getWindSpeed()) + " " + getContext().getString(R.string.MPH));
            windSpeedTopText.setText(Math.round(currently.getWindSpeed()) + " " + getContext().getString(R.string.MPH));
        } else {
            windSpeedText.setText(String.valueOf(Math.round(WeatherUtils.mphToMs(currently.getWindSpeed()))) + " " + getContext().getString(R.string.distance_mpers));
            windSpeedTopText.setText(String.valueOf(Math.round(WeatherUtils.mphToMs(currently.getWindSpeed()))) + " " + getContext().getString(R.string.distance_mpers));
        }
    }

    /**
     * Clears the requester's requesting flag, re-enables location clicks and shows the message if
     * there is one. Error -101 keeps the current background; other codes reset it to the default.
     */
    @Override
    public void onError(RequestType requestType, int error, String message) {
        WeatherUtils.hideProgressDialog();
        refreshLayout.setRefreshing(false);
        Log.e(WeatherHomeFragment.class.getSimpleName(), "onError: " + address.getFormatted_address());
        if (requestType.equals(RequestType.WEATHER_REQUEST)) {
            weatherLoader.setRequesting(false);
            mainActivity.setLocationClickable(true);
            if (error != -101) {
                mainActivity.setHomeImage(R.drawable.bg1);
            }
            refreshLayout.setRefreshing(false);
            if (!message.isEmpty()) {
                showToast(message);
            }
        }
        super.onError(requestType, error, message);
    }

    /**
     * Does the same navigation as the two "more" links, but without their empty-list check.
     */
    @Override
    public void onItemClick(View v, boolean header) {
        switch (v.getId()) {
            case R.id.ll_day: {
                mainActivity.dailyDetailsFragment = new DailyDetailsFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("KEY_DAY", dailyData);
                bundle.putString("KEY_TIMEZONE", timezone);
                bundle.putInt("KEY_OFFSET", timezoneOffset);
                bundle.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                mainActivity.dailyDetailsFragment.setArguments(bundle);
                NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mainActivity.showFragment(mainActivity.dailyDetailsFragment, true);

            }
            break;
            case R.id.ll_hour: {
                mainActivity.hourlyDetailsFragment = new HourlyDetailsFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("KEY_HOURLY", hourlyData);
                bundle.putString("KEY_TIMEZONE", timezone);
                bundle.putInt("KEY_OFFSET", timezoneOffset);
                bundle.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                mainActivity.hourlyDetailsFragment.setArguments(bundle);
                NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mainActivity.showFragment(mainActivity.hourlyDetailsFragment, true);
            }
            break;
        }
    }

    /**
     * A day row opens the hourly forecast for that day, picked by its position in the daily data.
     * With no entity it does nothing, and an index outside the list is caught and logged.
     */
    @Override
    public void onRowClick(View v, int position, boolean header) {
        switch (v.getId()) {
            case R.id.rl_day_of_week: {
                try {
                    if (weatherEntity != null) {
                        String addressName = address.getFormatted_address();
                        double latitude = address.getGeometry().getLocation().getLat();
                        double longitude = address.getGeometry().getLocation().getLng();
                        long timeSelected = weatherEntity.getDaily().getData().get(position).getTime();
                        mainActivity.hourlyFragment = HourlyForecastFragment.newInstance(addressName, timezone, latitude, longitude, timeSelected);
                        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                        mainActivity.showFragment(mainActivity.hourlyFragment, true);
                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
            }
        }
    }

    /**
     * A touch on a day or hour cell stops the pager from taking the gesture, so the horizontal
     * lists scroll instead of the page switching.
     */
    @Override
    public void onItemTouch(View v, int position) {
        switch (v.getId()) {
            case R.id.ll_day: {
                mainActivity.getPager().requestDisallowInterceptTouchEvent(true);
            }
            break;
            case R.id.ll_hour: {
                mainActivity.getPager().requestDisallowInterceptTouchEvent(true);
            }
            break;
        }
    }


    /**
     * Parses a response off the main thread, stamps the entity with the address name and the
     * current time, stores it under the "lat,lng" key and updates the widgets. The 15- and
     * 30-minute age checks compare against this stamp. onPostExecute applies the entity on the
     * main thread; a null parse result leaves the page as it was.
     */
    private class WeatherFetchTask extends AsyncTask<String, Void, Boolean> {
        private WeatherEntity result = null;
        private String response;

        WeatherFetchTask(String response) {
            this.response = response;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            result = WeatherUtils.parseWeather(response);
            if (result != null) {
                result.setAddressFormatted(address.getFormatted_address());
                result.setUpdatedTime(System.currentTimeMillis());
                if (address != null) {
                    try {
                        String locationKey = address.getGeometry().getLocation().getLat() + "," + address.getGeometry().getLocation().getLng();
                        ApplicationModules.getInstance().saveWeatherData(getContext(), locationKey, result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                WeatherUtils.updateWidgets(getContext());
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (result != null) {
                updateUi(result);
            }
            refreshLayout.setRefreshing(false);
            mainActivity.setLocationClickable(true);
        }
    }

    /**
     * Reads stored weather for the key in the background and decides on the main thread. Missing
     * data, or data 15 minutes old or older, triggers a request with the progress dialog; offline
     * it shows the default background and a toast instead. Newer data is shown only if the page
     * has no entity yet, so refreshing a filled page that has fresh data only stops the spinner.
     */
    private class CachedWeatherTask extends AsyncTask<String, Void, WeatherEntity> {

        private Context context;
        private String locationKey;
        double longitude, latitude;

        public CachedWeatherTask(Context context, final String locationKey, double longitude, double latitude) {
            this.context = context;
            this.locationKey = locationKey;
            this.longitude = longitude;
            this.latitude = latitude;
        }

        @Override
        protected WeatherEntity doInBackground(String... strings) {
            return ApplicationModules.getInstance().getWeatherData(context, locationKey);
        }

        @Override
        protected void onPostExecute(final WeatherEntity weatherEntity) {
            if (weatherEntity == null
                    ||
                    System.currentTimeMillis() - weatherEntity.getUpdatedTime() - WEATHER_CACHE_DURATION_MS >= 0) {
                if (WeatherUtils.isNetworkConnected(context)) {
                    WeatherUtils.showProgressDialog(context, context.getString(R.string.alert_loading_data));
                    weatherLoader.getWeatherData(latitude, longitude, 0L);
                } else {
                    mainActivity.setHomeImage(R.drawable.bg1);
                    refreshLayout.setRefreshing(false);
                    UtilsLib.showToast(context, context.getString(R.string.network_not_found));
                }
            } else {
                DebugLog.loge("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(Long.valueOf(weatherEntity.getUpdatedTime()), "dd-MM-yyyy HH:mm:ss"));
                if (WeatherHomeFragment.this.weatherEntity == null) {
                    updateUi(weatherEntity);
                }
                refreshLayout.setRefreshing(false);
                mainActivity.setLocationClickable(true);
            }
        }
    }

    /**
     * First load after setAddress. Stored data under 30 minutes old is shown directly, after the
     * background is set from its icon. Older or missing data goes through fetchWeather, whose
     * 15-minute check then requests, since anything here is already older than that.
     */
    private class StoredWeatherTask extends AsyncTask<String, Void, WeatherEntity> {

        private String locationKey;

        public StoredWeatherTask(Context context, final String locationKey) {
            this.locationKey = locationKey;
        }

        @Override
        protected WeatherEntity doInBackground(String... strings) {
            return ApplicationModules.getInstance().getWeatherData(getContext(), locationKey);
        }

        @Override
        protected void onPostExecute(final WeatherEntity weatherEntity) {
            if (weatherEntity != null) {
                mainActivity.setHomeImage(WeatherUtils.getBackgroundResource(weatherEntity.getCurrently().getIcon()));
                // For example, data stored 20 minutes ago is shown, while at 31 minutes a fetch
                // starts.
                boolean isDataStale = (System.currentTimeMillis() - weatherEntity.getUpdatedTime()) > 1800000L;
                if (isDataStale) {
                    fetchWeather();
                } else {
                    updateUi(weatherEntity);
                }
            } else {
                fetchWeather();
            }
        }
    }

}
