/*
 * Loads and shows a full-screen AdMob interstitial for one ad unit and reports its events to the
 * Unity object "AdMobInterstitialBehaviour". init stores the unit ID and builds the
 * InterstitialAd. loadAd requests an ad and showCachedAd displays it, each posted to the UI
 * thread. Every event message carries the ad unit ID, so the Unity side can tell which unit it
 * came from.
 */
package com.welronix.unityjavabridge;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.unity3d.player.UnityPlayer;

public class AdMobInterstitialAndroid extends AdListener {

  private InterstitialAd interstitial;
  private String adUnitID;

  public AdMobInterstitialAndroid() {}

  public void init(final String adUnitID) {
    // Saved on the calling thread before the post, so the ID is already set when any listener
    // callback reads it.
    this.adUnitID = adUnitID;
    UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

      @Override
      public void run() {
        // Create and initialize the view. This must be done on the UI thread
        interstitial = new InterstitialAd(UnityPlayer.currentActivity);
        interstitial.setAdUnitId(adUnitID);
        interstitial.setAdListener(AdMobInterstitialAndroid.this);
      }
    });
  }

  public void loadAd() {
    UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Initiate a generic request to load it with an ad
        AdRequest adRequest =
            new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
        // The emulator is a test device here too, so it receives test interstitials.
        interstitial.loadAd(adRequest);
      }
    });
  }

  public void showCachedAd() {
    UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        interstitial.show();
      }
    });
  }

  @Override
  public void onAdLoaded() {
    UnityPlayer.UnitySendMessage("AdMobInterstitialBehaviour", "ReceiveAd", adUnitID);
  }

  @Override
  public void onAdFailedToLoad(int errorId) {
    // The unit ID and the error text are joined by "?". For example, unit "abc" with error 3 gives
    // "abc?Error code: 3".
    String errorMessage = adUnitID + "?" + "Error code: " + errorId;
    UnityPlayer.UnitySendMessage("AdMobInterstitialBehaviour", "FailedToReceiveAd", errorMessage);
  }

  @Override
  public void onAdOpened() {
    UnityPlayer.UnitySendMessage("AdMobInterstitialBehaviour", "WillPresentScreen", adUnitID);
  }

  @Override
  public void onAdClosed() {
    UnityPlayer.UnitySendMessage("AdMobInterstitialBehaviour", "WillDismissScreen", adUnitID);
    UnityPlayer.UnitySendMessage("AdMobInterstitialBehaviour", "DidDismissScreen", adUnitID);
  }

  @Override
  public void onAdLeftApplication() {
    UnityPlayer.UnitySendMessage("AdMobInterstitialBehaviour", "WillLeaveApplication", adUnitID);
  }
}
