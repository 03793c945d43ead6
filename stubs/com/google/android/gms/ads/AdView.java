// Stand-in for AdMob's banner view: a load fills when the ad unit id is non-empty, else fails with
// no fill; a tap on a loaded banner opens the ad and leaves the app, and coming back (pause, then
// resume) closes it. Events are posted on the main looper; after destroy none are delivered.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;

import java.util.function.Consumer;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;
    private boolean opened;
    private boolean paused;

    public AdView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (loaded) {
                opened = true;
                post(AdListener::onAdOpened);
                post(AdListener::onAdLeftApplication);
            }
        });
    }

    /**
     * The size is ignored here; real AdMob throws IllegalStateException when loadAd comes before
     * the size and ad unit id are set.
     */
    public void setAdSize(AdSize adSize) {}

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        loaded = !TextUtils.isEmpty(adUnitId);
        post(loaded ? AdListener::onAdLoaded : l -> l.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL));
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        if (paused && opened) {
            opened = false;
            post(AdListener::onAdClosed);
        }
        paused = false;
    }

    public void destroy() {
        adListener = null;
    }

    private void post(Consumer<AdListener> event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) {
                event.accept(adListener);
            }
        });
    }
}
