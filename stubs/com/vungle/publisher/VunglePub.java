// Stand-in for Vungle's publisher SDK: init with a non-empty app id caches an ad (then tells the
// listeners it is playable); playing the cached ad reports start, a full view and the end, and uses
// it up; with nothing cached, play reports the ad unavailable. Events are posted on the main looper.
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.function.Consumer;

public class VunglePub {
    private static final VunglePub INSTANCE = new VunglePub();
    private static final int VIDEO_MILLIS = 15000;

    private EventListener[] eventListeners = new EventListener[0];
    private boolean adPlayable;

    public static VunglePub getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId) {
        adPlayable = false;
        if (!TextUtils.isEmpty(appId)) {
            new Handler(Looper.getMainLooper()).post(() -> {
                adPlayable = true;
                tell(l -> l.onAdPlayableChanged(true));
            });
        }
    }

    public void setEventListeners(EventListener... eventListeners) {
        this.eventListeners = eventListeners;
    }

    public boolean isAdPlayable() {
        return adPlayable;
    }

    public void playAd() {
        if (!adPlayable) {
            post(l -> l.onAdUnavailable("No ad is cached"));
            return;
        }
        adPlayable = false;
        post(l -> {
            l.onAdStart();
            l.onVideoView(true, VIDEO_MILLIS, VIDEO_MILLIS);
            l.onAdEnd(true);
            l.onAdPlayableChanged(false);
        });
    }

    // Playback is not held across the activity's pause here.
    public void onPause() {}

    public void onResume() {}

    private void post(Consumer<EventListener> event) {
        new Handler(Looper.getMainLooper()).post(() -> tell(event));
    }

    private void tell(Consumer<EventListener> event) {
        for (EventListener listener : eventListeners) {
            event.accept(listener);
        }
    }
}
