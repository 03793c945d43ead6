// Stand-in for the older HyprMX SDK's helper: turns the offer screen's result into the listener's
// offer events.
package com.hyprmx.android.sdk;

import android.app.Activity;
import android.content.Intent;

import com.hyprmx.android.sdk.api.data.Offer;

public class HyprMXHelper {
    // HyprMX's offer screen (declared by the SDK in the app's manifest) and its request code.
    static final String OFFER_ACTIVITY = "com.hyprmx.android.sdk.activity.HyprMXOfferViewerActivity";
    static final int REQUEST_CODE = 0x4858;

    static Offer presentedOffer;

    public interface HyprMXListener {
        void onOfferCompleted(Offer completedOffer);

        void onOfferCancelled(Offer cancelledOffer);

        void onNoContentAvailable();

        void onUserOptedOut();
    }

    /** The screen answers RESULT_OK for a completed offer; any other result cancels it. */
    public static void processActivityResult(Activity activity, int requestCode, int resultCode, Intent data,
            HyprMXListener listener) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        Offer offer = presentedOffer;
        presentedOffer = null;
        if (resultCode == Activity.RESULT_OK) {
            listener.onOfferCompleted(offer);
        } else {
            listener.onOfferCancelled(offer);
        }
    }
}
