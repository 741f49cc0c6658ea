package com.weather.chanel.pandevaccu.forecast.weather;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that passes on a click only when the one before it was at least a second
 * earlier, so a double tap acts once.
 */
public abstract class DebouncedClickListener implements View.OnClickListener {
    private static final long MIN_INTERVAL_MS = 1000;
    private long lastClick = -MIN_INTERVAL_MS;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClick < MIN_INTERVAL_MS) {
            return;
        }
        lastClick = now;
        onSingleClick(v);
    }

    public abstract void onSingleClick(View v);
}
