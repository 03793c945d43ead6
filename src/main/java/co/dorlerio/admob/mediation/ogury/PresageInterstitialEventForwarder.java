/*
 * Adapts Presage interstitial callbacks to AdMob's custom event interstitial listener. Both
 * availability and load success become onAdLoaded, and their failures become a no-fill load error.
 * The showRequested flag, set by onShowRequested and cleared by onAdClosed, changes how onAdError
 * is reported. An error after a show request surfaces as a close, and one before it surfaces as a
 * load failure. With a null listener every callback does nothing beyond logging.
 */
package co.dorlerio.admob.mediation.ogury;

import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import io.presage.interstitial.PresageInterstitialCallback;

public class PresageInterstitialEventForwarder implements PresageInterstitialCallback {
    private CustomEventInterstitialListener mInterstitialListener;
    private boolean showRequested;

    public PresageInterstitialEventForwarder(CustomEventInterstitialListener interstitialListener) {
        mInterstitialListener = interstitialListener;
    }

    /**
     * Must be called before the ad is shown. Otherwise an error during display is reported as a
     * load failure.
     */
    public void onShowRequested() {
        showRequested = true;
    }

    @Override
    public void onAdAvailable() {
        if (mInterstitialListener != null) {
            mInterstitialListener.onAdLoaded();
        }
    }

    @Override
    public void onAdNotAvailable() {
        if (mInterstitialListener != null) {
            mInterstitialListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    @Override
    public void onAdLoaded() {
        if (mInterstitialListener != null) {
            mInterstitialListener.onAdLoaded();
        }
    }

    @Override
    public void onAdNotLoaded() {
        if (mInterstitialListener != null) {
            mInterstitialListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    @Override
    public void onAdClosed() {
        showRequested = false;
        if (mInterstitialListener != null) {
            mInterstitialListener.onAdClosed();
        }
    }

    @Override
    public void onAdError(final int errorCode) {
        // The Presage error code is only logged. Every error is reported to AdMob either as
        // no-fill or as a close.
        Log.d("Ogury Admob Adapter", "onAdError [errorCode: " + errorCode + "]");
        if (mInterstitialListener == null) {
            return;
        }

        if (showRequested) {
            Log.d("Ogury Admob Adapter", "Ad was requested to show, call \"close\" callback to not break app's logic. ");
            // Routing through onAdClosed also clears showRequested. A later error therefore counts
            // as a load failure until the next show request.
            onAdClosed();
        } else {
            mInterstitialListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    @Override
    public void onAdDisplayed() {
        if (mInterstitialListener != null) {
            mInterstitialListener.onAdOpened();
        }
    }
}
