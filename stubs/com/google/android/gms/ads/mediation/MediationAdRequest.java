// Stand-in for AdMob's mediation ad request, handed to custom events (Google Mobile Ads can't be had here).
package com.google.android.gms.ads.mediation;

public interface MediationAdRequest {
}
