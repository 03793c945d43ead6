/*
 * Adapts Ogury's opt-in video ad to the Enhance and MoPub rewarded-video flow.
 * checkAndInitializeSdk validates the server extras, initializes Ogury and builds a
 * PresageOptinVideo for the ad_unit_id extra. loadWithSdkInitialized then starts a load, and
 * showVideo plays the ad once Ogury reports it loaded. The instance registers itself as the
 * video's callback. Most Ogury events are reported first to the Enhance base class and then to
 * MoPubRewardedVideoManager under the same ad unit id.
 */
package com.mopub.mobileads.enhance;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import co.dorlerio.admob.mediation.ogury.PresageCommon;

import com.mopub.common.LifecycleListener;
import com.mopub.common.MoPubReward;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.mopub.mobileads.enhance.core.EnhanceCustomEventRewardedVideo;

import fgl.android.support.annotation.NonNull;
import fgl.android.support.annotation.Nullable;

import io.presage.common.AdConfig;
import io.presage.common.network.models.RewardItem;
import io.presage.interstitial.optinvideo.PresageOptinVideo;
import io.presage.interstitial.optinvideo.PresageOptinVideoCallback;

import java.util.Map;

public class CustomOguryRewarded extends EnhanceCustomEventRewardedVideo implements PresageOptinVideoCallback {

    public static String SDK_ID = "ogury";
    /**
     * Read from the ad_unit_id server extra by createOptinVideo; while it is empty, getAdUnitId
     * reports the placeholder "ogury_id" instead.
     */
    private String ad_unit = "";
    private static String m_zoneId;
    private static final String DEFAULT_ZONE = "";

    private PresageOptinVideo presageOptinVideo;

    /**
     * Both entry points set this before createOptinVideo runs, because that method builds the ad
     * from this field rather than from its context argument.
     */
    private Activity referenceActivity;


    /******************************************
     *
     *                 ENHANCE METHODES
     *
     ******************************************/

    @Override
    protected String getSdkId() {
        return SDK_ID;
    }


    /******************************************
     *
     *                 MOPUB METHODES
     *
     ******************************************/

    @Override
    protected boolean checkAndInitializeSdk(@NonNull Activity activity, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) throws Exception {

        // Stays false unless the network is enabled, PresageCommon accepts the extras and an
        // opt-in video was built.
        boolean adCreated = false;

        if (isAdNetworkEnabled(localExtras, serverExtras)) {

            MoPubLog.d("Initializing Ogury rewarded video...");

            // check if the provided extras are valid
            if (!PresageCommon.extrasAreValid(serverExtras)) {
                logDebug("Can't initialize Ogury Sdk, because serverExtras is invalid.");
            }
            else {

                referenceActivity = activity;

                PresageCommon.initialize(serverExtras);
                boolean rewardedOk = createOptinVideo(activity.getApplicationContext(), serverExtras);

                if (!rewardedOk) {
                    logDebug("Can't find rewarded ad_unit_id serverExtras.");
                } else {
                    adCreated = true;
                }
            }
        }
        else {
            onAdNetworkDisabled();
        }
        return adCreated;
    }

    @Override
    protected void loadWithSdkInitialized(@NonNull Activity activity, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) throws Exception {

        MoPubLog.d("Requesting Ogury rewarded with serverExtras: " + serverExtras + " and localExtras: " + localExtras);

        if (isAdNetworkEnabled(localExtras, serverExtras)) {

            referenceActivity = activity;

            // An ad object is rebuilt from the current extras only if one already exists; with
            // none, no load starts and no load callback follows.
            if (presageOptinVideo != null) {
                createOptinVideo(activity.getApplicationContext(), serverExtras);
            }

            if (presageOptinVideo != null) {
                // The load result comes back through onAdLoaded, onAdNotLoaded, onAdNotAvailable
                // or onAdError.
                onAdLoading(getAdUnitId());
                presageOptinVideo.load();
            }
        }
        else {
            onAdNetworkDisabled();
        }
    }

    @Override
    protected void showVideo() {
        if (presageOptinVideo != null && presageOptinVideo.isLoaded()) {
            presageOptinVideo.show();
        }
        else {
            // Showing without a loaded ad is reported as a playback error.
            onAdError(getAdUnitId(), MoPubErrorCode.VIDEO_PLAYBACK_ERROR.toString());
            // Both the Enhance base class and MoPubRewardedVideoManager are notified, as in most
            // Ogury callbacks below.
            MoPubRewardedVideoManager.onRewardedVideoPlaybackError(CustomOguryRewarded.class, getAdUnitId(), MoPubErrorCode.VIDEO_PLAYBACK_ERROR);
        }
    }

    @Override
    protected boolean hasVideoAvailable() {
        // This is the same test that showVideo applies before playing.
        return presageOptinVideo != null && presageOptinVideo.isLoaded();
    }

    @Override
    @Nullable
    protected LifecycleListener getLifecycleListener() {
        return null;
    }

    @NonNull
    @Override
    protected String getAdNetworkId() {
        // This uses the same id as the callbacks, so it is "ogury_id" until an ad unit has been
        // read.
        return getAdUnitId();
    }


    private boolean createOptinVideo(Context context, Map<String, String> serverExtras) {


        boolean success = false;
        // The key must be present with a non-empty value; for example, {"ad_unit_id": ""} returns
        // false and leaves presageOptinVideo unchanged.
        if (serverExtras.containsKey("ad_unit_id") && !serverExtras.get("ad_unit_id").isEmpty()) {
            ad_unit = serverExtras.get("ad_unit_id") + "";
            if (!TextUtils.isEmpty(ad_unit)) {

                // Each successful call replaces the previous ad object and registers this instance
                // for its callbacks.
                presageOptinVideo = new PresageOptinVideo(referenceActivity, new AdConfig(ad_unit));
                presageOptinVideo.setOptinVideoCallback(this);
                success = true;
            }
        }

        return success;
    }

    private String getAdUnitId() {
        return ((ad_unit != null && !ad_unit.isEmpty()) ? ad_unit : "ogury_id");
    }

    @Override
    protected void onInvalidate() {
    }

    /******************************************
     *
     *                 OGURY METHODES
     *
     ******************************************/


    @Override
    public void onAdRewarded(RewardItem rewardItem) {

        // If converting the value throws, the catch keeps the name with an amount of 0; for
        // example, a value of "10" gives 10, and one that cannot be parsed gives 0.
        MoPubReward reward;
        try {
            reward = MoPubReward.success(rewardItem.getName(), Integer.valueOf(rewardItem.getValue()));
        } catch (Exception e) {
            reward = MoPubReward.success(rewardItem.getName(), 0);
        }


        onAdRewarded(getAdUnitId(), reward.getLabel(), reward.getAmount());
        MoPubRewardedVideoManager.onRewardedVideoCompleted(CustomOguryRewarded.class, getAdUnitId(), reward);
    }

    @Override
    public void onAdAvailable() {
    }

    @Override
    public void onAdNotAvailable() {
        onAdUnavailable(getAdUnitId());
        // An unavailable ad is reported as a no-fill load failure.
        MoPubRewardedVideoManager.onRewardedVideoLoadFailure(CustomOguryRewarded.class, getAdUnitId(), MoPubErrorCode.NETWORK_NO_FILL);
    }

    @Override
    public void onAdLoaded() {
        onAdReady(getAdUnitId());
        MoPubRewardedVideoManager.onRewardedVideoLoadSuccess(CustomOguryRewarded.class, getAdUnitId());
    }

    @Override
    public void onAdNotLoaded() {
        onAdUnavailable(getAdUnitId());
        // A failed load is reported as a network timeout, not as no fill.
        MoPubRewardedVideoManager.onRewardedVideoLoadFailure(CustomOguryRewarded.class, getAdUnitId(), MoPubErrorCode.NETWORK_TIMEOUT);
    }

    @Override
    public void onAdDisplayed() {
        onAdShowing(getAdUnitId());
        MoPubRewardedVideoManager.onRewardedVideoStarted(CustomOguryRewarded.class, getAdUnitId());
    }

    @Override
    public void onAdClosed() {
        onAdComplete(getAdUnitId());
        MoPubRewardedVideoManager.onRewardedVideoClosed(CustomOguryRewarded.class, getAdUnitId());
    }

    @Override
    public void onAdError(int errorCode) {
        // The errorCode argument is not read; every error is reported as a no-fill load failure.
        onAdError(getAdUnitId(), MoPubErrorCode.NETWORK_NO_FILL.toString());
        MoPubRewardedVideoManager.onRewardedVideoLoadFailure(CustomOguryRewarded.class, getAdUnitId(), MoPubErrorCode.NETWORK_NO_FILL);
    }
}
