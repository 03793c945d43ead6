/*
 * Loads and shows a YouAppi interstitial for the Enhance and MoPub interstitial flow.
 * loadInterstitial stores MoPub's listener, checks that both server-extra keys are present,
 * initializes the SDK through YouAppiMoPubUtils and requests an ad wired to adListener.
 * showInterstitial later plays the ad if YouAppi reports it available. Events from YouAppi reach
 * adListener, which reports each one to the Enhance base class and then to the stored MoPub
 * listener.
 */
package com.mopub.mobileads.enhance;

import android.content.Context;

import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.enhance.core.EnhanceCustomEventInterstitial;
import com.mopub.mobileads.enhance.vendor.youappi.YouAppiMoPubUtils;
import com.youappi.sdk.YAErrorCode;
import com.youappi.sdk.YouAPPi;
import com.youappi.sdk.ads.YAInterstitialAd;

import java.util.Map;

public class CustomYouAppiInterstitialAd extends EnhanceCustomEventInterstitial {

    public static String SDK_ID = "youappi";

    /**
     * extrasAreValid requires both of these server-extra keys, and their values fill adUnitId and
     * accessToken.
     */
    public static final String AD_UNIT_ID_KEY = "adUnitId";
    public static final String ACCESS_TOKEN_ID_KEY = "accessToken";

    private String adUnitId;
    private String accessToken;

    private YAInterstitialAd interstitialAd;

    /**
     * Only loadInterstitial sets this; adListener and showInterstitial forward results to it, so
     * showing relies on an earlier load call.
     */
    private CustomEventInterstitial.CustomEventInterstitialListener mInterstitialListener;


    @Override
    protected void loadInterstitial(Context context, CustomEventInterstitial.CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {

        mInterstitialListener = customEventInterstitialListener;

        if (isAdNetworkEnabled(localExtras, serverExtras)) {

            if (extrasAreValid(serverExtras)) {

                adUnitId = serverExtras.get(AD_UNIT_ID_KEY);
                accessToken = serverExtras.get(ACCESS_TOKEN_ID_KEY);

                if (YouAppiMoPubUtils.initSdk(TAG, context.getApplicationContext(), serverExtras)) {

                    try {
                        onAdLoading(adUnitId);
                        // A YouAppi class missing at runtime surfaces here as NoClassDefFoundError
                        // and is reported below as no fill.
                        interstitialAd = YouAPPi.getInstance().interstitialAd(adUnitId);
                        interstitialAd.setInterstitialAdListener(adListener);
                        interstitialAd.load();
                    } catch (NoClassDefFoundError e) {
                        onAdUnavailable(adUnitId);
                        mInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
                    }
                }
                else {
                    // An SDK initialization failure is reported as a configuration error, as
                    // missing keys are in the branch below.
                    onAdError(adUnitId, MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR.toString());
                    customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
                }
            }
            else {
                onAdError(adUnitId, MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR.toString());
                customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            }

        }
        else {
            onAdNetworkDisabled(customEventInterstitialListener);
        }
    }

    @Override
    protected void showInterstitial() {

        // If there is no ad, or YouAppi no longer reports it available, the show fails with
        // EXPIRED.
        if (interstitialAd != null && interstitialAd.isAvailable()) {
            interstitialAd.show();
        }
        else {
            onAdError(adUnitId, MoPubErrorCode.EXPIRED.toString());
            mInterstitialListener.onInterstitialFailed(MoPubErrorCode.EXPIRED);
        }

    }

    @Override
    protected void onInvalidate() {
        logDebug("onInvalidate");
    }

    private boolean extrasAreValid(Map<String, String> serverExtras) {
        // Only the presence of each key is checked; for example, an adUnitId key mapped to an
        // empty string still passes.
        return (serverExtras.containsKey(AD_UNIT_ID_KEY) && serverExtras.containsKey(ACCESS_TOKEN_ID_KEY));
    }

    @Override
    protected String getSdkId() {
        return SDK_ID;
    }

    /**
     * This listener is created with the instance, so it exists before loadInterstitial attaches
     * it; each non-empty handler reports nothing while no MoPub listener is stored.
     */
    private YAInterstitialAd.InterstitialAdListener adListener = new YAInterstitialAd.InterstitialAdListener() {
        @Override
        public void onLoadSuccess(String adId) {
            if (mInterstitialListener != null) {
                onAdReady(adId);
                mInterstitialListener.onInterstitialLoaded();
            }
        }

        @Override
        public void onLoadFailure(String adId, YAErrorCode errorCode, Exception exception) {
            if (mInterstitialListener != null) {
                // YouAppiMoPubUtils translates YouAppi's error code so that MoPub receives a
                // matching failure reason.
                MoPubErrorCode error = YouAppiMoPubUtils.toMoPubErrorCode(errorCode);
                onAdUnavailable(adId);
                mInterstitialListener.onInterstitialFailed(error);
            }

        }

        @Override
        public void onShowFailure(String adId, YAErrorCode errorCode, Exception exception) {
            if (mInterstitialListener != null) {
                YouAppiMoPubUtils.toMoPubErrorCode(errorCode);
                // A show failure is reported as INTERNAL_ERROR whatever YouAppi's code was.
                onAdError(adId, MoPubErrorCode.INTERNAL_ERROR.toString());
                mInterstitialListener.onInterstitialFailed(MoPubErrorCode.INTERNAL_ERROR);
            }
        }

        @Override
        public void onAdStarted(String adId) {

        }

        @Override
        public void onAdEnded(String adId) {
            if (mInterstitialListener != null) {
                // The end of the ad counts as the dismissal; onAdStarted and onCardClose report
                // nothing.
                onAdComplete(adId);
                mInterstitialListener.onInterstitialDismissed();
            }
        }

        @Override
        public void onCardShow(String adId) {
            if (mInterstitialListener != null) {
                // MoPub is told the interstitial was shown when the card is displayed.
                onAdShowing(adId);
                mInterstitialListener.onInterstitialShown();
            }
        }

        @Override
        public void onCardClose(String adId) {

        }

        @Override
        public void onAdClick(String adId) {
            if (mInterstitialListener != null) {
                onAdClicked(adId);
                mInterstitialListener.onInterstitialClicked();
            }
        }

        @Override
        public void onAdLeftApplication(String adId) {

        }
    };



}
