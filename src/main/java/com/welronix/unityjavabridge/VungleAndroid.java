/*
 * Wraps the Vungle publisher singleton for Unity. init starts it with the game ID and registers
 * this object as its event listener. The other calls forward to the singleton, and ad events go to
 * the Unity object "VungleBehaviour" as messages.
 */
package com.welronix.unityjavabridge;

import com.unity3d.player.UnityPlayer;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

public class VungleAndroid implements EventListener {
  public VungleAndroid() {}

  public void init(String gameId) {
    VunglePub.getInstance().init(UnityPlayer.currentActivity, gameId);
    // The listener array passed to the SDK holds just this object.
    EventListener[] eventListeners = new EventListener[1];
    eventListeners[0] = this;
    VunglePub.getInstance().setEventListeners(eventListeners);
  }

  public boolean isAdCached() {
    return VunglePub.getInstance().isAdPlayable();
  }

  public void showCachedAd() {
    VunglePub.getInstance().playAd();
  }

  public void onPause() {
    VunglePub.getInstance().onPause();
  }

  public void onResume() {
    VunglePub.getInstance().onResume();
  }

  public void onAdEnd(boolean wasSuccessfulView) {
    // The boolean is sent as the text "true" or "false", since UnitySendMessage carries a string.
    String viewInfo = wasSuccessfulView ? "true" : "false";
    UnityPlayer.UnitySendMessage("VungleBehaviour", "WillCloseAdWithViewInfo", viewInfo);
  }

  public void onAdStart() {
    UnityPlayer.UnitySendMessage("VungleBehaviour", "WillShowAd", "");
  }

  public void onAdUnavailable(String errorMessage) {
    UnityPlayer.UnitySendMessage("VungleBehaviour", "OnAdUnavailable", errorMessage);
  }

  public void onAdPlayableChanged(boolean isAdPlayable) {
    // Only a change to playable is reported; a change to not playable sends nothing.
    if (isAdPlayable) {
      UnityPlayer.UnitySendMessage("VungleBehaviour", "CachedAdAvailable", "");
    }
  }

  @Override
  public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {}
}
