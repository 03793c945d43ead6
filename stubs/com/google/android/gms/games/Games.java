// Stand-in for Play Games' entry point (Google Play services can't be had here).
package com.google.android.gms.games;

import com.google.android.gms.games.quest.Quests;

public class Games {
    public static final Quests Quests = new Quests();
}
