/*
 * Adapts the Chartboost SDK to MoPub's interstitial custom event contract. Loading checks its
 * inputs, picks a location from the server extras and registers this object with a shared delegate
 * keyed by that location. It then either reports an ad that is already cached or asks Chartboost
 * to cache one. The listener callbacks record events through the base class's hooks under the
 * current location, then forward them to the MoPub listener saved during loading. showInterstitial
 * uses whichever location the last load chose.
 */
package com.mopub.mobileads.enhance;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mopub.common.Preconditions;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.enhance.core.EnhanceCustomEventInterstitial;

import fgl.android.support.annotation.NonNull;
import fgl.com.chartboost.sdk.Chartboost;

import java.util.Map;

class CustomChartboostInterstitial extends EnhanceCustomEventInterstitial implements CustomEventInterstitial.CustomEventInterstitialListener {
    public static String SDK_ID = "chartboost";

    private CustomEventInterstitialListener mCustomEventInterstitialListener;
    @NonNull
    private String mLocation = "Default";


    @Override
    protected void loadInterstitial(@NonNull Context context, @NonNull CustomEventInterstitialListener interstitialListener, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(interstitialListener);
        Preconditions.checkNotNull(localExtras);
        Preconditions.checkNotNull(serverExtras);

        // Returns before the listener is stored, so nothing is registered with the delegate and
        // the callbacks below have no listener to forward to.
        if (isAdNetworkEnabled(localExtras, serverExtras) == false) {
            onAdNetworkDisabled(interstitialListener);
            return;
        }

        mCustomEventInterstitialListener = interstitialListener;

        // The Chartboost lifecycle calls below take an Activity, so any other context fails with a
        // configuration error.
        if (!(context instanceof Activity)) {
            mCustomEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        if (serverExtras.containsKey("location")) {
            String location = serverExtras.get("location");
            if (TextUtils.isEmpty(location) == false) {
                mLocation = location;
            }
        }

        // Unregister listener from previous delegate if necessary
        if (CustomChartboostShared.getDelegate().hasInterstitialLocation(mLocation) && CustomChartboostShared.getDelegate().getInterstitialListener(mLocation) != interstitialListener) {
            // A different listener still registered on the same location is removed before this
            // adapter registers itself there.
            CustomChartboostShared.getDelegate().unregisterInterstitialListener(mLocation);
        }

        Activity activity = (Activity) context;
        try {
            CustomChartboostShared.initializeSdk(activity, serverExtras);
            CustomChartboostShared.getDelegate().registerInterstitialListener(mLocation, this);
        } catch (NullPointerException | IllegalStateException exception) {
            mCustomEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        Chartboost.onCreate(activity);
        Chartboost.onStart(activity);

        // If Chartboost already holds an ad for this location, readiness is reported at once and
        // the delegate's cache callback is called directly. Otherwise a cache request is issued.
        if (Chartboost.hasInterstitial(mLocation)) {
            onAdReady(mLocation);
            CustomChartboostShared.getDelegate().didCacheInterstitial(mLocation);
        } else {
            onAdLoading(mLocation);
            Chartboost.cacheInterstitial(mLocation);
        }
    }

    @Override
    protected void showInterstitial() {
        Log.d("MoPub", "Showing Chartboost interstitial ad.");
        Chartboost.showInterstitial(mLocation);
    }

    @Override
    protected void onInvalidate() {
    }

    @Override
    protected String getSdkId() {
        return SDK_ID;
    }

    @Override
    public void onInterstitialLoaded() {
        onAdReady(mLocation);
        mCustomEventInterstitialListener.onInterstitialLoaded();
    }

    @Override
    public void onInterstitialFailed(MoPubErrorCode errorCode) {
        // A no-fill is tracked as unavailable rather than as an error. Any other code is recorded
        // by its string form.
        if (errorCode == MoPubErrorCode.NETWORK_NO_FILL) {
            onAdUnavailable(mLocation);
        } else {
            onAdError(mLocation, errorCode.toString());
        }

        mCustomEventInterstitialListener.onInterstitialFailed(errorCode);
    }

    @Override
    public void onInterstitialShown() {
        onAdShowing(mLocation);
        mCustomEventInterstitialListener.onInterstitialShown();
    }

    @Override
    public void onInterstitialClicked() {
        onAdClicked(mLocation);
        mCustomEventInterstitialListener.onInterstitialClicked();
    }

    @Override
    public void onLeaveApplication() {
        // No tracking hook is called here; the event is only forwarded.
        mCustomEventInterstitialListener.onLeaveApplication();
    }

    @Override
    public void onInterstitialDismissed() {
        onAdComplete(mLocation);
        mCustomEventInterstitialListener.onInterstitialDismissed();
    }
}
