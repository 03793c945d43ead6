package com.mopub.mobileads.enhance.core;

import android.util.Log;

import java.util.Map;

/**
 * The Enhance side shared by both custom event bases: whether the server switched the network off,
 * and the report of each ad event to the Enhance layer.
 */
final class EnhanceAdEvents {
    static final String TAG = "EnhanceMoPub";

    private EnhanceAdEvents() {
    }

    /**
     * The network is off only when the server extras say "enabled" = "false".
     */
    static boolean isEnabled(Map<String, String> serverExtras) {
        // Null extras or a missing key count as enabled. Only the exact string "false" disables,
        // so "FALSE" leaves the network on.
        return serverExtras == null || !"false".equals(serverExtras.get("enabled"));
    }

    /**
     * One Log.d line: SDK id, event and values, separated by spaces, e.g. "hyprmx onAdError id
     * INTERNAL_ERROR". Null values print as "null".
     */
    static void report(String sdkId, String event, Object... values) {
        StringBuilder line = new StringBuilder(sdkId).append(' ').append(event);
        for (Object value : values) {
            line.append(' ').append(value);
        }
        Log.d(TAG, line.toString());
    }
}
