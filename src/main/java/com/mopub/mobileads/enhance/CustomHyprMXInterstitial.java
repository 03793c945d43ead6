/*
 * Serves HyprMX interstitials to MoPub through the Enhance base class. A load prepares a
 * HyprMXPresentation for the distributorId server extra and waits for the offer callbacks, which
 * mark the ad ready and report to Enhance and to MoPub. A show is accepted once per ready offer:
 * it clears the ready flag, publishes this adapter through the static INSTANCE and starts
 * HyprMarketplaceAdActivity. The HyprMXAdListener methods hand out the presentation and take the
 * hide and offer callbacks. Rewarded-offer callbacks are only logged here.
 */
package com.mopub.mobileads.enhance;

import android.content.Context;
import android.content.Intent;

import com.hyprmx.android.sdk.HyprMXPresentation;
import com.hyprmx.android.sdk.api.data.Offer;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.enhance.core.EnhanceCustomEventInterstitial;

import java.util.Map;

/**
 * Interstitial on the older HyprMX SDK: each load prepares a presentation for the distributor id,
 * and HyprMarketplaceAdActivity shows it through INSTANCE, the adapter last shown.
 */
public class CustomHyprMXInterstitial extends EnhanceCustomEventInterstitial implements HyprMarketplaceAdActivity.HyprMXAdListener {

    public static String SDK_ID = "hyprmx";
    public static final String PARAM_DISTRIBUTOR_ID = "distributorId";

    /**
     * Set on each accepted show, so it points at the adapter shown most recently.
     */
    public static CustomHyprMXInterstitial INSTANCE;

    private CustomEventInterstitial.CustomEventInterstitialListener mInterstitialListener;
    private Context m_context;
    private String m_distributorId;
    private HyprMXPresentation m_presentation;
    private boolean m_isReady;

    @Override
    protected void loadInterstitial(Context context,
                                    CustomEventInterstitial.CustomEventInterstitialListener customEventInterstitialListener,
                                    Map<String, Object> localExtras,
                                    Map<String, String> serverExtras) {
        // Stored before the enabled check; the offer callbacks and showInterstitial use this
        // field, so a load must come before any show.
        mInterstitialListener = customEventInterstitialListener;

        if(isAdNetworkEnabled(localExtras, serverExtras)) {
            m_context = context;
            m_distributorId = serverExtras.get(PARAM_DISTRIBUTOR_ID);
            // Cleared for each new load, so a show between loads cannot use the previous offer.
            m_isReady = false;
            onAdLoading(m_distributorId);
            // Each load makes a new presentation, which replaces the one getPresentation returned
            // before.
            m_presentation = new HyprMXPresentation(m_distributorId);
            m_presentation.prepare(new HyprMXPresentation.OnOfferAvailableListener() {
                @Override
                public void onOfferReady() {
                    logDebug("onOfferReady");
                    m_isReady = true;
                    onAdReady(m_distributorId);
                    // Enhance hears of the ready ad before MoPub does.
                    mInterstitialListener.onInterstitialLoaded();
                }

                @Override
                public void onNoOfferAvailable() {
                    logDebug("onNoOfferAvailable");
                    onAdUnavailable(m_distributorId);
                    mInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
                }
            });
        } else {
            // Passing the listener lets the base class fail the load with NETWORK_NO_FILL.
            onAdNetworkDisabled(customEventInterstitialListener);
        }
    }

    @Override
    protected void showInterstitial() {
        // m_isReady is true only between onOfferReady and the next show, so a second show of the
        // same offer fails with INTERNAL_ERROR.
        if(m_isReady) {
            m_isReady = false;
            INSTANCE = this;
            // The extra tells HyprMarketplaceAdActivity which ad type it is opening.
            m_context.startActivity(new Intent(m_context, HyprMarketplaceAdActivity.class)
                    .putExtra(HyprMarketplaceAdActivity.EXTRA_NAME_AD_TYPE, "interstitial"));
            onAdShowing(m_distributorId);
            // Shown is reported as soon as the activity is started.
            mInterstitialListener.onInterstitialShown();
        } else {
            onAdError(m_distributorId, MoPubErrorCode.INTERNAL_ERROR.toString());
            mInterstitialListener.onInterstitialFailed(MoPubErrorCode.INTERNAL_ERROR);
        }
    }

    @Override
    protected void onInvalidate() {
    }

    @Override
    public HyprMXPresentation getPresentation() {
        return m_presentation;
    }

    @Override
    public void onAdHide() {
        logDebug("onAdHide");
        onAdComplete(m_distributorId);
        mInterstitialListener.onInterstitialDismissed();
    }

    @Override
    public void onHyprMXRewardedOfferCompleted(Offer completedOffer) {
        logDebug("onHyprMXRewardedOfferCompleted");
    }

    @Override
    public void onHyprMXRewardedOfferCancelled(Offer cancelledOffer) {
        logDebug("onHyprMXRewardedOfferCancelled");
    }

    @Override
    protected String getSdkId() {
        return SDK_ID;
    }
}
