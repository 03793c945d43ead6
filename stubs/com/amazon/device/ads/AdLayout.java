// Stand-in for Amazon's banner view: a load fills when AdRegistration holds a non-empty app key,
// else fails with an AdError saying so. Events are posted on the main looper; after destroy none
// are delivered.
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;

public class AdLayout extends FrameLayout implements Ad {
    private AdListener listener;

    public AdLayout(Context context, AdSize adSize) {
        super(context);
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        boolean filled = !TextUtils.isEmpty(AdRegistration.appKey);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (filled) {
                listener.onAdLoaded(this, new AdProperties());
            } else {
                listener.onAdFailedToLoad(this, new AdError("No app key: call AdRegistration.setAppKey first"));
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
