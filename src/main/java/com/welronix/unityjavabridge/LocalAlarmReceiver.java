/*
 * Handles the alarm broadcast for a scheduled local notification: it reads the identifier from the
 * intent, finds the notification in LocalNotification's pending list and shows it. For a repeating
 * interval it then schedules a copy one interval later and saves the list. The broadcast context
 * is kept in a static field while onReceive runs, so LocalNotification has a context when no Unity
 * activity exists.
 */
package com.welronix.unityjavabridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

public class LocalAlarmReceiver extends BroadcastReceiver {
    static final String EXTRA_IDENTIFIER_KEY = "com.welronix.LocalNotification.identifier";
    
    static Context currentContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Set before LocalNotification is first used. If the alarm started the process, that
        // class's static loader opens its save file through this context; without a context the
        // list would load empty and the lookup below would find nothing.
        currentContext = context;
        try {
            int identifier = intent.getExtras().getInt(EXTRA_IDENTIFIER_KEY);
            LocalNotification notification = LocalNotification.getPendingNotification(identifier);
            if (notification == null) {
                Log.w("LocalAlarmReceiver", "Received alarm for notification with ID " + identifier + ", but no pending notification with that identifier.");
            } else {
                notification.presentNow(context);
                
                // Repeating notifications are rescheduled one interval after the fire date
                Calendar cal = Calendar.getInstance();
                cal.setTime(notification.getFireDate());
                LocalNotification rescheduledNotification = null;
                // Only exact single-unit values match. Era, zero or a combination of bits leaves
                // rescheduledNotification null, so the notification does not repeat. Calendar.add
                // keeps the day valid, so the 31st plus one month lands on the last day of a
                // shorter month.
                switch (notification.getRepeatInterval()) {
                case LocalNotification.CalenderUnitYear:
                    cal.add(Calendar.YEAR, 1);
                    rescheduledNotification = new LocalNotification(notification);
                    break;
                case LocalNotification.CalenderUnitQuarter:
                    cal.add(Calendar.MONTH, 3);
                    rescheduledNotification = new LocalNotification(notification);
                    break;
                case LocalNotification.CalenderUnitMonth:
                    cal.add(Calendar.MONTH, 1);
                    rescheduledNotification = new LocalNotification(notification);
                    break;
                case LocalNotification.CalenderUnitWeek:
                case LocalNotification.CalenderUnitWeekday:
                case LocalNotification.CalenderUnitWeekdayOrdinal:
                    cal.add(Calendar.DAY_OF_YEAR, 7);
                    rescheduledNotification = new LocalNotification(notification);
                    break;
                case LocalNotification.CalenderUnitDay:
                    cal.add(Calendar.DAY_OF_YEAR, 1);
                    rescheduledNotification = new LocalNotification(notification);
                    break;
                case LocalNotification.CalenderUnitHour:
                    cal.add(Calendar.HOUR, 1);
                    rescheduledNotification = new LocalNotification(notification);
                    break;
                case LocalNotification.CalenderUnitMinute:
                    cal.add(Calendar.MINUTE, 1);
                    rescheduledNotification = new LocalNotification(notification);
                    break;
                case LocalNotification.CalenderUnitSecond:
                    cal.add(Calendar.SECOND, 1);
                    rescheduledNotification = new LocalNotification(notification);
                    break;
                }
                // The copy keeps the identifier, so schedule replaces the fired entry in the
                // pending list instead of adding one. Saving afterwards makes the new fire date
                // survive a restart.
                if (rescheduledNotification != null) {
                    rescheduledNotification.setFireDate(cal.getTime());
                    rescheduledNotification.schedule();
                    LocalNotification.savePendingNotifications();
                }
            }
        } catch (Throwable t) {
            Log.e("LocalAlarmReceiver", "Exception handling alarm (for notification)", t);
        } finally {
            // Cleared even on failure, so the context is not held past this broadcast.
            currentContext = null;
        }
    }
    
    public static Context getCurrentContext() {
        return currentContext;
    }
}
