/*
 * Bridges a Presage interstitial placement to MoPub's custom event interstitial on top of
 * EnhanceCustomEventInterstitial. loadInterstitial stores the MoPub listener, validates and
 * initializes through PresageCommon, builds a PresageInterstitial with or without an ad unit
 * config, attaches the shared callback and loads. The callback forwards each SDK event to the
 * Enhance base hooks and, when a listener is set, to the MoPub listener. showInterstitial shows
 * only a loaded placement, and onInvalidate drops the placement, the callback and the listener.
 */
package com.mopub.mobileads.enhance;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import co.dorlerio.admob.mediation.ogury.PresageCommon;

import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.enhance.core.EnhanceCustomEventInterstitial;

import io.presage.common.AdConfig;
import io.presage.interstitial.PresageInterstitial;
import io.presage.interstitial.PresageInterstitialCallback;

import java.util.Map;

public class CustomOguryInterstitial extends EnhanceCustomEventInterstitial {
    public static String SDK_ID="ogury";
    private PresageInterstitial placement;
    private CustomEventInterstitial.CustomEventInterstitialListener mListener;
    /**
     * An empty value makes getAdUnitId report "ogury_id".
     */
    private String ad_unit="";

    private PresageInterstitialCallback presageInterstitialCallback = new PresageInterstitialCallback() {
        @Override
        public void onAdAvailable() { }

        @Override
        public void onAdNotAvailable() {
            onAdUnavailable(getAdUnitId());
            if (null != mListener) {
                mListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
            }
        }

        @Override
        public void onAdLoaded() {
            onAdReady(getAdUnitId());
            if (null != mListener) {
                mListener.onInterstitialLoaded();
            }
        }

        @Override
        public void onAdNotLoaded() {
            onAdUnavailable(getAdUnitId());
            if (null != mListener) {
                mListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
            }
        }

        @Override
        public void onAdDisplayed() {
            onAdShowing(getAdUnitId());
            if (null != mListener) {
                mListener.onInterstitialShown();
            }
        }

        @Override
        public void onAdClosed() {
            onAdComplete(getAdUnitId());
            if (null != mListener) {
                mListener.onInterstitialDismissed();
            }
        }

        @Override
        public void onAdError(int errCode) {
            // The outer this is needed because this callback's own onAdError(int) hides the base
            // class method of the same name. errCode is ignored, and every error maps to NO_FILL.
            CustomOguryInterstitial.this.onAdError(getAdUnitId(), MoPubErrorCode.NO_FILL.toString());
            if (null != mListener) {
                mListener.onInterstitialFailed(MoPubErrorCode.NO_FILL);
            }
        }
    };

    @Override
    protected String getSdkId() {
        return SDK_ID;
    }

    @Override
    protected void loadInterstitial(
            Context context,
            CustomEventInterstitial.CustomEventInterstitialListener mopubInterstitialListener,
            Map<String, Object> localExtras,
            Map<String, String> serverExtras)
    {
        if(isAdNetworkEnabled(localExtras, serverExtras)) {
            // Reset on each load so that an id from an earlier load is not reused.
            ad_unit = "";
            mListener = mopubInterstitialListener;

            // With a null listener the method returns without loading and without calling any
            // Enhance hook.
            if (null == mListener) {
                return;
            }

            if (!PresageCommon.extrasAreValid(serverExtras)) {
                logDebug("Ogury serverExtras are invalid! Cancel request.");
                mListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
                return;
            }

            PresageCommon.initialize(serverExtras);

            // More than one extra selects the ad-unit branch. Because ad_unit is built by string
            // concatenation, a missing "ad_unit_id" becomes "null". For example, extras {a, b}
            // give ad_unit "null", which is not empty, so a placement is built for it. If the
            // value is an empty string, nothing loads and the listener gets no callback.
            if (null != serverExtras && serverExtras.size() > 1) {
                ad_unit = "" + serverExtras.get("ad_unit_id");
                if (!TextUtils.isEmpty(ad_unit)) {
                    // The context must be an Activity; any other Context throws ClassCastException
                    // here.
                    placement = new PresageInterstitial((Activity) context, new AdConfig(getAdUnitId()));
                    placement.setInterstitialCallback(presageInterstitialCallback);
                    onAdLoading(getAdUnitId());
                    placement.load();
                }
            }
            else {
                // With at most one extra, a default placement is built without an AdConfig.
                placement = new PresageInterstitial((Activity) context);
                placement.setInterstitialCallback(presageInterstitialCallback);
                onAdLoading(getAdUnitId());
                placement.load();
            }
        }
        else {
            onAdNetworkDisabled(mopubInterstitialListener);
        }
    }

    @Override
    protected void showInterstitial() {
        // Anything other than a loaded placement is reported to the listener as NETWORK_NO_FILL.
        if (null != placement && placement.isLoaded()) {
            placement.show();
        } else if (null != mListener) {
            mListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
        }
    }

    private String getAdUnitId() {
        // For example, "" gives "ogury_id", while "123" gives "123".
        return ad_unit != null ? (ad_unit.isEmpty() ? "ogury_id" : ad_unit) : "ogury_id";
    }

    @Override
    protected void onInvalidate() {
        // Once mListener is null, any later callback from an existing placement skips the MoPub
        // listener.
        placement = null;
        presageInterstitialCallback = null;
        mListener = null;
    }
}
