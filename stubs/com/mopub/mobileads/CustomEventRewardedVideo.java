// Stand-in for MoPub's rewarded video custom event: MoPub creates one by class name, calls
// checkAndInitializeSdk and loadWithSdkInitialized, then hasVideoAvailable and showVideo; results go
// to MoPubRewardedVideoManager.
package com.mopub.mobileads;

import android.app.Activity;

import com.mopub.common.LifecycleListener;

import java.util.Map;

public abstract class CustomEventRewardedVideo {
    public interface CustomEventRewardedVideoListener {
    }

    protected abstract LifecycleListener getLifecycleListener();

    protected abstract String getAdNetworkId();

    protected abstract void onInvalidate();

    protected abstract boolean checkAndInitializeSdk(Activity launcherActivity,
            Map<String, Object> localExtras, Map<String, String> serverExtras) throws Exception;

    protected abstract void loadWithSdkInitialized(Activity activity,
            Map<String, Object> localExtras, Map<String, String> serverExtras) throws Exception;

    protected abstract boolean hasVideoAvailable();

    protected abstract void showVideo();
}
