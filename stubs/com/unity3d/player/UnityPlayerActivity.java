// Stand-in for the Unity engine's game activity: sets UnityPlayer.currentActivity and runs the
// engine's audio output (an FMODAudioDevice) while the activity lives.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

import org.fmod.FMODAudioDevice;

public class UnityPlayerActivity extends Activity {
    private final FMODAudioDevice audioDevice = new FMODAudioDevice();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
        audioDevice.start();
    }

    @Override
    protected void onDestroy() {
        audioDevice.stop();
        super.onDestroy();
    }
}
