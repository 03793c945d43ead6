// Stand-in for MobVista's rewarded video listener.
package com.mobvista.msdk.out;

public interface RewardVideoListener {
    void onVideoLoadSuccess(String unitId);
    void onVideoLoadFail(String errorMsg);
    void onShowFail(String errorMsg);
    void onAdShow();
    void onAdClose(boolean isCompleteView, String rewardName, float rewardAmount);
    void onVideoAdClicked(String unitId);
}
