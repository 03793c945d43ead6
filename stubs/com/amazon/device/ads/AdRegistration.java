// Stand-in for Amazon's ad registration: holds the app key that ad loads need.
package com.amazon.device.ads;

public class AdRegistration {
    static String appKey;

    public static void setAppKey(String appKey) {
        AdRegistration.appKey = appKey;
    }

    // Every ad this stand-in serves is a test ad already.
    public static void enableTesting(boolean enable) {}
}
