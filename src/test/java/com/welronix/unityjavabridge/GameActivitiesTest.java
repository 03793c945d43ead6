/*
 * Covers behaviour of the game activity classes and several helpers: recording whether other music
 * is playing, routing back presses through an override, replacing the FMODAudioDevice thread when
 * music is queried, moving the task to back from another thread, detecting a test device from an
 * installed marker package, forwarding lifecycle events to Chartboost, and encoding Aragog
 * callbacks as JSON. Audio state comes from the shadow AudioManager taken in setUp, which tests
 * toggle before driving activities through the Robolectric lifecycle. Outcomes are read from
 * activity state, live threads, and log messages under the "Chartboost" and "Unity" tags.
 */
package com.welronix.unityjavabridge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.os.Looper;

import com.welronix.chartboost.ChartboostUnityAdMobMediationEventForwarder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameActivitiesTest {
    private ShadowAudioManager audio;

    @Before
    public void setUp() {
        // Shadow of the application's audio manager; setIsMusicActive on it changes what the
        // activities and CheckAudioPlaying observe.
        audio = shadowOf((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE));
    }

    /**
     * The two classes declare isOtherMusicActive separately, so the activity is cast to whichever
     * it is; any other class makes the second cast throw.
     */
    private static boolean otherMusic(Activity a) {
        return a instanceof UnityPlayerNativeActivity ? ((UnityPlayerNativeActivity) a).isOtherMusicActive()
                : ((UnityPlayerActivity) a).isOtherMusicActive();
    }

    @Test
    public void activitiesRecordOtherMusicOnStartAndResume() {
        for (Class<? extends Activity> c : List.of(UnityPlayerNativeActivity.class, UnityPlayerActivity.class,
                UnityPlayerNativeActivitySansFirebase.class)) {
            // Music on before start makes start record true; music off before resume makes resume
            // record false, so both steps refresh the value.
            audio.setIsMusicActive(true);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(c).create().start();
            assertTrue(c.getName(), otherMusic(controller.get()));
            audio.setIsMusicActive(false);
            controller.resume();
            assertFalse(c.getName(), otherMusic(controller.get()));
        }
    }

    @Test
    public void backPressGoesToOverrideFirst() {
        // One-element arrays let the lambdas change the answer and count calls; ++asked[0] > 0 is
        // always true, so each override returns answer[0] after counting.
        boolean[] answer = {true};
        int[] asked = {0};
        UnityPlayerNativeActivity n = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
        n.SetBackPressedOverride(() -> ++asked[0] > 0 && answer[0]);
        UnityPlayerNativeActivitySansFirebase s = Robolectric.buildActivity(UnityPlayerNativeActivitySansFirebase.class).setup().get();
        s.SetBackPressedOverride(() -> ++asked[0] > 0 && answer[0]);
        for (Activity a : List.of(n, s)) {
            // An override returning true consumes the press and the activity stays open.
            a.onBackPressed();
            assertFalse(a.isFinishing());
        }
        answer[0] = false;
        for (Activity a : List.of(n, s)) {
            a.onBackPressed();
            assertTrue(a.isFinishing());
        }
        // Two activities with two presses each give four override calls.
        assertEquals(4, asked[0]);
        // Without any override a back press finishes the activity.
        for (Class<? extends Activity> c : List.of(UnityPlayerNativeActivity.class, UnityPlayerNativeActivitySansFirebase.class)) {
            Activity a = Robolectric.buildActivity(c).setup().get();
            a.onBackPressed();
            assertTrue(a.isFinishing());
        }
    }

    private static Set<Thread> fmodThreads() {
        Set<Thread> found = new HashSet<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("FMODAudioDevice")) found.add(t);
        }
        return found;
    }

    @Test
    public void isMusicActiveRestartsTheDeviceAndAsksAudioManager() {
        Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
        for (boolean playing : new boolean[] {true, false}) {
            audio.setIsMusicActive(playing);
            Set<Thread> before = fmodThreads();
            // Each query replaces the device thread: exactly one old thread is gone and no longer
            // alive, exactly one new thread appears, and the result equals the audio manager's
            // state.
            assertEquals(playing, CheckAudioPlaying.isMusicActive());
            Set<Thread> after = fmodThreads();
            Set<Thread> stopped = new HashSet<>(before);
            stopped.removeAll(after);
            after.removeAll(before);
            assertEquals(1, stopped.size());
            assertFalse(stopped.iterator().next().isAlive());
            assertEquals(1, after.size());
        }
        // Once a Sans-Firebase activity is set up, the query returns false even while music is
        // active.
        Robolectric.buildActivity(UnityPlayerNativeActivitySansFirebase.class).setup();
        audio.setIsMusicActive(true);
        assertFalse(CheckAudioPlaying.isMusicActive());
    }

    @Test
    public void backgroundMovesTaskOnUiThread() throws Exception {
        Activity a = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
        // background is called from a worker thread; the move to back happens only after the main
        // looper idles.
        Thread t = new Thread(() -> new ActivityUtils(a).background());
        t.start();
        t.join();
        assertFalse(shadowOf(a).isTaskMovedToBack());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(a).isTaskMovedToBack());
    }

    /**
     * Resets two private static flags so the next isTestDevice call scans installed packages
     * again.
     */
    private static void rescan() throws Exception {
        for (String name : new String[] {"hasSearchedThroughInstalledApps", "isTestDevice"}) {
            Field f = TestDeviceHelper.class.getDeclaredField(name);
            f.setAccessible(true);
            f.setBoolean(null, false);
        }
    }

    @Test
    public void testDeviceWhenMarkerInstalledScannedOnce() throws Exception {
        Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
        rescan();
        assertFalse(TestDeviceHelper.isTestDevice());
        PackageInfo marker = new PackageInfo();
        marker.packageName = "com.welronix.testdevicesupport.KYPzuIsbkFdIhPI6o2QT";
        marker.applicationInfo = new ApplicationInfo();
        marker.applicationInfo.packageName = marker.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(marker);
        // Installing the marker after a scan has no effect until the flags are reset, so the scan
        // result is kept between calls.
        assertFalse(TestDeviceHelper.isTestDevice());
        rescan();
        assertTrue(TestDeviceHelper.isTestDevice());
    }

    @Test
    public void chartboostHearsOnlyTheGameActivity() {
        ActivityController<UnityPlayerNativeActivity> game = Robolectric.buildActivity(UnityPlayerNativeActivity.class).create();
        // Registered after the game activity is created, so the log starts at onStart.
        ChartboostUnityAdMobMediationEventForwarder.registerAppLifecycleCallbacks();
        game.start().resume();
        // A second activity's full lifecycle adds nothing to the log, as the expected list shows.
        Robolectric.buildActivity(UnityPlayerActivity.class).setup().pause().stop().destroy();
        Activity a = game.get();
        // The back press is logged without an activity and, with no override set, finishes the
        // game.
        a.onBackPressed();
        assertTrue(a.isFinishing());
        game.pause().stop().destroy();
        List<String> heard = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Chartboost")) heard.add(item.msg);
        assertEquals(List.of("onStart " + a, "onResume " + a, "onBackPressed", "onPause " + a, "onStop " + a,
                "onDestroy " + a), heard);
    }

    @Test
    public void aragogCallbackSendsMessageAndUserData() {
        // Nested lists and maps become JSON arrays and objects inside userData.
        new AragogCallback("cb1").sendCallback(Map.of("result", List.of(1, Map.of("ok", true))));
        // The float entry is left out, giving an empty userData object.
        new AragogCallback("cb2").sendCallback(Map.of("f", 1.5f));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        assertEquals("Aragog.NativeCallback: {\"message\":\"cb1\",\"userData\":{\"result\":[1,{\"ok\":true}]}}", logs.get(0).msg);
        assertEquals("Aragog.NativeCallback: {\"message\":\"cb2\",\"userData\":{}}", logs.get(1).msg);
    }
}
