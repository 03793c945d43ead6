// Stand-in for the Enhance SDK's advertising-id lookup, which needs Google Play services; it is not
// on this device, so the lookup fails as it does there.
package com.fgl.enhance.utils;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {
    public static final class AdInfo {
        private final String id;

        AdInfo(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    public static AdInfo getAdvertisingIdInfo(Context context) throws IOException {
        throw new IOException("Google Play services is not available");
    }
}
