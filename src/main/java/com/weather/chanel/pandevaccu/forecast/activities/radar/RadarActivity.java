/*
 * Shows a weather radar map for one place in a WebView and lets the user switch its overlay layer.
 * onCreate reads the saved radar type and the place from the launching intent, builds the
 * presenter, starts the banner ad chain and loads the map page, whose URL carries the coordinates
 * and overlay. Later changes do not reload the page: overlay picks and reload taps run JavaScript
 * in the loaded page through loadUrl. A progress overlay covers the WebView from each page start
 * until the page finishes or a timeout fires, and both paths share one lazily created Handler.
 */
package com.weather.chanel.pandevaccu.forecast.activities.radar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.android.gms.ads.AdListener;
import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.chanel.accudev.forecast.R;
import com.weather.chanel.pandevaccu.forecast.AppConfig;
import com.weather.chanel.pandevaccu.forecast.activities.radar.dropmenu.RadarDropMenu;
import com.weather.chanel.pandevaccu.forecast.base.BaseActivity;
import com.weather.chanel.pandevaccu.forecast.database.PreferenceHelper;
import com.weather.chanel.pandevaccu.forecast.models.AppSettings;
import com.weather.chanel.pandevaccu.forecast.models.radar.RadarType;
import com.weather.chanel.pandevaccu.forecast.util.AdHelper;
import com.weather.chanel.pandevaccu.forecast.util.radar.RadarUtils;
import com.weather.chanel.pandevaccu.forecast.weather.AdHolder;

public class RadarActivity extends BaseActivity implements RadarView {
    LinearLayout btnBackRadar;
    TextView tvAddressRadar;
    TextView tvTypeRadar;
    ImageView ivDropMenu;
    ImageView ivCloseRadar;
    LinearLayout btnDropMenuRadar;
    LinearLayout viewTitleRadar;
    WebView webViewRadar;
    ProgressBar progressBar;
    TextView tvProgress;
    RelativeLayout rlProgress;
    ImageView btnRadarReload;
    ImageView btnRadarGift;
    FrameLayout frDropMenuRadar;
    RelativeLayout rlContentRadar;
    LinearLayout llAdsRadar;

    private Context context;
    private RadarPresenter presenter;
    private String addressName;
    private RadarDropMenu menuView;
    private Handler handler;
    /**
     * True while the overlay-type menu is shown; toggleMenu flips it and onRadarTypeSelected
     * clears it.
     */
    private boolean menuOpen = false;
    /**
     * Reset on each page start so that only the first finish afterwards posts the reveal.
     */
    private boolean pageLoaded = false;
    /**
     * Stays 0.0 when the intent carries no ADDRESS_NAME extra; setLocation overwrites both
     * coordinates.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;
    /**
     * Overwritten from preferences in onCreate, then replaced by each overlay picked from the
     * menu.
     */
    private String radarType = RadarUtils.DEFAULT_TYPE;
    /**
     * Timeout for a stuck page load: it stops loading, hides the progress overlay and shows what
     * the WebView has. It is posted by scheduleHideProgress and cancelled when a page finishes or
     * the screen is destroyed.
     */
    Runnable hideProgressTask = new Runnable() {
        @Override
        public void run() {
            if (webViewRadar != null) {
                webViewRadar.stopLoading();
                rlProgress.setVisibility(View.GONE);
                webViewRadar.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_radar);
        ButterKnife.bind(this);
        context = this;
        // Must run before setupWebView, which builds the page URL from radarType, latitude and
        // longitude.
        radarType = PreferenceHelper.getRadarType(context);
        readIntentExtras();
        // readIntentExtras has to run first so that the presenter gets the address name.
        presenter = new RadarPresenter(context, addressName, latitude, longitude);
        // The view is attached before refresh, so the presenter's getView calls see this activity.
        presenter.setView(this);
        presenter.refresh();
        initAds();
        setupWebView();

        tvTypeRadar.setText(RadarUtils.getTitle(context, radarType));
    }

    @Override
    protected void onDestroy() {
        try {
            // Passing null drops every pending callback, including the timeout and a posted reveal
            // that would otherwise touch a destroyed WebView.
            if (handler != null) handler.removeCallbacksAndMessages(null);
            webViewRadar.stopLoading();
            webViewRadar.destroy();
            presenter.detachView();
        } catch (Exception ignore) {
        }
        super.onDestroy();
    }

    void onBack() {
        onBackPressed();
    }

    /** MainActivity selects the place's page again from this result (request 888). */
    @Override
    public void onBackRequested() {
        // addressName is null when the launching intent had no ADDRESS_NAME extra.
        setResult(RESULT_OK, new Intent().putExtra("ADDRESS_NAME", addressName));
        super.onBackRequested();
    }

    /**
     * Recentres the loaded page on the stored coordinates and reapplies the current layer instead
     * of reloading the page.
     */
    void onReload() {
        setLocation(latitude, longitude);
    }

    void onShowMenuRadarOverlayType() {
        toggleMenu();
    }

    void onShowGift() {
        return;
    }

    public void initAds() {
        // The gift button is hidden before the first banner request, which starts with the retry_0
        // id.
        btnRadarGift.setVisibility(View.GONE);
        loadBannerAd(getString(R.string.banner_radar_retry_0));
    }

    int retryCount = 0;

    /**
     * Each failure replaces the static AdHolder.radarBanner with a new banner. The ids go retry_0, then
     * retry_1, then retry_2, so there are at most three requests per chain.
     */
    private void loadBannerAd(final String adsId) {
        // With ads turned off, no banner is created and no retry happens.
        if (AppConfig.adsEnabled) {
            AdHolder.radarBanner = AdHelper.createBanner(getActivityContext(), adsId, new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    if (AdHolder.radarBanner != null) {
                        AdHolder.radarBanner.setVisibility(View.GONE);
                    }
                    DebugLog.loge("\n---\nadsId: " + adsId + "\ntryToReloadBannerAdsradar: " + retryCount + "\n---");

                    // Retries with the fallback banner ids, at most twice
                    if (retryCount < 2) {
                        // Detaches the failed banner from its parent before it is replaced in
                        // AdHolder.
                        if (AdHolder.radarBanner != null && AdHolder.radarBanner.getParent() != null) {
                            ((ViewGroup) AdHolder.radarBanner.getParent()).removeView(AdHolder.radarBanner);
                        }
                        // retryCount is an activity field, so it counts across the recursive
                        // calls. From 0, the first failure moves it to 1 and loads retry_1; from 1
                        // it moves to 2 and loads retry_2; a failure at 2 resets it to 0 and
                        // stops.
                        retryCount++;
                        if (retryCount == 1) {
                            loadBannerAd(getString(R.string.banner_radar_retry_1));
                        } else if (retryCount == 2) {
                            loadBannerAd(getString(R.string.banner_radar_retry_2));
                        }
                    } else {
                        retryCount = 0;
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // A successful load resets the count, so a later chain starts again from the
                    // first fallback.
                    retryCount = 0;
                    if (AdHolder.radarBanner != null) {
                        AdHolder.radarBanner.setVisibility(View.VISIBLE);
                    }
                    AdHelper.showBanner(llAdsRadar, AdHolder.radarBanner);
                }
            });
        }
    }

    private void toggleMenu() {
        // Only opening is blocked when offline; closing always goes through. For example, with
        // menuOpen false and no network, a toast appears and menuOpen stays false.
        if (!menuOpen && !UtilsLib.isNetworkConnect(context)) {
            UtilsLib.showToast(context, context.getString(R.string.network_not_found));
            return;
        }

        menuOpen = !menuOpen;

        if (menuOpen) {
            showMenu();
        } else {
            hideMenu();
        }
    }

    private void hideMenu() {
        // Removing every child view keeps at most one menu in the frame, since showMenu adds a new
        // one each time it opens.
        frDropMenuRadar.removeAllViews();
        frDropMenuRadar.setVisibility(View.GONE);
        ivCloseRadar.setVisibility(View.GONE);
        ivDropMenu.setVisibility(View.VISIBLE);
    }

    private void showMenu() {
        frDropMenuRadar.setVisibility(View.VISIBLE);
        ivCloseRadar.setVisibility(View.VISIBLE);
        ivDropMenu.setVisibility(View.GONE);
        if (frDropMenuRadar != null) {
            // The activity is passed to the menu, which is expected to report the chosen type back
            // through onRadarTypeSelected.
            menuView = new RadarDropMenu(getActivityContext(), this);
            frDropMenuRadar.addView(menuView);
        }
    }


    @SuppressLint("SetJavaScriptEnabled")
    public void setupWebView() {
        // Java's double concatenation gives text such as lat=21.0&lng=105.8, followed by the
        // overlay name and any extra parameters for the type.
        String urlRadar = "https://embed.windy.com/embed2.html?lat=" + latitude + "&lng=" + longitude + "&overlay=" + RadarUtils.getOverlay(radarType) + RadarUtils.getUrlParams(getActivityContext(), radarType);

        webViewRadar.getSettings().setJavaScriptEnabled(true);
        webViewRadar.loadUrl(urlRadar);
        webViewRadar.setBackgroundColor(Color.TRANSPARENT);
        webViewRadar.getSettings().setSupportZoom(true);
        webViewRadar.getSettings().setAllowContentAccess(true);
        try {
            webViewRadar.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }

        webViewRadar.setWebChromeClient(new WebChromeClient() {
            @Override
            @SuppressLint("DefaultLocale")
            public void onProgressChanged(WebView view, int progress) {
                try {
                    // The doubled percent sign prints a literal percent, so a progress of 45 shows
                    // as 45%.
                    tvProgress.setText(String.format("%d%%", progress));
                } catch (Exception ignored) {
                }
            }
        });
        webViewRadar.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                try {
                    if (handler == null) {
                        handler = new Handler();
                    }
                    // A finished page cancels the pending timeout so that it cannot stop a later
                    // load.
                    handler.removeCallbacks(hideProgressTask);
                } catch (Exception ignored) {
                }

                // The first finish after a page start reveals the WebView.
                if (!pageLoaded) {
                    pageLoaded = true;
                    // A delay of 0 still defers the reveal to the next turn of the main looper;
                    // the rlProgress check guards against views cleared by unbinding.
                    handler.postDelayed(() -> {
                        if (rlProgress != null) {
                            rlProgress.setVisibility(View.GONE);
                            webViewRadar.setVisibility(View.VISIBLE);
                        }
                    }, 0);

                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                pageLoaded = false;
                // The WebView becomes INVISIBLE rather than GONE, so it keeps its layout while the
                // progress overlay covers it.
                webViewRadar.setVisibility(View.INVISIBLE);
                rlProgress.setVisibility(View.VISIBLE);
                // Rearms the timeout for this load and cancels any one left from an earlier start.
                scheduleHideProgress();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                DebugLog.loge("");
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                DebugLog.loge("");
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Defers to the default WebViewClient handling, which cancels the load on a
                // certificate error.
                super.onReceivedSslError(view, handler, error);
            }
        });

    }

    // Gives up on the page and hides the progress after 90 seconds
    private void scheduleHideProgress() {
        if (handler == null) {
            handler = new Handler();
        }
        // Removing first keeps a single pending timeout when pages start again and again.
        handler.removeCallbacks(hideProgressTask);
        handler.postDelayed(hideProgressTask, 90000);
    }


    void changeLayer(String overlayType) {
        // Runs in the already loaded page. For an overlay name X, the script is
        // W.store.set('overlay', 'X'), which is then followed by the metric change for the same
        // type.
        String query = "W.store.set('overlay', '" + RadarUtils.getOverlay(overlayType) + "')";
        webViewRadar.loadUrl("javascript:" + query);
        DebugLog.loge("changeLayer\n" + query);
        changeMetric(overlayType);
    }

    void changeMetric(String overlayType) {
        String metric = RadarUtils.getMetric(getActivityContext(), overlayType);
        // An empty metric means that the type has no metric to set, so no script is run.
        if (metric.isEmpty()) return;

        String query = "W.overlays." + RadarUtils.getOverlay(overlayType) + ".setMetric('" + metric + "')";

        webViewRadar.loadUrl("javascript:" + query);
        DebugLog.loge("changeMetric:\n" + query);
    }

    @Override
    public void onRadarTypeSelected(RadarType radarType) {
        // Cleared here because the menu closes without going through toggleMenu, so the next tap
        // opens it again.
        menuOpen = false;
        tvTypeRadar.setText(radarType.title);
        hideMenu();
        // The assignment stores the picked type in the field before it is passed, so later reloads
        // and setLocation calls reapply it.
        changeLayer(this.radarType = radarType.type);
    }

    @Override
    public void onAddressChanged(String addressName) {
        tvAddressRadar.setText(addressName);
        // The title comes from the saved preference, not from the radarType field.
        tvTypeRadar.setText(RadarUtils.getTitle(context, PreferenceHelper.getRadarType(context)));
    }

    public void setLocation(double latitude, double longitude) {
        try {
            this.latitude = latitude;
            this.longitude = longitude;

            // For (21.0, 105.8) this builds [21.0,105.8], and the script becomes
            // W.maps.setView([21.0,105.8]).
            String latLong = "[" + latitude + "," + longitude + "]";
            String query = "W.maps.setView(" + latLong + ")";
            webViewRadar.loadUrl("javascript:" + query);
            // Reapplies the current overlay after the map moves.
            changeLayer(radarType);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Coordinates are read only when the address key is present; a missing latitude or
            // longitude extra falls back to 0.0.
            if (extras.containsKey("ADDRESS_NAME")) {
                this.addressName = getIntent().getStringExtra("ADDRESS_NAME");
                this.latitude = getIntent().getDoubleExtra("ADDRESS_LAT", 0.0);
                this.longitude = getIntent().getDoubleExtra("ADDRESS_LNG", 0.0);
            }
        }
    }

    @Override
    public void onSettingsChanged(AppSettings settings) {

    }
}
