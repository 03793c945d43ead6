/*
 * Shows an Amazon banner over the Unity activity and passes its events to the Unity object
 * "AmazonAdBehaviour". init sets the app key and setTest picks test mode. The first loadAd builds
 * an AdLayout of the largest size that fits, gives it pixel layout params and registers this
 * object as its listener; later loadAd calls reload that same view. showCachedAd and removeAd
 * attach and detach the view on the UI thread using the stored layout params.
 */
package com.welronix.unityjavabridge;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdSize;
import com.unity3d.player.UnityPlayer;

public class AmazonAdAndroid implements AdListener {

  private AdLayout amazonAdView;

  /**
   * Read only when the first loadAd builds the view, so setTest has an effect only if called
   * before then.
   */
  private boolean useTestAds;

  public AmazonAdAndroid() {}

  public void init(final String appKey) {
    AdRegistration.setAppKey(appKey);
  }

  public void setTest(boolean aTest) {
    this.useTestAds = aTest;
  }

  /**
   * The intended sizes are pixels, compared with each ad size in dp times the display density.
   * They matter only on the first call, because the view and its size are kept afterwards.
   */
  public void loadAd(final int intendedWidth, final int intendedHeight) {
    if (amazonAdView == null) {

      if (useTestAds) {
        AdRegistration.enableTesting(true);
      }

      float scale = UnityPlayer.currentActivity.getResources().getDisplayMetrics().density;

      AdSize size;
      // Sizes are tried from largest down. At density 2.0, a 1500 by 200 area passes 1456 by 180
      // and gets 728x90. A 1500 by 100 area fails the 180 height, fails 2048 for width, passes 640
      // and gets 320x50.
      if (intendedWidth >= 728 * scale && intendedHeight >= 90 * scale) {
        size = AdSize.SIZE_728x90;
      } else if (intendedWidth >= 600 * scale && intendedHeight >= 90 * scale) {
        size = AdSize.SIZE_600x90;
      } else if (intendedWidth >= 1024 * scale) {
        size = AdSize.SIZE_1024x50;
      } else if (intendedWidth >= 320 * scale) {
        size = AdSize.SIZE_320x50;
      } else {
        size = AdSize.SIZE_300x50;
      }

      amazonAdView = new AdLayout(UnityPlayer.currentActivity, size);

      // The ad size in dp is turned into pixels, so 320x50 at density 2.0 gives a 640 by 100 view.
      FrameLayout.LayoutParams adViewParams = new FrameLayout.LayoutParams((int) (size.getWidth()
          * scale), (int) (size.getHeight() * scale), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
      amazonAdView.setLayoutParams(adViewParams);

      amazonAdView.setListener(this);

    }

    amazonAdView.loadAd();
  }

  public void showCachedAd() {
    UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        try {

          if (amazonAdView.getParent() == null) {
            UnityPlayer.currentActivity.addContentView(amazonAdView, amazonAdView.getLayoutParams());
          }
        } catch (Exception e) {
          System.err.println("Error during showCachedAd's run on ui thread: " + e);
        }
      }
    });

  }

  public void removeAd() {
    UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        try {
          ViewGroup container = (ViewGroup) UnityPlayer.currentActivity.findViewById(
              android.R.id.content);

          int childCount = container.getChildCount();
          for (int i = 0; i < childCount; i++) {
            if (container.getChildAt(i) == amazonAdView) {
              container.removeViewAt(i);
              break;
            }
          }
        } catch (Exception e) {
          System.err.println("Error during removeAd's run on ui thread: " + e);
        }
      }
    });
  }

  public void onDestroy() {
    amazonAdView.destroy();
  }

  @Override
  public void onAdCollapsed(Ad ad) {
    UnityPlayer.UnitySendMessage("AmazonAdBehaviour", "AdViewDidCollapse", "");
  }

  @Override
  public void onAdDismissed(Ad ad) {
    // A dismissal is reported with the same message as a collapse.
    UnityPlayer.UnitySendMessage("AmazonAdBehaviour", "AdViewDidCollapse", "");
  }

  @Override
  public void onAdExpanded(Ad ad) {
    UnityPlayer.UnitySendMessage("AmazonAdBehaviour", "AdViewWillExpand", "");
  }

  @Override
  public void onAdFailedToLoad(Ad ad, AdError adError) {
    UnityPlayer.UnitySendMessage("AmazonAdBehaviour", "AdViewDidFailToLoad", adError.getMessage());
  }

  @Override
  public void onAdLoaded(Ad ad, AdProperties properties) {
    UnityPlayer.UnitySendMessage("AmazonAdBehaviour", "AdViewDidLoad", "");
  }
}
