/*
 * Drives the AdMob banner, AdMob interstitial, Amazon banner and Vungle bridges against the
 * activity built in setUp, checking the messages they send to Unity and the views they add.
 * Messages are read back as the "Unity" log tag, one entry per message, and expect idles the main
 * looper first so posted callbacks have logged. Views are found by scanning the direct children of
 * android.R.id.content for a given type. The log is not cleared within a test, so each later
 * expect call lists earlier messages again.
 */
package com.welronix.unityjavabridge;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.amazon.device.ads.AdLayout;
import com.google.android.gms.ads.AdView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdBridgesTest {
  private Activity activity;

  @Before
  public void setUp() {
    activity = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
  }

  /**
   * Compares the whole "Unity" log, not just new entries, so every call must list all messages
   * logged so far in the test.
   */
  private void expect(String... messages) {
    shadowOf(getMainLooper()).idle();
    List<String> got = new ArrayList<>();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
      got.add(item.msg);
    }
    assertEquals(Arrays.asList(messages), got);
  }

  /**
   * Only direct children of the content frame are examined; an ad view nested deeper would not be
   * returned.
   */
  private <T extends View> List<T> shown(Class<T> type) {
    ViewGroup content = activity.findViewById(android.R.id.content);
    List<T> views = new ArrayList<>();
    for (int i = 0; i < content.getChildCount(); i++) {
      if (type.isInstance(content.getChildAt(i))) {
        views.add(type.cast(content.getChildAt(i)));
      }
    }
    return views;
  }

  @Test
  public void adMobBannerLoadsShowsAndReportsClicks() {
    AdMobAndroid banner = new AdMobAndroid();
    banner.init("banner-unit");
    banner.loadAd();
    // A second showCachedAd still leaves a single AdView, as the size check below confirms.
    banner.showCachedAd();
    banner.showCachedAd();
    expect("AdMobBehaviour.ReceiveAd: hello 2");
    AdView view = shown(AdView.class).get(0);
    assertEquals(1, shown(AdView.class).size());
    // The banner is placed at the top of the frame and centred horizontally.
    assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
        ((FrameLayout.LayoutParams) view.getLayoutParams()).gravity);
    // removeAd detaches the view; the next showCachedAd reattaches the same instance, checked with
    // assertSame.
    banner.removeAd();
    assertTrue(shown(AdView.class).isEmpty());
    banner.showCachedAd();
    assertSame(view, shown(AdView.class).get(0));

    // The click and the pause/resume pair produce the present, leave, and two dismiss messages in
    // the order listed in all.
    view.performClick();
    banner.onPause();
    banner.onResume();
    String[] all = {"AdMobBehaviour.ReceiveAd: hello 2", "AdMobBehaviour.WillPresentScreen: ",
        "AdMobBehaviour.WillLeaveApplication: ", "AdMobBehaviour.WillDismissScreen: ",
        "AdMobBehaviour.DidDismissScreen: "};
    expect(all);
    // After onDestroy a further loadAd logs nothing, so the log matches all unchanged.
    banner.onDestroy();
    banner.loadAd();
    expect(all);
  }

  @Test
  public void adMobBannerWithoutUnitFails() {
    AdMobAndroid banner = new AdMobAndroid();
    banner.init("");
    banner.loadAd();
    // A banner initialized with an empty unit fails to load with error code 3.
    expect("AdMobBehaviour.FailedToReceiveAd: Error code: 3");
  }

  @Test
  public void adMobInterstitialMessagesCarryTheUnit() {
    AdMobInterstitialAndroid ad = new AdMobInterstitialAndroid();
    ad.init("unit-1");
    ad.loadAd();
    // Idling after load and after show lets each step's callbacks log before the next call.
    shadowOf(getMainLooper()).idle();
    ad.showCachedAd();
    shadowOf(getMainLooper()).idle();
    ad.onAdLeftApplication();
    AdMobInterstitialAndroid empty = new AdMobInterstitialAndroid();
    empty.init("");
    empty.loadAd();
    String b = "AdMobInterstitialBehaviour.";
    // Each message from the configured instance ends with its unit id; the empty-unit instance's
    // failure is logged last.
    expect(b + "ReceiveAd: unit-1", b + "WillPresentScreen: unit-1",
        b + "WillDismissScreen: unit-1", b + "DidDismissScreen: unit-1",
        b + "WillLeaveApplication: unit-1", b + "FailedToReceiveAd: ?Error code: 3");
  }

  @Test
  @Config(qualifiers = "xhdpi")
  public void amazonBannerSizesFromDensityAndReports() {
    AmazonAdAndroid amazon = new AmazonAdAndroid();
    amazon.init("app-key");
    amazon.setTest(true);
    amazon.loadAd(1300, 180);
    amazon.loadAd(320, 50);
    amazon.showCachedAd();
    amazon.showCachedAd();
    String b = "AmazonAdBehaviour.";
    // Each loadAd logs one AdViewDidLoad, yet only one AdLayout ends up in the content frame after
    // two shows.
    expect(b + "AdViewDidLoad: ", b + "AdViewDidLoad: ");
    assertEquals(1, shown(AdLayout.class).size());
    AdLayout view = shown(AdLayout.class).get(0);
    assertEquals(1200, view.getLayoutParams().width);
    assertEquals(180, view.getLayoutParams().height);
    // Expansion logs AdViewWillExpand, while both collapse and dismissal log AdViewDidCollapse, as
    // the final expect shows.
    amazon.onAdExpanded(view);
    amazon.onAdCollapsed(view);
    amazon.onAdDismissed(view);
    amazon.removeAd();
    assertTrue(shown(AdLayout.class).isEmpty());
    // After onDestroy a further loadAd adds no message.
    amazon.onDestroy();
    amazon.loadAd(320, 50);
    expect(b + "AdViewDidLoad: ", b + "AdViewDidLoad: ", b + "AdViewWillExpand: ",
        b + "AdViewDidCollapse: ", b + "AdViewDidCollapse: ");
  }

  @Test
  public void amazonBannerWithoutAppKeyFails() {
    AmazonAdAndroid amazon = new AmazonAdAndroid();
    amazon.init("");
    amazon.loadAd(320, 50);
    // Without an app key the load fails with the message naming AdRegistration.setAppKey.
    expect("AmazonAdBehaviour.AdViewDidFailToLoad: No app key: call AdRegistration.setAppKey first");
  }

  @Test
  public void vungleCachesAndPlaysAnAd() {
    VungleAndroid vungle = new VungleAndroid();
    // With an empty app id nothing is cached, so showing reports that no ad is available.
    vungle.init("");
    vungle.showCachedAd();
    shadowOf(getMainLooper()).idle();
    assertFalse(vungle.isAdCached());
    // Initializing again with an id caches an ad once the posted work runs.
    vungle.init("app-id");
    shadowOf(getMainLooper()).idle();
    assertTrue(vungle.isAdCached());
    vungle.onPause();
    vungle.onResume();
    vungle.showCachedAd();
    String b = "VungleBehaviour.";
    expect(b + "OnAdUnavailable: No ad is cached", b + "CachedAdAvailable: ", b + "WillShowAd: ",
        b + "WillCloseAdWithViewInfo: true");
    // Playing the ad consumes the cache.
    assertFalse(vungle.isAdCached());
  }
}
