// Stand-in for Firebase Analytics (Google's analytics server and Google Play services can't be had
// here): each call is recorded under tag "FirebaseAnalytics" as "method arguments...".
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    private static void record(String call) {
        Log.i("FirebaseAnalytics", call);
    }

    public void logEvent(String name, Bundle params) {
        record("logEvent " + name + " " + params);
    }

    public void setMinimumSessionDuration(long milliseconds) {
        record("setMinimumSessionDuration " + milliseconds);
    }

    public void setSessionTimeoutDuration(long milliseconds) {
        record("setSessionTimeoutDuration " + milliseconds);
    }

    public void setUserId(String id) {
        record("setUserId " + id);
    }

    public void setUserProperty(String name, String value) {
        record("setUserProperty " + name + " " + value);
    }
}
