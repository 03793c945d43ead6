// Stand-in for the Chartboost SDK's Chartboost class: logs each lifecycle call it hears under tag
// "Chartboost" as "<call> <activity>".
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

public class Chartboost {
    private static final String TAG = "Chartboost";

    public static void onStart(Activity activity) {
        Log.i(TAG, "onStart " + activity);
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume " + activity);
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause " + activity);
    }

    public static void onStop(Activity activity) {
        Log.i(TAG, "onStop " + activity);
    }

    public static void onDestroy(Activity activity) {
        Log.i(TAG, "onDestroy " + activity);
    }

    // Answers whether Chartboost closed something it had on screen; this copy never shows anything.
    public static boolean onBackPressed() {
        Log.i(TAG, "onBackPressed");
        return false;
    }
}
