/*
 * Firebase messaging Unity activity that runs the same music check on start and resume. It also
 * lets one replaceable handler take over the back button.
 */
package com.welronix.unityjavabridge;

import android.content.Context;
import android.media.AudioManager;

import com.google.firebase.MessagingUnityPlayerActivity;

public class UnityPlayerNativeActivity extends MessagingUnityPlayerActivity 
{
    private boolean	otherMusicActive;
    
    public boolean isOtherMusicActive()
    {
    	return otherMusicActive;
    }
    
    private void checkAudio() 
    {
   	 AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
   	 if (am!=null) {
   		 otherMusicActive = am.isMusicActive();
   	 }
   }
    
    @Override
    public void onStart() {
   	 checkAudio();
   	 super.onStart();
    }
    
    @Override
    public void onResume() {
   	 checkAudio();
   	 super.onResume();
    }

    /**
     * The handler returns true when it has consumed the back press; false lets the activity's
     * default back behaviour run.
     */
    public interface BackPressedOverride {
        boolean onBackPressed();
    }
    
    private BackPressedOverride activeBackPressedOverride;
    
    public void SetBackPressedOverride(BackPressedOverride backPressedOverride) {
        activeBackPressedOverride = backPressedOverride;
    }
    
    @Override
     public void onBackPressed() {
        // With no override set, or one that returns false, the default back handling runs.
        if (activeBackPressedOverride == null || !activeBackPressedOverride.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
