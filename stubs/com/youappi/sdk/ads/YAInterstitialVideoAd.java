// Stand-in for YouAppi's interstitial video ad: an interstitial whose show plays a video (start, end)
// before the end card.
package com.youappi.sdk.ads;

public class YAInterstitialVideoAd extends YAInterstitialAd {
    public YAInterstitialVideoAd(String adUnitId) {
        super(adUnitId);
    }

    public void setInterstitialVideoAdListener(InterstitialVideoAdListener listener) {
        this.listener = listener;
    }

    @Override
    void play() {
        ((InterstitialVideoAdListener) listener).onVideoStart(_adUnitId);
        ((InterstitialVideoAdListener) listener).onVideoEnd(_adUnitId);
    }

    public interface InterstitialVideoAdListener extends InterstitialAdListener {
        void onVideoStart(String adUnitId);
        void onVideoEnd(String adUnitId);
        void onVideoSkipped(String adUnitId, int skippedLoc);
    }
}
