// Stand-in for AdMob's interstitial: a load fills when the ad unit id is non-empty, else fails with
// no fill; showing a loaded ad reports opened and then closed (nobody watches it here) and uses it
// up. Events are posted on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {}

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * An empty ad unit id fails with no fill here, whereas real AdMob throws IllegalStateException
     * before loading.
     */
    public void loadAd(AdRequest request) {
        boolean filled = !TextUtils.isEmpty(adUnitId);
        loaded = filled;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (filled) {
                adListener.onAdLoaded();
            } else {
                adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    public void show() {
        if (loaded) {
            loaded = false;
            new Handler(Looper.getMainLooper()).post(() -> {
                adListener.onAdOpened();
                adListener.onAdClosed();
            });
        }
    }
}
