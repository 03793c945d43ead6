// Stand-in for the Chartboost copy's errors (the one a failed load reports).
package fgl.com.chartboost.sdk.Model;

public class CBError {
    /**
     * Chartboost defines many more impression errors.
     */
    public enum CBImpressionError {
        NO_AD_FOUND
    }
}
