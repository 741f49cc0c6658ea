package com.weather.chanel.pandevaccu.forecast.weather;

import android.app.Activity;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.utility.DebugLog;
import com.weather.chanel.pandevaccu.forecast.util.AdHelper;
import com.weather.chanel.pandevaccu.forecast.weather.listener.daychange.DayChangeListener;
import com.weather.chanel.pandevaccu.forecast.weather.listener.screenoff.ScreenOffListener;
import com.weather.chanel.pandevaccu.forecast.weather.listener.screenon.ScreenOnListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * App-wide holder of the loaded ads and of the notifiers that tell the open screens about screen
 * on/off, the date change and unit changes.
 */
public class AdHolder {
    /** Interstitial behind the toolbar's gift icon. */
    public static InterstitialAd giftInterstitial;
    /** Banners: exit dialog, radar screen, the pages' banner (bannerAd) and the ad page's rectangle (nativeAd). */
    public static AdView dialogBannerAd, radarBanner, bannerAd, nativeAd;
    /** While set, the minute tick leaves the banners as they are. */
    public static boolean adRefreshPaused;
    /** Address that the feedback and problem-report mails go to. */
    public static String feedbackAddress = "feedback@example.com";

    public static final Notifier<ScreenOnListener> screenOnNotifier = new Notifier<>(ScreenOnListener::onScreenOn);
    public static final Notifier<ScreenOffListener> screenOffNotifier = new Notifier<>(ScreenOffListener::onScreenOff);
    public static final Notifier<DayChangeListener> dayChangeNotifier = new Notifier<>(DayChangeListener::onDayChanged);
    public static final Notifier<WeatherDataListener> temperatureNotifier = new Notifier<>(WeatherDataListener::updateTemperatureViews);
    public static final Notifier<WeatherDataListener> distanceNotifier = new Notifier<>(WeatherDataListener::updateWindAndPrecip);
    public static final Notifier<WeatherDataListener> timeFormatNotifier = new Notifier<>(page -> {
        page.updateTimeLabel();
        page.updateSunTimes();
    });

    /** Listeners of one event; onChanged passes the event to each of them. */
    public static class Notifier<T> {
        interface Call<L> {
            void deliver(L listener);
        }

        private final List<T> listeners = new CopyOnWriteArrayList<>();
        private final Call<T> call;

        Notifier(Call<T> call) {
            this.call = call;
        }

        public void addListener(T listener) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        public void removeListener(T listener) {
            listeners.remove(listener);
        }

        public void onChanged() {
            for (T listener : listeners) {
                call.deliver(listener);
            }
        }
    }

    /** Reloads the banners that are on screen; called once a minute. */
    public static class AdRefresher {
        public static void refresh() {
            if (adRefreshPaused) {
                return;
            }
            for (AdView ad : new AdView[]{dialogBannerAd, radarBanner, bannerAd, nativeAd}) {
                if (ad != null && ad.isShown()) {
                    ad.loadAd(AdHelper.request);
                }
            }
        }
    }

    /** Keeps the screens that are open, in the order they were opened. */
    public static class OpenScreens {
        private static final List<Activity> screens = new CopyOnWriteArrayList<>();

        public static void register(Activity activity) {
            screens.add(activity);
        }

        public static void unregister(Activity activity) {
            screens.remove(activity);
        }
    }

    /** Logs how long each screen stayed open. */
    public static class AnalyticsHook {
        private static final Map<Activity, Long> openedAt = new HashMap<>();

        public static void register(Activity activity) {
            openedAt.put(activity, System.currentTimeMillis());
        }

        public static void unregister(Activity activity) {
            Long opened = openedAt.remove(activity);
            if (opened != null) {
                DebugLog.logd(activity.getClass().getSimpleName() + " open for "
                        + (System.currentTimeMillis() - opened) / 1000 + " s");
            }
        }
    }
}
