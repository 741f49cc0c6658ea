package com.weather.chanel.pandevaccu.forecast;

/**
 * Build switches.
 */
public class AppConfig {
    public static boolean adsEnabled = true;
    public static boolean adsRemoved = false;
    public static boolean useTestAds = false;
    /**
     * Short splash, no open-app ad and no Pro prompt.
     */
    public static boolean debugMode = false;
}
