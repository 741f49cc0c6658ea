// Stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads SDK, pre-20 API), which no registry here serves.
package com.google.android.gms.ads;

/** Receives the life-cycle events of an ad; every event is optional to handle. */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
