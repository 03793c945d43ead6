// Stand-in for Firebase Messaging's Unity activity, which extends Unity's native activity.
package com.google.firebase;

import com.unity3d.player.UnityPlayerNativeActivity;

public class MessagingUnityPlayerActivity extends UnityPlayerNativeActivity {
}
