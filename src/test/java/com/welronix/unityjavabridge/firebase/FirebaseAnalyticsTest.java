/*
 * Checks that FirebaseAnalytics validates names and parameters before passing calls on, and drops
 * the calls that fail. Calls that get through show up under the log tag "FirebaseAnalytics".
 * recorded() takes them and clears the log, so each assertion sees only the calls made since the
 * previous one.
 */
package com.welronix.unityjavabridge.firebase;

import static org.junit.Assert.*;

import android.os.Bundle;
import com.welronix.unityjavabridge.UnityPlayerNativeActivity;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FirebaseAnalyticsTest {
    /**
     * Forty characters, four more than the 36 kept of string values and user properties.
     */
    private static final String S40 = "abcdefghijklmnopqrstuvwxyz0123456789WXYZ";

    @Before
    public void startGame() {
        Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
    }

    private static List<String> recorded() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) calls.add(item.msg);
        ShadowLog.clear();
        return calls;
    }

    @Test
    public void logEventRecordsCheckedEvent() {
        // Whole numbers, 3.0 included, become longs and 2.5 stays a double. 9007199254740993 is
        // 2^53+1, so it survives exactly only if parsed straight to a long.
        FirebaseAnalytics.logEvent("level_up2", "{\"s\":\"" + S40 + "\",\"i\":7,\"w\":3.0,\"d\":2.5,\"big\":9007199254740993}");
        Bundle expected = new Bundle();
        expected.putString("s", S40.substring(0, 36));
        expected.putLong("i", 7);
        expected.putLong("w", 3);
        expected.putDouble("d", 2.5);
        expected.putLong("big", 9007199254740993L);
        assertEquals(List.of("logEvent level_up2 " + expected), recorded());

        // A 32-character name is accepted where 33 is dropped, and empty parameters pass null
        // rather than an empty Bundle.
        FirebaseAnalytics.logEvent("a2345678901234567890123456789012", "{}");
        assertEquals(List.of("logEvent a2345678901234567890123456789012 null"), recorded());
    }

    @Test
    public void logEventDropsBadEvents() {
        StringBuilder many = new StringBuilder("{");
        // Builds 26 parameters, p0 to p25, with unquoted keys, which org.json accepts.
        for (int i = 0; i < 26; i++) many.append(i == 0 ? "" : ",").append("p").append(i).append(":1");
        // In order: empty, 33-character, digit-first, hyphenated and firebase_-prefixed names;
        // then too many parameters, a digit-first and a 25-character parameter name, boolean and
        // object values, and text that is not JSON.
        String[][] bad = {
            {"", "{}"}, {"a23456789012345678901234567890123", "{}"}, {"1st", "{}"}, {"a-b", "{}"},
            {"firebase_x", "{}"}, {"ok", many + "}"}, {"ok", "{\"1p\":1}"}, {"ok", "{\"a234567890123456789012345\":1}"},
            {"ok", "{\"p\":true}"}, {"ok", "{\"p\":{}}"}, {"ok", "not json"},
        };
        for (String[] event : bad) FirebaseAnalytics.logEvent(event[0], event[1]);
        assertEquals(List.of(), recorded());
    }

    @Test
    public void userCallsReachAnalyticsChecked() {
        FirebaseAnalytics.setUserId("u1");
        FirebaseAnalytics.setUserId(S40);
        FirebaseAnalytics.setUserId("");
        FirebaseAnalytics.setUserId(null);
        FirebaseAnalytics.setUserProperty("bad-name", "x");
        FirebaseAnalytics.setUserProperty("p", S40);
        FirebaseAnalytics.setMinimumSessionDuration(5000);
        FirebaseAnalytics.setSessionTimeoutDuration(60000);
        // The 40-character id is dropped, not cut. Of the empty and null ids, one shows as null
        // and the other leaves no entry. User property values are cut to 36 characters.
        assertEquals(List.of("setUserId u1", "setUserId null", "setUserProperty p " + S40.substring(0, 36),
                "setMinimumSessionDuration 5000", "setSessionTimeoutDuration 60000"), recorded());
    }
}
