// Stand-in for a Play Games quest (Google Play services can't be had here).
package com.google.android.gms.games.quest;

public class Quest {
    private final String questId;

    public Quest(String questId) {
        this.questId = questId;
    }

    public String getQuestId() {
        return questId;
    }
}
