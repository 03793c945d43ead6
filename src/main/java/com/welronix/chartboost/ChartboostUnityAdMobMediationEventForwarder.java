/*
 * Forwards the Unity activity's lifecycle events and back presses to the Chartboost SDK.
 * registerAppLifecycleCallbacks creates one instance, which captures UnityPlayer.currentActivity
 * in its constructor. That instance is registered on the Application for every activity's
 * callbacks and is installed as the back-press override. Each forwarding callback acts only when
 * the event's activity is the captured one.
 */
package com.welronix.chartboost;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.chartboost.sdk.Chartboost;
import com.welronix.unityjavabridge.UnityPlayerNativeActivity;
import com.unity3d.player.UnityPlayer;

public class ChartboostUnityAdMobMediationEventForwarder implements Application.ActivityLifecycleCallbacks,
		UnityPlayerNativeActivity.BackPressedOverride {

	/**
	 * Must run while UnityPlayer.currentActivity is a UnityPlayerNativeActivity; any other type
	 * fails the cast on the second step, after the lifecycle callbacks are already registered.
	 */
	public static void registerAppLifecycleCallbacks() {
		ChartboostUnityAdMobMediationEventForwarder instance =
				new ChartboostUnityAdMobMediationEventForwarder();
		UnityPlayer.currentActivity.getApplication().registerActivityLifecycleCallbacks(instance);
		((UnityPlayerNativeActivity)UnityPlayer.currentActivity).SetBackPressedOverride(instance);
	}

    private ChartboostUnityAdMobMediationEventForwarder(){
    	unityActivity = UnityPlayer.currentActivity;
    }

	private Activity unityActivity;

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
		// The comparison is by identity, so events from any other activity, including a recreated
		// Unity activity, are ignored.
		if (activity == unityActivity) {
			Chartboost.onStart(activity);
		}
	}

	@Override
	public void onActivityResumed(Activity activity) {
		if (activity == unityActivity) {
			Chartboost.onResume(activity);
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
		if (activity == unityActivity) {
			Chartboost.onPause(activity);
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		if (activity == unityActivity) {
			Chartboost.onStop(activity);
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		if (activity == unityActivity) {
			Chartboost.onDestroy(activity);
		}
	}

	@Override
	public boolean onBackPressed() {
		return Chartboost.onBackPressed();
	}
}
