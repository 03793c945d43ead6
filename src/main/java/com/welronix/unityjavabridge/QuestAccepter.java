/*
 * Accepts a Play Games quest for a Unity caller and returns the outcome as a map through
 * sendCallback. The constructor starts the accept request, and onResult turns the reply into that
 * map.
 */
package com.welronix.unityjavabridge;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.quest.Quests;
import com.prime31.PlayGameServicesPlugin;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

public class QuestAccepter extends AragogCallback implements ResultCallback<Quests.AcceptQuestResult>
{
	public QuestAccepter(final PlayGameServicesPlugin plugin, final String questId, String aMessage)
	{
		super(aMessage);
		
		// The accept call is posted to the UI thread; an exception there is logged and sent as a
		// failed result.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try {
					// The plugin's helper supplies the API client, and this object is registered
					// to receive the AcceptQuestResult.
					Games.Quests.accept(plugin.helper.getApiClient(), questId).setResultCallback(QuestAccepter.this);
				} catch (Exception e) {
					System.err.println("Exception accepting quest: " + e.getMessage());
					HashMap<String, Object> result = new HashMap<String, Object>();
					result.put("success", false);
					result.put("error", e.toString());
					sendCallback(result);
				}
			}
		});
	}
	
	@Override
	public void onResult(Quests.AcceptQuestResult acceptResult)
	{
		// The map always holds a boolean "success". On success it adds "questId" of the accepted
		// quest; otherwise it adds the status text as "error", the same keys the exception path
		// sends.
		HashMap<String, Object> result = new HashMap<String, Object>();
		
		boolean success = acceptResult.getStatus().isSuccess();
		result.put("success", success);
		
		if(success) {
			result.put("questId", acceptResult.getQuest().getQuestId());
		} else {
			result.put("error", acceptResult.getStatus().toString());
		}
		
		sendCallback(result);
	}
}
