// Stand-in for the Ogury (Presage) SDK's interstitial callbacks.
package io.presage.interstitial;

public interface PresageInterstitialCallback {
    void onAdAvailable();
    void onAdNotAvailable();
    void onAdLoaded();
    void onAdNotLoaded();
    void onAdDisplayed();
    void onAdClosed();
    void onAdError(int code);
}
