// Stands in for com.chanel.lib.RateDialogActivity of the maker's own rate library, which no registry serves: a
// dialog with five stars; "Rate" with enough stars opens the app's store page. Closing it counts the showing (or,
// after a rating, stops further showings) and marks RateDialogState finished. Needs a translucent theme in the manifest.
package com.chanel.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.RatingBar;

public class RateDialogActivity extends Activity {
    public static final String PREF_NAME = "com.chanel.lib.RATE_DIALOG";
    public static final String KEY_COUNT = "KEY_COUNT";
    public static final String EXTRA_ICON = "com.chanel.lib.EXTRA_ICON";
    public static final String EXTRA_TITLE = "com.chanel.lib.EXTRA_TITLE";
    public static final String EXTRA_STORE_STARS = "com.chanel.lib.EXTRA_STORE_STARS";

    private boolean rated;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final RatingBar stars = new RatingBar(this);
        stars.setNumStars(5);
        stars.setStepSize(1f);
        FrameLayout frame = new FrameLayout(this);
        frame.addView(stars, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        final int storeStars = getIntent().getIntExtra(EXTRA_STORE_STARS, 5);
        int title = getIntent().getIntExtra(EXTRA_TITLE, -1);
        int icon = getIntent().getIntExtra(EXTRA_ICON, -1);
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(title != -1 ? getText(title) : "Rate this app")
                .setView(frame)
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rated = stars.getRating() > 0;
                        if (stars.getRating() >= storeStars) openStorePage();
                    }
                })
                .setNegativeButton("Later", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finishRating();
                    }
                });
        if (icon != -1) builder.setIcon(icon);
        builder.show();
    }

    private void openStorePage() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    private void finishRating() {
        SharedPreferences preferences = getApplicationContext().getSharedPreferences(PREF_NAME, 0);
        int count = preferences.getInt(KEY_COUNT, 0);
        preferences.edit().putInt(KEY_COUNT, rated ? Integer.MAX_VALUE : count + 1).apply();
        RateDialogState.setFinished(true);
        finish();
    }
}
