/*
 * Hosts a HyprMX presentation inside its own activity. onCreate picks the static adapter INSTANCE
 * named by the ad_type intent extra, either rewarded or interstitial, and asks its presentation to
 * show on this activity. Offer results return through onActivityResult, which hands them to
 * HyprMXHelper with this activity as the listener. Completion or cancellation is then forwarded to
 * the selected adapter and the activity finishes, and onDestroy tells that adapter the ad is
 * hidden.
 */
package com.mopub.mobileads.enhance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.hyprmx.android.sdk.HyprMXHelper;
import com.hyprmx.android.sdk.HyprMXPresentation;
import com.hyprmx.android.sdk.api.data.Offer;

/**
 * Activity for instantiating advertisement units from HyprMX.
 * <p></p>
 * Used to determine what type of ad to display based on the given ad type.
 */
public class HyprMarketplaceAdActivity extends Activity implements HyprMXHelper.HyprMXListener {

    private static final String TAG = "HyprMarketplaceAdActivity";

    public static final String EXTRA_NAME_AD_TYPE = "ad_type";

    private HyprMXAdListener mHyprMXAdListener;

    public interface HyprMXAdListener {
        HyprMXPresentation getPresentation();

        void onAdHide();

        void onHyprMXRewardedOfferCompleted(Offer completedOffer);
        void onHyprMXRewardedOfferCancelled(Offer cancelledOffer);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing or unrecognized ad_type closes the activity at once, before any listener is
        // chosen.
        String adType = getIntent().getStringExtra(EXTRA_NAME_AD_TYPE);
        if ("rewarded".equals(adType)) {
            mHyprMXAdListener = CustomHyprMXRewardedVideo.INSTANCE;
        } else if ("interstitial".equals(adType)) {
            mHyprMXAdListener = CustomHyprMXInterstitial.INSTANCE;
        } else {
            finish();
            return;
        }

        // Only present on first creation, not when restored
        if (mHyprMXAdListener != null && savedInstanceState == null) {
            mHyprMXAdListener.getPresentation().show(this);
        }
    }

    public void onOfferCompleted(Offer completedOffer) {
        if (mHyprMXAdListener != null) {
            mHyprMXAdListener.onHyprMXRewardedOfferCompleted(completedOffer);
        }
        // The activity finishes even when no adapter was selected, so control returns to the app.
        finish();
    }

    public void onOfferCancelled(Offer cancelledOffer) {
        if (mHyprMXAdListener != null) {
            mHyprMXAdListener.onHyprMXRewardedOfferCancelled(cancelledOffer);
        }
        finish();
    }

    @Override
    public void onNoContentAvailable() {

    }

    @Override
    protected void onDestroy() {
        // Runs on every destroy, including the one after finish from a completed or cancelled
        // offer, so the adapter hears about the hide after the offer result.
        if (mHyprMXAdListener != null) {
            mHyprMXAdListener.onAdHide();
        }

        super.onDestroy();
    }

    @Override
    public void onUserOptedOut() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // HyprMX has to be called in the parent activity in order to
        // handle user completion or cancellation of an ad offer
        try {
            HyprMXHelper.processActivityResult(this, requestCode, resultCode, data, this);
        } catch (RuntimeException re) {
            Log.e(TAG, "Exception processing result.  Returning control to app", re);
            finish();
        }
    }
}
