/*
 * Tests the Ogury (Presage) integration from three sides: the PresageCommon helpers that read and
 * check server parameters and initialize once, the MoPub interstitial and rewarded adapters, and
 * the AdMob custom event with its error forwarder. One Recorder serves as both the MoPub and the
 * AdMob interstitial listener, so all interstitial events land in a single list. Rewarded events
 * are read back from the MoPub log instead. Setup clears PresageCommon's initialized flag first,
 * so each test initializes anew.
 */
package com.mopub.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import co.dorlerio.admob.mediation.ogury.PresageCommon;
import co.dorlerio.admob.mediation.ogury.PresageInterstitialEventForwarder;

import com.fgl.enhance.Enhance;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.welronix.unityjavabridge.UnityPlayerNativeActivity;

import io.presage.common.network.models.RewardItem;
import io.presage.interstitial.optinvideo.PresageOptinVideoCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class OguryAdaptersTest {
    /**
     * The JSON server parameter, carrying both keys that the checks require.
     */
    private static final String PARAMETER = "{\"api_key\":\"key1\",\"ad_unit_id\":\"unit1\"}";

    private final Recorder recorder = new Recorder();
    private final List<String> events = recorder.events;
    private Activity activity;
    private final Map<String, Object> localExtras = new HashMap<>();

    @Before
    public void setUp() {
        // The flag is static, so without this reset an initialization in one test would carry over
        // into the next.
        ReflectionHelpers.setStaticField(PresageCommon.class, "isInitialized", false);
        Enhance.onApplicationCreate(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> log(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    private static List<String> rewardedVideoEvents() {
        return log("MoPub").stream().filter(line -> line.startsWith("onRewardedVideo")).collect(Collectors.toList());
    }

    /**
     * Uses PresageCommon's own key names, which the first assertion below shows match the JSON
     * keys.
     */
    private static Map<String, String> extras(String adUnitId) {
        Map<String, String> extras = new HashMap<>();
        extras.put(PresageCommon.API_KEY_PARAM, "key1");
        extras.put(PresageCommon.AD_UNIT_ID_PARAM, adUnitId);
        return extras;
    }

    @Test
    public void presageCommonReadsChecksAndStartsOnce() {
        assertEquals(extras("unit1"), PresageCommon.convertServerParamStringToExtras(PARAMETER));
        // Text that is not JSON yields an empty map, not an exception.
        assertTrue(PresageCommon.convertServerParamStringToExtras("not json").isEmpty());
        assertTrue(PresageCommon.extrasAreValid(extras("unit1")));
        // An empty ad unit fails the check, and so does a parameter without api_key.
        assertFalse(PresageCommon.extrasAreValid(extras("")));
        assertFalse(PresageCommon.extrasAreValid(PresageCommon.convertServerParamStringToExtras("{\"ad_unit_id\":\"u\"}")));

        // With Enhance's application cleared, initialize leaves the flag unset; once the
        // application is back it sets the flag, and a third call only logs under Ads.
        ReflectionHelpers.setStaticField(Enhance.class, "application", null);
        PresageCommon.initialize(extras("unit1"));
        assertFalse(ReflectionHelpers.<Boolean>getStaticField(PresageCommon.class, "isInitialized"));
        Enhance.onApplicationCreate(RuntimeEnvironment.getApplication());
        PresageCommon.initialize(extras("unit1"));
        assertTrue(ReflectionHelpers.<Boolean>getStaticField(PresageCommon.class, "isInitialized"));
        PresageCommon.initialize(extras("unit1"));
        assertTrue(log("Ads").contains("Presage already initialized. Ignore another initialization try."));
    }

    @Test
    public void mopubInterstitialLoadsShowsAndDismisses() throws Exception {
        CustomEventInterstitial interstitial = (CustomEventInterstitial) RecordingListener.create("com.mopub.mobileads.enhance.CustomOguryInterstitial");
        interstitial.loadInterstitial(activity, recorder, localExtras, extras("unit1"));
        idle();
        interstitial.showInterstitial();
        idle();
        assertEquals(List.of("loaded", "shown", "dismissed"), events);
        assertTrue(log("EnhanceMoPub").containsAll(List.of("ogury onAdLoading unit1", "ogury onAdReady unit1", "ogury onAdComplete unit1")));

        // With the ad already shown and dismissed, this show and the load with an empty unit
        // together add the last two failures.
        interstitial.showInterstitial();
        interstitial.loadInterstitial(activity, recorder, localExtras, extras(""));
        idle();
        assertEquals(List.of("loaded", "shown", "dismissed", "failed NETWORK_NO_FILL", "failed ADAPTER_CONFIGURATION_ERROR"), events);
    }

    @Test
    public void mopubRewardedLoadsItsAdUnitAndRewards() throws Exception {
        CustomEventRewardedVideo rewarded = (CustomEventRewardedVideo) RecordingListener.create("com.mopub.mobileads.enhance.CustomOguryRewarded");
        // Initialization answers false for an empty unit and true for a valid one.
        assertFalse(rewarded.checkAndInitializeSdk(activity, localExtras, extras("")));
        assertTrue(rewarded.checkAndInitializeSdk(activity, localExtras, extras("unit1")));
        rewarded.loadWithSdkInitialized(activity, localExtras, extras("unit1"));
        idle();
        assertTrue(rewarded.hasVideoAvailable());
        rewarded.showVideo();
        idle();
        // Only MoPub lines starting with onRewardedVideo are compared, so other MoPub log lines do
        // not count.
        assertEquals(List.of("onRewardedVideoLoadSuccess CustomOguryRewarded unit1",
                "onRewardedVideoStarted CustomOguryRewarded unit1",
                "onRewardedVideoCompleted CustomOguryRewarded unit1 reward 1",
                "onRewardedVideoClosed CustomOguryRewarded unit1"), rewardedVideoEvents());

        ShadowLog.clear();
        rewarded.showVideo();
        // The adapter is itself the Presage callback, so SDK events can be simulated by calling it
        // directly.
        PresageOptinVideoCallback callback = (PresageOptinVideoCallback) rewarded;
        callback.onAdRewarded(new RewardItem("coins", "many"));
        callback.onAdNotLoaded();
        callback.onAdError(2);
        // Expects one line per call, in call order: the reward amount many is logged as 0,
        // onAdNotLoaded as a timeout, and onAdError(2) as no fill.
        assertEquals(List.of("onRewardedVideoPlaybackError CustomOguryRewarded unit1 VIDEO_PLAYBACK_ERROR",
                "onRewardedVideoCompleted CustomOguryRewarded unit1 coins 0",
                "onRewardedVideoLoadFailure CustomOguryRewarded unit1 NETWORK_TIMEOUT",
                "onRewardedVideoLoadFailure CustomOguryRewarded unit1 NETWORK_NO_FILL"), rewardedVideoEvents());
    }

    @Test
    public void admobCustomEventLoadsShowsAndReportsErrors() throws Exception {
        com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial customEvent =
                (com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial)
                        RecordingListener.create("co.dorlerio.admob.mediation.ogury.PresageInterstitialCustomEvent");
        // A parameter without ad_unit_id fails at once with code 1; the full parameter then loads.
        customEvent.requestInterstitialAd(activity, recorder, "{\"api_key\":\"key1\"}", null, null);
        customEvent.requestInterstitialAd(activity, recorder, PARAMETER, null, null);
        idle();
        customEvent.showInterstitial();
        idle();
        customEvent.showInterstitial();
        idle();
        // A forwarder built on the same recorder turns Presage error 2 into the last event, failed
        // 3.
        new PresageInterstitialEventForwarder(recorder).onAdError(2);
        assertEquals(List.of("failed 1", "loaded", "loaded", "opened", "closed", "closed", "failed 3"), events);
    }

    /**
     * Adds the AdMob listener's calls to RecordingListener, writing into the events list it
     * inherits.
     */
    private static class Recorder extends RecordingListener implements CustomEventInterstitialListener {
        @Override public void onAdLoaded() { events.add("loaded"); }
        @Override public void onAdFailedToLoad(int errorCode) { events.add("failed " + errorCode); }
        @Override public void onAdOpened() { events.add("opened"); }
        @Override public void onAdClosed() { events.add("closed"); }
    }
}
