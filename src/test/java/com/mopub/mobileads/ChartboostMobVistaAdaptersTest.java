/*
 * Drives the Chartboost and MobVista MoPub adapters the way MoPub does, creating each by class
 * name and passing it server extras, then checks what they report to a RecordingListener or write
 * to the log. The adapters post their callbacks to the main looper, so each step idles the looper
 * before asserting. Setup starts Enhance with the test application and builds a fresh game
 * activity, which the loads receive as their context.
 */
package com.mopub.mobileads;

import static com.mopub.mobileads.RecordingListener.create;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.fgl.enhance.Enhance;
import com.mobvista.msdk.MobVistaConstans;
import com.welronix.unityjavabridge.UnityPlayerNativeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChartboostMobVistaAdaptersTest {
    private static final String CB = "com.mopub.mobileads.enhance.CustomChartboostInterstitial";
    private static final String MV = "com.mopub.mobileads.enhance.CustomMobVistaInterstitial";
    private static final String MVR = "com.mopub.mobileads.enhance.CustomMobVistaRewardedVideo";
    private ActivityController<UnityPlayerNativeActivity> game;
    private Activity activity;

    @Before
    public void setUp() {
        Enhance.onApplicationCreate(RuntimeEnvironment.getApplication());
        game = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
        activity = game.get();
    }

    /**
     * Takes arguments as alternating key and value, so an odd count fails with an index error; a
     * repeated key keeps its last value.
     */
    private static Map<String, String> extras(String... kv) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put(kv[i], kv[i + 1]);
        return map;
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the listener's live list, so events from a later showInterstitial on the same ad
     * still land in it.
     */
    private static List<String> load(CustomEventInterstitial ad, Context context, Map<String, String> extras) {
        RecordingListener r = new RecordingListener();
        ad.loadInterstitial(context, r, new HashMap<>(), extras);
        idle();
        return r.events;
    }

    /**
     * Each expected message only has to appear somewhere among the tag's entries, in any order;
     * the failure text lists everything that was logged.
     */
    private static void assertLogged(String tag, String... lines) {
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) logged.add(item.msg);
        for (String line : lines) assertTrue(line + " in " + logged, logged.contains(line));
    }

    @Test
    public void chartboostLoadsAndShowsThroughTheSharedDelegate() throws Exception {
        CustomEventInterstitial ad = create(CB);
        List<String> events = load(ad, activity, extras("appId", "cb-app", "appSignature", "cb-sig", "location", "Level"));
        assertEquals(List.of("loaded"), events);
        ad.showInterstitial();
        idle();
        assertEquals(List.of("loaded", "shown", "dismissed"), events);
        assertLogged("EnhanceMoPub", "chartboost onAdLoading Level", "chartboost onAdReady Level",
                "chartboost onAdShowing Level", "chartboost onAdComplete Level");
    }

    @Test
    public void chartboostCachedLocationLoadsAtOnceAndTheNewListenerReplacesTheOld() throws Exception {
        Map<String, String> extras = extras("appId", "cb-app", "appSignature", "cb-sig", "location", "Menu");
        List<String> first = load(create(CB), activity, extras);
        CustomEventInterstitial second = create(CB);
        RecordingListener r = new RecordingListener();
        second.loadInterstitial(activity, r, new HashMap<>(), extras);
        // There is no idle before this check, so a location that the first ad already loaded must
        // report loaded during loadInterstitial itself.
        assertEquals(List.of("loaded"), r.events);
        second.showInterstitial();
        idle();
        assertEquals(List.of("loaded", "shown", "dismissed"), r.events);
        // The first ad's list stays unchanged after the second ad shows, so show events reach only
        // the newest listener.
        assertEquals(List.of("loaded"), first);
    }

    @Test
    public void chartboostFailsWithoutAppIdActivityOrWhenSwitchedOff() throws Exception {
        assertEquals(List.of("failed ADAPTER_CONFIGURATION_ERROR"),
                load(create(CB), activity, extras("appSignature", "cb-sig")));
        // An application context in place of an activity is rejected the same way as a missing
        // appId.
        assertEquals(List.of("failed ADAPTER_CONFIGURATION_ERROR"),
                load(create(CB), activity.getApplication(), extras("appId", "cb-app", "appSignature", "cb-sig")));
        // With enabled set to false the load fails as no fill, not as a configuration error, and
        // the adapter logs the reason.
        assertEquals(List.of("failed NETWORK_NO_FILL"),
                load(create(CB), activity, extras("appId", "cb-app", "appSignature", "cb-sig", "enabled", "false")));
        assertLogged("EnhanceMoPub", "chartboost: ad network disabled");
    }

    /**
     * The three fixed keys are put in last, so they override the same keys if they also appear in
     * more.
     */
    private static Map<String, String> mobVista(String appId, String debug, String... more) {
        Map<String, String> map = extras(more);
        map.putAll(extras("appId", appId, "appKey", "mv-key", "debugMode", debug));
        return map;
    }

    @Test
    public void mobVistaInterstitialSetsUpOncePerAppIdLoadsShowsAndPreloads() throws Exception {
        CustomEventInterstitial ad = create(MV);
        List<String> events = load(ad, activity, mobVista("mv-once", "false", "adUnitId", "unit-i"));
        assertEquals(List.of("loaded"), events);
        ad.showInterstitial();
        idle();
        // The fourth event is a second loaded with no new load call: after dismissal the adapter
        // loads the next ad on its own.
        assertEquals(List.of("loaded", "shown", "dismissed", "loaded"), events);
        assertLogged("EnhanceMoPub", "mobvista onAdLoading unit-i", "mobvista onAdReady unit-i",
                "mobvista onAdShowing unit-i", "mobvista onAdComplete unit-i");
        // The same appId with debugMode true leaves the static DEBUG flag false, because setup for
        // that appId has already run; a new appId runs setup again and turns the flag on. This
        // order matters, since the first call must still see DEBUG false.
        load(create(MV), activity, mobVista("mv-once", "true", "adUnitId", "unit-i"));
        assertFalse(MobVistaConstans.DEBUG);
        load(create(MV), activity, mobVista("mv-other", "true", "adUnitId", "unit-i"));
        assertTrue(MobVistaConstans.DEBUG);
    }

    @Test
    public void mobVistaInterstitialFailuresAndNoPreloadInTheBackground() throws Exception {
        assertEquals(List.of("failed ADAPTER_CONFIGURATION_ERROR"), load(create(MV), activity, mobVista("mv-app", "false")));
        // A missing adUnitId is a configuration error, but an empty one counts as no fill.
        assertEquals(List.of("failed NETWORK_NO_FILL"), load(create(MV), activity, mobVista("mv-app", "false", "adUnitId", "")));
        // Once the game activity is destroyed, even a complete load must report nothing to the
        // listener.
        game.pause().stop().destroy();
        assertEquals(List.of(), load(create(MV), activity, mobVista("mv-app", "false", "adUnitId", "unit-i")));
    }

    /**
     * Keeps MoPub's order of initialization before load; the result of checkAndInitializeSdk is
     * not checked here.
     */
    private void loadRewarded(CustomEventRewardedVideo ad, Map<String, String> extras) throws Exception {
        ad.checkAndInitializeSdk(activity, new HashMap<>(), extras);
        ad.loadWithSdkInitialized(activity, new HashMap<>(), extras);
        idle();
    }

    @Test
    public void mobVistaRewardedLoadsShowsRewardsAndLoadsTheNext() throws Exception {
        CustomEventRewardedVideo ad = create(MVR);
        loadRewarded(ad, mobVista("mv-app", "false", "adUnitId", "unit-r", "rewardId", "coins"));
        assertTrue(ad.hasVideoAvailable());
        // Because of this clear, the load success asserted below can only come from a load that
        // began after showVideo.
        ShadowLog.clear();
        ad.showVideo();
        idle();
        String c = " CustomMobVistaRewardedVideo unit-r";
        assertLogged("MoPub", "onRewardedVideoStarted" + c, "onRewardedVideoCompleted" + c + " coins 1",
                "onRewardedVideoClosed" + c, "onRewardedVideoLoadSuccess" + c);
        assertLogged("EnhanceMoPub", "mobvista onAdRewarded unit-r coins 1", "mobvista onAdComplete unit-r");
    }

    @Test
    public void mobVistaRewardedFailures() throws Exception {
        CustomEventRewardedVideo ad = create(MVR);
        // Showing before any load reports a playback error with a null ad id.
        ad.showVideo();
        loadRewarded(create(MVR), mobVista("mv-app", "false", "adUnitId", "unit-r"));
        loadRewarded(create(MVR), extras("enabled", "false"));
        String c = " CustomMobVistaRewardedVideo ";
        // Order is not checked here; each expected line only has to appear somewhere in the MoPub
        // log.
        assertLogged("MoPub", "onRewardedVideoPlaybackError" + c + "null VIDEO_PLAYBACK_ERROR",
                "onRewardedVideoLoadFailure" + c + "null ADAPTER_CONFIGURATION_ERROR",
                "onRewardedVideoLoadFailure" + c + "mobvista_id NETWORK_NO_FILL");
    }
}
