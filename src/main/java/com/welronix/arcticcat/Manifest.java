/*
 * Holds the app-specific C2D_MESSAGE permission name as a constant.
 */
package com.welronix.arcticcat;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.welronix.arcticcat.permission.C2D_MESSAGE";
    }
}
