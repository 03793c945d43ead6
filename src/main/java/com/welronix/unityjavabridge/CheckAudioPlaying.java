/*
 * Tells whether music is playing on the device apart from this app's own output. isMusicActive
 * finds the FMOD audio device by scanning live threads with reflection. It stops that device,
 * waits briefly, asks the AudioManager, then restarts the device. Any caught reflection or lookup
 * failure gives false, as does an activity that is not a UnityPlayerNativeActivity.
 */
package com.welronix.unityjavabridge;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.lang.reflect.Field;
import java.util.Set;

import org.fmod.FMODAudioDevice;

public class CheckAudioPlaying {

  private static final String TAG = "CheckAudioPlaying";

  private static FMODAudioDevice getAudioDevice() throws NoSuchFieldException,
      IllegalAccessException, IllegalArgumentException {
    // The private Thread field named target holds the object the thread was built to run. The
    // field is opened once and then read from each candidate thread.
    Field targetField = Thread.class.getDeclaredField("target");
    targetField.setAccessible(true);

    FMODAudioDevice audioDevice = null;
    Set<Thread> threads = Thread.getAllStackTraces().keySet();
    for (Thread t : threads) {
      // Only threads whose names start with "FMODAudioDevice" are checked, and the first whose
      // target is an FMODAudioDevice wins. With no match the result is null and playback is left
      // running.
      if (t.getName().startsWith("FMODAudioDevice")) {
        Object targetObject = targetField.get(t);
        if (targetObject instanceof FMODAudioDevice) {
          audioDevice = (FMODAudioDevice) targetObject;
          break;
        }
      }
    }
    return audioDevice;
  }

  public static boolean isMusicActive() {
    Activity activity = UnityPlayer.currentActivity;
    AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    if (audioManager == null) {
      Log.w(TAG, "Unable to get the audio manager");
      return false;
    }

    boolean musicActive = false;

    if (activity instanceof UnityPlayerNativeActivity) {
      try {
        // Pause our own audio output so only other apps' playback is detected
        FMODAudioDevice audioDevice = getAudioDevice();
        if (audioDevice != null) {
          audioDevice.stop();
        }

        try {
          // Gives the stop 200 ms to take effect before the query. An interrupt just cuts the wait
          // short.
          Thread.sleep(200);
        } catch (InterruptedException e) {
          // do nothing
        }
        boolean active = audioManager.isMusicActive();

        if (audioDevice != null) {
          audioDevice.start();
        }
        // Set only once the query has completed, so any exception caught below leaves the result
        // false.
        musicActive = active;
      } catch (NoSuchFieldException e) {
        e.printStackTrace();
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      } catch (IllegalArgumentException e) {
        e.printStackTrace();
      } catch (ClassCastException e) {
        e.printStackTrace();
      } catch (NullPointerException e) {
        e.printStackTrace();
      }
    } else {
      Log.w(TAG,
          "Current activity is not a unity player native activity. Unable to check if audio is playing; assuming it is not");
    }

    return musicActive;
  }
}
