/*
 * Adapts HyprMX mediated rewarded video to MoPub's rewarded-video flow and to the Enhance event
 * callbacks. The first successful checkAndInitializeSdk call stores the server's API token in
 * static state. If the advertising ID is not yet known, it looks the ID up on a worker thread
 * first, then initializes HyprMediate once and schedules an inventory check. Later loads call
 * fetchAd directly. Static isReady and isLoading flags, set by the HyprMediate listener, gate
 * fetches and shows, and each listener event goes to both the Enhance base class and
 * MoPubRewardedVideoManager. A no-fill answer triggers delayed retries.
 */
package com.mopub.mobileads.enhance;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.fgl.enhance.Enhance;
import com.fgl.enhance.utils.AdvertisingIdClient;
import com.hyprmx.mediate.HyprMediate;
import com.hyprmx.mediate.HyprMediateError;
import com.hyprmx.mediate.HyprMediateListener;
import com.hyprmx.mediate.HyprMediateReward;
import com.mopub.common.BaseLifecycleListener;
import com.mopub.common.LifecycleListener;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.mopub.mobileads.enhance.core.EnhanceCustomEventRewardedVideo;

import fgl.android.support.annotation.NonNull;
import fgl.android.support.annotation.Nullable;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CustomHyprMX2RewardedVideo extends EnhanceCustomEventRewardedVideo
{
    private static final String KEY_EXTRA_API_TOKEN = "apiToken";

    public static String SDK_ID = "hyprmx";
    private static final String TAG = "MoPubToHyprMXRewarded";

    /**
     * Static, so every instance shares one initialization: HyprMediate.initialize runs at most
     * once per process, whichever instance reaches it first.
     */
    private static boolean isInitialized = false;
    private static boolean isConfigured = false;
    private static String mApiToken;
    /**
     * isReady is set only by HyprMediate callbacks and is cleared on show or error. isLoading
     * blocks overlapping inventory checks until a callback answers or a delayed fetch finds no
     * foreground activity.
     */
    private static boolean isReady;
    private static boolean isLoading;

    private Activity activity;
    private Timer m_fetchDelayTimer;
    /**
     * Retry settings for no-fill answers, each retry 5000 ms after the failed answer; the count
     * goes back to 0 only when an ad becomes available.
     */
    private int m_currentFetchTryCount = 0;
    private int m_maxFetchTryCount = 6;
    private int m_nextFetchDelayTime = 5000;

    /**
     * Marks that the lookup thread was started, not that it succeeded; advertisingId stays null if
     * the lookup threw.
     */
    private static boolean advertisingIdObtained;
    private static String advertisingId;

    @Nullable
    @Override
    protected LifecycleListener getLifecycleListener() {
        return mLifecycleListener;
    }

    @NonNull
    @Override
    protected String getAdNetworkId() {
        // The static token stored by the configuring call, so all instances report the same ID.
        return mApiToken;
    }

    @Override
    protected void onInvalidate() {
    }

    @Override
    protected boolean checkAndInitializeSdk(@NonNull final Activity launcherActivity, @NonNull final Map<String, Object> localExtras, @NonNull final Map<String, String> serverExtras) throws Exception {
        // Returns true only on the call that configures the adapter; once isConfigured is set,
        // later enabled calls fall through to false.
        if(isAdNetworkEnabled(localExtras, serverExtras)) {
            activity = launcherActivity;
            if( ! isConfigured) {
                // A missing or empty token reports a configuration error and leaves isConfigured
                // false, so the next call tries again.
                if(TextUtils.isEmpty(serverExtras.get(KEY_EXTRA_API_TOKEN))){
                    Log.e(TAG, KEY_EXTRA_API_TOKEN + " identifier not found data from server.");
                    onAdError(CustomHyprMX2RewardedVideo.class.getSimpleName(), MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR.toString());
                    return false;
                }

                mApiToken = serverExtras.get(KEY_EXTRA_API_TOKEN);
                isConfigured = true;
                // With a known ID, initialization and the first check, 3000 ms out, happen now;
                // otherwise onAdvertisingIdObtained does both when the lookup ends.
                if(advertisingId == null) {
                    obtainAdvertisingid();
                } else {
                    initialize();
                    fetchAd(3000);
                }
                return true;
            }
        } else {
            onAdNetworkDisabled();
        }
        return false;
    }

    private void obtainAdvertisingid() {
        // Set before the thread starts, so a later call never starts a second lookup, even if the
        // first failed.
        if( ! advertisingIdObtained) {
            advertisingIdObtained = true;

            try {
                // Built on the calling thread, so it binds to that thread's looper, and
                // onAdvertisingIdObtained is posted back there rather than run on the worker.
                final Handler onObtainedHandler = new Handler();
                Thread t = new Thread() {
                    @Override
                    public void run()
                    {
                        // The worker needs its own looper to prepare before loop; the looper is
                        // quit once the result is posted, so loop returns and the thread ends.
                        Looper.prepare();
                        String localAdvertisingId = null;
                        try {
                            // Any exception leaves the ID null, and initialization still goes
                            // ahead with a null ID.
                            localAdvertisingId = AdvertisingIdClient.getAdvertisingIdInfo(Enhance.getApplicationContext()).getId();
                        } catch (Exception e) {
                            Log.d(TAG, "exception getting advertising ID: " + e.toString(), e);
                        }
                        advertisingId = localAdvertisingId;
                        onObtainedHandler.post(new Runnable() {
                            @Override
                            public void run()
                            {
                                onAdvertisingIdObtained();
                            }
                        });
                        Looper.myLooper().quitSafely();
                        Looper.loop();
                    }
                };

                t.start();

            } catch (Exception ex) {
                Log.e(TAG, "exception in onCreate: " + ex.toString());
                ex.printStackTrace();
            } catch (Error er) {
                Log.e(TAG, "error in onCreate: " + er.toString());
                er.printStackTrace();
            }
        }
    }

    public void onAdvertisingIdObtained()
    {
        logDebug("onAdvertisingIdObtained: " + advertisingId);
        initialize();
        fetchAd(3000);
    }

    private void initialize() {

        // The flag is set before the SDK call, so a second call never reinitializes, even from
        // another instance.
        if(!isInitialized) {
            isInitialized = true;

            // The listener captures this instance, so its retry counter and fetch timer belong to
            // whichever instance initialized first.
            HyprMediate.getInstance().initialize(activity, mApiToken, advertisingId, new HyprMediateListener() {

                public void hyprMediateCanShowAd(boolean isAvailable) {
                    logDebug("hyprMediateCanShowAd [isAvailable: "+isAvailable+"]");

                    isReady = isAvailable;
                    isLoading = false;

                    // Success resets the retry count; no fill reports unavailability to both sides
                    // and then schedules a retry through onFetchAdFailed.
                    if(isReady) {
                        m_currentFetchTryCount = 0;
                        onAdReady(mApiToken);
                        MoPubRewardedVideoManager.onRewardedVideoLoadSuccess(CustomHyprMX2RewardedVideo.class, mApiToken);
                    } else {
                        onAdUnavailable(mApiToken);
                        MoPubRewardedVideoManager.onRewardedVideoLoadFailure(CustomHyprMX2RewardedVideo.class, mApiToken, MoPubErrorCode.NETWORK_NO_FILL);
                        onFetchAdFailed();
                    }
                }

                public void hyprMediateRewardDelivered(HyprMediateReward hyprMediateReward) {
                    logDebug("hyprMediateRewardDelivered");

                    // The currency amount is narrowed to int by a cast before it reaches either
                    // callback.
                    onAdRewarded(mApiToken, hyprMediateReward.virtualCurrencyName(), (int)hyprMediateReward.virtualCurrencyAmount());
                    MoPubRewardedVideoManager.onRewardedVideoCompleted(CustomHyprMX2RewardedVideo.class, mApiToken, MoPubReward.success(hyprMediateReward.virtualCurrencyName(), (int)hyprMediateReward.virtualCurrencyAmount()));
                }

                public void hyprMediateErrorOccurred(HyprMediateError hyprMediateError) {
                    logDebug("hyprMediateErrorOccurred");

                    // Clears both flags, so a later fetch can start, but unlike no fill it
                    // schedules no retry.
                    isReady = false;
                    isLoading = false;
                    onAdError(mApiToken, hyprMediateError.toString());
                    MoPubRewardedVideoManager.onRewardedVideoLoadFailure(CustomHyprMX2RewardedVideo.class, mApiToken, MoPubErrorCode.INTERNAL_ERROR);
                }

                public void hyprMediateStartedDisplaying() {
                    logDebug("hyprMediateStartedDisplaying");

                    onAdShowing(mApiToken);
                    MoPubRewardedVideoManager.onRewardedVideoStarted(CustomHyprMX2RewardedVideo.class, mApiToken);
                }

                public void hyprMediateFinishedDisplaying() {
                    logDebug("hyprMediateFinishedDisplaying");

                    onAdComplete(mApiToken);
                    MoPubRewardedVideoManager.onRewardedVideoClosed(CustomHyprMX2RewardedVideo.class, mApiToken);
                }

            });
        }
    }

    @Override
    protected void loadWithSdkInitialized(@NonNull final Activity activity, @NonNull final Map<String, Object> localExtras, @NonNull final Map<String, String> serverExtras) throws Exception {

        if(isAdNetworkEnabled(localExtras, serverExtras)) {
            this.activity = activity;
            // A zero delay checks inventory at once; fetchAd ignores the call if an ad is ready, a
            // check is running or HyprMediate is not yet initialized.
            fetchAd(0);
        } else {
            onAdNetworkDisabled();
        }
    }

    private void onFetchAdFailed() {
        // With a limit of 6, the test passes for counts 0 through 5, so at most six retries follow
        // a run of no-fill answers before the counter stops.
        if(m_currentFetchTryCount +1 <= m_maxFetchTryCount){
            m_currentFetchTryCount++;
            fetchAd(m_nextFetchDelayTime);
        }
    }

    private void fetchAd(long delay) {
        logDebug("fetchAd ["+delay+"]");

        // Calls that fail these gates are dropped, not queued: nothing refetches a ready ad,
        // doubles an in-flight check or runs before initialize.
        if(!isReady && !isLoading && isInitialized) {
            isLoading = true;
            // A zero delay runs the check on the calling thread.
            if(delay == 0) {
                onAdLoading(mApiToken);
                HyprMediate.getInstance().checkInventory();
            }
            else {
                // Created lazily and reused, so every delayed fetch of this instance shares one
                // timer thread.
                if(m_fetchDelayTimer == null)
                    m_fetchDelayTimer = new Timer();

                m_fetchDelayTimer.schedule(new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        // The Timer fires off the UI thread, so the check is moved to the
                        // foreground activity's UI thread. If no activity is in the foreground,
                        // the check is dropped and isLoading cleared, so a later fetch can start.
                        Activity activity = Enhance.getForegroundActivity();

                        if(activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run()
                                {
                                    // time to refresh
                                    onAdLoading(mApiToken);
                                    HyprMediate.getInstance().checkInventory();
                                }
                            });
                        } else {
                            isLoading = false;
                        }
                    }
                }, delay);
            }
        }
    }

    @Override
    protected boolean hasVideoAvailable() {
        return isReady;
    }

    @Override
    protected void showVideo() {

        if(hasVideoAvailable()) {
            // Cleared before showing, so hasVideoAvailable reports false until the next
            // hyprMediateCanShowAd answer.
            isReady = false;
            HyprMediate.getInstance().showAd();
        } else {
            onAdError(mApiToken, MoPubErrorCode.VIDEO_PLAYBACK_ERROR.toString());
            MoPubRewardedVideoManager.onRewardedVideoPlaybackError(CustomHyprMX2RewardedVideo.class, mApiToken, MoPubErrorCode.VIDEO_PLAYBACK_ERROR);
        }
    }

    @Override
    protected String getSdkId()
    {
        return SDK_ID;
    }

    /**
     * Both overrides only delegate to BaseLifecycleListener.
     */
    private LifecycleListener mLifecycleListener = new BaseLifecycleListener() {

        @Override
        public void onPause(@NonNull final Activity activity)
        {
            super.onPause(activity);
        }

        @Override
        public void onResume(@NonNull final Activity activity)
        {
            super.onResume(activity);
        }
    };
}
