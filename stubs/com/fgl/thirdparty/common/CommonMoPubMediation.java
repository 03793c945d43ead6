// Stand-in for the Enhance SDK's shared MoPub mediation state; without Google Play services there is
// no advertising id, so it answers null.
package com.fgl.thirdparty.common;

public class CommonMoPubMediation {
    private static final CommonMoPubMediation INSTANCE = new CommonMoPubMediation();

    public static CommonMoPubMediation getInstance() {
        return INSTANCE;
    }

    public String getAdverstisingId() {
        return null;
    }
}
