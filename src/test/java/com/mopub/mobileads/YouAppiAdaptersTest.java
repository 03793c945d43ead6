/*
 * Exercises the YouAppi interstitial and rewarded-video adapters under Robolectric, loading each
 * adapter class by name through RecordingListener.create and driving it with server extras.
 * Interstitial checks read the events list that the shared listener records, while rewarded checks
 * read the messages logged under the "MoPub" tag. Each load or show is followed by idling the main
 * looper so callbacks posted there run before the assertions. setUp must run first, since it
 * initializes Enhance with the application and builds the activity that every adapter call
 * receives.
 */
package com.mopub.mobileads;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Looper;

import com.fgl.enhance.Enhance;
import com.welronix.unityjavabridge.UnityPlayerNativeActivity;
import com.youappi.sdk.ads.YAInterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class YouAppiAdaptersTest {
    /**
     * Joined to a simple class name before RecordingListener.create, e.g. PKG +
     * "CustomYouAppiInterstitialAd" gives the full class name.
     */
    private static final String PKG = "com.mopub.mobileads.enhance.";
    /**
     * Suffix every expected rewarded-video log line carries after the callback name; the leading
     * space separates it from that name.
     */
    private static final String REWARDED = " CustomYouAppiRewardedVideo YouAppi";
    private Activity activity;
    private final RecordingListener listener = new RecordingListener();
    /**
     * Aliases the listener's own list, so clearing or reading events acts directly on what the
     * listener records.
     */
    private final List<String> events = listener.events;

    @Before
    public void setUp() {
        Enhance.onApplicationCreate(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
    }

    /**
     * Pairs alternating arguments into a map: extras("adUnitId", "unit", "accessToken", "token")
     * gives two entries. An odd argument count throws ArrayIndexOutOfBoundsException when it reads
     * the value for the last key.
     */
    private static Map<String, String> extras(String... keyValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Collects only messages logged under the "MoPub" tag, in logging order.
     */
    private List<String> mopub() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MoPub")) {
            lines.add(item.msg);
        }
        return lines;
    }

    /**
     * Clears events first so each assertion sees only this load's callbacks, then idles so
     * callbacks posted to the main looper are recorded.
     */
    private void load(CustomEventInterstitial ad, Map<String, String> serverExtras) {
        events.clear();
        ad.loadInterstitial(activity, listener, new HashMap<>(), serverExtras);
        idle();
    }

    private void interstitialJob(String name) throws Exception {
        CustomEventInterstitial ad = (CustomEventInterstitial) RecordingListener.create(PKG + name);
        load(ad, extras("adUnitId", "unit", "accessToken", "token"));
        assertEquals(List.of("loaded"), events);
        ad.showInterstitial();
        idle();
        // The click is fired through the adapter's private adListener, reached by reflection,
        // after show has already produced its events.
        Field field = ad.getClass().getDeclaredField("adListener");
        field.setAccessible(true);
        ((YAInterstitialAd.InterstitialAdListener) field.get(ad)).onAdClick("unit");
        // Showing yields "shown" then "dismissed" before the reflected click appends "clicked".
        assertEquals(List.of("loaded", "shown", "dismissed", "clicked"), events);
    }

    @Test
    public void interstitialAdLoadsShowsAndClicks() throws Exception {
        interstitialJob("CustomYouAppiInterstitialAd");
    }

    @Test
    public void interstitialVideoLoadsShowsAndClicks() throws Exception {
        interstitialJob("CustomYouAppiInterstitialVideo");
    }

    @Test
    public void interstitialFailures() throws Exception {
        // Both interstitial classes get the same checks; the class name is passed as the assertion
        // message so a failure names the class.
        for (String name : List.of("CustomYouAppiInterstitialAd", "CustomYouAppiInterstitialVideo")) {
            CustomEventInterstitial ad = (CustomEventInterstitial) RecordingListener.create(PKG + name);
            // An empty adUnitId reports no fill on load, and the following show reports EXPIRED;
            // both stay in events because only load clears the list.
            load(ad, extras("adUnitId", "", "accessToken", "token"));
            ad.showInterstitial();
            assertEquals(name, List.of("failed NETWORK_NO_FILL", "failed EXPIRED"), events);
            // A missing accessToken and an empty accessToken each give a configuration error; load
            // clears events between them, so each check sees one entry.
            for (Map<String, String> bad : List.of(extras("adUnitId", "unit"), extras("adUnitId", "unit", "accessToken", ""))) {
                load(ad, bad);
                assertEquals(name, List.of("failed ADAPTER_CONFIGURATION_ERROR"), events);
            }
        }
    }

    /**
     * Initializes the SDK and then loads, in that order, without idling; callers idle when they
     * need the load callback.
     */
    private CustomEventRewardedVideo loadRewarded(Map<String, String> serverExtras) throws Exception {
        CustomEventRewardedVideo video = (CustomEventRewardedVideo) RecordingListener.create(PKG + "CustomYouAppiRewardedVideo");
        video.checkAndInitializeSdk(activity, new HashMap<>(), serverExtras);
        video.loadWithSdkInitialized(activity, new HashMap<>(), serverExtras);
        return video;
    }

    @Test
    public void rewardedVideoLoadsAndShowsWithReward() throws Exception {
        CustomEventRewardedVideo video = loadRewarded(extras("adUnitId", "unit", "accessToken", "token"));
        idle();
        video.showVideo();
        idle();
        // Expected sequence for a full play: load success, start, completion with its reward
        // fields, then close.
        assertEquals(List.of("onRewardedVideoLoadSuccess" + REWARDED, "onRewardedVideoStarted" + REWARDED,
                "onRewardedVideoCompleted" + REWARDED + "  -123", "onRewardedVideoClosed" + REWARDED), mopub());
    }

    @Test
    public void rewardedVideoFailures() throws Exception {
        ((CustomEventRewardedVideo) RecordingListener.create(PKG + "CustomYouAppiRewardedVideo")).showVideo();
        loadRewarded(extras("adUnitId", "", "accessToken", "token"));
        // With no idle between load and show, the log has no load success for this video and the
        // show reports a playback error.
        loadRewarded(extras("adUnitId", "unit", "accessToken", "token")).showVideo();
        String playbackError = "onRewardedVideoPlaybackError" + REWARDED + " VIDEO_PLAYBACK_ERROR";
        assertEquals(List.of(playbackError, "onRewardedVideoLoadFailure" + REWARDED + " ADAPTER_CONFIGURATION_ERROR",
                playbackError), mopub());
    }
}
