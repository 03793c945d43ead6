package com.mopub.mobileads;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * MoPub's side of the adapter tests: creates a custom event by class name as MoPub does, and records
 * what it tells the interstitial listener.
 */
class RecordingListener implements CustomEventInterstitial.CustomEventInterstitialListener {
    /**
     * Events in the order the adapter calls the listener.
     */
    final List<String> events = new ArrayList<>();

    @SuppressWarnings("unchecked")
    static <T> T create(String className) throws Exception {
        Constructor<?> constructor = Class.forName(className).getDeclaredConstructor();
        // Opened so that custom events with a non-public no-argument constructor can still be
        // created.
        constructor.setAccessible(true);
        return (T) constructor.newInstance();
    }

    @Override public void onInterstitialLoaded() { events.add("loaded"); }
    @Override public void onInterstitialFailed(MoPubErrorCode errorCode) { events.add("failed " + errorCode); }
    @Override public void onInterstitialShown() { events.add("shown"); }
    @Override public void onInterstitialClicked() { events.add("clicked"); }
    @Override public void onLeaveApplication() { events.add("left"); }
    @Override public void onInterstitialDismissed() { events.add("dismissed"); }
}
