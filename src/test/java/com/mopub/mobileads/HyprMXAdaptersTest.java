/*
 * Tests the HyprMX 2 rewarded, HyprMX rewarded and HyprMX interstitial adapters, together with
 * HyprMarketplaceAdActivity, the screen that their show starts. Parts of the HyprMX 2 adapter run
 * off the main looper, on an advertising-id thread and a retry timer, so its tests sleep in real
 * time and poll the log with await. The other tests only idle the paused looper. Setup resets the
 * HyprMX 2 adapter's static fields and builds a game activity, and every call shares one
 * local-extras map.
 */
package com.mopub.mobileads;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.fgl.enhance.Enhance;
import com.mopub.mobileads.enhance.HyprMarketplaceAdActivity;
import com.welronix.unityjavabridge.UnityPlayerNativeActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HyprMXAdaptersTest {
    private static final String PKG = "com.mopub.mobileads.enhance.";
    private final Map<String, Object> local = new HashMap<>();
    private Activity game;

    @Before
    public void setUp() throws Exception {
        Enhance.onApplicationCreate(RuntimeEnvironment.getApplication());
        game = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
        // CustomHyprMX2RewardedVideo keeps its SDK session in statics: start each test afresh.
        for (Field f : Class.forName(PKG + "CustomHyprMX2RewardedVideo").getDeclaredFields()) {
            int m = f.getModifiers();
            if (Modifier.isStatic(m) && Modifier.isPrivate(m) && !Modifier.isFinal(m)) {
                f.setAccessible(true);
                f.set(null, f.getType() == boolean.class ? (Object) false : null);
            }
        }
    }

    private static Object adapter(String name) throws Exception {
        return RecordingListener.create(PKG + name);
    }

    private static Map<String, String> extras(String key, String value) {
        Map<String, String> m = new HashMap<>();
        m.put(key, value);
        return m;
    }

    private static String log(String tag) {
        StringBuilder b = new StringBuilder();
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag(tag)) b.append(i.msg).append('\n');
        return b.toString();
    }

    /**
     * Advances the paused looper's clock by ms and runs whatever falls due; idle(0) runs only the
     * tasks already due.
     */
    private static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Counts occurrences by splitting on part, which is read as a regular expression. The -1 limit
     * keeps trailing empty pieces, so count("a\nb\n", "\n") gets 3 pieces and returns 2, where the
     * default limit would drop the last piece and return 1.
     */
    private static int count(String text, String part) {
        return text.split(part, -1).length - 1;
    }

    /** Runs the main looper until the log holds the text, while the adapter's timer fires in real time. */
    private static void await(String tag, String text, int times) throws InterruptedException {
        // Polls up to 1000 times at 10 ms apart, about ten seconds, then requires exactly times
        // matches, so too many fails as well as too few.
        for (int i = 0; i < 1000 && count(log(tag), text) < times; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(times, count(log(tag), text));
    }

    private void startHyprMX2(CustomEventRewardedVideo v, String token) throws Exception {
        // Initialization must accept the token before the load is issued with the same extras.
        assertTrue(v.checkAndInitializeSdk(game, local, extras("apiToken", token)));
        v.loadWithSdkInitialized(game, local, extras("apiToken", token));
        // The advertising-id lookup runs on its own thread and posts back to the main looper.
        await("EnhanceMoPub", "onAdvertisingIdObtained: null", 1);
    }

    /** Builds the screen from the intent show started, turns the phone, then answers its offer with the result. */
    private ActivityController<HyprMarketplaceAdActivity> screen(String type, int result) {
        // Expects the show call to have started this intent through the application, with an
        // ad-type extra naming the adapter kind.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type, intent.getStringExtra(HyprMarketplaceAdActivity.EXTRA_NAME_AD_TYPE));
        ActivityController<HyprMarketplaceAdActivity> c = Robolectric.buildActivity(HyprMarketplaceAdActivity.class, intent).setup();
        Intent offer = shadowOf(c.get()).getNextStartedActivityForResult().intent;
        Configuration turned = new Configuration(c.get().getResources().getConfiguration());
        // Any orientation other than portrait, including undefined, is turned to portrait.
        turned.orientation = turned.orientation == Configuration.ORIENTATION_PORTRAIT
                ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
        // Unless the screen handles the change itself, the controller recreates it, so the result
        // goes to the instance left after the turn, and that instance must still take the result
        // and finish.
        c.configurationChange(turned);
        shadowOf(c.get()).receiveResult(offer, result, null);
        assertTrue(c.get().isFinishing());
        return c.pause().stop().destroy();
    }

    @Test
    public void hyprMX2LoadsShowsRewardsAndNeedsToken() throws Exception {
        CustomEventRewardedVideo v = (CustomEventRewardedVideo) adapter("CustomHyprMX2RewardedVideo");
        // Without apiToken, initialization refuses and reports the configuration error in the
        // Enhance log.
        assertFalse(v.checkAndInitializeSdk(game, local, new HashMap<>()));
        assertTrue(log("EnhanceMoPub").contains("hyprmx onAdError CustomHyprMX2RewardedVideo ADAPTER_CONFIGURATION_ERROR"));
        startHyprMX2(v, "tok");
        await("MoPub", "onRewardedVideoLoadSuccess CustomHyprMX2RewardedVideo tok", 1);
        v.showVideo();
        // Runs the first show's posted callbacks before the second show, which finds no ad and
        // reports its playback error last.
        idle(0);
        v.showVideo();
        assertTrue(log("MoPub").endsWith("onRewardedVideoStarted CustomHyprMX2RewardedVideo tok\n"
                + "onRewardedVideoCompleted CustomHyprMX2RewardedVideo tok Coins 2\n"
                + "onRewardedVideoClosed CustomHyprMX2RewardedVideo tok\n"
                + "onRewardedVideoPlaybackError CustomHyprMX2RewardedVideo tok VIDEO_PLAYBACK_ERROR\n"));
    }

    @Test
    public void hyprMX2RetriesNoFillSixTimes() throws Exception {
        CustomEventRewardedVideo v = (CustomEventRewardedVideo) adapter("CustomHyprMX2RewardedVideo");
        // Shortens the wait between no-fill retries to 50 ms, so every retry happens within
        // await's time.
        ReflectionHelpers.setField(v, "m_nextFetchDelayTime", 50);
        startHyprMX2(v, " ");
        // Seven no-fills are the first fetch plus six retries; the extra 300 ms and the idle that
        // follows show that no eighth comes.
        await("MoPub", "NETWORK_NO_FILL", 7);
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        assertEquals(7, count(log("MoPub"), "NETWORK_NO_FILL"));
    }

    @Test
    public void hyprMX2FetchesAgainAfterARetryWithNoActivity() throws Exception {
        CustomEventRewardedVideo v = (CustomEventRewardedVideo) adapter("CustomHyprMX2RewardedVideo");
        ReflectionHelpers.setField(v, "m_nextFetchDelayTime", 200);
        ActivityController<UnityPlayerNativeActivity> front = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
        startHyprMX2(v, " ");
        await("MoPub", "NETWORK_NO_FILL", 1);
        // The first retry fires while no activity is in the foreground.
        front.pause().stop().destroy();
        // 400 ms is twice the 200 ms delay, so at least one retry runs before the new game
        // activity exists.
        Thread.sleep(400);
        game = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
        v.loadWithSdkInitialized(game, local, extras("apiToken", " "));
        await("MoPub", "NETWORK_NO_FILL", 7);
    }

    @Test
    public void hyprMXRewardedRewardsCompletedOfferOnly() throws Exception {
        CustomEventRewardedVideo v = (CustomEventRewardedVideo) adapter("CustomHyprMXRewardedVideo");
        // Without distributorId the load fails as no fill with a null id, and the show that
        // follows has nothing to play.
        v.loadWithSdkInitialized(game, local, new HashMap<>());
        idle(0);
        v.showVideo();
        assertTrue(log("MoPub").endsWith("onRewardedVideoLoadFailure CustomHyprMXRewardedVideo null NETWORK_NO_FILL\n"
                + "onRewardedVideoPlaybackError CustomHyprMXRewardedVideo null VIDEO_PLAYBACK_ERROR\n"));
        for (int result : new int[] {Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            // Cleared each round so that the whole log of one load and show is compared exactly.
            ShadowLog.clear();
            v.loadWithSdkInitialized(game, local, extras("distributorId", "d1"));
            idle(0);
            v.showVideo();
            screen("rewarded", result);
            // Only RESULT_OK from the offer screen adds the completed line with 1 Coins; a cancel
            // still logs started and closed.
            assertEquals("onRewardedVideoLoadSuccess CustomHyprMXRewardedVideo d1\n"
                    + "onRewardedVideoStarted CustomHyprMXRewardedVideo d1\n"
                    + (result == Activity.RESULT_OK ? "onRewardedVideoCompleted CustomHyprMXRewardedVideo d1 Coins 1\n" : "")
                    + "onRewardedVideoClosed CustomHyprMXRewardedVideo d1\n", log("MoPub"));
        }
    }

    @Test
    public void hyprMXInterstitialLoadsShowsAndDismisses() throws Exception {
        List<String> events = new ArrayList<>();
        // Records each listener call by method name, plus its first argument when it has one, so
        // failures carry their error code.
        CustomEventInterstitial.CustomEventInterstitialListener l = (CustomEventInterstitial.CustomEventInterstitialListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {CustomEventInterstitial.CustomEventInterstitialListener.class},
                (p, m, a) -> events.add(m.getName() + (a == null ? "" : " " + a[0])));
        CustomEventInterstitial i = (CustomEventInterstitial) adapter("CustomHyprMXInterstitial");
        // An empty distributorId gives no fill, and the show that follows with nothing loaded
        // gives INTERNAL_ERROR.
        i.loadInterstitial(game, l, local, extras("distributorId", ""));
        idle(0);
        i.showInterstitial();
        i.loadInterstitial(game, l, local, extras("distributorId", "d2"));
        idle(0);
        i.showInterstitial();
        screen("interstitial", Activity.RESULT_OK);
        assertEquals(List.of("onInterstitialFailed NETWORK_NO_FILL", "onInterstitialFailed INTERNAL_ERROR",
                "onInterstitialLoaded", "onInterstitialShown", "onInterstitialDismissed"), events);
        // Clears the started activities so the null check below sees only what the restored screen
        // starts.
        shadowOf(game).clearNextStartedActivities();
        Intent intent = new Intent(game, HyprMarketplaceAdActivity.class).putExtra("ad_type", "interstitial");
        // Built with a saved state, the screen neither finishes nor starts its offer again.
        assertFalse(Robolectric.buildActivity(HyprMarketplaceAdActivity.class, intent).setup(new Bundle()).get().isFinishing());
        assertNull(shadowOf(game).getNextStartedActivity());
        intent.putExtra("ad_type", "banner");
        // With the banner ad type the screen finishes at once.
        assertTrue(Robolectric.buildActivity(HyprMarketplaceAdActivity.class, intent).setup().get().isFinishing());
    }
}
