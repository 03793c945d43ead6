/*
 * Adapts a YouAppi interstitial video ad to MoPub's custom interstitial event. loadInterstitial
 * checks that the network is enabled and that the server extras carry both keys, then initializes
 * the SDK, creates the ad and starts loading it with the shared adListener attached. The SDK
 * reports back through adListener, which forwards load, show, click, end and failure events to the
 * base-class tracking hooks (onAdReady, onAdShowing and so on) and to the MoPub listener stored
 * during the load. showInterstitial works off the interstitialVideo field that a prior load set,
 * and reports an expired ad when that field is missing or the ad is not available.
 */
package com.mopub.mobileads.enhance;

import android.content.Context;

import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.enhance.core.EnhanceCustomEventInterstitial;
import com.mopub.mobileads.enhance.vendor.youappi.YouAppiMoPubUtils;
import com.youappi.sdk.YAErrorCode;
import com.youappi.sdk.YouAPPi;
import com.youappi.sdk.ads.YAInterstitialVideoAd;

import java.util.Map;

public class CustomYouAppiInterstitialVideo extends EnhanceCustomEventInterstitial {

    /**
     * Set at the start of every loadInterstitial call. The callbacks below skip all reporting
     * while it is null, but showInterstitial uses it without a check, so a load has to happen
     * before a show.
     */
    private CustomEventInterstitial.CustomEventInterstitialListener mInterstitialListener;

    private String adUnitId;
    private String accessToken;
    private YAInterstitialVideoAd interstitialVideo;

    public static final String AD_UNIT_ID_KEY = "adUnitId";
    public static final String ACCESS_TOKEN_ID_KEY = "accessToken";
    /**
     * One listener instance is reused for every ad this adapter loads. Each forwarding callback
     * calls the matching base-class hook first and then notifies MoPub. Callbacks with empty
     * bodies (ad start, video start, end and skip, card close, leaving the app) report nothing.
     */
    private YAInterstitialVideoAd.InterstitialVideoAdListener adListener = new YAInterstitialVideoAd.InterstitialVideoAdListener() {

        @Override
        public void onAdStarted(String unitId) {

        }

        @Override
        public void onVideoStart(String unitId) {

        }

        @Override
        public void onVideoEnd(String unitId) {

        }

        @Override
        public void onVideoSkipped(String unitId, int skippedLoc) {

        }

        @Override
        public void onAdEnded(String adUnitId) {
            // The SDK's end-of-ad event is reported to MoPub as a dismissal, after the completion
            // hook.
            if (mInterstitialListener != null) {
                onAdComplete(adUnitId);
                mInterstitialListener.onInterstitialDismissed();
            }
        }

        @Override
        public void onAdClick(String unitId) {
            if (mInterstitialListener != null) {
                onAdClicked(unitId);
                mInterstitialListener.onInterstitialClicked();
            }
        }

        @Override
        public void onCardShow(String adUnitId) {
            if (mInterstitialListener != null) {
                onAdShowing(adUnitId);
                mInterstitialListener.onInterstitialShown();
            }
        }

        @Override
        public void onCardClose(String adUnitId) {

        }

        @Override
        public void onAdLeftApplication(String unitId) {

        }

        @Override
        public void onShowFailure(String unitId, YAErrorCode yaErrorCode, Exception e) {
            if (mInterstitialListener != null) {
                YouAppiMoPubUtils.toMoPubErrorCode(yaErrorCode);
                // Show failures always reach MoPub as INTERNAL_ERROR, whatever YouAppi code
                // arrived.
                onAdError(unitId, MoPubErrorCode.INTERNAL_ERROR.toString());
                mInterstitialListener.onInterstitialFailed(MoPubErrorCode.INTERNAL_ERROR);
            }
        }

        @Override
        public void onLoadSuccess(String unitId) {
            if (mInterstitialListener != null) {
                onAdReady(unitId);
                mInterstitialListener.onInterstitialLoaded();
            }
        }

        @Override
        public void onLoadFailure(String unitId, YAErrorCode yaErrorCode, Exception e) {
            if (mInterstitialListener != null) {
                // Load failures keep their cause: the YouAppi code is mapped to a MoPubErrorCode
                // before MoPub is notified.
                MoPubErrorCode mopubError = YouAppiMoPubUtils.toMoPubErrorCode(yaErrorCode);
                onAdUnavailable(unitId);
                mInterstitialListener.onInterstitialFailed(mopubError);
            }
        }
    };

    public static String SDK_ID = "youappi";

    @Override
    protected void loadInterstitial(Context context, CustomEventInterstitial.CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        mInterstitialListener = customEventInterstitialListener;

        // A disabled network skips SDK setup entirely and leaves the reporting to
        // onAdNetworkDisabled.
        if (isAdNetworkEnabled(localExtras, serverExtras)) {

            // Only the presence of the keys is checked, so an empty or null value for either key
            // passes and reaches initSdk.
            if (extrasAreValid(serverExtras)) {
                adUnitId = serverExtras.get(AD_UNIT_ID_KEY);
                accessToken = serverExtras.get(ACCESS_TOKEN_ID_KEY);

                // Initialization gets the application context rather than the passed context,
                // along with the whole server extras map.
                boolean initSdk = YouAppiMoPubUtils.initSdk(TAG, context.getApplicationContext(), serverExtras);
                if (!initSdk) {
                    onAdError(adUnitId, MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR.toString());
                    mInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
                    return;
                }

                // onAdLoading is recorded before the SDK calls, so a failure caught below still
                // pairs it with onAdUnavailable.
                try {
                    onAdLoading(adUnitId);
                    interstitialVideo = YouAPPi.getInstance().interstitialVideoAd(adUnitId);
                    interstitialVideo.setInterstitialVideoAdListener(adListener);
                    interstitialVideo.load();
                } catch (NoClassDefFoundError e) {
                    onAdUnavailable(adUnitId);
                    mInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
                }

            } else {
                // adUnitId here still holds the value from an earlier successful load, or null if
                // there was none.
                onAdError(adUnitId, MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR.toString());
                mInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
                return;
            }

        } else {
            onAdNetworkDisabled(customEventInterstitialListener);
        }
    }

    @Override
    protected void showInterstitial() {
        // An ad that was never loaded, and one the SDK no longer reports as available, both end in
        // the EXPIRED failure below.
        if (interstitialVideo != null && interstitialVideo.isAvailable()) {
            interstitialVideo.show();
        } else {
            onAdError(adUnitId, MoPubErrorCode.EXPIRED.toString());
            mInterstitialListener.onInterstitialFailed(MoPubErrorCode.EXPIRED);
        }
    }

    @Override
    protected void onInvalidate() {
        logDebug("onInvalidate");
    }

    /**
     * Returns true only when serverExtras has entries for both the ad unit id key and the access
     * token key.
     */
    private boolean extrasAreValid(Map<String, String> serverExtras) {
        return (serverExtras.containsKey(AD_UNIT_ID_KEY) &&
                serverExtras.containsKey(ACCESS_TOKEN_ID_KEY));
    }

    @Override
    protected String getSdkId() {
        return SDK_ID;
    }
}
