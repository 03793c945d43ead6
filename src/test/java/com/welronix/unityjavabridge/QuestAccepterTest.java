/*
 * Checks that QuestAccepter reports each quest accept, whether it succeeds, fails or throws, as
 * one JSON line on the "Unity" log. Each test first sets up a UnityPlayerNativeActivity. accept()
 * then builds the QuestAccepter, runs the main looper until idle, and unpacks the newest "Unity"
 * line into its userData object.
 */
package com.welronix.unityjavabridge;

import static org.junit.Assert.*;

import android.os.Looper;
import com.prime31.PlayGameServicesPlugin;
import java.util.List;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class QuestAccepterTest {
    @Before
    public void startGame() {
        Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
    }

    private static JSONObject accept(PlayGameServicesPlugin plugin, String questId) throws Exception {
        // Cleared first so that a call which logs nothing fails here, rather than reading an
        // earlier call's stanza.
        ShadowLog.clear();
        new QuestAccepter(plugin, questId, "cb");
        // Callbacks posted to the main looper run only here, so without this the log line may not
        // exist yet.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        // Throws IndexOutOfBoundsException if nothing was logged under "Unity".
        String msg = logs.get(logs.size() - 1).msg;
        assertTrue(msg, msg.startsWith("Aragog.NativeCallback: "));
        JSONObject stanza = new JSONObject(msg.substring("Aragog.NativeCallback: ".length()));
        assertEquals("cb", stanza.getString("message"));
        return stanza.getJSONObject("userData");
    }

    @Test
    public void questResultReachesAragog() throws Exception {
        JSONObject ok = accept(new PlayGameServicesPlugin(), "quest_1");
        assertTrue(ok.getBoolean("success"));
        assertEquals("quest_1", ok.getString("questId"));

        // The empty id gets a failed status, and the status text becomes the error.
        JSONObject failed = accept(new PlayGameServicesPlugin(), "");
        assertFalse(failed.getBoolean("success"));
        assertFalse(failed.has("questId"));
        assertTrue(failed.getString("error").startsWith("Status{statusCode="));

        // with no plugin to accept through, the accept call throws and the game still hears of it
        JSONObject missing = accept(null, "quest_1");
        assertFalse(missing.getBoolean("success"));
        assertTrue(missing.getString("error").startsWith("java.lang.NullPointerException"));
    }
}
