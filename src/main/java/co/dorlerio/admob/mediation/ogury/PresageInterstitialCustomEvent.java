/*
 * Serves Ogury interstitials to AdMob mediation. A request parses the server parameter into extras
 * and, if they are not valid, fails at once with ERROR_CODE_INVALID_REQUEST. Otherwise it
 * initialises the Presage SDK and starts a load on a new PresageInterstitial, whose callbacks go
 * through a new forwarder to AdMob's listener. Showing tells the forwarder first and then shows
 * the ad.
 */
package co.dorlerio.admob.mediation.ogury;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import io.presage.common.AdConfig;
import io.presage.interstitial.PresageInterstitial;

import java.util.HashMap;

/**
 * The AdMob custom event for Ogury interstitials, which AdMob creates by class name. The server
 * parameter is the JSON that PresageCommon reads; Presage's callbacks reach AdMob's listener through
 * PresageInterstitialEventForwarder.
 */
public class PresageInterstitialCustomEvent implements CustomEventInterstitial {
    private PresageInterstitial presageInterstitial;
    private PresageInterstitialEventForwarder eventForwarder;

    @Override
    public void requestInterstitialAd(Context context, CustomEventInterstitialListener listener,
            String serverParameter, MediationAdRequest mediationAdRequest, Bundle customEventExtras) {
        HashMap<String, String> extras = PresageCommon.convertServerParamStringToExtras(serverParameter);
        if (!PresageCommon.extrasAreValid(extras)) {
            // Nothing is created on this path, so both fields keep whatever an earlier request
            // left.
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }

        // Initialisation runs on every valid request, before the PresageInterstitial is
        // constructed.
        PresageCommon.initialize(extras);
        eventForwarder = new PresageInterstitialEventForwarder(listener);
        // The cast needs an Activity; any other Context throws ClassCastException.
        presageInterstitial = new PresageInterstitial((Activity) context,
                new AdConfig(extras.get(PresageCommon.AD_UNIT_ID_PARAM)));
        presageInterstitial.setInterstitialCallback(eventForwarder);
        presageInterstitial.load();
    }

    @Override
    public void showInterstitial() {
        // Needs an earlier request that got past validation, since that is the only place both
        // fields are set; the forwarder hears of the show before Presage does.
        eventForwarder.onShowRequested();
        presageInterstitial.show();
    }
}
