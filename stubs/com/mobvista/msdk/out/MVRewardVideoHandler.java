// Stand-in for MobVista's rewarded video handler: loads the ad unit and shows it; a completed view
// rewards one unit of the reward id named at show. Results go to the listener on the main looper.
package com.mobvista.msdk.out;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class MVRewardVideoHandler {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String unitId;
    private RewardVideoListener listener;
    private boolean loaded;

    public MVRewardVideoHandler(Activity activity, String unitId) {
        this.unitId = unitId;
    }

    public void setRewardVideoListener(RewardVideoListener rewardVideoListener) {
        listener = rewardVideoListener;
    }

    public void load() {
        final boolean fill = MobVistaSDKFactory.getMobVistaSDK().isStarted() && !TextUtils.isEmpty(unitId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = fill;
                if (fill) {
                    listener.onVideoLoadSuccess(unitId);
                } else {
                    listener.onVideoLoadFail("no fill");
                }
            }
        });
    }

    public void show(final String rewardId, String userId) {
        final boolean shown = loaded;
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (shown) {
                    listener.onAdShow();
                    listener.onAdClose(true, rewardId, 1);
                } else {
                    listener.onShowFail("no video loaded");
                }
            }
        });
    }
}
