/*
 * Every public method builds an Intent and hands it to start, which adds the new-task flag when
 * the caller is not an Activity. The three store methods differ only in the page path they pass to
 * openStore, which tries the store app's link before the web address.
 */
package com.weather.chanel.pandevaccu.forecast.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.weather.chanel.accudev.forecast.R;

/**
 * Store pages (the store app through market://, the web store when no store app is installed)
 * and the share sheet for the app.
 */
public class ShareIntents {

    /**
     * Also goes into the shared text, so the shared link opens in any browser.
     */
    private static final String WEB_STORE = "https://play.google.com/store/apps/";

    public static void openFreeAppPage(Context context) {
        openStore(context, "details?id=" + context.getPackageName());
    }

    public static void openProAppPage(Context context) {
        // The package id comes from a string resource, not from this install.
        openStore(context, "details?id=" + context.getString(R.string.pro_app_id));
    }

    public static void openDeveloperPage(Context context) {
        openStore(context, "dev?id=" + context.getString(R.string.developer_id));
    }

    public static void shareApp(Context context) {
        String appName = context.getString(R.string.app_name);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, appName);
        intent.putExtra(Intent.EXTRA_TEXT, appName + " " + WEB_STORE + "details?id=" + context.getPackageName());
        // start gets the chooser, not the send intent, so the new-task flag lands on the intent
        // actually launched.
        start(context, Intent.createChooser(intent, appName));
    }

    private static void openStore(Context context, String page) {
        try {
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + page)));
        } catch (ActivityNotFoundException e) {
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(WEB_STORE + page)));
        }
    }

    /**
     * Services and the application context need a new task to start an activity.
     */
    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
