// Stand-in for YouAppi's SDK entry point: started with an access token, it makes the ads of an ad unit.
package com.youappi.sdk;

import android.content.Context;

import com.youappi.sdk.ads.YAInterstitialAd;
import com.youappi.sdk.ads.YAInterstitialVideoAd;
import com.youappi.sdk.ads.YARewardedVideoAd;

public class YouAPPi {
    private static final YouAPPi instance = new YouAPPi();
    private String accessToken;

    public static void init(Context context, String accessToken) {
        instance.accessToken = accessToken;
    }

    public static YouAPPi getInstance() {
        return instance;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public YAInterstitialAd interstitialAd(String adUnitId) {
        return new YAInterstitialAd(adUnitId);
    }

    public YAInterstitialVideoAd interstitialVideoAd(String adUnitId) {
        return new YAInterstitialVideoAd(adUnitId);
    }

    public YARewardedVideoAd rewardedVideoAd(String adUnitId) {
        return new YARewardedVideoAd(adUnitId);
    }
}
