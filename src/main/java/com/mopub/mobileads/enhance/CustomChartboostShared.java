/*
 * Holds the Chartboost setup that every adapter instance shares through static state: the app id
 * and signature of the last start, and one delegate. initializeSdk starts Chartboost and installs
 * that delegate only when the id or signature differs from the previous call, and returns whether
 * it did. Adapters register a MoPub interstitial listener under a Chartboost location. Each
 * delegate callback looks up the listener for its location and forwards the event, doing nothing
 * if none is registered. A failed load or a dismissal also removes the listener, so the next load
 * of that location must register again.
 */
package com.mopub.mobileads.enhance;

import android.app.Activity;
import android.text.TextUtils;

import com.mopub.common.Preconditions;
import com.mopub.mobileads.CustomEventInterstitial.CustomEventInterstitialListener;
import com.mopub.mobileads.MoPubErrorCode;

import fgl.android.support.annotation.NonNull;
import fgl.android.support.annotation.Nullable;
import fgl.com.chartboost.sdk.Chartboost;
import fgl.com.chartboost.sdk.ChartboostDelegate;
import fgl.com.chartboost.sdk.Model.CBError;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide Chartboost setup shared by all adapter instances, and the one delegate that routes
 * Chartboost's callbacks to the interstitial listener registered for each location.
 */
public class CustomChartboostShared {
    public static final String APP_ID_KEY = "appId";
    public static final String APP_SIGNATURE_KEY = "appSignature";

    /**
     * Created once with the class, so every start installs the same delegate and registrations
     * survive a restart.
     */
    @NonNull
    private static final ChartboostSharedDelegate sDelegate = new ChartboostSharedDelegate();
    /**
     * The app id and signature of the last start; both are null until the first call that gets
     * past the checks.
     */
    @Nullable
    private static String mAppId;
    @Nullable
    private static String mAppSignature;

    /**
     * Starts Chartboost once per app id and signature; a missing one throws IllegalStateException.
     */
    public static synchronized boolean initializeSdk(@NonNull Activity launcherActivity,
                                                     @NonNull Map<String, String> serverExtras) {
        // Null arguments fail here, before any state changes.
        Preconditions.checkNotNull(launcherActivity);
        Preconditions.checkNotNull(serverExtras);

        // TextUtils.isEmpty treats null and "" alike, so a missing key and an empty value both
        // throw.
        String appId = serverExtras.get(APP_ID_KEY);
        if (TextUtils.isEmpty(appId)) {
            throw new IllegalStateException("Chartboost initialization failed due to missing appId.");
        }
        String appSignature = serverExtras.get(APP_SIGNATURE_KEY);
        if (TextUtils.isEmpty(appSignature)) {
            throw new IllegalStateException("Chartboost initialization failed due to missing appSignature.");
        }

        // The first valid call always passes, since both fields start null; a repeat of the same
        // pair returns false without restarting, and synchronized keeps this comparison and the
        // update below together.
        if (appId.equals(mAppId) && appSignature.equals(mAppSignature)) {
            return false;
        }
        mAppId = appId;
        mAppSignature = appSignature;

        Chartboost.startWithAppId(launcherActivity, mAppId, mAppSignature);
        // Set after every start, so Chartboost's callbacks reach sDelegate.
        Chartboost.setDelegate(sDelegate);
        return true;
    }

    @NonNull
    public static ChartboostSharedDelegate getDelegate() {
        return sDelegate;
    }

    /**
     * Keeps one interstitial listener per location and hands it Chartboost's callbacks.
     */
    public static class ChartboostSharedDelegate extends ChartboostDelegate {
        /**
         * Collections.synchronizedMap makes each put, get and remove atomic; registering a
         * location again replaces its listener.
         */
        private final Map<String, CustomEventInterstitialListener> mInterstitialListenersForLocation =
                Collections.synchronizedMap(new HashMap<String, CustomEventInterstitialListener>());

        public void registerInterstitialListener(@NonNull String location,
                                                 @NonNull CustomEventInterstitialListener interstitialListener) {
            Preconditions.checkNotNull(location);
            Preconditions.checkNotNull(interstitialListener);
            mInterstitialListenersForLocation.put(location, interstitialListener);
        }

        public void unregisterInterstitialListener(@NonNull String location) {
            mInterstitialListenersForLocation.remove(location);
        }

        @Nullable
        public CustomEventInterstitialListener getInterstitialListener(@NonNull String location) {
            return mInterstitialListenersForLocation.get(location);
        }

        public boolean hasInterstitialLocation(@NonNull String location) {
            return mInterstitialListenersForLocation.containsKey(location);
        }

        @Override
        public void didCacheInterstitial(String location) {
            // Each callback forwards only to the listener currently registered for the location
            // and ignores unknown locations.
            CustomEventInterstitialListener listener = getInterstitialListener(location);
            if (listener != null) {
                listener.onInterstitialLoaded();
            }
        }

        @Override
        public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
            CustomEventInterstitialListener listener = getInterstitialListener(location);
            if (listener != null) {
                // Every Chartboost load error reaches MoPub as NETWORK_NO_FILL, whatever the
                // CBImpressionError was.
                listener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
            }
            // Removed whether or not a listener was found, so a new load of this location must
            // register again.
            unregisterInterstitialListener(location);
        }

        @Override
        public void didDisplayInterstitial(String location) {
            CustomEventInterstitialListener listener = getInterstitialListener(location);
            if (listener != null) {
                listener.onInterstitialShown();
            }
        }

        @Override
        public void didClickInterstitial(String location) {
            CustomEventInterstitialListener listener = getInterstitialListener(location);
            if (listener != null) {
                listener.onInterstitialClicked();
            }
        }

        @Override
        public void didDismissInterstitial(String location) {
            CustomEventInterstitialListener listener = getInterstitialListener(location);
            if (listener != null) {
                listener.onInterstitialDismissed();
            }
            // Dismissal ends the ad, so the location is freed for the next registration.
            unregisterInterstitialListener(location);
        }
    }
}
