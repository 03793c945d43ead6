// Stand-in for MobVista's interstitial listener.
package com.mobvista.msdk.out;

public interface InterstitialListener {
    void onInterstitialShowSuccess();
    void onInterstitialShowFail(String errorMsg);
    void onInterstitialLoadSuccess();
    void onInterstitialLoadFail(String errorMsg);
    void onInterstitialClosed();
    void onInterstitialAdClick();
}
