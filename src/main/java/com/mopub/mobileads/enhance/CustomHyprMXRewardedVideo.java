/*
 * Serves HyprMX rewarded videos to MoPub through the Enhance base class. checkAndInitializeSdk
 * starts nothing and returns false, so all the work happens in loadWithSdkInitialized. That method
 * prepares a HyprMXPresentation for the distributorId server extra and reports the offer outcome
 * to Enhance and to MoPubRewardedVideoManager. A show is allowed once per ready offer; it
 * publishes this adapter through the static INSTANCE and starts HyprMarketplaceAdActivity. The
 * HyprMXAdListener methods hand out the presentation and turn the hide and completed-offer
 * callbacks into close and reward reports.
 */
package com.mopub.mobileads.enhance;

import android.app.Activity;
import android.content.Intent;

import com.hyprmx.android.sdk.HyprMXPresentation;
import com.hyprmx.android.sdk.api.data.Offer;
import com.mopub.common.LifecycleListener;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.mopub.mobileads.enhance.core.EnhanceCustomEventRewardedVideo;

import fgl.android.support.annotation.NonNull;
import fgl.android.support.annotation.Nullable;

import java.util.Map;

/**
 * Rewarded video on the older HyprMX SDK: each load prepares a presentation for the distributor id,
 * and HyprMarketplaceAdActivity shows it through INSTANCE, the adapter last shown.
 */
public class CustomHyprMXRewardedVideo extends EnhanceCustomEventRewardedVideo implements HyprMarketplaceAdActivity.HyprMXAdListener
{
    public static String SDK_ID = "hyprmx";
    public static final String PARAM_DISTRIBUTOR_ID = "distributorId";

    public static CustomHyprMXRewardedVideo INSTANCE;

    private Activity m_activity;
    private String m_distributorId;
    private HyprMXPresentation m_presentation;
    private boolean m_isReady;

    @Nullable
    @Override
    protected LifecycleListener getLifecycleListener() {
        // No lifecycle listener is returned; the adapter keeps no state tied to the activity's
        // lifecycle.
        return null;
    }

    @NonNull
    @Override
    protected String getAdNetworkId() {
        // Reports the distributor id of the latest enabled load as the ad network id.
        return m_distributorId;
    }

    @Override
    protected void onInvalidate() {
    }

    @Override
    protected boolean checkAndInitializeSdk(@NonNull final Activity launcherActivity, @NonNull final Map<String, Object> localExtras, @NonNull final Map<String, String> serverExtras) throws Exception {
        // Nothing to start: each load prepares its own presentation.
        return false;
    }

    @Override
    protected void loadWithSdkInitialized(@NonNull final Activity activity, @NonNull final Map<String, Object> localExtras, @NonNull final Map<String, String> serverExtras) throws Exception {
        // When the network is disabled, no field changes and the base class reports a no-fill load
        // failure.
        if(isAdNetworkEnabled(localExtras, serverExtras)) {
            m_activity = activity;
            m_distributorId = serverExtras.get(PARAM_DISTRIBUTOR_ID);
            // Cleared for each new load, so a show before the new offer is ready takes the
            // playback error branch.
            m_isReady = false;
            onAdLoading(m_distributorId);
            m_presentation = new HyprMXPresentation(m_distributorId);
            m_presentation.prepare(new HyprMXPresentation.OnOfferAvailableListener() {
                @Override
                public void onOfferReady() {
                    logDebug("onOfferReady");
                    m_isReady = true;
                    onAdReady(m_distributorId);
                    // Each manager report in this class names CustomHyprMXRewardedVideo.class and
                    // the current distributor id.
                    MoPubRewardedVideoManager.onRewardedVideoLoadSuccess(CustomHyprMXRewardedVideo.class, m_distributorId);
                }

                @Override
                public void onNoOfferAvailable() {
                    logDebug("onNoOfferAvailable");
                    onAdUnavailable(m_distributorId);
                    MoPubRewardedVideoManager.onRewardedVideoLoadFailure(CustomHyprMXRewardedVideo.class, m_distributorId, MoPubErrorCode.NETWORK_NO_FILL);
                }
            });
        } else {
            onAdNetworkDisabled();
        }
    }

    @Override
    protected boolean hasVideoAvailable() {
        // True from onOfferReady until the next show or load.
        return m_isReady;
    }

    @Override
    protected void showVideo() {
        // The ready flag is consumed before the activity starts, so a second show of the same
        // offer fails with VIDEO_PLAYBACK_ERROR.
        if(m_isReady) {
            m_isReady = false;
            INSTANCE = this;
            m_activity.startActivity(new Intent(m_activity, HyprMarketplaceAdActivity.class)
                    .putExtra(HyprMarketplaceAdActivity.EXTRA_NAME_AD_TYPE, "rewarded"));
            onAdShowing(m_distributorId);
            // Started is reported once the activity is launched.
            MoPubRewardedVideoManager.onRewardedVideoStarted(CustomHyprMXRewardedVideo.class, m_distributorId);
        } else {
            onAdError(m_distributorId, MoPubErrorCode.VIDEO_PLAYBACK_ERROR.toString());
            MoPubRewardedVideoManager.onRewardedVideoPlaybackError(CustomHyprMXRewardedVideo.class, m_distributorId, MoPubErrorCode.VIDEO_PLAYBACK_ERROR);
        }
    }

    @Override
    public HyprMXPresentation getPresentation() {
        return m_presentation;
    }

    @Override
    public void onAdHide() {
        logDebug("onAdHide");
        onAdComplete(m_distributorId);
        // Closed is reported on every hide, whether or not a reward was earned.
        MoPubRewardedVideoManager.onRewardedVideoClosed(CustomHyprMXRewardedVideo.class, m_distributorId);
    }

    @Override
    public void onHyprMXRewardedOfferCompleted(Offer completedOffer) {
        logDebug("onHyprMXRewardedOfferCompleted");
        // The offer's reward goes to both sides: a reward named "coins" with amount 10 reports
        // onAdRewarded with "coins" and 10, and sends MoPubReward.success("coins", 10).
        onAdRewarded(m_distributorId, completedOffer.getRewardName(), completedOffer.getRewardAmount());
        MoPubRewardedVideoManager.onRewardedVideoCompleted(CustomHyprMXRewardedVideo.class, m_distributorId, MoPubReward.success(completedOffer.getRewardName(), completedOffer.getRewardAmount()));
    }

    @Override
    public void onHyprMXRewardedOfferCancelled(Offer cancelledOffer) {
        // A cancelled offer earns no reward.
        logDebug("onHyprMXRewardedOfferCancelled");
    }

    @Override
    protected String getSdkId()
    {
        return SDK_ID;
    }
}
