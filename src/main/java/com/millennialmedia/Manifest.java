/*
 * Holds one permission-name string constant, nested under Manifest.permission for lookup.
 */
package com.millennialmedia;

public final class Manifest {
    public static final class permission {
        /**
         * A compile-time constant, so code that references it gets the string copied in at compile
         * time.
         */
        public static final java.lang.String C2D_MESSAGE = "com.welronix.arcticcat.permission.C2D_MESSAGE";
    }
}
