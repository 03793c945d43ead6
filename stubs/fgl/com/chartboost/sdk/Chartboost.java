// Stand-in for the Chartboost SDK copy that Enhance bundles for MoPub (fgl.com.chartboost.sdk):
// interstitials are cached and shown per location, and the results go to the delegate.
package fgl.com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import fgl.com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

/**
 * Caches an interstitial only when app id, signature and location are non-empty, and reports to
 * the delegate on the main looper; a shown cached location reports display then dismissal at once,
 * with no ad shown, unlike Chartboost.
 */
public class Chartboost {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Set<String> cached = new HashSet<String>();
    private static String appId;
    private static String appSignature;
    private static ChartboostDelegate delegate;

    public static void startWithAppId(Activity activity, String id, String signature) {
        appId = id;
        appSignature = signature;
    }

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static boolean hasInterstitial(String location) {
        return cached.contains(location);
    }

    public static void cacheInterstitial(final String location) {
        final boolean fill = !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appSignature) && !TextUtils.isEmpty(location);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (fill) {
                    cached.add(location);
                    delegate.didCacheInterstitial(location);
                } else {
                    delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
                }
            }
        });
    }

    public static void showInterstitial(final String location) {
        final boolean loaded = cached.remove(location);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (loaded) {
                    delegate.didDisplayInterstitial(location);
                    delegate.didDismissInterstitial(location);
                } else {
                    delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
                }
            }
        });
    }
}
