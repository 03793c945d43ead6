// Stand-in for the older HyprMX SDK's offer: what the user earns for completing it.
package com.hyprmx.android.sdk.api.data;

public class Offer {
    private final String rewardName;
    private final int rewardAmount;

    public Offer(String rewardName, int rewardAmount) {
        this.rewardName = rewardName;
        this.rewardAmount = rewardAmount;
    }

    public String getRewardName() {
        return rewardName;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }
}
