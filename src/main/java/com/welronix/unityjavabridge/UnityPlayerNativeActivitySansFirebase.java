/*
 * Runs the same music check and offers the same back-button override as the Firebase variant, but
 * is built on this package's UnityPlayerActivity.
 */
package com.welronix.unityjavabridge;

import android.content.Context;
import android.media.AudioManager;

public class UnityPlayerNativeActivitySansFirebase extends UnityPlayerActivity
{
    private boolean	otherMusicActive;
    
    /**
     * Returns this class's own field. The parent's field is updated too, because super.onStart and
     * super.onResume run the parent's private checkAudio.
     */
    @Override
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

    public interface BackPressedOverride {
        boolean onBackPressed();
    }
    
    private BackPressedOverride activeBackPressedOverride;
    
    public void SetBackPressedOverride(BackPressedOverride backPressedOverride) {
        activeBackPressedOverride = backPressedOverride;
    }
    
    @Override
     public void onBackPressed() {
        // Falls through to the parent's back handling when no override is set or the override
        // returns false.
        if (activeBackPressedOverride == null || !activeBackPressedOverride.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
