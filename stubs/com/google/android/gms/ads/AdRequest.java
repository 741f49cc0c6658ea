// Stand-in for com.google.android.gms.ads.AdRequest (Google Mobile Ads SDK, pre-20 API), which no registry here serves.
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

/** A request for an ad. Loading one reports loaded on the main looper, or a network error when offline. */
public final class AdRequest {
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    private AdRequest() {
    }

    /** Posts the outcome of a load to the listener on the main looper; then runs onLoaded before the listener. */
    void load(Context context, final AdListener listener, final Runnable onLoaded) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        final boolean online = info != null && info.isConnected();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (online) onLoaded.run();
                if (listener == null) return;
                if (online) listener.onAdLoaded();
                else listener.onAdFailedToLoad(ERROR_CODE_NETWORK_ERROR);
            }
        });
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
