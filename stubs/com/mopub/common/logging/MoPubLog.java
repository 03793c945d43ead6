// Stand-in for MoPub's logger: debug lines under tag "MoPub".
package com.mopub.common.logging;

import android.util.Log;

public class MoPubLog {
    public static void d(String message) {
        Log.d("MoPub", message);
    }
}
