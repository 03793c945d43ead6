/*
 * Bridges MobVista interstitials to MoPub's custom-event interstitial contract and to the Enhance
 * event callbacks. loadInterstitial checks for an ad unit ID and initializes the shared MobVista
 * SDK. On the first load it builds one MVInterstitialHandler with its listener, then preloads.
 * Each listener callback reports to both the Enhance base class and the stored MoPub listener, and
 * closing an ad preloads the next one. onInvalidate drops the handler, so the next load builds a
 * new one.
 */
package com.mopub.mobileads.enhance;

import android.app.Activity;
import android.content.Context;

import com.fgl.enhance.Enhance;
import com.mobvista.msdk.out.InterstitialListener;
import com.mobvista.msdk.out.MVInterstitialHandler;
import com.mopub.common.Preconditions;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.enhance.core.EnhanceCustomEventInterstitial;

import java.util.HashMap;
import java.util.Map;

public class CustomMobVistaInterstitial extends EnhanceCustomEventInterstitial {

    public static String SDK_ID = "mobvista";
    public static final String PARAM_AD_UNIT_ID = "adUnitId";

    // Member objects
    private CustomEventInterstitial.CustomEventInterstitialListener mInterstitialListener;
    private MVInterstitialHandler m_interstitialAd;
    private String m_adUnitId;
    /**
     * Set true on load success, false on load failure or when shown.
     */
    private boolean m_isReady;

    @Override
    protected void loadInterstitial(Context context,
                                    CustomEventInterstitial.CustomEventInterstitialListener customEventInterstitialListener,
                                    Map<String, Object> localExtras,
                                    Map<String, String> serverExtras) {

        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(customEventInterstitialListener);
        Preconditions.checkNotNull(localExtras);
        Preconditions.checkNotNull(serverExtras);

        // Stored before any check, so the error paths below and all later handler callbacks report
        // to this listener.
        mInterstitialListener = customEventInterstitialListener;

        if(isAdNetworkEnabled(localExtras, serverExtras))
        {
            // Only the key's presence is checked; an empty value passes on to the SDK.
            if( ! serverExtras.containsKey(PARAM_AD_UNIT_ID)) {
                mInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
                return;
            }

            m_adUnitId = serverExtras.get(PARAM_AD_UNIT_ID);

            // The cast requires the context to be an Activity; any other context throws
            // ClassCastException here.
            CustomMobVistaShared.initializeSdk((Activity) context, serverExtras);

            if( ! CustomMobVistaShared.isConfigured()) {
                logDebug("Incorrect Mobvista SDK configuration.");
                onAdError(m_adUnitId, MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR.toString());
                mInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
                return;
            }

            // Built once per instance: later loads reuse this handler, whose properties keep the
            // ad unit from the first load even though m_adUnitId is updated for reporting.
            if(m_interstitialAd == null) {
                HashMap<String, Object> properties = new HashMap<String, Object>();
                properties.put("unit_id", m_adUnitId);

                // Uses the application context, not the passed one, so the handler outlives the
                // loading activity.
                m_interstitialAd = new MVInterstitialHandler(Enhance.getApplicationContext(), properties);
                m_interstitialAd.setInterstitialListener(new InterstitialListener() {
                    @Override
                    public void onInterstitialShowSuccess() {
                        logDebug("onInterstitialShowSuccess");
                        onAdShowing(m_adUnitId);
                        mInterstitialListener.onInterstitialShown();
                    }
                    @Override
                    public void onInterstitialShowFail(String errorMsg) {
                        logDebug("onInterstitialShowFail errorMsg:" + errorMsg);
                        onAdError(m_adUnitId, errorMsg);
                        mInterstitialListener.onInterstitialFailed(MoPubErrorCode.UNSPECIFIED);
                    }
                    @Override
                    public void onInterstitialLoadSuccess() {
                        logDebug("onInterstitialLoadSuccess");
                        m_isReady = true;
                        onAdReady(m_adUnitId);
                        mInterstitialListener.onInterstitialLoaded();
                    }
                    @Override
                    public void onInterstitialLoadFail(String errorMsg) {
                        logDebug("onInterstitialLoadFail errorMsg:" + errorMsg);

                        m_isReady = false;
                        onAdUnavailable(m_adUnitId);
                        mInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
                    }
                    @Override
                    public void onInterstitialClosed() {
                        logDebug("onInterstitialClosed");
                        onAdComplete(m_adUnitId);
                        mInterstitialListener.onInterstitialDismissed();

                        // preload new interstitial
                        fetchAd();
                    }
                    @Override
                    public void onInterstitialAdClick() {
                        logDebug("onInterstitialAdClick");
                        onAdClicked(m_adUnitId);
                        mInterstitialListener.onInterstitialClicked();
                    }
                });
            }

            fetchAd();
        }else{
            onAdNetworkDisabled(customEventInterstitialListener);
        }
    }

    private void fetchAd() {
        if(isAdNetworkEnabled()) {
            try {
                Activity adActivity = Enhance.getForegroundActivity();
                // Preloads only while an activity is in the foreground and a handler exists;
                // otherwise nothing is requested and no loading event is sent.
                if(adActivity != null && m_interstitialAd != null) {
                    onAdLoading(m_adUnitId);
                    m_interstitialAd.preload(); // Prepare interstitial ads data

                }
            } catch(Exception e) {
                logDebug("exception loading interstitial ad: " + e.toString());
            }
        } else {
            onAdNetworkDisabled();
        }
    }


    @Override
    protected void showInterstitial() {
        try {
            // Shows without checking m_isReady; only a null handler counts as a failure here.
            if(m_interstitialAd != null) {
                logDebug("show Interstitial Ad");
                m_isReady = false;
                m_interstitialAd.show(); // Show interstitials
            } else {
                onAdError(m_adUnitId, MoPubErrorCode.INTERNAL_ERROR.toString());
                mInterstitialListener.onInterstitialFailed(MoPubErrorCode.INTERNAL_ERROR);
                logDebug("Interstitial listener not instantiated. Please load interstitial again.");
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        } catch (Error er) {
            er.printStackTrace();
        }
    }

    @Override
    protected void onInvalidate() {
        // Dropping the handler makes the next loadInterstitial build a fresh one with its own
        // listener.
        if (m_interstitialAd != null) {
            m_interstitialAd = null;
        }
    }

    @Override
    protected String getSdkId() {
        return SDK_ID;
    }
}
