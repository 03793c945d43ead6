// Stand-in for MoPub's reward: a label and an amount, or a failure.
package com.mopub.common;

public final class MoPubReward {
    private final boolean success;
    private final String label;
    private final int amount;

    private MoPubReward(boolean success, String label, int amount) {
        this.success = success;
        this.label = label;
        this.amount = amount;
    }

    public static MoPubReward failure() {
        return new MoPubReward(false, "", 0);
    }

    public static MoPubReward success(String label, int amount) {
        return new MoPubReward(true, label, amount);
    }

    public String getLabel() {
        return label;
    }

    public int getAmount() {
        return amount;
    }

    @Override
    public String toString() {
        // Unlike MoPub's class, which exposes isSuccessful, success shows here only through this
        // string.
        return success ? label + " " + amount : "failure";
    }
}
