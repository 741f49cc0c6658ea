// Stands in for com.lib.rate.RateDialogHelper of the maker's own rate library, which no registry serves: starts
// com.chanel.lib.RateDialogActivity while it has been shown no more than the given number of times.
package com.lib.rate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.chanel.lib.RateDialogActivity;
import com.chanel.lib.RateDialogState;

public class RateDialogHelper {

    /**
     * Shows the rate dialog unless its count is above maxCount; true when it was shown. iconRes and titleRes are
     * resource ids, -1 for none or the default title; a rating of storeStars or more opens the store page.
     */
    public static boolean showRateDialog(Context context, int maxCount, int iconRes, int storeStars, int titleRes) {
        int count = context.getApplicationContext().getSharedPreferences(RateDialogActivity.PREF_NAME, 0)
                .getInt(RateDialogActivity.KEY_COUNT, 0);
        if (count > maxCount) return false;
        RateDialogState.setFinished(false);
        Intent intent = new Intent(context, RateDialogActivity.class)
                .putExtra(RateDialogActivity.EXTRA_ICON, iconRes)
                .putExtra(RateDialogActivity.EXTRA_STORE_STARS, storeStars)
                .putExtra(RateDialogActivity.EXTRA_TITLE, titleRes);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}
