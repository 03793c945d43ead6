// Stand-in for Play Games' quests API (Google Play services can't be had here): accepting answers
// success with the quest for a non-empty quest id, else a failed status.
package com.google.android.gms.games.quest;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class Quests {
    private static final int STATUS_QUEST_NOT_FOUND = 8001;

    public interface AcceptQuestResult extends Result {
        Quest getQuest();
    }

    public PendingResult<AcceptQuestResult> accept(GoogleApiClient apiClient, String questId) {
        final boolean found = questId != null && !questId.isEmpty();
        final Status status = new Status(found ? 0 : STATUS_QUEST_NOT_FOUND);
        final Quest quest = found ? new Quest(questId) : null;
        return new PendingResult<AcceptQuestResult>(new AcceptQuestResult() {
            @Override
            public Status getStatus() {
                return status;
            }

            @Override
            public Quest getQuest() {
                return quest;
            }
        });
    }
}
