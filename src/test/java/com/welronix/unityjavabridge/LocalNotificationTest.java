/*
 * Tests LocalNotification scheduling, persistence, alarm delivery, repetition, cancellation and
 * delivered-notification handoff through the static API imported from LocalNotification. setUp
 * fixes the default time zone to UTC so calendar-based repeats give fixed instants, builds the
 * game activity, takes shadows of the alarm and notification managers, and calls reload to rebuild
 * the pending list; tearDown restores the saved zone. Notifications are written as JSON strings by
 * json, and alarms are matched to notifications through the identifier extra on each alarm's
 * PendingIntent.
 */
package com.welronix.unityjavabridge;

import static com.welronix.unityjavabridge.LocalNotification.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Instant;
import java.util.List;
import java.util.TimeZone;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
    /**
     * Both constants are in milliseconds.
     */
    static final long HOUR = 3600000, DAY = 24 * HOUR;
    /**
     * Intent extra holding the notification identifier in both alarm and tap intents.
     */
    static final String KEY = LocalAlarmReceiver.EXTRA_IDENTIFIER_KEY;
    Activity activity;
    ShadowAlarmManager alarms;
    ShadowNotificationManager notes;
    /**
     * Read when the test object is constructed, before setUp changes the default, so tearDown can
     * restore the original zone.
     */
    TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        activity = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        notes = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
        reload();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    // What a fresh process does when the class is loaded: its static initializer's one statement.
    static void reload() throws Exception {
        // Invokes the private loader by reflection and stores its result in the private static
        // list; lastIdentifier is also zeroed.
        Method load = LocalNotification.class.getDeclaredMethod("loadPendingNotifications");
        load.setAccessible(true);
        Field list = LocalNotification.class.getDeclaredField("pendingNotifications");
        list.setAccessible(true);
        list.set(null, load.invoke(null));
        lastIdentifier = 0;
    }

    /**
     * id is a raw prefix, either "" or "\"identifier\":N," with its trailing comma, so the object
     * stays valid JSON both ways.
     */
    static String json(String id, long fire, int repeat) {
        return "{" + id + "\"fireDate\":" + fire + ",\"repeatInterval\":" + repeat
                + ",\"title\":\"T\",\"body\":\"B\",\"extras\":\"E\"}";
    }

    static String json(int id, long fire, int repeat) {
        return json("\"identifier\":" + id + ",", fire, repeat);
    }

    /**
     * Identifier carried by an alarm's saved intent, or 0 when the extra is absent.
     */
    static int idOf(ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent().getIntExtra(KEY, 0);
    }

    @Test
    public void scheduleSetsAlarmKeepsPendingAndSurvivesReload() throws Exception {
        long fire = System.currentTimeMillis() + HOUR;
        scheduleNotification(json(42, fire, 0));
        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The alarm runs on elapsed realtime, so a fire date one hour ahead becomes
        // elapsedRealtime + HOUR; the 1000 ms tolerance absorbs time passing between scheduling
        // and the check.
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.type);
        assertEquals(SystemClock.elapsedRealtime() + HOUR, alarm.triggerAtTime, 1000);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(LocalAlarmReceiver.class.getName(), fired.getComponent().getClassName());
        assertEquals(42, idOf(alarm));
        String pending = getPendingNotifications();
        assertTrue(pending, pending.contains("\"fireDate\":" + fire));

        // Saving writes CSPendingNotifications in the files directory, and reload reads back the
        // identical pending JSON.
        savePendingNotifications();
        assertTrue(new File(activity.getFilesDir(), "CSPendingNotifications").exists());
        reload();
        assertEquals(pending, getPendingNotifications());

        // derived ids: the same contents replace their entry, other contents add one
        scheduleNotification(json("", fire, 0));
        scheduleNotification(json("", fire, 0));
        scheduleNotification(json("", fire + 1, 0));
        // With 42 already scheduled, the first id-less entry adds one, the identical second
        // replaces it, and fire + 1 adds another: three alarms and three pending entries.
        assertEquals(3, alarms.getScheduledAlarms().size());
        assertEquals(3, new JSONArray(getPendingNotifications()).length());

        // without a fire date it is shown at once
        LocalNotification now = new LocalNotification(7);
        now.setTitle("Now");
        now.schedule();
        assertEquals("Now", notes.getNotification(7).extras.getString(Notification.EXTRA_TITLE));
        // The alarm count is unchanged, so an immediate notification schedules nothing.
        assertEquals(3, alarms.getScheduledAlarms().size());
    }

    @Test
    public void alarmShowsNotificationAndRepeatsOneIntervalLater() throws Exception {
        long fire = System.currentTimeMillis() + HOUR;
        scheduleNotification(json(42, fire, CalenderUnitDay));
        savePendingNotifications();
        ScheduledAlarm first = alarms.peekNextScheduledAlarm();
        // Sending the alarm's PendingIntent delivers it to the receiver; idling lets that delivery
        // run.
        first.operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        Notification n = notes.getNotification(42);
        assertEquals("T", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("B", n.extras.getString(Notification.EXTRA_TEXT));
        // getIdentifier returns 0 for a missing resource, so the drawable must exist for the icon
        // check to mean anything.
        int icon = activity.getResources().getIdentifier("ic_stat_notify_app", "drawable", activity.getPackageName());
        assertTrue(icon != 0);
        assertEquals(icon, n.getSmallIcon().getResId());
        // Tapping opens UnityPlayerNativeActivity with the same identifier extra.
        assertTrue(shadowOf(n.contentIntent).isActivityIntent());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(UnityPlayerNativeActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(42, tap.getIntExtra(KEY, 0));

        List<ScheduledAlarm> next = alarms.getScheduledAlarms();
        assertEquals(1, next.size());
        // Firing a daily repeat leaves exactly one alarm, one DAY after the first.
        assertEquals(first.triggerAtTime + DAY, next.get(0).triggerAtTime, 1000);
        reload();
        // reload reads the saved file, and the saved fire date is one DAY later than before the
        // alarm fired.
        assertEquals(fire + DAY, getPendingNotification(42).getFireDate().getTime());
    }

    @Test
    public void receiverReschedulesByIntervalKind() {
        // The base is the last day of January in leap year 2020, so month steps clamp to month
        // ends: month gives Feb 29, quarter Apr 30, year keeps Jan 31. Week, weekday and
        // weekday-ordinal each add seven days, while 0 and era leave the date unchanged.
        String base = "2020-01-31T12:00:00Z";
        Object[][] cases = {
            {CalenderUnitYear, "2021-01-31T12:00:00Z"},
            {CalenderUnitQuarter, "2020-04-30T12:00:00Z"},
            {CalenderUnitMonth, "2020-02-29T12:00:00Z"},
            {CalenderUnitWeek, "2020-02-07T12:00:00Z"},
            {CalenderUnitWeekday, "2020-02-07T12:00:00Z"},
            {CalenderUnitWeekdayOrdinal, "2020-02-07T12:00:00Z"},
            {CalenderUnitDay, "2020-02-01T12:00:00Z"},
            {CalenderUnitHour, "2020-01-31T13:00:00Z"},
            {CalenderUnitMinute, "2020-01-31T12:01:00Z"},
            {CalenderUnitSecond, "2020-01-31T12:00:01Z"},
            {0, base},
            {CalenderUnitEra, base},
        };
        for (int i = 0; i < cases.length; i++) {
            // Each case uses identifier i + 1, and the receiver is called directly with that
            // identifier instead of through an alarm.
            scheduleNotification(json(i + 1, Instant.parse(base).toEpochMilli(), (Integer) cases[i][0]));
            new LocalAlarmReceiver().onReceive(activity, new Intent().putExtra(KEY, i + 1));
            assertNotNull(notes.getNotification(i + 1));
            assertEquals(cases[i][1], getPendingNotification(i + 1).getFireDate().toInstant().toString());
        }
        // An unknown identifier shows nothing, and getCurrentContext returns null after the call.
        new LocalAlarmReceiver().onReceive(activity, new Intent().putExtra(KEY, 99));
        assertNull(notes.getNotification(99));
        assertNull(LocalAlarmReceiver.getCurrentContext());
    }

    @Test
    public void presentCancelListAndPopDelivered() throws Exception {
        long fire = System.currentTimeMillis() + HOUR;
        presentNow(json(5, fire, 0));
        assertNotNull(notes.getNotification(5));
        // presentNow shows the notification at once without adding a pending entry.
        assertEquals("[]", getPendingNotifications());

        scheduleNotification(json(1, fire, 0));
        scheduleNotification(json(2, fire, 0));
        // Cancelling identifier 1 removes its alarm and pending entry, leaving only identifier 2.
        cancel(json(1, fire, 0));
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(2, idOf(alarms.peekNextScheduledAlarm()));
        assertEquals(2, new JSONArray(getPendingNotifications()).getJSONObject(0).getInt("identifier"));
        cancelAll();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals("[]", getPendingNotifications());

        ShadowLog.clear();
        // Malformed JSON, a non-JSON string and an id-less object each log one warning and change
        // nothing: no alarms, and notification 5 remains the only one shown.
        scheduleNotification("{");
        presentNow("nope");
        cancel("{}");
        assertEquals(3, ShadowLog.getLogsForTag("LocalNotification").stream().filter(l -> l.type == android.util.Log.WARN).count());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(1, notes.size());

        scheduleNotification(json(42, fire, 0));
        presentNow(json(42, fire, 0));
        // the older notification's tap still opens the game with its own identifier
        assertFalse(shadowOf(notes.getNotification(5).contentIntent).isCanceled());
        assertEquals(5, shadowOf(notes.getNotification(5).contentIntent).getSavedIntent().getIntExtra(KEY, 0));
        Intent tap = shadowOf(notes.getNotification(42).contentIntent).getSavedIntent();
        // Launching the game with the tap intent records the delivered notification;
        // popDeliveredNotification returns it once, then null, and no pending entries remain.
        Robolectric.buildActivity(UnityPlayerNativeActivity.class, tap).setup();
        String delivered = popDeliveredNotification();
        assertTrue(delivered, delivered.contains("\"identifier\":42"));
        assertNull(popDeliveredNotification());
        assertEquals("[]", getPendingNotifications());
    }
}
