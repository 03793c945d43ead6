// Stand-in for AdMob's banner size: only the smart banner (as wide as the screen).
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {}
}
