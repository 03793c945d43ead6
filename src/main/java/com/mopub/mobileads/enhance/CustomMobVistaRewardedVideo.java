/*
 * Adapts a rewarded-video SDK to MoPub's rewarded video flow on top of
 * EnhanceCustomEventRewardedVideo. checkAndInitializeSdk hands SDK setup to CustomMobVistaShared.
 * loadWithSdkInitialized then reads the ad unit and reward ids and, on mHandler's thread, builds
 * one MVRewardVideoHandler with a listener and fetches. Each listener callback reports its event
 * twice: once to the Enhance base hooks (onAdReady, onAdShowing and the like) and once to
 * MoPubRewardedVideoManager. m_isReady is the shared state: load success sets it, and a failed
 * load or the start of showVideo clears it. fetchAd loads only while it is false, and onAdClose
 * calls fetchAd to preload the next video.
 */
package com.mopub.mobileads.enhance;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.fgl.enhance.Enhance;
import com.fgl.thirdparty.common.CommonMoPubMediation;
import com.mobvista.msdk.out.MVRewardVideoHandler;
import com.mobvista.msdk.out.RewardVideoListener;
import com.mopub.common.LifecycleListener;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.mopub.mobileads.enhance.core.EnhanceCustomEventRewardedVideo;

import fgl.android.support.annotation.NonNull;

import java.util.Map;

public class CustomMobVistaRewardedVideo extends EnhanceCustomEventRewardedVideo {

    /**
     * Returned by getSdkId; it is static but not final.
     */
    public static String SDK_ID = "mobvista";
    public static final String PARAM_AD_UNIT_ID = "adUnitId";
    public static final String PARAM_REWARD_ID = "rewardId";
    /**
     * Fallback id that getAdNetworkId reports until a load has stored an ad unit id from
     * serverExtras.
     */
    private static final String AD_NETWORK_CONSTANT = "mobvista_id";

    /**
     * One listener is shared by every instance, and all of its lifecycle methods are empty.
     */
    @NonNull
    private static final LifecycleListener sLifecycleListener = new MobVistaLifecycleListener();
    private MVRewardVideoHandler      m_rewardedAd;
    private       String              m_adUnitId;
    private       String              m_rewardId;
    /**
     * True from onVideoLoadSuccess until showVideo starts playback or a load fails; it gates both
     * hasVideoAvailable and fetchAd.
     */
    private       boolean             m_isReady;
    @NonNull
    private final Handler             mHandler = new Handler();

    //region -- --------------------------------------------------------- Network Provider Methods ---
    @NonNull
    @Override
    public LifecycleListener getLifecycleListener() {
        return sLifecycleListener;
    }

    @Override
    protected String getSdkId() {
        return SDK_ID;
    }

    @NonNull
    @Override
    public String getAdNetworkId() {
        // Before any successful parameter read, m_adUnitId is null, so this returns "mobvista_id".
        return m_adUnitId != null ? m_adUnitId : AD_NETWORK_CONSTANT;
    }
    //endregion

    //region -- ----------------------------------------- Ad Network callbacks and interaction --------
    @Override
    public boolean checkAndInitializeSdk(@NonNull final Activity launcherActivity,
            @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) throws Exception {
        boolean isInitNow = false;
        // Returns true whenever the network is enabled, even when initializeSdk returns false for
        // an app id it has already seen. An IllegalStateException from missing keys propagates out
        // through the throws clause.
        if(isAdNetworkEnabled(localExtras, serverExtras)){
            CustomMobVistaShared.initializeSdk(launcherActivity, serverExtras);
            isInitNow = true;
        }
        else {
            onAdNetworkDisabled();
        }
        return isInitNow;
    }

    @Override
    protected void loadWithSdkInitialized(@NonNull final Activity launcherActivity,
            @NonNull Map<String, Object> localExtras,
            @NonNull Map<String, String> serverExtras) throws Exception {

        //Mediation Check initialization
        if(isAdNetworkEnabled(localExtras, serverExtras)) {
            // Both ids are required. Without them the failure is reported with whatever m_adUnitId
            // already holds, which is null on a first load.
            if (serverExtras.containsKey(PARAM_AD_UNIT_ID) && serverExtras.containsKey(PARAM_REWARD_ID)) {
                m_adUnitId = serverExtras.get(PARAM_AD_UNIT_ID);
                m_rewardId = serverExtras.get(PARAM_REWARD_ID);

                // Verify that MobVista was successfully initialized.
                if (!CustomMobVistaShared.isConfigured()) {
                    logDebug("Incorrect Mobvista SDK configuration.");
                    onAdError(m_adUnitId, MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR.toString());
                    MoPubRewardedVideoManager.onRewardedVideoLoadFailure(CustomMobVistaRewardedVideo.class,
                            m_adUnitId, MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
                    return;
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The SDK handler is created once per instance with the ad unit id
                            // current at that time. Later loads reuse it and only call fetchAd,
                            // although m_adUnitId, which is used for reporting, is updated on each
                            // load.
                            if (m_rewardedAd == null) {
                                m_rewardedAd = new MVRewardVideoHandler(Enhance.getForegroundActivity(), m_adUnitId);

                                m_rewardedAd.setRewardVideoListener(new RewardVideoListener() {

                                    //  ---------------------------------------- video load success in background. ----
                                    @Override public void onVideoLoadSuccess(String unitId) {
                                        logDebug("onVideoLoadSuccess [unitId: " + unitId + "]");
                                        // Setting this makes hasVideoAvailable return true and
                                        // makes later fetchAd calls skip reloading until the video
                                        // is shown.
                                        m_isReady = true;
                                        onAdReady(m_adUnitId);
                                        MoPubRewardedVideoManager.onRewardedVideoLoadSuccess(CustomMobVistaRewardedVideo.class, m_adUnitId);
                                    }

                                    //  ---------------------------------- load video failed. maybe network error. ----
                                    @Override public void onVideoLoadFail(String errorMsg) {
                                        logDebug("onVideoLoadFail [errorMsg: " + errorMsg + "]");
                                        // Leaving this false lets the next fetchAd call retry the
                                        // load.
                                        m_isReady = false;
                                        onAdUnavailable(m_adUnitId);
                                        MoPubRewardedVideoManager.onRewardedVideoLoadFailure(CustomMobVistaRewardedVideo.class,
                                                m_adUnitId, MoPubErrorCode.NETWORK_NO_FILL);
                                    }

                                    //  ------------------------------------- video play error. maybe cache failure. ----
                                    @Override public void onShowFail(String errorMsg) {
                                        logDebug("onShowFail [errorMsg: " + errorMsg + "]");
                                        // m_isReady was already cleared by showVideo before show
                                        // was called, so a later fetch can load again.
                                        onAdError(m_adUnitId, errorMsg);
                                        // A show failure is reported to MoPub as a playback error.
                                        MoPubRewardedVideoManager.onRewardedVideoPlaybackError(CustomMobVistaRewardedVideo.class,
                                                m_adUnitId, MoPubErrorCode.VIDEO_PLAYBACK_ERROR);
                                    }

                                    //  ------------------------------------- Mopub ad started and video displayed ----
                                    @Override public void onAdShow() {
                                        logDebug("onAdShow");
                                        onAdShowing(m_adUnitId);
                                        MoPubRewardedVideoManager.onRewardedVideoStarted(CustomMobVistaRewardedVideo.class, m_adUnitId);
                                    }

                                    //  --------------------------------------------------  Reward check result ----
                                    @Override
                                    public void onAdClose(boolean isCompleteView, String RewardName, float RewardAmout) {
                                        logDebug("onAdClose [isCompleteView: " + isCompleteView + ", RewardName: " + RewardName
                                                + ", RewardAmout: " + RewardAmout + "]");
                                        // A reward is given only for a complete view with a
                                        // positive amount, and the cast truncates toward zero. For
                                        // example, 2.9 becomes 2, while 0.5 passes the check but
                                        // is reported as 0.
                                        if (isCompleteView && RewardAmout > 0) {
                                            onAdRewarded(m_adUnitId, RewardName, (int) RewardAmout);
                                            MoPubRewardedVideoManager.onRewardedVideoCompleted(CustomMobVistaRewardedVideo.class,
                                                    m_adUnitId, MoPubReward.success(RewardName, (int) RewardAmout));
                                        } else {
                                            MoPubRewardedVideoManager.onRewardedVideoCompleted(CustomMobVistaRewardedVideo.class,
                                                    m_adUnitId, MoPubReward.failure());
                                        }
                                        // Complete and closed are reported after the reward
                                        // outcome. fetchAd then preloads, since showVideo left
                                        // m_isReady false.
                                        onAdComplete(m_adUnitId);
                                        MoPubRewardedVideoManager.onRewardedVideoClosed(CustomMobVistaRewardedVideo.class,
                                                m_adUnitId);
                                        fetchAd();
                                    }

                                    //  ----------------------------------------------------  Ad on click event ----
                                    @Override
                                    public void onVideoAdClicked(String unitId) {
                                        logDebug("onVideoLoadSuccess");
                                        onAdClicked(m_adUnitId);
                                        MoPubRewardedVideoManager.onRewardedVideoClicked(CustomMobVistaRewardedVideo.class,
                                                m_adUnitId);
                                    }
                                });
                            }
                            // Runs on every load, even when the handler already existed; it does
                            // nothing while a video is ready.
                            fetchAd();
                        }
                    });
                }
            } else {
                MoPubRewardedVideoManager.onRewardedVideoLoadFailure(
                        CustomMobVistaRewardedVideo.class, m_adUnitId,
                        MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            }
        }
        else {
            onAdNetworkDisabled();
        }
    }

    /**
     * Loads only when the network is enabled, no video is ready and the handler exists. Exceptions
     * and Errors from load are logged and swallowed, so m_isReady stays false and a later fetchAd
     * can retry.
     */
    private void fetchAd() {
        if(isAdNetworkEnabled()) {
            try {
                if (!m_isReady && m_rewardedAd != null) {
                    onAdLoading(m_adUnitId);
                    m_rewardedAd.load();
                }
            } catch (Exception ex) {
                Log.e("MobVista", "exception loading rewarded ad: ", ex);
            } catch (Error er) {
                Log.e("MobVista", "error loading rewarded ad: ", er);
            }
        }
        else {
            onAdNetworkDisabled();
        }
    }

    @Override
    public boolean hasVideoAvailable() {
        return m_rewardedAd != null && m_isReady;
    }

    @Override
    public void showVideo() {
        try {
            if (m_rewardedAd != null && m_isReady) {
                Enhance.getForegroundActivity();
                // Cleared before show, so a second showVideo during playback takes the error
                // branch and the fetchAd run after onAdClose can load again.
                m_isReady = false;
                // Passes the reward id from serverExtras and the advertising id supplied by
                // CommonMoPubMediation.
                m_rewardedAd.show( m_rewardId,  CommonMoPubMediation.getInstance().getAdverstisingId());
            } else {
                //request new one
                fetchAd();
                // When nothing is ready, a load is requested first and the call is then reported
                // to both sides as a playback error.
                Log.d("MobVista", "no rewarded ad is currently available");
                onAdError(m_adUnitId, MoPubErrorCode.VIDEO_PLAYBACK_ERROR.toString());
                MoPubRewardedVideoManager.onRewardedVideoPlaybackError(CustomMobVistaRewardedVideo.class, m_adUnitId,
                        MoPubErrorCode.VIDEO_PLAYBACK_ERROR);
            }
        } catch (Exception ex) {
            // Exceptions from show are printed and not rethrown; m_isReady is already false by
            // this point.
            ex.printStackTrace();
        } catch (Error er) {
            er.printStackTrace();
        }
    }


    /**
     * Nothing is released here, so the handler and its listener stay attached to this instance.
     */
    @Override
    protected void onInvalidate() {
    }

    //region -- ------------------------------------------------------- Lifecycle Listener Methods ---
    private static final class MobVistaLifecycleListener implements LifecycleListener {
        @Override public void onCreate(@NonNull Activity activity) { }
        @Override public void onStart(@NonNull Activity activity) { }
        @Override public void onPause(@NonNull Activity activity) { }
        @Override public void onResume(@NonNull Activity activity) { }
        @Override public void onRestart(@NonNull Activity activity) { }
        @Override public void onStop(@NonNull Activity activity) { }
        @Override public void onDestroy(@NonNull Activity activity) { }
        @Override public void onBackPressed(@NonNull Activity activity) { }
    }
    //endregion
}
