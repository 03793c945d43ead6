// Stand-in for MoPub's com.mopub.common.Preconditions (the MoPub SDK can't be had here).
package com.mopub.common;

public final class Preconditions {
    public static void checkNotNull(Object object) {
        if (object == null) {
            throw new NullPointerException("Object can not be null.");
        }
    }
}
