// Stand-in for HyprMX's mediation SDK reward: the app's virtual currency and the amount earned.
package com.hyprmx.mediate;

public class HyprMediateReward {
    private final String virtualCurrencyName;
    private final double virtualCurrencyAmount;

    HyprMediateReward(String virtualCurrencyName, double virtualCurrencyAmount) {
        this.virtualCurrencyName = virtualCurrencyName;
        this.virtualCurrencyAmount = virtualCurrencyAmount;
    }

    public String virtualCurrencyName() {
        return virtualCurrencyName;
    }

    public double virtualCurrencyAmount() {
        return virtualCurrencyAmount;
    }
}
