// Stand-in for the Unity engine's older native game activity; it behaves as UnityPlayerActivity.
package com.unity3d.player;

public class UnityPlayerNativeActivity extends UnityPlayerActivity {
}
