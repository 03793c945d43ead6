// Stand-in for YouAppi's rewarded video ad: a video ad that reports the reward once its video has
// played, before the end card and the ad's end.
package com.youappi.sdk.ads;

public class YARewardedVideoAd extends YAInterstitialVideoAd {
    public YARewardedVideoAd(String adUnitId) {
        super(adUnitId);
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    @Override
    void play() {
        super.play();
        ((RewardedVideoAdListener) listener).onRewarded(_adUnitId);
    }

    public interface RewardedVideoAdListener extends InterstitialVideoAdListener {
        void onRewarded(String adUnitId);
    }
}
