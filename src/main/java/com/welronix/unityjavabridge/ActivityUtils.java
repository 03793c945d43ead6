/*
 * Sends the wrapped activity's whole task to the background, posting moveTaskToBack(true) to its
 * UI thread so any thread can call background.
 */
package com.welronix.unityjavabridge;

import android.app.Activity;

public class ActivityUtils {
	
	public ActivityUtils(Activity aActivity) {
		this.activity = aActivity;
	}
	
	public void background() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.moveTaskToBack(true);
			}
		});

	}
	
	private Activity activity;
}
