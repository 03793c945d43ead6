// Stand-in for HyprMX's mediation SDK (HyprMediate): started with an API token, it answers inventory
// checks and shows an ad, reporting to its listener on the main looper.
package com.hyprmx.mediate;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class HyprMediate {
    // The virtual currency an app's token is set up with; each viewed ad earns this amount.
    static final String VIRTUAL_CURRENCY_NAME = "Coins";
    static final double VIRTUAL_CURRENCY_AMOUNT = 2.5;

    private static final HyprMediate instance = new HyprMediate();

    private String apiToken;
    private HyprMediateListener listener;
    private boolean canShowAd;

    public static HyprMediate getInstance() {
        return instance;
    }

    public void initialize(Activity activity, String apiToken, String userId, HyprMediateListener listener) {
        this.apiToken = apiToken;
        this.listener = listener;
        canShowAd = false;
    }

    /** An ad is available when the SDK was started with a token that is not blank. */
    public void checkInventory() {
        post(new Runnable() {
            @Override
            public void run() {
                canShowAd = apiToken != null && apiToken.trim().length() > 0;
                listener.hyprMediateCanShowAd(canShowAd);
            }
        });
    }

    public void showAd() {
        post(new Runnable() {
            @Override
            public void run() {
                if (!canShowAd) {
                    listener.hyprMediateErrorOccurred(new HyprMediateError("no ad available"));
                    return;
                }
                canShowAd = false;
                listener.hyprMediateStartedDisplaying();
                listener.hyprMediateRewardDelivered(new HyprMediateReward(VIRTUAL_CURRENCY_NAME, VIRTUAL_CURRENCY_AMOUNT));
                listener.hyprMediateFinishedDisplaying();
            }
        });
    }

    private static void post(Runnable event) {
        new Handler(Looper.getMainLooper()).post(event);
    }
}
