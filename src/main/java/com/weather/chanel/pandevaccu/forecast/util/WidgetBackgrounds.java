package com.weather.chanel.pandevaccu.forecast.util;

import com.weather.chanel.accudev.forecast.R;

/**
 * Widget background picture for a forecast icon name; unknown or empty names get the partly
 * cloudy day picture that the widgets show before any data.
 */
public class WidgetBackgrounds {

    public static int getWidgetBackground(String icon) {
        switch (icon) {
            case "clear-day":
                return R.drawable.clear_day_widget_bg;
            case "clear-night":
                return R.drawable.clear_night_widget_bg;
            case "partly-cloudy-night":
                return R.drawable.partly_cloudy_night_widget_bg;
            case "cloudy":
                return R.drawable.cloudy_widget_bg;
            case "rain":
                return R.drawable.rain_widget_bg;
            case "sleet":
                return R.drawable.sleet_widget_bg;
            case "snow":
                return R.drawable.snow_widget_bg;
            case "wind":
                return R.drawable.wind_widget_bg;
            case "fog":
                return R.drawable.fog_widget_bg;
            default:
                return R.drawable.partly_cloudy_day_widget_bg;
        }
    }
}
