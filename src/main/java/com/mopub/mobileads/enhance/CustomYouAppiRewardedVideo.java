/*
 * Adapts a YouAppi rewarded video ad to MoPub's rewarded video flow. checkAndInitializeSdk
 * initializes the SDK only when the network is enabled. loadWithSdkInitialized rejects missing or
 * empty ad unit id and access token values, and otherwise creates the ad for that unit and starts
 * loading it. The inner YouAPPiRewardedVideoListener receives the SDK events and forwards them to
 * the base-class tracking hooks and to the static MoPubRewardedVideoManager callbacks, which are
 * keyed by this class and the network constant. hasVideoAvailable and showVideo act on the
 * rewardedVideo field that the latest load replaced.
 */
package com.mopub.mobileads.enhance;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.mopub.common.LifecycleListener;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.CustomEventRewardedVideo;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.mopub.mobileads.enhance.core.EnhanceCustomEventRewardedVideo;
import com.mopub.mobileads.enhance.vendor.youappi.YouAppiMoPubUtils;
import com.youappi.sdk.YAErrorCode;
import com.youappi.sdk.YouAPPi;
import com.youappi.sdk.ads.YARewardedVideoAd;

import fgl.android.support.annotation.NonNull;
import fgl.android.support.annotation.Nullable;

import java.util.Map;

public class CustomYouAppiRewardedVideo extends EnhanceCustomEventRewardedVideo {

    /**
     * Created on the first load and then reused for every later ad object, so all loads report
     * through one listener instance.
     */
    private YouAPPiRewardedVideoListener rewardedVideoListener;
    /**
     * Replaced on each load, so the availability check and show always refer to the most recently
     * requested ad.
     */
    private YARewardedVideoAd rewardedVideo;
  /**
   * Returned as the network id. Also passed as the identifier in every MoPubRewardedVideoManager
   * callback, and used as the id in the configuration error report.
   */
  private static final String AD_NETWORK_CONSTANT = "YouAppi";
    public static final String AD_UNIT_ID_KEY = "adUnitId";
    public static final String ACCESS_TOKEN_ID_KEY = "accessToken";
    public static String SDK_ID = "youappi";
  @Nullable
  @Override
  protected LifecycleListener getLifecycleListener() {
    return null;
  }

  @NonNull
  @Override
  protected String getAdNetworkId() {
    return AD_NETWORK_CONSTANT;
  }

  @Override
  protected void onInvalidate() {
    logDebug("onInvalidate");
  }

  @Override
  protected boolean checkAndInitializeSdk(@NonNull Activity launcherActivity,
      @NonNull Map<String, Object> localExtras,
      @NonNull Map<String, String> serverExtras) throws Exception {

    // Returns false in two cases: when the network is disabled, where onAdNetworkDisabled is also
    // called, and when initSdk fails.
    if (isAdNetworkEnabled(localExtras, serverExtras)) {
      // Initialization uses the launcher activity's Application rather than the activity itself.
      return (YouAppiMoPubUtils.initSdk(TAG,launcherActivity.getApplication(),serverExtras));
    } else {
      onAdNetworkDisabled();
    }
    return false;
  }

  @Override
  protected void loadWithSdkInitialized(@NonNull Activity activity,
      @NonNull Map<String, Object> localExtras,
      @NonNull Map<String, String> serverExtras) throws Exception {
    // The enabled check is repeated here, so a disabled network is still reported even if this
    // method runs without the init check.
    if (isAdNetworkEnabled(localExtras, serverExtras)) {
      // Unlike the interstitial adapter, empty values are rejected as well as missing keys,
      // because TextUtils.isEmpty treats null and "" alike.
      if (TextUtils.isEmpty(serverExtras.get(AD_UNIT_ID_KEY))
          || TextUtils.isEmpty(serverExtras.get(ACCESS_TOKEN_ID_KEY))) {
        // The error is tagged with the network constant because there may be no valid ad unit id
        // to report.
        onAdError(AD_NETWORK_CONSTANT,
            MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR.toString());
        MoPubRewardedVideoManager
            .onRewardedVideoLoadFailure(CustomYouAppiRewardedVideo.class, AD_NETWORK_CONSTANT,
                MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
      } else {
        String adUnitId = serverExtras.get(AD_UNIT_ID_KEY);
        String accessToken = serverExtras.get(ACCESS_TOKEN_ID_KEY);
        if (rewardedVideoListener == null) {
          rewardedVideoListener = new YouAPPiRewardedVideoListener();
        }
        // Each load asks the YouAPPi singleton for an ad object for this unit and attaches the
        // listener before load is called.
        rewardedVideo = YouAPPi.getInstance().rewardedVideoAd(adUnitId);
        rewardedVideo.setRewardedVideoAdListener(rewardedVideoListener);
        onAdLoading(adUnitId);
        rewardedVideo.load();
      }
    } else {
      onAdNetworkDisabled();
    }
  }

  @Override
  protected boolean hasVideoAvailable() {
    // False before any load, and whenever the SDK reports the loaded ad as unavailable.
    return rewardedVideo != null && rewardedVideo.isAvailable();
  }

  @Override
  protected void showVideo() {
    if (hasVideoAvailable()) {
      rewardedVideo.show();
    } else {
      // This branch is also reached when rewardedVideo is null, for example when show is called
      // before any load; there is no ad unit id to report then.
      onAdError(rewardedVideo == null ? null : rewardedVideo._adUnitId, MoPubErrorCode.VIDEO_PLAYBACK_ERROR.toString());
      // A show without an available ad is reported to MoPub as a playback error, not as a load
      // failure.
      MoPubRewardedVideoManager
          .onRewardedVideoPlaybackError(CustomYouAppiRewardedVideo.class, AD_NETWORK_CONSTANT,
              MoPubErrorCode.VIDEO_PLAYBACK_ERROR);
    }
  }

  @Override
  protected String getSdkId() {
    return SDK_ID;
  }


  /**
   * Callbacks with empty bodies report nothing. Playback start is signalled from onVideoStart, not
   * from onAdStarted.
   */
  private class YouAPPiRewardedVideoListener
          implements YARewardedVideoAd.RewardedVideoAdListener,
          CustomEventRewardedVideo.CustomEventRewardedVideoListener {

      @Override
      public void onAdStarted(String unitId) {

      }

      @Override
      public void onVideoStart(String unitId) {
        // The impression is counted at video start, whereas the interstitial adapter counts it at
        // onCardShow.
        onAdShowing(unitId);
          MoPubRewardedVideoManager
              .onRewardedVideoStarted(CustomYouAppiRewardedVideo.class, AD_NETWORK_CONSTANT);
      }

      @Override
      public void onVideoEnd(String unitId) {


      }

      @Override
      public void onVideoSkipped(String unitId, int skippedLoc) {


      }

      @Override
      public void onAdEnded(String unitId) {
        Log.i(TAG, "onAdEnded. Ad unit id: " + unitId);
        // The end of the ad is reported to MoPub as closed, after the completion hook.
        onAdComplete(unitId);
        MoPubRewardedVideoManager
            .onRewardedVideoClosed(CustomYouAppiRewardedVideo.class, AD_NETWORK_CONSTANT);
      }

      @Override
      public void onAdClick(String unitId) {
        onAdClicked(unitId);
        MoPubRewardedVideoManager
            .onRewardedVideoClicked(CustomYouAppiRewardedVideo.class, AD_NETWORK_CONSTANT);
      }

      @Override
      public void onCardShow(String unitId) {

      }

      @Override
      public void onCardClose(String unitId) {

      }

      @Override
      public void onAdLeftApplication(String unitId) {
      }

      @Override
      public void onLoadSuccess(final String unitId) {
        Log.i(TAG, "YouAppi Rewarded video ad was loaded and cached successfully for ad unit id: " + unitId);
        onAdReady(unitId);
        MoPubRewardedVideoManager.onRewardedVideoLoadSuccess(CustomYouAppiRewardedVideo.class,
            AD_NETWORK_CONSTANT);
      }

      @Override
      public void onLoadFailure(final String unitId, YAErrorCode yaErrorCode, Exception e) {
        Log.e(TAG, "Failed loading YouAppi Rewarded video ad for ad unit id: " + unitId + ". Reason: " + yaErrorCode, e);
        onAdUnavailable(unitId);
        // The YouAppi error code is translated, so MoPub receives the specific cause of the load
        // failure.
        MoPubRewardedVideoManager.onRewardedVideoLoadFailure(CustomYouAppiRewardedVideo.class,
            AD_NETWORK_CONSTANT, YouAppiMoPubUtils.toMoPubErrorCode(yaErrorCode));
      }

      @Override
      public void onShowFailure(String unitId, YAErrorCode yaErrorCode, Exception e) {
        Log.e(TAG, "Failed showing YouAppi Rewarded video ad for ad unit id: " + unitId + ". Reason: " + yaErrorCode, e);
        // Show failures collapse to INTERNAL_ERROR; the YouAppi code appears only in the log line
        // above.
        onAdError(unitId, MoPubErrorCode.INTERNAL_ERROR.toString());
        MoPubRewardedVideoManager
            .onRewardedVideoPlaybackError(CustomYouAppiRewardedVideo.class, AD_NETWORK_CONSTANT,
                MoPubErrorCode.INTERNAL_ERROR);
      }

      @Override
      public void onRewarded(final String unitId) {
          // The reward is reported with an empty label and the fixed amount -123, the same values
          // in both the tracking hook and the MoPubReward.
          onAdRewarded(unitId, "",-123);
          MoPubRewardedVideoManager.onRewardedVideoCompleted(CustomYouAppiRewardedVideo.class, AD_NETWORK_CONSTANT, MoPubReward.success("", -123));
      }
  }
}
