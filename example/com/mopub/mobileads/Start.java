/*
 * Runs the app's ad stack end to end inside Robolectric and prints each step and each callback. It
 * starts Enhance and launches the package's launcher activity. Then, on that one activity, it
 * makes the calls that the Unity bridge, MoPub and AdMob would make, in that order. The adapters
 * are built by class name through reflection, as their hosts find them. The main looper is idled
 * after each load or show, so that work posted there runs before the next step. The two listener
 * classes print what MoPub and AdMob would hear.
 */
package com.mopub.mobileads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import co.dorlerio.ads.EnhanceAds;

import com.fgl.enhance.Enhance;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.welronix.unityjavabridge.AdMobAndroid;
import com.welronix.unityjavabridge.LocalNotification;
import com.welronix.unityjavabridge.VungleAndroid;
import com.welronix.unityjavabridge.firebase.FirebaseAnalytics;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start (an example, not a test): Android launches the game, then Unity, MoPub and AdMob each do
 * their part once, as their hosts would, and what comes back is printed. Unity, MoPub and AdMob can't
 * be had here, so this class does their calls; it sits in MoPub's package to call custom events as
 * MoPub does.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Runs the tasks queued on the main looper, so callbacks that the SDKs post there arrive
     * before the caller's next step.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Uses the no-argument constructor; setAccessible lets a non-public one be used, and a class
     * without one fails with NoSuchMethodException.
     */
    private static Object create(String className) throws Exception {
        Constructor<?> constructor = Class.forName(className).getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    @Test
    public void start() throws Exception {
        // Sends android.util.Log output, including the Enhance event reports, to standard out
        // until it is set back to null at the end.
        ShadowLog.stream = System.out;

        // Android starts the application, whose Enhance SDK follows its activities, then the launcher.
        Application application = RuntimeEnvironment.getApplication();
        // Runs before buildActivity, so Enhance is in place when the first activity is created.
        Enhance.onApplicationCreate(application);
        // The launch intent names the entry activity; getLaunchIntentForPackage returns null for a
        // package with none, and the next line would then fail.
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        // setup() takes the activity through create, start, resume and visible, so it is in the
        // foreground before the bridge calls begin.
        Activity game = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("== Launched " + game.getClass().getName());

        System.out.println("== Unity calls the bridge");
        AdMobAndroid banner = new AdMobAndroid();
        banner.init("ca-app-pub-banner");
        banner.loadAd();
        banner.showCachedAd();
        new VungleAndroid().init("vungle-app");
        FirebaseAnalytics.configure();
        FirebaseAnalytics.logEvent("level_start", "{\"level\":1}");
        // fireDate is one hour ahead in epoch milliseconds: 3600000 is 60 × 60 × 1000.
        LocalNotification.scheduleNotification("{\"fireDate\":" + (System.currentTimeMillis() + 3600000)
                + ",\"title\":\"Daily reward\",\"body\":\"Come back!\"}");
        System.out.println("pending notifications: " + LocalNotification.getPendingNotifications());
        // Consent is given on the game activity and then read back from it on the next line.
        EnhanceAds.serviceTermsOptIn(game);
        System.out.println("consent: " + EnhanceAds.getServiceTermsState(game));
        // Delivers whatever the bridge calls posted before MoPub's part starts.
        idle();

        System.out.println("== MoPub loads and shows a custom event");
        CustomEventInterstitial interstitial = (CustomEventInterstitial) create("com.mopub.mobileads.enhance.CustomChartboostInterstitial");
        // The keys appId and appSignature match APP_ID_KEY and APP_SIGNATURE_KEY in
        // CustomChartboostShared, whose initializeSdk throws IllegalStateException when either is
        // missing or empty.
        Map<String, String> serverExtras = new HashMap<>();
        serverExtras.put("appId", "cb-app");
        serverExtras.put("appSignature", "cb-signature");
        serverExtras.put("location", "Default");
        // Local extras are empty, so only the server extras carry settings.
        interstitial.loadInterstitial(game, new MoPubListener(), new HashMap<>(), serverExtras);
        // Lets the load's posted callbacks reach MoPubListener before showInterstitial is called.
        idle();
        interstitial.showInterstitial();
        idle();

        CustomEventRewardedVideo rewarded = (CustomEventRewardedVideo) create("com.mopub.mobileads.enhance.CustomOguryRewarded");
        Map<String, String> oguryExtras = new HashMap<>();
        oguryExtras.put("api_key", "ogury-key");
        oguryExtras.put("ad_unit_id", "ogury-rewarded");
        // Load and show run only when this returns true; CustomHyprMXRewardedVideo, which always
        // returns false here, would be skipped.
        if (rewarded.checkAndInitializeSdk(game, new HashMap<>(), oguryExtras)) {
            rewarded.loadWithSdkInitialized(game, new HashMap<>(), oguryExtras);
            idle();
            rewarded.showVideo();
            idle();
        }

        System.out.println("== AdMob requests and shows its Ogury custom event");
        com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial customEvent =
                (com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial)
                        create("co.dorlerio.admob.mediation.ogury.PresageInterstitialCustomEvent");
        // The server parameter is the JSON string that requestInterstitialAd parses; the
        // MediationAdRequest and extras Bundle are null because that method reads neither.
        customEvent.requestInterstitialAd(game, new AdMobListener(),
                "{\"api_key\":\"ogury-key\",\"ad_unit_id\":\"ogury-interstitial\"}", null, null);
        idle();
        customEvent.showInterstitial();
        idle();
        ShadowLog.stream = null;
    }

    /**
     * Prints each interstitial callback MoPub would receive, so the output shows which ones the
     * adapter fired and in what order.
     */
    private static final class MoPubListener implements CustomEventInterstitial.CustomEventInterstitialListener {
        @Override public void onInterstitialLoaded() { System.out.println("MoPub heard: loaded"); }
        @Override public void onInterstitialFailed(MoPubErrorCode errorCode) { System.out.println("MoPub heard: failed " + errorCode); }
        @Override public void onInterstitialShown() { System.out.println("MoPub heard: shown"); }
        @Override public void onInterstitialClicked() { System.out.println("MoPub heard: clicked"); }
        @Override public void onLeaveApplication() { System.out.println("MoPub heard: left the application"); }
        @Override public void onInterstitialDismissed() { System.out.println("MoPub heard: dismissed"); }
    }

    /**
     * Prints the AdMob interstitial callbacks the Ogury custom event sends through its forwarder.
     */
    private static final class AdMobListener implements CustomEventInterstitialListener {
        @Override public void onAdLoaded() { System.out.println("AdMob heard: loaded"); }
        @Override public void onAdFailedToLoad(int errorCode) { System.out.println("AdMob heard: failed to load " + errorCode); }
        @Override public void onAdOpened() { System.out.println("AdMob heard: opened"); }
        @Override public void onAdClosed() { System.out.println("AdMob heard: closed"); }
    }
}
