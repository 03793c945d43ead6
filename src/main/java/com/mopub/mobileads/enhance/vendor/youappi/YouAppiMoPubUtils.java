package com.mopub.mobileads.enhance.vendor.youappi;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mopub.mobileads.MoPubErrorCode;
import com.youappi.sdk.YAErrorCode;
import com.youappi.sdk.YouAPPi;

import java.util.Map;

/**
 * YouAppi setup and error mapping shared by the YouAppi adapters.
 */
public class YouAppiMoPubUtils {
    /**
     * Server-extras key that holds the YouAppi access token.
     */
    public static final String ACCESS_TOKEN_KEY = "accessToken";

    /**
     * Set only after YouAppi.init returns, and reads and writes happen only inside the
     * synchronized initSdk.
     */
    private static boolean sdkInitialized;

    /**
     * Starts YouAppi once with the access token of the server extras. Answers whether YouAppi is
     * ready; an empty token or a failed start is logged under the tag and answers false.
     */
    public static synchronized boolean initSdk(String tag, Context context, Map<String, String> serverExtras) {
        // The token is checked on every call, so an empty or absent token answers false even after
        // YouAppi has started.
        String accessToken = serverExtras.get(ACCESS_TOKEN_KEY);
        if (TextUtils.isEmpty(accessToken)) {
            Log.e(tag, "YouAppi access token is missing");
            return false;
        }
        // A failed start leaves the flag false, so the next call tries init again.
        if (!sdkInitialized) {
            try {
                YouAPPi.init(context, accessToken);
                sdkInitialized = true;
            } catch (Exception e) {
                Log.e(tag, "YouAppi failed to initialize", e);
            }
        }
        return sdkInitialized;
    }

    /**
     * Only NO_FILL maps to a specific MoPub code. Every other code, and null, gives UNSPECIFIED.
     */
    public static MoPubErrorCode toMoPubErrorCode(YAErrorCode errorCode) {
        if (errorCode == YAErrorCode.NO_FILL) {
            return MoPubErrorCode.NETWORK_NO_FILL;
        }
        return MoPubErrorCode.UNSPECIFIED;
    }
}
