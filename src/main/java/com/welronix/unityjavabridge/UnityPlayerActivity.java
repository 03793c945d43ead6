/*
 * Unity player activity that records on each start and resume whether other music is playing, for
 * isOtherMusicActive to report. The check runs before the base class's own start or resume steps.
 */
package com.welronix.unityjavabridge;

import android.content.Context;
import android.media.AudioManager;

public class UnityPlayerActivity extends com.unity3d.player.UnityPlayerActivity 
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

}
