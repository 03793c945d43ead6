/*
 * Shows one AdMob smart banner over the Unity activity and reports its ad events back to Unity.
 * init builds the AdView and registers this object as its listener. loadAd fills the view,
 * showCachedAd attaches it at the top of the content area, and removeAd detaches it while it stays
 * loaded for a later show. Each call posts its work to the UI thread, so the work runs in the
 * order of the calls. The listener overrides pass every event to the Unity object "AdMobBehaviour"
 * through UnitySendMessage.
 */
package com.welronix.unityjavabridge;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.unity3d.player.UnityPlayer;

public class AdMobAndroid extends AdListener {

  /**
   * Set only inside init's posted runnable. loadAd, showCachedAd and removeAd use it without a
   * null check, so init must be called first. The three lifecycle methods do nothing until then.
   */
  private AdView adView;

  public AdMobAndroid() {}

  public void init(final String appID) {
    UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

      @Override
      public void run() {
        // Create and initialize the view. This must be done on the UI thread
        adView = new AdView(UnityPlayer.currentActivity);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(appID);
        adView.setAdListener(AdMobAndroid.this);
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
        // The emulator is registered as a test device, so runs there get test ads instead of live
        // ones.
        adView.loadAd(adRequest);
      }
    });
  }

  public void showCachedAd() {
    UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        try {
          // Make sure we aren't already showing an ad
          if (adView.getParent() == null) {
            // Wrap-content size with top and horizontal-center gravity places the banner at the
            // top middle of the screen, drawn over the Unity view.
            ViewGroup.LayoutParams adViewParams =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            UnityPlayer.currentActivity.addContentView(adView, adViewParams);
          }
        } catch (Exception e) {
          System.err.println("Error during run on ui thread: " + e);
        }
      }
    });
  }

  public void removeAd() {
    UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        try {
          // addContentView puts the banner into this content container, so scanning the
          // container's direct children finds it. The first match is removed and the loop stops.
          ViewGroup container = (ViewGroup) UnityPlayer.currentActivity.findViewById(
              android.R.id.content);

          // Get the right child view, and remove it.
          int childCount = container.getChildCount();
          for (int i = 0; i < childCount; i++) {
            if (container.getChildAt(i) == adView) {
              container.removeViewAt(i);
              break;
            }
          }
        } catch (Exception e) {
          System.err.println("Error during run on ui thread: " + e);
        }
      }
    });
  }

  public void onResume() {
    UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (adView != null) {
          adView.resume();
        }
      }
    });
  }

  public void onPause() {
    UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (adView != null) {
          adView.pause();
        }
      }
    });
  }

  public void onDestroy() {
    UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (adView != null) {
          adView.destroy();
        }
      }
    });
  }

  @Override
  public void onAdLoaded() {
    // The payload is a fixed string, not data about the loaded ad.
    UnityPlayer.UnitySendMessage("AdMobBehaviour", "ReceiveAd", "hello 2");
  }

  @Override
  public void onAdFailedToLoad(int errorId) {
    String errorMessage = "Error code: " + errorId;
    UnityPlayer.UnitySendMessage("AdMobBehaviour", "FailedToReceiveAd", errorMessage);
  }

  @Override
  public void onAdOpened() {
    UnityPlayer.UnitySendMessage("AdMobBehaviour", "WillPresentScreen", "");
  }

  @Override
  public void onAdClosed() {
    UnityPlayer.UnitySendMessage("AdMobBehaviour", "WillDismissScreen", "");
    // A close sends two messages back to back, so the Unity side gets both a will-dismiss and a
    // did-dismiss notice.
    UnityPlayer.UnitySendMessage("AdMobBehaviour", "DidDismissScreen", "");
  }

  @Override
  public void onAdLeftApplication() {
    UnityPlayer.UnitySendMessage("AdMobBehaviour", "WillLeaveApplication", "");
  }
}
