/*
 * Runs the weather home screen: a splash phase that can show an open-app interstitial, then a
 * pager of saved locations that always ends with one ad entry, plus a navigation drawer and
 * toolbar buttons for location, lock screen, gift ad and background mode. Location arrives two
 * ways: from LocationService, whose result comes back through addressReceiver, or from an IP
 * lookup, whose result comes back through onSuccess and onError. Both paths reload addressList
 * from ApplicationModules, run ensureAdEntry, and then either rebuild or refresh the pager. Five
 * broadcast receivers are registered in onCreate and unregistered in onDestroy. Screens started
 * for a result come back through onActivityResult, keyed by request code. Each ad loader retries
 * up to two alternate unit ids.
 */
package com.weather.chanel.pandevaccu.forecast;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.chanel.lib.RateDialogActivity;
import com.chanel.lib.RateDialogState;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lib.rate.RateDialogHelper;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;
import com.weather.chanel.accudev.forecast.R;
import com.weather.chanel.pandevaccu.forecast.base.BaseActivity;
import com.weather.chanel.pandevaccu.forecast.activities.MyLocationActivity;
import com.weather.chanel.pandevaccu.forecast.activities.radar.RadarActivity;
import com.weather.chanel.pandevaccu.forecast.adapters.LocationPagerAdapter;
import com.weather.chanel.pandevaccu.forecast.custom.CustomViewPager;
import com.weather.chanel.pandevaccu.forecast.database.ApplicationModules;
import com.weather.chanel.pandevaccu.forecast.database.Preference;
import com.weather.chanel.pandevaccu.forecast.database.PreferenceHelper;
import com.weather.chanel.pandevaccu.forecast.fragments.DailyDetailsFragment;
import com.weather.chanel.pandevaccu.forecast.fragments.HourlyDetailsFragment;
import com.weather.chanel.pandevaccu.forecast.fragments.HourlyForecastFragment;
import com.weather.chanel.pandevaccu.forecast.fragments.NavigationDrawerFragment;
import com.weather.chanel.pandevaccu.forecast.fragments.WeatherHomeFragment;
import com.weather.chanel.pandevaccu.forecast.models.LocationNetwork;
import com.weather.chanel.pandevaccu.forecast.models.location.Address;
import com.weather.chanel.pandevaccu.forecast.models.location.Geometry;
import com.weather.chanel.pandevaccu.forecast.models.location.Location;
import com.weather.chanel.pandevaccu.forecast.network.BaseApplication;
import com.weather.chanel.pandevaccu.forecast.network.LocationDetector;
import com.weather.chanel.pandevaccu.forecast.network.RequestType;
import com.weather.chanel.pandevaccu.forecast.news.WeatherNewsSettings;
import com.weather.chanel.pandevaccu.forecast.service.LocationService;
import com.weather.chanel.pandevaccu.forecast.service.NotificationService;
import com.weather.chanel.pandevaccu.forecast.service.LockScreen;
import com.weather.chanel.pandevaccu.forecast.util.AdHelper;
import com.weather.chanel.pandevaccu.forecast.util.CityUtils;
import com.weather.chanel.pandevaccu.forecast.util.DisplayUtils;
import com.weather.chanel.pandevaccu.forecast.util.PermissionHelper;
import com.weather.chanel.pandevaccu.forecast.util.WeatherUtils;
import com.weather.chanel.pandevaccu.forecast.weather.AdHolder;
import com.weather.chanel.pandevaccu.forecast.weather.CirclePageIndicator;
import com.weather.chanel.pandevaccu.forecast.weather.DebouncedClickListener;
import com.weather.chanel.pandevaccu.forecast.weather.LockStateListener;
import com.weather.chanel.pandevaccu.forecast.weather.customview.PageIndicatorListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Acts as the drawer's callback target, the permission result callback and the lock-state
 * listener, so drawer picks, permission answers and lock toggles all end up in methods of this
 * activity.
 */
public class MainActivity extends BaseActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks,
        ActivityCompat.OnRequestPermissionsResultCallback, LockStateListener {

    /**
     * Minimum splash time in milliseconds. splashTimer adds 5000 ms unless AppConfig.debugMode is
     * set, so the splash can last up to 7000 ms in release.
     */
    private static int splashTimeout = 2000;
    /**
     * Set in onCreate before initViews runs.
     */
    public static MainActivity instance;
    /**
     * This activity's own visibility flag. It is set at the end of onCreate and cleared in onStop.
     * It is separate from BaseApplication's foreground state, which onResume and onPause update.
     */
    public static boolean isForeground = false;
    private CountDownTimer splashTimer;
    private RelativeLayout optionLayout;

    public static NavigationDrawerFragment drawerFragment;
    private ImageView locationImage, giftImage, homeImage, lockImage;
    private TextView titleView;
    private ProgressDialog progressDialog;
    private AlertDialog exitDialog;
    private LockStateListener lockListener;
    private ConnectivityManager connectivityManager;
    private LocationDetector ipLocationRequester;
    private String savedTitle, widgetLocation;
    private TextView lockText;
    private InterstitialAd interstitialAd;
    private AlertDialog locationDialog;
    private InterstitialAd openAppAd;
    /**
     * currentLocationEnabled caches KEY_CURRENT_LOCATION as read by refreshLocationState.
     * hasWidget comes from the launching intent and makes later address loads jump to
     * widgetLocation. A tap on the location button clears it.
     */
    private boolean currentLocationEnabled, hasWidget;
    /**
     * Sampled once in onCreate. It decides whether the open-app ad and the other ads load at all,
     * and whether refreshLocationState shows the network dialog.
     */
    private boolean connectedAtLaunch = false;
    private CustomViewPager pager;
    Handler titleHandler;
    /**
     * Posted by startTitleMarquee with a 3 s delay. A repeat limit of -1 makes the marquee scroll
     * without end.
     */
    Runnable marqueeRunnable = () -> {
        titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        titleView.setMarqueeRepeatLimit(-1);
        titleView.setSingleLine(true);
        titleView.setFocusable(true);
    };
    /**
     * Backing list for the pager, and the same object that setupPager hands to
     * LocationPagerAdapter and PageIndicatorListener. Each reload clears it, refills it from
     * storage and runs ensureAdEntry, so the ad entry is the last element afterwards.
     */
    private ArrayList<Address> addressList = new ArrayList<>();
    private Toolbar toolbar;
    private LinearLayout locationLayout,titleLayout;
    private LocationPagerAdapter pagerAdapter;
    private ImageView autoChangeBgImage;
    /**
     * Retry counters for the banner loaders and the open-app interstitial. Each runs 0 to 2: it
     * picks the retry unit id and is reset to 0 after the third failure or after a load succeeds.
     */
    private int backgroundRes, bannerRetryCount = 0, bannerPageRetryCount = 0, bannerDialogRetryCount = 0,
            openAppRetryCount = 0;
    /**
     * Retry counter for loadGiftAd, following the same 0 to 2 scheme as the banner counters.
     */
    int giftRetryCount;
    /**
     * Counts back presses that found the back interstitial loaded. showInterstitialIfReady shows
     * the ad when this count is 0 or a multiple of 3.
     */
    private int backInterstitialCount = 0;
    private CirclePageIndicator pageIndicator;
    private PageIndicatorListener pageChangeListener;
    public HourlyDetailsFragment hourlyDetailsFragment;
    public DailyDetailsFragment dailyDetailsFragment;
    public HourlyForecastFragment hourlyFragment;
    private boolean lockScreenEnabled = false;
    private boolean firstSettings = false;
    /**
     * Set when the user taps the location button. The next address result (addressReceiver or
     * onSuccess) consumes it once and jumps to page 1. A permission denial or cancelling the
     * low-accuracy dialog clears it. It also decides what Cancel does in the GPS dialog.
     */
    private boolean locationRequested = false;
    /**
     * Set by localeReceiver and checked in onRestoreInstanceState to relaunch the activity in the
     * new locale.
     */
    public volatile boolean localeChanged = false;
    private LinearLayout lockLayout;
    /**
     * Cleared in onDestroy. onSuccess and onError ignore IP lookup results once it is false.
     */
    public volatile boolean isActive = true;
    private Handler handler = new Handler();
    /**
     * Polls every 100 ms after the rate dialog is shown until RateDialogState reports finished. It
     * then resets that flag so the next back press starts clean, and finishes. Because it nulls
     * both handler and itself, it can finish the activity only once.
     */
    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            if (RateDialogState.isFinished()) {
                RateDialogState.setFinished(false);
                handler.removeCallbacks(finishRunnable);
                finishRunnable = null;
                handler = null;
                finish();
            } else {
                handler.postDelayed(this, 100);
            }
        }
    };
    private View splashView;
    FrameLayout loadingView;

    private PreferenceHelper preferences = new PreferenceHelper();

    /**
     * Handles the custom broadcast action registered in onCreate. It closes the progress dialog,
     * reloads the addresses, and either builds the pager on the first result or refreshes every
     * fragment on later ones.
     */
    private BroadcastReceiver addressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            hideProgressDialog();

            List<Address> addresses = ApplicationModules.getInstance().getAddressList(context);
            addressList.clear();
            addressList.addAll(addresses);
            ensureAdEntry(addressList);
            if (pagerAdapter == null) {
                setupPager();
            } else {
                pagerAdapter.updateAllFragments();
            }
            // Two or more entries means at least one real address besides the ad entry. The jump
            // to page 1 happens only when the user pressed the location button, once per press.
            if (pager != null && addressList.size() >= 2) {
                if (locationRequested) {
                    locationRequested = false;
                    pager.setCurrentItem(1);
                }
            }
            // selectAddress maps list index i to page i + 1, so page 1 holds the first stored
            // address. It is rebound so the page the user is on shows the fresh data.
            if (pager.getCurrentItem() == 1) {
                pagerAdapter.bindFragment(1);
            }
        }
    };


    /**
     * Only records the change. The restart happens in onRestoreInstanceState.
     */
    private BroadcastReceiver localeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            localeChanged = true;
        }
    };
    /**
     * Set when connectivity changes while the app is in the background. onResume replays the
     * change through handleConnectionChange when the app comes back.
     */
    boolean pendingLocationRefresh = false;
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Registering for a sticky action delivers the last stored broadcast at once. That
            // first delivery is skipped so registration alone does not start a location load.
            if (isInitialStickyBroadcast()) {

            } else {
                boolean networkConnected = false;
                try {
                    // Any failure in the network check counts as offline.
                    networkConnected = WeatherUtils.isNetworkConnected(MainActivity.this);
                } catch (Exception e) {
                }
                try {
                    // While the app is in the background only the flag is set. The work is
                    // deferred so dialogs and the pager are not touched off screen.
                    if (!BaseApplication.isForeground()) {
                        pendingLocationRefresh = true;
                        return;
                    }
                    if (networkConnected) {
                        pendingLocationRefresh = false;

                        // Going online makes the network dialog from showNetworkDialog obsolete,
                        // so it is dismissed.
                        if (locationDialog != null) {
                            if (locationDialog.isShowing()) {
                                locationDialog.dismiss();
                            }
                        }
                        boolean currentLocationOn = preferences.getBooleanSPR("KEY_CURRENT_LOCATION", MainActivity.this);

                        // With current location on but no stored current address, an IP lookup
                        // fills it in. Otherwise the stored list is reused and the pager is
                        // rebuilt through setAddresses.
                        if (ApplicationModules.getCurrentAddress(getActivityContext()) == null && currentLocationOn) {
                            requestLocationIp(true);
                        } else {
                            ArrayList<Address> lstAddress = new ArrayList<>(ApplicationModules.getAddressList(
                                    getActivityContext()));
                            MainActivity.this.setAddresses(lstAddress);
                        }
                    } else {
                        hideProgressDialog();
                        // Offline while in the foreground: any detection progress dialog is closed
                        // and a long toast is shown.
                        Toast.makeText(getActivityContext(), getActivityContext().getString(R.string.network_not_found), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                }
            }
        }
    };
    /**
     * Listens for the custom lock-state action. It syncs the home lock icon with KEY_LOCK_SCREEN
     * and lets the drawer re-read its own state through onResume.
     */
    private BroadcastReceiver lockReceiver = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            if (preferences.getBooleanSPR("KEY_LOCK_SCREEN", context)) {
                lockImage.setImageResource(R.drawable.ic_lock_home);
            } else {
                lockImage.setImageResource(R.drawable.ic_unlock_home);
            }
            if(drawerFragment != null){
                drawerFragment.onResume();
            }
        }
    };

    /**
     * ACTION_TIME_TICK arrives once a minute, so ads are refreshed on that cadence while the
     * receiver is registered.
     */
    public BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AdHolder.AdRefresher.refresh();
        }
    };


    /**
     * Does the same work as connectivityReceiver's online branch, but without the background check
     * and without the offline toast. onResume calls it to replay a change seen in the background.
     * The pending flag is cleared only when the device is online, so an offline resume keeps it
     * for the next time.
     */
    private void handleConnectionChange() {
        boolean networkConnected = false;
        try {
            networkConnected = WeatherUtils.isNetworkConnected(this);
        } catch (Exception e) {
        }
        if (networkConnected) {
            if (locationDialog != null) {
                if (locationDialog.isShowing()) {
                    locationDialog.dismiss();
                }
            }
            boolean currentLocationOn = preferences.getBooleanSPR("KEY_CURRENT_LOCATION", this);
            if (ApplicationModules.getCurrentAddress(getActivityContext()) == null && currentLocationOn) {
                requestLocationIp(true);
            } else {
                ArrayList<Address> lstAddress = new ArrayList<>(ApplicationModules.getAddressList(getActivityContext()));
                setAddresses(lstAddress);
            }
            pendingLocationRefresh = false;
        } else {
            hideProgressDialog();
        }
    }




    /**
     * Binds the toolbar, drawer and option buttons and wires their listeners. The pager is built
     * later by a posted runnable.
     */
    private void initViews() {
        boolean currentLocation = preferences.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        // Widget launches pass the address to select and a flag. Both are also used after each
        // later address load.
        widgetLocation = getIntent().getStringExtra("KEY_LOCATION_WIDGET");
        hasWidget = getIntent().getBooleanExtra("KEY_HAS_WIDGET", false);
        pager = findViewById(R.id.pager);
        pageIndicator = findViewById(R.id.indicatorHome);
        // A zero-delay post runs on a later main-loop pass, after initViews and the rest of
        // onCreate have returned. By then every view field used by refreshLocationState,
        // setupPager and selectAddress is bound.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLocationState();
                setupPager();
                if (hasWidget) {
                    selectAddress(widgetLocation);
                }
            }
        }, 0);

        locationLayout = findViewById(R.id.llLocation);
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        View drawerView = findViewById(R.id.navigation_drawer);
        optionLayout = findViewById(R.id.rl_option_home);
        titleLayout = findViewById(R.id.llTitleToolbar);
        homeImage = findViewById(R.id.ivHome);
        locationImage = findViewById(R.id.ivLocation);
        giftImage = findViewById(R.id.iv_gift_home);
        lockImage = findViewById(R.id.iv_lock_home);
        lockLayout = findViewById(R.id.ll_lock_home);
        lockText = findViewById(R.id.tv_lock_home);
        lockText.setSelected(true);
        lockText.setHorizontalFadingEdgeEnabled(false);
        toolbar = findViewById(R.id.toolbar);
        autoChangeBgImage = findViewById(R.id.auto_change_bg);
        updateBackgroundToggle();
        // Toggles the saved auto-change-background setting. Both branches end in
        // updateBackgroundToggle, which swaps the icon and redraws the background.
        autoChangeBgImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A missing key reads as true, so auto change is on by default.
                boolean autoChangeBg = preferences.getBooleanSPR("key_auto_change_bg", MainActivity.this, true);
                if (autoChangeBg) {
                    disableAutoChangeBg();
                } else {
                    preferences.saveBooleanSPR("key_auto_change_bg", true, MainActivity.this);
                    updateBackgroundToggle();
                }
            }
        });
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        titleView = toolbar.findViewById(R.id.tvTitle);
        // The title starts as the advertisement label until a page sets a real one through
        // showTitle.
        titleView.setText(getString(R.string.txt_advertisement));

        titleView.setSelected(true);
        giftImage.setVisibility(View.GONE);

        drawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        // The drawer reports lock changes back to onLockScreenChanged.
        drawerFragment.setLockScreenListener(this);

        // drawer takes 80% of the screen width
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Example: on a screen 1080 px wide the drawer is 1080 * 8 / 10 = 864 px wide. Integer
        // division drops any fraction.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        final int width = displayMetrics.widthPixels;
        drawerView.getLayoutParams().width = width * 8 / 10;

        // The location button exists only while the current-location setting is on.
        // updateAddressesAfterChange and resetTitleLayout keep this in sync later.
        if (currentLocation) {
            locationImage.setVisibility(View.VISIBLE);
        } else {
            locationImage.setVisibility(View.GONE);
        }
        drawerFragment.setUp(R.id.navigation_drawer, drawerLayout, toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);


        // The pager stops taking clicks while the drawer covers it and takes them again when it
        // closes.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                pager.setClickable(false);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                pager.setClickable(true);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }
        });

        // The navigation icon is shared: it pops a fragment when one is stacked, and otherwise
        // opens or closes the drawer.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                toggleDrawerOrBack();
            }
        });

        // Opens the locations screen with request 110 when online. The drawer stays locked closed
        // until that screen returns.
        titleLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                // A tap is ignored while the drawer is open so the locations screen cannot start
                // behind it.
                if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START)) {
                    return;
                }
                if (WeatherUtils.isNetworkConnected(MainActivity.this)) {
                    Intent intent = new Intent(MainActivity.this, MyLocationActivity.class);
                    startActivityForResult(intent, 110);
                    overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                } else {
                    showNetworkDialog();
                }
            }
        });

        // Location button flow: offline shows the network dialog; no permission asks for it, and
        // the answer lands in onRequestPermissionsResult; GPS off shows the GPS settings dialog;
        // otherwise a progress dialog appears and LocationService starts.
        locationImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A manual request overrides the widget's address, so later results do not jump
                // back to widgetLocation. locationRequested makes the next result jump to page 1.
                hasWidget = false;
                locationRequested = true;
                boolean networkConnected = WeatherUtils.isNetworkConnected(MainActivity.this);
                if (networkConnected) {
                    boolean granted = RuntimePermissions.checkAccessLocationPermission(getActivityContext());
                    if (granted) {
                        if (isGpsEnabled()) {
                            showProgressDialog(getString(R.string.alert_detecting_data));
                            startLocationService();
                        } else {
                            showGpsSettingsDialog();
                        }
                    } else {
                        RuntimePermissions.requestLocationPermission(getActivityContext());
                    }
                } else {
                    showNetworkDialog();
                }
            }
        });

        // Shows the gift interstitial when online. When offline it opens Wi-Fi settings under
        // request 115.
        giftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean networkConnect = WeatherUtils.isNetworkConnected(getActivityContext());
                if (networkConnect) {
                    showGiftAd();
                } else {
                    openWifiSettingsIfOffline();
                }
            }
        });

        // The lock layout starts hidden, but its click handler stays wired.
        lockLayout.setVisibility(View.GONE);
        lockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The setting is read fresh on each click, so changes made in the drawer or the
                // lock service are respected.
                lockScreenEnabled = preferences.getBooleanSPR("KEY_LOCK_SCREEN", getActivityContext());

                AdHolder.adRefreshPaused = false;
                if (!lockScreenEnabled) {
                    // Turning the lock screen on needs the overlay permission. Without it only the
                    // permission request is made and the lock stays off here.
                    if (WeatherUtils.hasOverlayPermission(MainActivity.this)) {
                        preferences.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivityContext());
                        lockImage.setImageResource(R.drawable.ic_lock_home);
                        lockListener.onLockScreenChanged(true, "LOCK_HOME");
                        Toast.makeText(getActivityContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
                        startLockService();
                    } else {
                        WeatherUtils.requestOverlayPermission(MainActivity.this);
                    }
                } else {

                    // Turning the lock off goes through a confirmation dialog instead of happening
                    // directly.
                    showLockOffDialog();
                }
            }
        });
    }

    /**
     * Loads the main banner, the dialog banner, the page banner, the gift interstitial and the
     * back interstitial, in that order. Each loader checks the ad switch again. Only
     * loadBannerMain skips the network check.
     */
    private void loadAds() {
        boolean canLoad = AppConfig.adsEnabled && UtilsLib.isNetworkConnect(getActivityContext());
        if (!canLoad) {
            return;
        }
        Thread thread = new Thread(() -> {
            loadBannerMain(getString(R.string.banner_id_main_retry_0));
            loadBannerDialog(getString(R.string.banner_medium_ad_dialog_retry_0));
            loadBannerPage(getString(R.string.banner_medium_ad_page_retry_0));
            loadGiftAd(getString(R.string.interstitial_gift_retry0));
            loadInterstitialAd();
        });
        thread.run();
    }

    /**
     * Builds the back-press interstitial with either the test unit or the production unit,
     * depending on AppConfig.useTestAds. After each close it loads a fresh ad so the next
     * qualifying back press has one ready. A failed load is not retried.
     */
    private void loadInterstitialAd() {
        boolean canLoad = AppConfig.adsEnabled && UtilsLib.isNetworkConnect(getActivityContext());
        if (canLoad) {
            interstitialAd = new InterstitialAd(this);
            if (AppConfig.useTestAds) {
                interstitialAd.setAdUnitId(getString(R.string.interstitial_test_id));
            } else {
                interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
            }
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    try {
                        interstitialAd.loadAd(AdHelper.request);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                }
            });
            interstitialAd.loadAd(AdHelper.request);
        }
    }

    /**
     * Loads the open-app interstitial that the splash waits for. The PreferenceHelper throttle
     * stops a reload within the interval given in the log text. Each failure moves to the next
     * unit id: the first failure loads retry 1, the second retry 2, and the third clears
     * openAppAd, which lets splashTimer stop waiting, and resets the counter.
     */
    private void loadOpenAd(String adsId) {
        boolean canLoad = AppConfig.adsEnabled && UtilsLib.isNetworkConnect(getActivityContext());
        if (!canLoad) {
            return;
        }

        boolean canShow = PreferenceHelper.canShowAdsOPA(getActivityContext());
        if (!canShow) {
            DebugLog.loge("RETURN when previous show OPA less than 10 minutes");
            return;
        }


        openAppAd = AdHelper.createInterstitial(getActivityContext(), adsId, new AdListener() {

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // showingOpenAd is set only when showOpenAdOrProceed shows this ad. Only a close
                // of that splash ad hides the loading view and continues into proceedToMain.
                if (showingOpenAd) {
                    showingOpenAd = false;
                    loadingView.setVisibility(View.GONE);
                    proceedToMain();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                DebugLog.loge("\n" + "---" +
                        "\n" + "adsId: " + adsId +
                        "\n" + "tryToReloadInterstitialOPA: " + openAppRetryCount +
                        "\n" + "---");

                if (openAppRetryCount < 2) {
                    openAppRetryCount++;
                    if (openAppRetryCount == 1) {
                        loadOpenAd(getString(R.string.interstitial_open_app_retry_1));
                    } else if (openAppRetryCount == 2) {
                        loadOpenAd(getString(R.string.interstitial_open_app_retry_2));
                    }
                } else {
                    openAppAd = null;
                    openAppRetryCount = 0;
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                // The show time feeds the canShowAdsOPA throttle checked at the top of this
                // method.
                PreferenceHelper.saveTimeShowAdsOPA(getActivityContext(), System.currentTimeMillis());

                if (openAppAdPending) {
                    openAppAdPending = false;
                }

            }
        });
    }

    /**
     * Ends the splash. If ads are not disabled and an open-app ad is loaded, it shows the ad and
     * leaves proceedToMain to onAdClosed. Otherwise it proceeds at once and hides the loading
     * view. The splash view is hidden in every case.
     */
    private void showOpenAdOrProceed() {
        if (!adsDisabled) {
            boolean loaded = openAppAd != null && openAppAd.isLoaded();
            if (loaded) {
                showingOpenAd = true;
                openAppAd.show();
            } else {
                proceedToMain();
                loadingView.setVisibility(View.GONE);
            }
        } else {
            proceedToMain();
            loadingView.setVisibility(View.GONE);
        }
        splashView.setVisibility(View.GONE);
    }

    /**
     * Runs after the main banner loads so fragments that already exist can show it. Fragments that
     * were never created are skipped.
     */
    private void refreshFragments() {
        if (dailyDetailsFragment != null) {
            dailyDetailsFragment.refreshWeather();
        }
        if (hourlyDetailsFragment != null) {
            hourlyDetailsFragment.refreshWeather();
        }
        if (hourlyFragment != null) {
            hourlyFragment.setBanner();
        }
    }

    /**
     * Builds a new adapter over addressList on each call instead of updating the old one, then
     * reattaches the indicator and the page listener. Any exception here leaves the old pager
     * state in place without a message.
     */
    private void setupPager() {
        try {
            pagerAdapter = new LocationPagerAdapter(getSupportFragmentManager(), addressList);
            pager.setAdapter(pagerAdapter);
            // Keeps up to four pages on each side of the current one alive, so swiping between
            // nearby locations does not rebuild them.
            pager.setOffscreenPageLimit(4);
            pageIndicator.setViewPager(pager);
            // The dot radius is 5 dp converted to pixels. At density 3.0 the radius is 15 px.
            pageIndicator.setRadius(5 * getResources().getDisplayMetrics().density);
            pageChangeListener = new PageIndicatorListener(pager, pagerAdapter, addressList);
            pageIndicator.setOnPageChangeListener(pageChangeListener);

            // Two or more entries means a real address exists, so the pager opens on page 1.
            if (addressList.size() >= 2) {
                pager.setCurrentItem(1);
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * Waits up to timeTotal ms for the open-app ad, checking every 100 ms. As long as an open-app
     * ad exists but is not loaded, or the app is in the background, it keeps waiting. If openAppAd
     * is null at a tick (never created, or cleared after three failures), or if it is loaded while
     * the app is in the foreground, the timer is cancelled and the splash ends at once. onFinish
     * ends it when time runs out.
     */
    private void splashTimer() {

        splashView.setVisibility(View.VISIBLE);
        final long timeTotal = splashTimeout + (AppConfig.debugMode ? 0 : 5000);
        splashTimer = new CountDownTimer(timeTotal, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (openAppAd != null && (!openAppAd.isLoaded() || !BaseApplication.isForeground())) {
                    // Elapsed time is total minus remaining. Example in release: 7000 - 4900 =
                    // 2100 ms is at least 2000, so the splash image is hidden while the wait goes
                    // on.
                    boolean overSplash = (timeTotal - millisUntilFinished) >= splashTimeout;
                    if (overSplash) {
                        splashView.setVisibility(View.GONE);
                    }
                } else {
                    splashTimer.cancel();
                    showOpenAdOrProceed();
                }
            }

            @Override
            public void onFinish() {
                showOpenAdOrProceed();
            }
        };
        splashTimer.start();
    }

    /**
     * Starts the LockScreen service and, if the phone state permission is missing, asks for it.
     * onRequestPermissionsResult shows a toast when request code 1010 is denied.
     */
    private void startLockService() {
        startService(new Intent(this, LockScreen.class));

        final boolean granted = PermissionHelper.getInstance().hasPhoneStatePermission(getActivityContext());
        if (!granted) {
            PermissionHelper.getInstance().requestPhoneStatePermission(getActivityContext());
        }
    }

    private void stopLockService() {
        stopService(new Intent(this, LockScreen.class));
    }


    /**
     * Called once from the posted runnable in initViews. It reloads the address list and then
     * starts an IP lookup only when the device was online at launch, current location is on, and
     * the stored current address is missing or has no geometry. If the device was offline at
     * launch, it shows the network dialog instead.
     */
    private void refreshLocationState() {
        List<Address> addresses = ApplicationModules.getAddressList(getActivityContext());
        addressList.clear();
        addressList.addAll(addresses);
        ensureAdEntry(addressList);
        currentLocationEnabled = preferences.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        if (connectedAtLaunch && currentLocationEnabled) {
            Address address = ApplicationModules.getCurrentAddress(getActivityContext());

            if (address == null || address.getGeometry() == null) {
                requestLocationIp(true);
            }
        } else if (!connectedAtLaunch) {
            showNetworkDialog();
        }
    }

    /**
     * Reloads the list after the locations screen reports a change. If the first entry is the
     * current-location entry without coordinates, an IP lookup fills it in. The location button's
     * visibility is synced with the setting at the same time.
     */
    private void updateAddressesAfterChange() {
        List<Address> addresses = ApplicationModules.getAddressList(getActivityContext());
        addressList.clear();
        addressList.addAll(addresses);
        ensureAdEntry(addressList);
        if(!addressList.isEmpty()) {
            if (addressList.get(0).isCurrentAddress && addressList.get(0).getGeometry() == null) {
                requestLocationIp(true);
            }
        }
        if (preferences.getBooleanSPR("KEY_CURRENT_LOCATION", getActivityContext())) {
            locationImage.setVisibility(View.VISIBLE);
        } else {
            locationImage.setVisibility(View.GONE);
        }
    }


    /**
     * Each request code is checked separately, not in an else chain, and super runs last. Code 110
     * is the locations screen, 115 Wi-Fi settings, 116 location settings, 1102 the lock-screen
     * overlay permission, and 888 the radar screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        final boolean currentLocationOn = preferences.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        // Coming back from Wi-Fi settings. Code 115 is used both by openWifiSettingsIfOffline and
        // by this branch.
        if (requestCode == 115) {
            Address currentAddress = ApplicationModules.getCurrentAddress(this);
            if (WeatherUtils.isNetworkConnected(MainActivity.this)) {
                if (locationDialog != null) {
                    if (locationDialog.isShowing()) {
                        locationDialog.dismiss();
                    }
                }
                boolean permissionLocation = RuntimePermissions.checkAccessLocationPermission(
                        getActivityContext());
                // The GPS prompt is repeated only when firstSettings is still set and permission
                // is granted while GPS is off.
                if (permissionLocation && currentLocationOn && !isGpsEnabled() && firstSettings) {
                    showGpsSettingsDialog();
                }
                // If usable coordinates already exist, or current location is off, only the
                // visible page is rebound. Otherwise it uses LocationService when a location
                // source and permission are available, and falls back to the IP lookup when they
                // are not.
                if ((currentAddress != null && currentAddress.getGeometry() != null) || !currentLocationOn) {
                    if (pagerAdapter != null) {
                        pagerAdapter.bindFragment(pager.getCurrentItem());
                    }
                } else {
                    final boolean available = WeatherUtils.isLocationAvailable(getActivityContext());
                    if (available && RuntimePermissions.checkAccessLocationPermission(getActivityContext())) {
                        startLocationService();
                    } else {
                        requestLocationIp(true);
                    }
                }
            } else {
                showNetworkDialog();
            }

        }
        // Unlocks the drawer for every result from the locations screen. Every launch of code 110
        // locks it closed first.
        if (requestCode == 110) {
            NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 110) {
                // The list-changed extra rebuilds the pager and updates the widgets. The indicator
                // is hidden while setupPager swaps in the new adapter.
                if (data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
                    updateAddressesAfterChange();
                    if (pageIndicator != null) {
                        pageIndicator.setVisibility(View.GONE);
                    }
                    setupPager();
                    if (pageIndicator != null) {
                        pageIndicator.setVisibility(View.VISIBLE);
                    }
                    WeatherUtils.updateWidgets(MainActivity.this);
                }
                // Jumps to the address the locations screen returned, matched by formatted
                // address.
                if (data.hasExtra("KEY_FORMATTED_ADDRESS")) {
                    selectAddress(data.getStringExtra("KEY_FORMATTED_ADDRESS"));
                }
            }
        }
        // Coming back from location settings under code 116. If GPS is now on, it uses the
        // service; if not, it falls back to the IP lookup.
        if (requestCode == 116) {
            if (isGpsEnabled()) {
                showProgressDialog(getString(R.string.alert_detecting_data));
                startLocationService();
            } else {
                requestLocationIp(true);
            }
        }
        // With the overlay permission granted, the lock screen is turned on exactly as a direct
        // tap would do it. If it is still missing, the listener is told the lock is off.
        if (requestCode == 1102) {
            final boolean granted = WeatherUtils.hasOverlayPermission(this);
            if (!granted) {
                lockListener.onLockScreenChanged(false, "LOCK_HOME");
            } else {
                preferences.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivityContext());
                lockImage.setImageResource(R.drawable.ic_lock_home);
                lockListener.onLockScreenChanged(true, "LOCK_HOME");
                Toast.makeText(getActivityContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
                startLockService();
            }

        }

        if (resultCode == Activity.RESULT_OK) {
            // The radar screen returns ADDRESS_NAME, and may also report that the address list
            // changed. Either way the pager jumps to that address.
            if (requestCode == 888) {
                if (data.getExtras() != null && data.getExtras().containsKey("ADDRESS_NAME")) {
                    if (data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
                        updateAddressesAfterChange();
                        setupPager();
                        WeatherUtils.updateWidgets(MainActivity.this);
                    }
                    selectAddress(data.getExtras().getString("ADDRESS_NAME"));
                }
            }
        }
        // Any granted overlay permission under this request code is passed on to
        // WeatherUtils.onOverlayPermissionGranted.
        if (requestCode == RuntimePermissions.REQUEST_OVERLAY) {
            final boolean granted = WeatherUtils.hasOverlayPermission(this);
            if (granted) {
                WeatherUtils.onOverlayPermissionGranted(this);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Synchronized so two back requests cannot run onBack at the same time on this instance.
     */
    @Override
    public synchronized void onBackRequested() {
        onBack();
    }

    /**
     * Back handling in priority order: pop a stacked fragment, else close an open drawer, else
     * decide between the rate dialog, the exit dialog and a direct finish.
     */
    public void onBack() {
        try {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
                pager.setVisibility(View.VISIBLE);
                optionLayout.setVisibility(View.VISIBLE);
                showInterstitialIfReady();
                WeatherUtils.setAdVisible(this, false);
                // popBackStack only queues the pop, so the count here still includes the entry
                // being removed. A count of 1 or less therefore means the home view is coming
                // back, and the title, icon, drawer lock and current page are restored.
                if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    setHomeBackground(false);
                    showTitle(savedTitle);
                    setNavIcon(getResources().getDrawable(R.drawable.ic_menu));
                    resetTitleLayout();
                    optionLayout.setVisibility(View.VISIBLE);
                    setClickableState(false);
                    if (pagerAdapter != null && pager != null) {
                        pagerAdapter.refreshFragment(pager.getCurrentItem());
                    }
                }
            } else {
                if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START)) {
                    NavigationDrawerFragment.drawerLayout.closeDrawer(NavigationDrawerFragment.drawerView);
                    return;
                }
                // isRateThresholdReached(this, 2) is true once the stored count exceeds 2.
                // Example: a count of 3 skips the rate dialog. When showRateDialog returns true,
                // the activity finishes only after finishRunnable sees the rate dialog done.
                boolean thresholdReached = isRateThresholdReached(this, 2);
                // the rate dialog is only offered while the threshold is not reached
                boolean showExit = thresholdReached || !RateDialogHelper.showRateDialog(this, 2, -1, 5, -1);
                if (showExit) {
                    SharedPreferences exitPreferences = getSharedPreferences("com.weather.chanel.pandevaccu.forecast.EXIT_APP_PREF", MODE_PRIVATE);
                    // Set by the checkbox in showExitDialog. Once it is set, back finishes
                    // directly without the dialog.
                    boolean dontAskAgain = exitPreferences.getBoolean("EXIT_APP_SEL", false);
                    if (!dontAskAgain) {
                        showExitDialog();
                    } else {
                        finish();
                    }
                } else {
                    finishAfterDelay();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The counter grows only on presses that find an ad loaded, and the ad is shown at counts 0,
     * 3, 6 and so on. Example: the first such press shows the ad, the second and third do not, and
     * the fourth shows it.
     */
    private void showInterstitialIfReady() {
        if (!AppConfig.adsEnabled) return;

        if (interstitialAd != null && interstitialAd.isLoaded()) {
            if (backInterstitialCount == 0 || backInterstitialCount % 3 == 0) {
                interstitialAd.show();
            }
            backInterstitialCount++;
        }
    }

    /**
     * Passing null to super.onCreate means fragment state from an earlier instance is not
     * restored. The screen is rebuilt from the stored addresses instead.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        setContentView(R.layout.activity_home);
        splashView = findViewById(R.id.rl_splash);
        splashView.setVisibility(View.VISIBLE);
        loadingView = findViewById(R.id.progress_loading);
        // Every later launch-time branch reads this single sample instead of checking the network
        // again.
        connectedAtLaunch = WeatherUtils.isNetworkConnected(this);
        // init/load Open ad
        if (AppConfig.adsEnabled && !AppConfig.debugMode) {
            // Queued for a later main-loop pass, so the splash timer below has already started
            // when the open-app ad begins loading.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (connectedAtLaunch) {
                        loadOpenAd(getString(R.string.interstitial_open_app_retry_0));
                    }
                }
            }, 0);
        }
        splashTimer();

        // draw behind a transparent status bar
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(Color.TRANSPARENT);
                LinearLayout mainView = findViewById(R.id.main_view);
                // With a transparent status bar the content would slide under it, so the main view
                // is padded down by the bar's height.
                mainView.setPadding(0, DisplayUtils.getStatusBarHeight(MainActivity.this), 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        UtilsLib.preventCrashError(this);

        // onSuccess and onError below handle results of type CURRENT_LOCATION_IP.
        ipLocationRequester = new LocationDetector(this);

        // True while the one-time GPS settings prompt has not yet been used up. The key name is
        // kept as stored.
        firstSettings = preferences.getBooleanSPR("KEY_FIRT_SETTINGS", this);

        // All five receivers registered here are unregistered in onDestroy. addressReceiver and
        // lockReceiver listen for custom actions.
        registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        registerReceiver(localeReceiver, new IntentFilter("android.intent.action.LOCALE_CHANGED"));
        registerReceiver(addressReceiver, new IntentFilter("com.droidteam.weather.location.service"));
        registerReceiver(lockReceiver, new IntentFilter("com.weather.chanel.pandevaccu.forecast.unlock"));
        registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));


        if (connectedAtLaunch) {
            boolean granted = RuntimePermissions
                    .checkAccessLocationPermission(getActivityContext());
            if (granted) {

                boolean isEnabled = isGpsEnabled();
                // The first-time GPS prompt clears and saves the flag before showing, so later
                // launches start the service instead of prompting again.
                if (!isEnabled && firstSettings) {

                    firstSettings = false;
                    preferences.saveBooleanSPR("KEY_FIRT_SETTINGS", false, getActivityContext());
                    showGpsSettingsDialog();
                } else {

                    startLocationService();
                }
            } else {
                RuntimePermissions.requestLocationPermission(getActivityContext());
            }

        }

        updateLockService();
        // Set before initViews, so code reached through getInstance during setup finds this
        // activity.
        instance = this;
        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        initViews();
        // Old hourly data is cleared on a later main-loop pass, after the views are set up.
        clearOldWeatherData();

        // init/load ads
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (connectedAtLaunch) {
                    loadAds();
                }
            }
        }, 0);
        isForeground = true;
    }

    /**
     * Keeps the LockScreen service running only while KEY_LOCK_SCREEN is on. proceedToMain calls
     * it again after the splash.
     */
    private void updateLockService() {
        boolean lockOn = preferences.getBooleanSPR("KEY_LOCK_SCREEN", this);
        if (lockOn) {
            startLockService();
        } else {
            stopLockService();
        }
    }

    /**
     * Re-enables the title, and re-shows the location button only when current location is on. It
     * is used when the last stacked fragment is popped.
     */
    private void resetTitleLayout() {
        titleLayout.setEnabled(true);
        if (preferences.getBooleanSPR("KEY_CURRENT_LOCATION", this)) {
            locationImage.setEnabled(true);
            locationImage.setVisibility(View.VISIBLE);
        } else {
            locationImage.setVisibility(View.GONE);
        }
    }

    /**
     * The splash timer is cancelled first so none of its ticks touch views after destruction. All
     * five receivers from onCreate are unregistered here.
     */
    @Override
    protected void onDestroy() {
        isActive = false;
        if (splashTimer != null) {
            splashTimer.cancel();
        }
        unregisterReceiver(addressReceiver);
        unregisterReceiver(localeReceiver);
        unregisterReceiver(connectivityReceiver);
        unregisterReceiver(lockReceiver);
        unregisterReceiver(timeTickReceiver);
        super.onDestroy();
    }

    /**
     * Location granted: it asks for GPS when GPS is off, and clears the one-time prompt flag, or
     * starts the service when GPS is on. Location denied: it drops the pending jump and falls back
     * to the IP lookup. Code 1010 only toasts a phone state denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == RuntimePermissions.REQUEST_LOCATION) {
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (granted) {
                if (!isGpsEnabled()) {
                    showGpsSettingsDialog();
                    preferences.saveBooleanSPR("KEY_FIRT_SETTINGS", false, getActivityContext());
                } else {
                    startLocationService();
                }
            } else {
                locationRequested = false;
                requestLocationIp(true);
            }
        } else if (requestCode == 1010) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                UtilsLib.showToast(this, getString(R.string.lbl_alert_phone_state_permission_denied));
            }
        }
    }

    /**
     * Does not call super. When the locale changed while the activity was away, it starts a fresh
     * task with a new instance and finishes this one.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if(localeChanged){
            Intent intent = new Intent(MainActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Time of the last page refresh on resume, in milliseconds. 0 means no resume has happened
     * yet.
     */
    private long lastResumeTime = 0;

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume only records the time, so the first return from the background never
        // refreshes at once.
        if (lastResumeTime == 0) {
            lastResumeTime = System.currentTimeMillis();
        }
        // Refresh when returning from background
        if (!BaseApplication.isForeground()) {
            // Handle pending location refresh when app returns to foreground
          if (pendingLocationRefresh) {
              // BaseApplication still reports background here because enterForeground runs only at
              // the end of this method. That is how a return from the background is recognised,
              // and a connectivity change seen then is replayed.
              handleConnectionChange();
          }
            // Refreshes the visible page at most once per minute of background returns. Example:
            // returning 90 s after the stored time refreshes the page and resets the time;
            // returning after 30 s does nothing.
            if ((System.currentTimeMillis() - lastResumeTime) > 60_000 && pagerAdapter != null) {
                lastResumeTime = System.currentTimeMillis();
                pagerAdapter.updateFragmentAt(pager.getCurrentItem());
            }
        }
        BaseApplication.enterForeground();
    }

    /**
     * Runs on every start, so scheduleNotification uses FLAG_CANCEL_CURRENT to replace the earlier
     * alarm intent instead of adding another.
     */
    @Override
    protected void onStart() {
        super.onStart();
        try {
            scheduleNotification();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * showingOpenAd is true from the moment the splash shows the open-app ad until its close
     * handler runs proceedToMain.
     */
    private volatile boolean openAppAdPending = false, showingOpenAd = false;
    private boolean firstSettingsPending = false;
    /**
     * When true, showOpenAdOrProceed skips the open-app ad even if one is loaded.
     */
    public volatile boolean adsDisabled = false;

    /**
     * Runs once the splash ends, either directly or after the open-app ad closes. It repeats the
     * location start logic from onCreate for the current network state, then syncs the lock
     * service, honours the open-settings extra, and, outside debug mode, schedules the Pro prompt.
     */
    private void proceedToMain() {
        boolean networkConnected = WeatherUtils.isNetworkConnected(this);

        if (networkConnected) {
            boolean granted = RuntimePermissions.checkAccessLocationPermission(
                    getActivityContext());
            if (granted) {
                boolean isEnabled = isGpsEnabled();
                if (!isEnabled && firstSettingsPending) {
                    firstSettingsPending = false;
                    preferences.saveBooleanSPR("KEY_FIRT_SETTINGS", false, getActivityContext());
                    showGpsSettingsDialog();
                } else {
                    startLocationService();
                }
            } else {
                RuntimePermissions.requestLocationPermission(getActivityContext());
            }
        }

        updateLockService();
        checkOpenSettingsExtra();
        // Handle "Go Pro" app prompt display
        if (!AppConfig.debugMode) {
            scheduleProAppPrompt();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        BaseApplication.enterBackground();
    }

    @Override
    protected void onStop() {
        WeatherUtils.setAdVisible(this, false);
        isForeground = false;
        super.onStop();
    }


    /**
     * Starts the finishRunnable poll. The activity finishes only after the rate dialog reports
     * that it is done.
     */
    private void finishAfterDelay() {
        handler.postDelayed(finishRunnable, 100);
    }

    /**
     * Used by the exit dialog's Yes button. The 150 ms delay lets the dismissed dialog leave
     * before the activity finishes.
     */
    private void finishActivityDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 150);
    }

    /**
     * Runs 500 ms after proceedToMain. It stops for good once either Pro prompt button sets the
     * disable flag.
     */
    private void scheduleProAppPrompt() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean disabledCache = SharedPreference.getBoolean(getActivityContext(), "GET_PRO_APP_VERSION_DISABLE", false);
                if (!disabledCache) {

                    // show the Pro app prompt on the 3rd open, then on every 5th
                    int proAppPromptCnt = SharedPreference.getInt(getActivityContext(), "GET_PRO_APP_VERSION", 0);
                    // Counter trace: opens 1 and 2 show nothing. Open 3 shows the prompt and the
                    // count jumps to 5. The next shows come at 10, 15, 20, so every fifth open
                    // after the third.
                    ++proAppPromptCnt;
                    SharedPreference.setInt(getActivityContext(), "GET_PRO_APP_VERSION", proAppPromptCnt);

                    if (proAppPromptCnt > 0) {
                        if (proAppPromptCnt == 3 || (proAppPromptCnt % 5) == 0) {

                            if (proAppPromptCnt == 3) {
                                SharedPreference.setInt(getActivityContext(), "GET_PRO_APP_VERSION", 5);
                            }
                            showProAppPrompt();
                        }
                    }
                }
            }
        }, 500);
    }

    /**
     * Nulls the field after dismissing, so later calls do nothing. Errors from dismiss are printed
     * and otherwise ignored.
     */
    private void hideProgressDialog() {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Either button sets the disable flag; Yes also opens the Pro app page.
     */
    public void showProAppPrompt() {
        // Each button gets its own listener object holding this activity.
        new com.afollestad.materialdialogs.MaterialDialog.Builder(getActivityContext())
                .title(R.string.lbl_remove_ads)
                .positiveText(R.string.btn_yes).onPositive(new ProVersionDisableListener(this))
                .negativeText(R.string.btn_no).onNegative(new ProVersionDismissListener(this))
                .build().show();
    }

    /**
     * Posted with zero delay, so clearing old hourly data waits until the current main-loop work
     * is done.
     */
    private void clearOldWeatherData() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ApplicationModules app = ApplicationModules.getInstance();
                app.clearOldDataOfHourlyWeather(getActivityContext());
            }
        }, 0);
    }


    public static MainActivity getInstance() {
        if (instance == null) {
            instance = new MainActivity();
        }
        return instance;
    }


    /**
     * Parses the response into a JsonObject, then maps that onto LocationNetwork. Returns null
     * when the text is not valid JSON or mapping fails.
     */
    private LocationNetwork parseLocation(String response) {
        try {
            Gson gson = new Gson();
            JsonObject object = gson.fromJson(response, JsonObject.class);
            Type type = (new TypeToken<LocationNetwork>() {
            }).getType();
            return gson.fromJson(object, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Compares formatted addresses case-insensitively and stops at the first match. Example: a
     * match at list index 2 selects page 3. With no match, or before the pager exists, the page
     * stays as it is.
     */
    private void selectAddress(String address) {

        try {
            if (pager == null) {
                return;
            }
            for (int i = 0; i < addressList.size(); i++) {
                String savedAddress = addressList.get(i).getFormatted_address();
                if (savedAddress.equalsIgnoreCase(address)) {
                    pager.setCurrentItem(i + 1);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Replaces any dialog already showing. Neither Back nor an outside touch closes it, so only
     * hideProgressDialog removes it.
     */
    private void showProgressDialog(String message) {
        try {
            hideProgressDialog();
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(message);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the title with an end ellipsis at once and switches to the marquee 3 s later. Any
     * pending switch is removed first, so repeated calls restart the delay instead of stacking
     * runnables.
     */
    public void startTitleMarquee() {
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setSingleLine(true);
        titleView.setFocusable(true);
        if (titleHandler == null) {
            titleHandler = new Handler();
        }

        titleHandler.removeCallbacks(marqueeRunnable);
        titleHandler.postDelayed(marqueeRunnable, 3000);
    }

    /**
     * Works like onBack's fragment branch but without the interstitial. Because the pop is only
     * queued, a count above 1 means another fragment stays, so the back icon is kept. With no
     * stack it toggles the drawer.
     */
    public void toggleDrawerOrBack() {
        try {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
                pager.setVisibility(View.VISIBLE);
                optionLayout.setVisibility(View.VISIBLE);
                homeImage.setBackgroundResource(backgroundRes);
                WeatherUtils.setAdVisible(this, false);
                if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    setNavIcon(getResources().getDrawable(R.drawable.ic_back));
                } else {
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    setHomeBackground(false);
                    setNavIcon(getResources().getDrawable(R.drawable.ic_menu));
                    resetTitleLayout();
                    showTitle(savedTitle);
                    setClickableState(false);
                    optionLayout.setVisibility(View.VISIBLE);
                }
            } else {
                if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START)) {
                    NavigationDrawerFragment.drawerLayout.closeDrawer(NavigationDrawerFragment.drawerView);
                } else {
                    NavigationDrawerFragment.drawerLayout.openDrawer(NavigationDrawerFragment.drawerView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the gift interstitial only when ads are on, the network is up and the ad is loaded.
     * The gift button is hidden once it has been shown.
     */
    public void showGiftAd() {

        if (AppConfig.adsEnabled && UtilsLib.isNetworkConnect(getActivityContext())) {
            boolean isLoadedInterstitialGift = AdHolder.giftInterstitial != null && AdHolder.giftInterstitial.isLoaded();
            if (isLoadedInterstitialGift) {
                AdHolder.giftInterstitial.show();
                giftImage.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Opens the radar screen for the current page's address under request 888.
     */
    public void openRadar() {
        if (pagerAdapter != null) {
            try {
                // The adapter maps the pager position to an index into addressList.
                int pos = pagerAdapter.getAddressIndex(pager.getCurrentItem());
                if (addressList!= null && addressList.size() == 0) {
                    List<Address> addresses = ApplicationModules.getAddressList(getActivityContext());
                    addressList.clear();
                    addressList.addAll(addresses);
                    ensureAdEntry(addressList);
                }
                Address address = addressList.get(pos);

                // An address without coordinates gets a 0.0, 0.0 location so the extras below
                // always have numbers. This mutates the list entry itself.
                if (address == null || address.getGeometry() == null || address.getGeometry().getLocation() == null) {
                    if (address == null) {
                        address = new Address();
                    }
                    Location nullLocation = new Location(0.0, 0.0);
                    Geometry nullGeometry = new Geometry(
                            nullLocation);
                    address.setGeometry(nullGeometry);
                }

                String title = "";
                try {
                    title = addressList.get(pos).getFormatted_address();
                    // On the last entry, or on an ad entry when real addresses exist, the radar
                    // falls back to the first stored address. Example: with [A, B, Ad] and pos 2,
                    // it opens A.
                    if (pos == addressList.size() - 1 || (address.isAdView() && addressList.size() >= 2)) {
                        address = addressList.get(0);
                        title = addressList.get(0).getFormatted_address();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Intent intent = new Intent(getActivityContext(), RadarActivity.class);
                intent.putExtra("ADDRESS_NAME", title);
                intent.putExtra("ADDRESS_LAT", address.getGeometry().getLocation().getLat());
                intent.putExtra("ADDRESS_LNG", address.getGeometry().getLocation().getLng());

                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(intent, 888);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }

    /**
     * Warns with the low-accuracy dialog when GPS is on but the location mode is not high
     * accuracy, then always queues LocationService work. It always returns true.
     */
    public boolean startLocationService() {
        if (!isLocationModeOn()) {
            if (isGpsEnabled()) {
                showLowAccuracyDialog();
            }
        }

        LocationService.enqueueWork(this, (new Intent(this, LocationService.class)));

        return true;
    }

    /**
     * Same launch as the title tap, but without the network check. The drawer stays locked until
     * the result arrives under code 110.
     */
    public void openMyLocation() {
        Intent intent = new Intent(MainActivity.this, MyLocationActivity.class);
        startActivityForResult(intent, 110);
        overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * When auto change is on, it sets the auto icon and asks the visible WeatherHomeFragment, if
     * that is what the page shows, to reload its image. When it is off, it sets the other icon and
     * a solid color behind the home image. The drawer's copy of the toggle is refreshed as well.
     */
    public void updateBackgroundToggle() {
        if(autoChangeBgImage != null) {
            boolean autoChangeBg = preferences.getBooleanSPR("key_auto_change_bg", this, true);

            if (autoChangeBg) {
                autoChangeBgImage.setImageResource(R.drawable.ic_auto_change_bg);
                if ((pagerAdapter != null) && (pagerAdapter.getFragmentAt(pager.getCurrentItem()) instanceof WeatherHomeFragment)) {
                    try {
                        ((WeatherHomeFragment) pagerAdapter.getFragmentAt(pager.getCurrentItem())).updateBackgroundImage();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                autoChangeBgImage.setImageResource(R.drawable.ic_auto_change_bg_on);
                WeatherUtils.setImageBackgroundColor(MainActivity.this, R.color.blue_background_2, homeImage);

            }
        }
        if (drawerFragment != null) {
            drawerFragment.refreshAutoChangeBg();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Only while the ongoing-notification setting is on: it sets a repeating RTC_WAKEUP alarm that
     * fires NotificationService every half hour, starting now, and also starts the service
     * immediately.
     */
    public void scheduleNotification() {
        boolean ongoingOn = preferences.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this);
        if (ongoingOn) {
            Intent schedulingService = new Intent(this, NotificationService.class);
            AlarmManager scheduler = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            PendingIntent pendingIntent = PendingIntent.getService(this, 0, schedulingService, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            scheduler.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(), AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);
            startService(new Intent(this, NotificationService.class));
        }
    }


    /**
     * Builds the exit dialog with the preloaded dialog banner from AdHolder. The checkbox writes
     * EXIT_APP_SEL on every toggle, and onBack reads it.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.msg_exit_app);

        LayoutInflater inflater = getLayoutInflater();
        View alertLayout = inflater.inflate(R.layout.dialog_exit_app_2, null);
        LinearLayout adsContainer = alertLayout.findViewById(R.id.ll_ads_container_exit);
        AdHelper.showBanner(adsContainer, AdHolder.dialogBannerAd);

        CheckBox checkBox = alertLayout.findViewById(R.id.cb_never_show_again);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences exitPreferences = getSharedPreferences("com.weather.chanel.pandevaccu.forecast.EXIT_APP_PREF", Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = exitPreferences.edit();
                editor.putBoolean("EXIT_APP_SEL", isChecked);
                editor.apply();
            }
        });
        builder.setView(alertLayout);

        builder.setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The dialog is dismissed explicitly before the delayed finish.
                MainActivity.this.exitDialog.dismiss();
                MainActivity.this.finishActivityDelayed();
            }
        });

        builder.setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                dialog.cancel();
            }
        });

        exitDialog = builder.create();
        exitDialog.show();
    }


    /**
     * Cannot be cancelled, so the user must choose. Turn off clears the setting, swaps the icon,
     * tells the listener and stops the service. Keep changes nothing.
     */
    private void showLockOffDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.txt_off_lock_screen);
        builder.setPositiveButton(getString(R.string.txt_turn_off), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                preferences.saveBooleanSPR("KEY_LOCK_SCREEN", false, getActivityContext());
                lockImage.setImageResource(R.drawable.ic_unlock_home);
                lockListener.onLockScreenChanged(false, "LOCK_HOME");
                stopLockService();
            }
        });

        builder.setNegativeButton(getString(R.string.txt_keep), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Settings opens the location settings under request 116. Cancel falls back to the IP lookup
     * when the user asked for location, and otherwise queues LocationService anyway.
     */
    private void showGpsSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_gps_settings);
        builder.setMessage(R.string.msg_gps_settings);
        builder.setPositiveButton(R.string.button_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, 116);
            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (locationRequested) {
                    requestLocationIp(true);
                } else {
                    LocationService.enqueueWork(MainActivity.this, new Intent(MainActivity.this, LocationService.class));
                }
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }


    /**
     * The dialog is kept in locationDialog so the connectivity handlers can dismiss it once the
     * device is online. Settings opens Wi-Fi settings only while the device is still offline.
     */
    private void showNetworkDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.network_not_found);
        builder.setMessage(R.string.msg_network_setttings);
        builder.setPositiveButton(R.string.button_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openWifiSettingsIfOffline();
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        locationDialog = builder.create();
        locationDialog.show();
    }

    /**
     * Saves auto change as off, then redraws through updateBackgroundToggle.
     */
    private void disableAutoChangeBg() {
        preferences.saveBooleanSPR("key_auto_change_bg", false, this);
        updateBackgroundToggle();
    }

    /**
     * Shown by startLocationService. Cancel clears the pending page jump and the progress dialog.
     * Settings opens the location settings under request 116.
     */
    private void showLowAccuracyDialog() {
        try {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivityContext());
            builder.content(R.string.lbl_alert_gps_low_accuracy_mode);
            builder.cancelable(false);
            builder.negativeText(R.string.button_cancel);
            builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    locationRequested = false;
                    hideProgressDialog();
                }
            });
            builder.positiveText(R.string.settings);
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, 116);
                }
            });
            builder.build().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The OPEN_APP_SETTINGS launch extra sets openSettingsRequested. After 200 ms,
     * toggleDrawerOrBack runs, which opens the drawer when no fragment is stacked and the drawer
     * is closed. The flag is never cleared here.
     */
    public void checkOpenSettingsExtra() {
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("OPEN_APP_SETTINGS")) {
            openSettingsRequested = true;
        }
        new Handler().postDelayed(() -> {
            if (openSettingsRequested) {
                toggleDrawerOrBack();
            }
        }, 200);
    }

    public boolean openSettingsRequested = false;

    public int getBackgroundRes() {
        return backgroundRes;
    }

    public TextView getLockText() {
        return lockText;
    }

    public ViewPager getPager() {
        return pager;
    }


    /**
     * Returns true after launching Wi-Fi settings under request 115, which it does only when there
     * is no connected active network.
     */
    public boolean openWifiSettingsIfOffline() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS),
                    115);
            return true;
        }
        return false;
    }

    /**
     * From KitKat on, only high-accuracy mode counts as on. A missing setting leaves the mode at
     * 0, which is LOCATION_MODE_OFF, so it returns false. On older releases any allowed provider
     * counts.
     */
    public boolean isLocationModeOn() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode = 0;
            try {
                locationMode = Settings.Secure.getInt(getActivityContext().getContentResolver(), Settings.Secure.LOCATION_MODE);

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            return locationMode != Settings.Secure.LOCATION_MODE_OFF && locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
        } else {
            String locationProviders = Settings.Secure.getString(getActivityContext().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }

    }

    /**
     * Checks only the GPS provider. Network location does not make this true.
     */
    public boolean isGpsEnabled() {
        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled =
                manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        DebugLog.loge("Location enable:  " + gpsEnabled);

        return gpsEnabled;
    }

    /**
     * The gift button stays hidden until an ad loads. The PreferenceHelper throttle stops a reload
     * within the interval given in the log text. The retries work like the open-app ad: retry 1,
     * then retry 2, then after a third failure the ad is cleared and the counter reset.
     */
    private void loadGiftAd(String adsId) {
        giftImage.setVisibility(View.GONE);
        boolean canLoad = AppConfig.adsEnabled && UtilsLib.isNetworkConnect(getActivityContext());
        if (!canLoad) {
            return;
        }

        boolean canShow = PreferenceHelper.canShowAdsGift(getActivityContext());
        if (!canShow) {
            DebugLog.loge("RETURN when previous show Gift less than 2 minutes");
            return;
        }


        AdHolder.giftInterstitial = AdHelper.createInterstitial(getActivityContext(), adsId, new AdListener() {

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                DebugLog.loge("\n" + "---" +
                        "\n" + "adsId: " + adsId +
                        "\n" + "tryToReloadInterstitialGift: " + giftRetryCount +
                        "\n" + "---");

                if (giftRetryCount < 2) {
                    giftRetryCount++;

                    if (giftRetryCount == 1) {
                        loadGiftAd(getString(R.string.interstitial_gift_retry1));
                    } else if (giftRetryCount == 2) {
                        loadGiftAd(getString(R.string.interstitial_gift_retry2));
                    }
                } else {
                    AdHolder.giftInterstitial = null;
                    giftRetryCount = 0;
                    giftImage.setVisibility(View.GONE);
                }

            }

            @Override
            public void onAdLoaded() {
                giftImage.setVisibility(View.VISIBLE);
                super.onAdLoaded();

            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                PreferenceHelper.saveTimeShowAdsGift(getActivityContext(), System.currentTimeMillis());

            }
        });
    }

    /**
     * Medium rectangle stored in AdHolder.dialogBannerAd for showExitDialog. On a failure the view
     * is hidden and detached from any parent so the retry's new view can be placed. The counter
     * then selects retry 1 or retry 2, and a success resets it.
     */
    private void loadBannerDialog(String adsId) {

        boolean canLoad = AppConfig.adsEnabled && UtilsLib.isNetworkConnect(getActivityContext());
        if (!canLoad) {
            return;
        }

        AdHolder.dialogBannerAd = AdHelper.createMediumRectangle(getActivityContext(), adsId, new AdListener() {


            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                if (AdHolder.dialogBannerAd != null)
                    AdHolder.dialogBannerAd.setVisibility(View.GONE);

                DebugLog.loge("\n" + "---" +
                        "\n" + "adsId: " + adsId +
                        "\n" + "tryToReloadBannerDialogQuitApp: " + bannerDialogRetryCount +
                        "\n" + "---");

                if (bannerDialogRetryCount < 2) {

                    if (AdHolder.dialogBannerAd != null && AdHolder.dialogBannerAd.getParent() != null) {
                        ((ViewGroup) AdHolder.dialogBannerAd.getParent()).removeView(AdHolder.dialogBannerAd);
                    }

                    bannerDialogRetryCount++;
                    if (bannerDialogRetryCount == 1) {

                        loadBannerDialog(getString(R.string.banner_medium_ad_dialog_retry_1));
                    } else if (bannerDialogRetryCount == 2) {

                        loadBannerDialog(getString(R.string.banner_medium_ad_dialog_retry_2));
                    }
                } else {
                    bannerDialogRetryCount = 0;
                }

            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                bannerDialogRetryCount = 0;
                if (AdHolder.dialogBannerAd != null)
                    AdHolder.dialogBannerAd.setVisibility(View.VISIBLE);
            }


        });
    }

    /**
     * The only banner loader that does not check the network. A successful load makes fragments
     * pick the banner up through refreshFragments.
     */
    private void loadBannerMain(String adsId) {
        boolean canLoad = AppConfig.adsEnabled;
        if (!canLoad) {
            return;
        }

        AdHolder.bannerAd = AdHelper.createBanner(getActivityContext(), adsId, new AdListener() {

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                if (AdHolder.bannerAd != null)
                    AdHolder.bannerAd.setVisibility(View.GONE);

                DebugLog.loge("\n" + "---" +
                        "\n" + "adsId: " + adsId +
                        "\n" + "tryToReloadBannerAds: " + bannerRetryCount +
                        "\n" + "---");

                if (bannerRetryCount < 2) {

                    if (AdHolder.bannerAd != null && AdHolder.bannerAd.getParent() != null) {
                        ((ViewGroup) AdHolder.bannerAd.getParent()).removeView(AdHolder.bannerAd);
                    }

                    bannerRetryCount++;
                    if (bannerRetryCount == 1) {

                        loadBannerMain(getString(R.string.banner_id_main_retry_1));
                    } else if (bannerRetryCount == 2) {

                        loadBannerMain(getString(R.string.banner_id_main_retry_2));
                    }
                } else {
                    bannerRetryCount = 0;
                }

            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                bannerRetryCount = 0;
                if (AdHolder.bannerAd != null)
                    AdHolder.bannerAd.setVisibility(View.VISIBLE);
                refreshFragments();
            }


        });
    }

    /**
     * Medium rectangle for the pager's ad page, stored as AdHolder.nativeAd. Its failure and retry
     * handling follows the same pattern as loadBannerDialog.
     */
    private void loadBannerPage(String adsId) {

        boolean canLoad = AppConfig.adsEnabled && UtilsLib.isNetworkConnect(getActivityContext());
        if (!canLoad) {
            return;
        }

        AdHolder.nativeAd = AdHelper.createMediumRectangle(getActivityContext(), adsId, new AdListener() {


            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                if (AdHolder.nativeAd != null)
                    AdHolder.nativeAd.setVisibility(View.GONE);

                DebugLog.loge("\n" + "---" +
                        "\n" + "adsId: " + adsId +
                        "\n" + "tryToReloadBannerAdsPage: " + bannerPageRetryCount +
                        "\n" + "---");

                if (bannerPageRetryCount < 2) {

                    if (AdHolder.nativeAd != null && AdHolder.nativeAd.getParent() != null) {
                        ((ViewGroup) AdHolder.nativeAd.getParent()).removeView(AdHolder.nativeAd);
                    }

                    bannerPageRetryCount++;
                    if (bannerPageRetryCount == 1) {

                        loadBannerPage(getString(R.string.banner_medium_ad_page_retry_1));
                    } else if (bannerPageRetryCount == 2) {

                        loadBannerPage(getString(R.string.banner_medium_ad_page_retry_2));
                    }
                } else {
                    bannerPageRetryCount = 0;
                }

            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                bannerPageRetryCount = 0;
                if (AdHolder.nativeAd != null)
                    AdHolder.nativeAd.setVisibility(View.VISIBLE);
            }


        });
    }


    /**
     * The saved title is what onBack and toggleDrawerOrBack restore when the last fragment is
     * popped.
     */
    public void showTitle(String title) {
        titleView.setText(title);
        startTitleMarquee();
        savedTitle = title;
    }

    /**
     * Does nothing while a lookup is already running or while offline, so no progress dialog is
     * left open without a request behind it.
     */
    private void requestLocationIp(boolean showProgressDialog) {
        if (ipLocationRequester.isLocating()) {
            return;
        }
        boolean isNetworkConnected = WeatherUtils.isNetworkConnected(this);

        if (isNetworkConnected) {
            DebugLog.loge("requestLocationIP");
            if (showProgressDialog)
                showProgressDialog(getString(R.string.alert_detecting_data));
            ipLocationRequester.detectLocation(getActivityContext());
        }
    }

    /**
     * Sets the clickable state of the location layout and the title layout together.
     */
    public void setLocationClickable(boolean clickable) {
        locationLayout.setClickable(clickable);
        titleLayout.setClickable(clickable);
    }

    /**
     * Remembers the resource only while auto change is on. Otherwise the solid color stays and
     * backgroundRes keeps its older value.
     */
    public void setHomeImage(int resId) {
        boolean autoChangeBg = preferences.getBooleanSPR("key_auto_change_bg", this, true);
        if (autoChangeBg) {
            backgroundRes = resId;
            homeImage.setImageResource(resId);
        } else {
            WeatherUtils.setImageBackgroundColor(this, R.color.blue_background_2, homeImage);
        }
    }

    /**
     * Item 0 opens the locations screen when online, exactly as a title tap does. Item 1 jumps to
     * the first address page. Other positions are ignored.
     */
    @Override
    public void onDrawerItemSelected(int position) {
        switch (position) {
            case 0:
                boolean networkConnected = WeatherUtils.isNetworkConnected(this);
                if (networkConnected) {
                    Intent intent = new Intent(MainActivity.this, MyLocationActivity.class);
                    startActivityForResult(intent, 110);
                    overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                } else {
                    showNetworkDialog();
                }
                break;
            case 1:
                pager.setCurrentItem(1);
                break;
        }
    }

    /**
     * onLockScreenChanged calls go to this listener from the lock button, the lock-off dialog and
     * the overlay result.
     */
    public void setLockListener(LockStateListener listener) {
        lockListener = listener;
    }

    /**
     * A null list changes nothing. Otherwise the ad entry is moved to the end before the copy, and
     * the pager is rebuilt. A widget launch then reselects its address.
     */
    public void setAddresses(ArrayList<Address> lstAddress) {
        ensureAdEntry(lstAddress);
        if (lstAddress != null) {
            addressList.clear();
            addressList.addAll(lstAddress);
            setupPager();
            if (hasWidget) {
                selectAddress(widgetLocation);
            }
        }
    }

    /**
     * The argument means disabled, so true makes the location and title layouts unclickable and
     * false makes them clickable again.
     */
    public void setClickableState(boolean disabled) {
        if (disabled) {
            locationLayout.setClickable(false);
            titleLayout.setClickable(false);
        } else {
            locationLayout.setClickable(true);
            titleLayout.setClickable(true);
        }
    }

    /**
     * Always stores the resource. Only with auto change on does it show it, hiding the pager, the
     * option row and the location button. With auto change off it sets the solid color.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void applyBackground(int resId) {
        backgroundRes = resId;
        boolean autoChangeBg = preferences.getBooleanSPR("key_auto_change_bg", this, true);
        if (autoChangeBg) {
            homeImage.setBackgroundResource(resId);
            locationImage.setVisibility(View.GONE);
            pager.setVisibility(View.GONE);
            optionLayout.setVisibility(View.GONE);
        } else {
            WeatherUtils.setImageBackgroundColor(this, R.color.blue_background_2, homeImage);

        }
    }

    /**
     * Moves the first ad entry to the end of the list, or appends a new ad Address when none
     * exists. Example: [A, Ad, B] becomes [A, B, Ad], and [A, B] becomes [A, B, Ad]. Only the
     * first ad entry is moved. A null argument is replaced by a local list, so the caller's
     * reference stays null.
     */
    private void ensureAdEntry(ArrayList<Address> lstAddress) {

        try {
            if (lstAddress == null) {
                lstAddress = new ArrayList<>();
            }

            Address ad = null;

            for (int i = 0; i < lstAddress.size(); i++) {
                Address item = lstAddress.get(i);
                if (item.isAdView()) {
                    ad = item;
                    lstAddress.remove(i);
                    break;
                }
            }

            if (ad != null) {
                lstAddress.add(ad);
            } else {
                lstAddress.add(new Address(getString(R.string.txt_advertisement), true));
            }
        } catch (Exception e) {

            DebugLog.loge(e);
        }
    }

    public void setNavIcon(Drawable icon) {
        toolbar.setNavigationIcon(icon);
    }

    /**
     * true selects the location-search background. false restores the last stored background, or
     * bg1 while backgroundRes is still 0.
     */
    public void setHomeBackground(boolean locationSearch) {
        if (!locationSearch) {
            if (backgroundRes != 0) {
                homeImage.setBackgroundResource(backgroundRes);
            } else {
                homeImage.setBackgroundResource(R.drawable.bg1);
            }
        } else {
            homeImage.setBackgroundResource(R.drawable.bg_search_location);
        }
    }

    /**
     * A network error closes any detection progress dialog before the base class handles it.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        hideProgressDialog();
    }

    /**
     * Reacts only to IP-lookup errors while the activity is active. If no saved current address
     * with coordinates exists, it falls back to the stored addresses and toasts the error text.
     */
    @Override
    public void onError(RequestType type, int errorCode, String value) {
        super.onError(type, errorCode, value);
        if (type.equals(RequestType.CURRENT_LOCATION_IP) && isActive) {
            hideProgressDialog();

            // use saved location
            Address savedAddress = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", new TypeToken<Address>() {
            }.getType(), getActivityContext());
            if (savedAddress == null || savedAddress.getGeometry() == null) {
                loadSavedAddresses();
                UtilsLib.showToast(this, value);
            }
        }
    }

    /**
     * Rebuilds the pager from Preference's stored list. A null result keeps the current entries,
     * and the ad entry is guaranteed either way.
     */
    private void loadSavedAddresses() {
        try {
            hideProgressDialog();
            ArrayList<Address> savedAddresses = Preference.getAddressList(this);
            if (savedAddresses != null) {
                addressList.clear();
                addressList.addAll(savedAddresses);

            }
            ensureAdEntry(addressList);
            setupPager();
        } catch (Exception ignored) {
        }
    }

    /**
     * Kept so showNewsPermissionDialog can tell whether its dialog is already on screen.
     */
    private MaterialDialog newsPermissionDialog;

    // counts how often the overlay permission prompt was cancelled
    private void incrementOverlayPromptCount() {
        SharedPreference.setInt(this, "com.weather.chanel.pandevaccu.forecastCOUNT_CANCEL_OVERLAY_PERMISSION",
                SharedPreference.getInt(this, "com.weather.chanel.pandevaccu.forecastCOUNT_CANCEL_OVERLAY_PERMISSION", 0) + 1);
    }

    /**
     * True once the cancel count kept by incrementOverlayPromptCount reaches 2.
     */
    private boolean shouldShowOverlayPrompt() {
        return SharedPreference.getInt(this, "com.weather.chanel.pandevaccu.forecastCOUNT_CANCEL_OVERLAY_PERMISSION", 0) >= 2;
    }

    /**
     * Acts only while news is on and the overlay permission is missing, and never stacks a second
     * dialog. After two or more cancels, a call with dismissOnCancel turns news off without
     * asking. Otherwise the dialog is shown: Cancel adds to the count and Grant requests the
     * permission.
     */
    public void showNewsPermissionDialog(boolean dismissOnCancel) {
        boolean newsEnabled = WeatherNewsSettings.isNewsEnabled(getActivityContext());

        if (newsEnabled && !WeatherUtils.hasOverlayPermission(MainActivity.this)) {

            boolean showing = newsPermissionDialog != null && newsPermissionDialog.isShowing();
            if (showing) {
                return;
            }
            boolean enoughCancelCount = shouldShowOverlayPrompt();
            if (enoughCancelCount && dismissOnCancel) {
                WeatherNewsSettings.setNewsEnabled(getActivityContext(), false);
            } else {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivityContext());

                builder.title(R.string.lbl_today_weather_news);
                builder.content(R.string.lbl_description_today_weather_news_permission);
                builder.negativeText(R.string.button_cancel);
                builder.onNegative((dialog, which) -> incrementOverlayPromptCount());

                builder.positiveText(R.string.lbl_grant);
                builder.onPositive((dialog, which) -> RuntimePermissions.requestOverlayPermission(MainActivity.this));


                newsPermissionDialog = builder.build();
                newsPermissionDialog.show();
            }
        }
    }

    /**
     * Handles a finished IP lookup. Results are ignored after onDestroy and when the payload lacks
     * "country_code". The parsed city and country become the current address, which is saved as
     * KEY_OBJECT_ADDRESS. Current weather is flagged for an update, and the pager reload then
     * follows the same steps as addressReceiver.
     */
    @Override
    public void onSuccess(RequestType type, String input, String result) {
        super.onSuccess(type, input, result);
        try {
            if (type.equals(RequestType.CURRENT_LOCATION_IP)) {
                if (!isActive) return;
                if (!input.contains("country_code")) return;
                locationImage.setVisibility(View.VISIBLE);
                LocationNetwork location = parseLocation(input);

                Address address = ApplicationModules.getCurrentAddress(getActivityContext());
                if (address == null) {
                    address = new Address();
                }

                try {
                    // No space is added: a city "Springfield" with country "US" becomes
                    // "Springfield,US".
                    String addressFormat = location.getCity() + "," + location.getCountry();
                    address.setFormatted_address(addressFormat);
                    Geometry geometry = new Geometry(new Location(location.getLatitude(), location.getLongitude()));
                    address.setGeometry(geometry);
                    PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", getActivityContext());

                } catch (Exception e) {
                    // If parsing failed, the address is still saved, using the generic
                    // current-location label when it has no text yet.
                    if (address.getFormatted_address() == null || address.getFormatted_address().isEmpty()) {
                        address.setFormatted_address(getString(R.string.txt_current_location));
                    }
                    PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", getActivityContext());
                }

                //update location
                PreferenceHelper.saveKeyWeatherDataCurAllChange(getActivityContext(), ApplicationModules.IS_NEED_UPDATE_CURRENT);

                List<Address> storedList = ApplicationModules.getAddressList(getActivityContext());
                addressList.clear();
                addressList.addAll(storedList);
                ensureAdEntry(addressList);

                hideProgressDialog();
                if (pagerAdapter == null) {
                    setupPager();
                } else {
                    pagerAdapter.updateAllFragments();
                }
                // Jumps to page 1 only when the user pressed the location button, and clears that
                // flag so later results do not jump again.
                if (pager != null && addressList.size() >= 2) {
                    if (locationRequested) {
                        locationRequested = false;
                        pager.setCurrentItem(1);
                    }
                }
                if (pager.getCurrentItem() == 1) {
                    pagerAdapter.bindFragment(1);
                }
                if (hasWidget) {
                    selectAddress(widgetLocation);
                }

                // Loads local cities for the country from the same parsed response.
                CityUtils.loadLocalCities(this, location.getCountry());
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Replaces whatever is in the fragment container. Only a stacked transaction can be popped by
     * onBack and toggleDrawerOrBack. Commit errors are ignored.
     */
    public void showFragment(Fragment fragment, boolean addToBackStack) {
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, fragment);
            if (addToBackStack) {
                transaction.addToBackStack(null);
            }
            transaction.commit();
        } catch (Exception e) {

        }
    }

    /**
     * True when the stored rate count is strictly greater than n. With n = 2, counts 0 to 2 give
     * false and 3 or more give true.
     */
    public static boolean isRateThresholdReached(Context context, int n) {
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences(RateDialogActivity.PREF_NAME, 0);
        int cnt = pref.getInt(RateDialogActivity.KEY_COUNT, 0);
        return cnt > n;
    }

    /**
     * Only swaps the home lock icon. The setting and the service are handled by the callers.
     */
    @Override
    public void onLockScreenChanged(boolean enabled, String source) {
        if (enabled) {
            lockImage.setImageResource(R.drawable.ic_lock_home);
        } else {
            lockImage.setImageResource(R.drawable.ic_unlock_home);
        }
    }
}
