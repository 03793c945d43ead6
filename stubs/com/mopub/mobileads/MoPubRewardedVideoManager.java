// Stand-in for MoPub's rewarded video manager: each event a custom event reports is logged under
// tag "MoPub" as "event Adapter networkId[ code or reward]".
package com.mopub.mobileads;

import android.util.Log;

import com.mopub.common.MoPubReward;

public class MoPubRewardedVideoManager {
    /**
     * Events are only logged here, unlike MoPub, which passes them on to the app's rewarded video
     * listener.
     */
    private static void report(String event, Class<?> customEventClass, String networkId, Object value) {
        Log.i("MoPub", event + " " + customEventClass.getSimpleName() + " " + networkId
                + (value == null ? "" : " " + value));
    }

    public static void onRewardedVideoLoadSuccess(Class<? extends CustomEventRewardedVideo> customEventClass, String networkId) {
        report("onRewardedVideoLoadSuccess", customEventClass, networkId, null);
    }

    public static void onRewardedVideoLoadFailure(Class<? extends CustomEventRewardedVideo> customEventClass, String networkId, MoPubErrorCode errorCode) {
        report("onRewardedVideoLoadFailure", customEventClass, networkId, errorCode);
    }

    public static void onRewardedVideoStarted(Class<? extends CustomEventRewardedVideo> customEventClass, String networkId) {
        report("onRewardedVideoStarted", customEventClass, networkId, null);
    }

    public static void onRewardedVideoPlaybackError(Class<? extends CustomEventRewardedVideo> customEventClass, String networkId, MoPubErrorCode errorCode) {
        report("onRewardedVideoPlaybackError", customEventClass, networkId, errorCode);
    }

    public static void onRewardedVideoClicked(Class<? extends CustomEventRewardedVideo> customEventClass, String networkId) {
        report("onRewardedVideoClicked", customEventClass, networkId, null);
    }

    public static void onRewardedVideoClosed(Class<? extends CustomEventRewardedVideo> customEventClass, String networkId) {
        report("onRewardedVideoClosed", customEventClass, networkId, null);
    }

    public static void onRewardedVideoCompleted(Class<? extends CustomEventRewardedVideo> customEventClass, String networkId, MoPubReward moPubReward) {
        report("onRewardedVideoCompleted", customEventClass, networkId, moPubReward);
    }
}
