// Stand-in for the Ogury (Presage) SDK's opt-in (rewarded) video: loads and shows as the
// interstitial does, and reports the ad unit's reward (one "reward") before the close.
package io.presage.interstitial.optinvideo;

import android.app.Activity;

import io.presage.common.AdConfig;
import io.presage.common.network.models.RewardItem;
import io.presage.interstitial.PresageInterstitial;

public class PresageOptinVideo extends PresageInterstitial {
    private PresageOptinVideoCallback optinVideoCallback;

    public PresageOptinVideo(Activity activity, AdConfig adConfig) {
        super(activity, adConfig);
    }

    public void setOptinVideoCallback(PresageOptinVideoCallback callback) {
        optinVideoCallback = callback;
        setInterstitialCallback(callback);
    }

    @Override
    protected void onWatched() {
        // A fixed reward, while Ogury's SDK reports the unit's configured one.
        optinVideoCallback.onAdRewarded(new RewardItem("reward", "1"));
    }
}
