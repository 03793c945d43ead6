// Stand-in for HyprMX's mediation SDK listener: inventory answers, reward, errors and display events.
package com.hyprmx.mediate;

public interface HyprMediateListener {
    void hyprMediateCanShowAd(boolean isAvailable);

    void hyprMediateRewardDelivered(HyprMediateReward hyprMediateReward);

    void hyprMediateErrorOccurred(HyprMediateError hyprMediateError);

    void hyprMediateStartedDisplaying();

    void hyprMediateFinishedDisplaying();
}
