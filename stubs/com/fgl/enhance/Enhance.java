// Stand-in for the FGL Enhance SDK's entry point: once handed the application (as Enhance's own
// start-up does in a game) it follows the app's activity lifecycle and answers its contexts and the
// foreground activity.
package com.fgl.enhance;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

public class Enhance {
    private static Application application;
    private static Activity foregroundActivity;

    public static void onApplicationCreate(Application app) {
        application = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { foregroundActivity = activity; }
            @Override public void onActivityStarted(Activity activity) { foregroundActivity = activity; }
            @Override public void onActivityResumed(Activity activity) { foregroundActivity = activity; }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
            @Override public void onActivityDestroyed(Activity activity) {
                if (foregroundActivity == activity) {
                    foregroundActivity = null;
                }
            }
        });
    }

    public static Application getApplicationInstance() {
        return application;
    }

    public static Context getApplicationContext() {
        return application;
    }

    public static Context getBaseContext() {
        return foregroundActivity != null ? foregroundActivity : application;
    }

    public static Activity getForegroundActivity() {
        return foregroundActivity;
    }
}
