// Stand-in for the Chartboost copy's delegate: the SDK reports each interstitial event to it; every
// callback does nothing unless overridden.
package fgl.com.chartboost.sdk;

import fgl.com.chartboost.sdk.Model.CBError;

public abstract class ChartboostDelegate {
    public void didCacheInterstitial(String location) {
    }

    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
    }

    public void didDisplayInterstitial(String location) {
    }

    public void didClickInterstitial(String location) {
    }

    public void didDismissInterstitial(String location) {
    }
}
