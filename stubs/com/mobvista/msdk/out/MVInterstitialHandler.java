// Stand-in for MobVista's interstitial handler: preloads the ad unit named by the "unit_id" property
// and shows it; results go to the listener on the main looper.
package com.mobvista.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Map;

public class MVInterstitialHandler {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String unitId;
    private InterstitialListener listener;
    private boolean loaded;

    public MVInterstitialHandler(Context context, Map<String, Object> properties) {
        unitId = (String) properties.get("unit_id");
    }

    public void setInterstitialListener(InterstitialListener interstitialListener) {
        listener = interstitialListener;
    }

    /**
     * Unlike MobVista, which requests ads from its servers, fill here needs only a started SDK and
     * a non-empty unit_id.
     */
    public void preload() {
        final boolean fill = MobVistaSDKFactory.getMobVistaSDK().isStarted() && !TextUtils.isEmpty(unitId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = fill;
                if (fill) {
                    listener.onInterstitialLoadSuccess();
                } else {
                    listener.onInterstitialLoadFail("no fill");
                }
            }
        });
    }

    /**
     * Unlike MobVista, nothing is displayed here: a loaded ad just reports shown, then closed.
     */
    public void show() {
        final boolean shown = loaded;
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (shown) {
                    listener.onInterstitialShowSuccess();
                    listener.onInterstitialClosed();
                } else {
                    listener.onInterstitialShowFail("no ad loaded");
                }
            }
        });
    }
}
