// Stand-in for the Unity engine's UnityPlayer (the engine can't be had here): holds the running game
// activity and delivers UnitySendMessage by logging it under tag "Unity" as "object.method: text".
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    /**
     * Unity calls the named method on the named GameObject; this stub only logs.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + ": " + message);
    }
}
