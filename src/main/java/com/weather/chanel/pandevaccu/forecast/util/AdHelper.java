package com.weather.chanel.pandevaccu.forecast.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.weather.chanel.accudev.forecast.R;

/**
 * Creates the app's ads. Every create method also starts the load; the listener hears the result.
 */
public class AdHelper {

    public static final AdRequest request = new AdRequest.Builder().build();

    public static InterstitialAd createInterstitial(Context context, String adUnitId, AdListener listener) {
        InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.setAdListener(listener);
        interstitialAd.loadAd(request);
        return interstitialAd;
    }

    public static AdView createBanner(Context context, String adUnitId, AdListener listener) {
        return createAdView(context, adUnitId, AdSize.BANNER, listener);
    }

    public static AdView createMediumRectangle(Context context, String adUnitId, AdListener listener) {
        return createAdView(context, adUnitId, AdSize.MEDIUM_RECTANGLE, listener);
    }

    /**
     * The weather news dialog keeps about 100 dp for its banner, the height of a large banner.
     */
    public static AdView createWeatherNewsBanner(Context context, AdListener listener) {
        return createAdView(context, context.getString(R.string.banner_weather_news), AdSize.LARGE_BANNER, listener);
    }

    private static AdView createAdView(Context context, String adUnitId, AdSize adSize, AdListener listener) {
        AdView adView = new AdView(context);
        adView.setAdSize(adSize);
        adView.setAdUnitId(adUnitId);
        adView.setAdListener(listener);
        adView.loadAd(request);
        return adView;
    }

    /**
     * Moves the ad view into the container, in place of whatever the container held. A null ad
     * (not created yet) leaves the container as it is.
     */
    public static void showBanner(ViewGroup container, View adView) {
        if (container == null || adView == null) {
            return;
        }
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        container.removeAllViews();
        container.addView(adView);
    }
}
