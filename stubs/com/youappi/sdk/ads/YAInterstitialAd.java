// Stand-in for YouAppi's interstitial ad: it loads when YouAPPi was started with an access token and
// the ad unit id is non-empty, else fails with no fill; showing a loaded ad reports the card shown and
// then the ad ended. Events are posted on the main looper.
package com.youappi.sdk.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.youappi.sdk.YAErrorCode;
import com.youappi.sdk.YouAPPi;

public class YAInterstitialAd {
    public final String _adUnitId;
    InterstitialAdListener listener;
    private boolean available;

    public YAInterstitialAd(String adUnitId) {
        _adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        final boolean fill = !TextUtils.isEmpty(YouAPPi.getInstance().getAccessToken()) && !TextUtils.isEmpty(_adUnitId);
        new Handler(Looper.getMainLooper()).post(() -> {
            available = fill;
            if (fill) {
                listener.onLoadSuccess(_adUnitId);
            } else {
                listener.onLoadFailure(_adUnitId, YAErrorCode.NO_FILL, null);
            }
        });
    }

    public boolean isAvailable() {
        return available;
    }

    public void show() {
        available = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onAdStarted(_adUnitId);
            play();
            listener.onCardShow(_adUnitId);
            listener.onCardClose(_adUnitId);
            listener.onAdEnded(_adUnitId);
        });
    }

    // The video ads play their video here, before the end card.
    void play() {
    }

    public interface InterstitialAdListener {
        void onLoadSuccess(String adUnitId);
        void onLoadFailure(String adUnitId, YAErrorCode errorCode, Exception exception);
        void onShowFailure(String adUnitId, YAErrorCode errorCode, Exception exception);
        void onAdStarted(String adUnitId);
        void onAdEnded(String adUnitId);
        void onCardShow(String adUnitId);
        void onCardClose(String adUnitId);
        void onAdClick(String adUnitId);
        void onAdLeftApplication(String adUnitId);
    }
}
