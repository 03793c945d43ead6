/*
 * Adds Enhance reporting and a server off switch to MoPub's rewarded video custom event.
 * Subclasses supply getSdkId for the log and report prefix, check isAdNetworkEnabled with the
 * load's extras, and call onAdNetworkDisabled when it is off. Unlike the interstitial base, no
 * listener is involved: the disabled load is reported straight to MoPubRewardedVideoManager. Each
 * onAd method sends one line through EnhanceAdEvents.report.
 */
package com.mopub.mobileads.enhance.core;

import android.util.Log;

import com.mopub.mobileads.CustomEventRewardedVideo;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoManager;

import java.util.Map;

/**
 * Base of the rewarded video adapters: reports each ad event to the Enhance layer besides
 * MoPubRewardedVideoManager, and lets the server switch the network off.
 */
public abstract class EnhanceCustomEventRewardedVideo extends CustomEventRewardedVideo {
    protected static final String TAG = EnhanceAdEvents.TAG;

    /**
     * Starts true and holds the result of the last check with extras, which the no-argument
     * isAdNetworkEnabled returns.
     */
    private boolean adNetworkEnabled = true;

    protected abstract String getSdkId();

    protected void logDebug(String message) {
        Log.d(TAG, getSdkId() + ": " + message);
    }

    protected boolean isAdNetworkEnabled(Map<String, Object> localExtras, Map<String, String> serverExtras) {
        // Off only when the "enabled" server extra is exactly "false"; null extras or any other
        // value leave it on.
        adNetworkEnabled = EnhanceAdEvents.isEnabled(serverExtras);
        return adNetworkEnabled;
    }

    protected boolean isAdNetworkEnabled() {
        return adNetworkEnabled;
    }

    /**
     * Fails the load with no fill, so MoPub moves on to the next network.
     */
    protected void onAdNetworkDisabled() {
        logDebug("ad network disabled");
        // The failure names the concrete subclass and whatever its getAdNetworkId returns at this
        // moment, which may come before any load has set an id.
        MoPubRewardedVideoManager.onRewardedVideoLoadFailure(getClass(), getAdNetworkId(), MoPubErrorCode.NETWORK_NO_FILL);
    }

    protected void onAdLoading(String adId) { EnhanceAdEvents.report(getSdkId(), "onAdLoading", adId); }
    protected void onAdReady(String adId) { EnhanceAdEvents.report(getSdkId(), "onAdReady", adId); }
    protected void onAdUnavailable(String adId) { EnhanceAdEvents.report(getSdkId(), "onAdUnavailable", adId); }
    protected void onAdShowing(String adId) { EnhanceAdEvents.report(getSdkId(), "onAdShowing", adId); }
    protected void onAdClicked(String adId) { EnhanceAdEvents.report(getSdkId(), "onAdClicked", adId); }
    protected void onAdComplete(String adId) { EnhanceAdEvents.report(getSdkId(), "onAdComplete", adId); }
    protected void onAdError(String adId, String message) { EnhanceAdEvents.report(getSdkId(), "onAdError", adId, message); }
    /**
     * The label and amount follow the id, so onAdRewarded("x", "coins", 10) logs the SDK id, then
     * "onAdRewarded x coins 10".
     */
    protected void onAdRewarded(String adId, String label, int amount) { EnhanceAdEvents.report(getSdkId(), "onAdRewarded", adId, label, amount); }
}
