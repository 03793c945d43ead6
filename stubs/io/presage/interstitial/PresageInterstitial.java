// Stand-in for the Ogury (Presage) SDK's interstitial: an ad loads when the SDK was started with an
// API key and the ad unit is non-empty; showing it reports displayed, then closed. Callbacks come on
// the main looper.
package io.presage.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import io.presage.Presage;
import io.presage.common.AdConfig;

public class PresageInterstitial {
    static final int ERROR_NOT_LOADED = 4;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AdConfig adConfig;
    private PresageInterstitialCallback callback;
    private boolean loaded;

    public PresageInterstitial(Activity activity) {
        this(activity, new AdConfig(""));
    }

    public PresageInterstitial(Activity activity, AdConfig adConfig) {
        this.adConfig = adConfig;
    }

    public void setInterstitialCallback(PresageInterstitialCallback callback) {
        this.callback = callback;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void load() {
        handler.post(() -> {
            // Availability comes from the key and ad unit alone, with no network fetch as in
            // Ogury's SDK.
            loaded = Presage.getInstance().isStarted() && !TextUtils.isEmpty(adConfig.getAdUnitId());
            if (callback == null) {
                return;
            }
            if (loaded) {
                callback.onAdAvailable();
                callback.onAdLoaded();
            } else {
                callback.onAdNotAvailable();
            }
        });
    }

    public void show() {
        handler.post(() -> {
            boolean wasLoaded = loaded;
            loaded = false;
            if (callback == null) {
                return;
            }
            if (!wasLoaded) {
                callback.onAdError(ERROR_NOT_LOADED);
                return;
            }
            callback.onAdDisplayed();
            onWatched();
            callback.onAdClosed();
        });
    }

    /** Called when the ad has been watched, before it closes. */
    protected void onWatched() {
    }
}
