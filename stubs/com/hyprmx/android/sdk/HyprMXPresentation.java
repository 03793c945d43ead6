// Stand-in for the older HyprMX SDK's presentation: an offer prepared for a distributor id, shown by
// HyprMX's offer screen, which is started for a result from the calling activity.
package com.hyprmx.android.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.hyprmx.android.sdk.api.data.Offer;

public class HyprMXPresentation {
    // The reward the distributor's offers are set up with.
    static final String REWARD_NAME = "Coins";
    static final int REWARD_AMOUNT = 1;

    public interface OnOfferAvailableListener {
        void onOfferReady();

        void onNoOfferAvailable();
    }

    private final String distributorId;
    private Offer offer;

    public HyprMXPresentation(String distributorId) {
        this.distributorId = distributorId;
    }

    /** An offer is ready when the distributor id is not empty; the answer comes on the main looper. */
    public void prepare(final OnOfferAvailableListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(distributorId)) {
                    listener.onNoOfferAvailable();
                } else {
                    offer = new Offer(REWARD_NAME, REWARD_AMOUNT);
                    listener.onOfferReady();
                }
            }
        });
    }

    /** Starts the offer screen; its result goes to HyprMXHelper.processActivityResult. */
    public void show(Activity activity) {
        HyprMXHelper.presentedOffer = offer;
        activity.startActivityForResult(new Intent().setClassName(activity, HyprMXHelper.OFFER_ACTIVITY),
                HyprMXHelper.REQUEST_CODE);
    }
}
