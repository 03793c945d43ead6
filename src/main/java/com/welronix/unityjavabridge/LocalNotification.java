/*
 * Models one local notification and keeps a static list of pending ones. The list is loaded from a
 * private file when the class loads and written back by savePendingNotifications. The string entry
 * points parse JSON into a notification and then schedule, show or cancel it. Scheduling sets an
 * alarm whose broadcast reaches LocalAlarmReceiver, which shows the notification. Tapping it opens
 * the app's launch activity with the identifier, and popDeliveredNotification then returns that
 * notification as JSON and drops it from the list.
 */
package com.welronix.unityjavabridge;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.welronix.unityjavabridge.util.Dictionary;
import com.welronix.unityjavabridge.util.PropertyList;
import com.welronix.unityjavabridge.util.PropertyListWriter;
import com.unity3d.player.UnityPlayer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalNotification {
    
    private static final String FILE_NAME = "CSPendingNotifications";
    /**
     * Fixed at construction. Pending-list lookups, the alarm PendingIntent, the content
     * PendingIntent and the posted notification's id all key on it.
     */
    private final int identifier;
    private Date fireDate;
    private int repeatInterval;
    private String title;
    private String body;
    private String extras;
    
    /**
     * Identifier last returned by popDeliveredNotification; it stops the same activity intent from
     * being reported again on later calls.
     */
    static int lastIdentifier;
    
    /**
     * Repeat interval codes as single bit values. LocalAlarmReceiver matches them exactly, and a
     * value it does not list, such as era, means no repeat.
     */
    public static final int CalenderUnitYear = 0x04;
    public static final int CalenderUnitQuarter = 0x800;
    public static final int CalenderUnitMonth = 0x08;
    public static final int CalenderUnitWeek = 0x100;
    public static final int CalenderUnitWeekday = 0x200;
    public static final int CalenderUnitWeekdayOrdinal = 0x400;
    public static final int CalenderUnitDay = 0x10;
    public static final int CalenderUnitHour = 0x20;
    public static final int CalenderUnitMinute = 0x40;
    public static final int CalenderUnitSecond = 0x80;
    public static final int CalenderUnitEra = 0x02;
    

    
    private static void debugLog(String message) {
    }
    
    /**
     * fireDate, in epoch milliseconds, is required, and a missing one throws JSONException. The
     * other fields fall back to optInt/optString defaults.
     */
    public LocalNotification(String json) throws JSONException {
        JSONObject j = new JSONObject(json);
        fireDate = new Date(j.getLong("fireDate"));
        repeatInterval = j.optInt("repeatInterval");
        title = j.optString("title");
        body = j.optString("body");
        extras = j.optString("extras");
        int jsonIdentifier = j.optInt("identifier");
        
        // Without an explicit identifier, derive one from the notification's contents
        int identifier;
        if (j.has("identifier")) {
            identifier = jsonIdentifier;
        } else {
            // Folds the 64-bit millisecond time into an int by adding its low and high 32-bit
            // halves, then chains in each field with multiply-by-13, wrapping on int overflow. For
            // example, a time of 1000 ms gives 1000, and a repeat interval of 0x10 then gives
            // 1000*13+16 = 13016 before the strings are mixed in. Equal content gives an equal
            // identifier, so the same JSON can later cancel what it scheduled.
            identifier = (int) fireDate.getTime() + (int) (fireDate.getTime() >> 32);
            identifier = (identifier * 13) + repeatInterval;
            identifier = (identifier * 13) + title.hashCode();
            identifier = (identifier * 13) + body.hashCode();
            identifier = (identifier * 13) + extras.hashCode();
        }
        this.identifier = identifier;
    }
    
    /**
     * Returns null instead of throwing when the JSON cannot be parsed; the string entry points
     * below check for that.
     */
    static LocalNotification fromJSON(String json) {
        LocalNotification notification;
        try {
            notification = new LocalNotification(json);
        } catch (JSONException e) {
            Log.e("LocalNotification", "Unable to construct notification", e);
            notification = null;
        }
        return notification;
    }
    
    /**
     * Rebuilds a notification from a saved dictionary, using the same identifier rule as the JSON
     * constructor.
     */
    public LocalNotification(Dictionary saveData) {
        int suppliedIdentifier = saveData.getInt("identifier");
        fireDate = saveData.getDate("fireDate");
        repeatInterval = saveData.getInt("repeatInterval");
        title = saveData.getString("title");
        body = saveData.getString("body");
        extras = saveData.getString("extras");
        
        if (saveData.containsKey("identifier")) {
            this.identifier = suppliedIdentifier;
        } else {
            int identifier = (int) fireDate.getTime() + (int) (fireDate.getTime() >> 32);
            identifier = (identifier * 13) + repeatInterval;
            identifier = (identifier * 13) + title.hashCode();
            identifier = (identifier * 13) + body.hashCode();
            identifier = (identifier * 13) + extras.hashCode();
            
            this.identifier = identifier;
        }
    }
    
    /**
     * Null fire date, title, body and extras are left out of the dictionary, while identifier and
     * repeat interval are always written.
     */
    public Dictionary getSaveData() {
        Dictionary dictionary = new Dictionary();
        dictionary.putInt("identifier", identifier);
        if (fireDate != null) {
            dictionary.putDate("fireDate", getFireDate());
        }
        dictionary.putInt("repeatInterval", getRepeatInterval());
        if (getTitle() != null) {
            dictionary.putString("title", getTitle());
        }
        if (getBody() != null) {
            dictionary.putString("body", getBody());
        }
        if (getExtras("") != null) {
            dictionary.putString("extras", getExtras(""));
        }
        return dictionary;
    }
    
    public String toJSON() {
        Dictionary data = getSaveData();
        // Puts the fire date under the same key as epoch milliseconds, the form the JSON
        // constructor reads with getLong.
        if (fireDate != null) {
           data.putLong("fireDate", fireDate.getTime());
        }
        return AragogCallback.encodeJson(data).toString();
    }
    
    @Override
    public String toString() {
        return toJSON();
    }
    
    /**
     * Sets only the identifier; the other fields keep their null or zero defaults.
     */
    public LocalNotification(int identifier) {
        this.identifier = identifier;
    }
    
    /**
     * Copies field by field with the same identifier; the Date reference is shared, not cloned.
     */
    public LocalNotification(LocalNotification another) {
        this.identifier = another.identifier;
        this.fireDate = another.fireDate;
        this.repeatInterval = another.repeatInterval;
        this.title = another.title;
        this.body = another.body;
        this.extras = another.extras;
    }
    
    /**
     * Returns the identifier of this pending notification. This is either supplied
     * manually or it is calculated as a hashCode based on the other parameters
     * of the notification (fire date, repeat interval, title, body, extras).
     * @return  identifier.
     */
    public int getIdentifier() {
        return identifier;
    }
    

    public Date getFireDate() {
        return this.fireDate;
    }
    
    public void setFireDate(Date fireDate) {
        this.fireDate = fireDate;
    }
    
    public int getRepeatInterval() {
        return this.repeatInterval;
    }
    
    public void setRepeatInterval(int repeatInterval) {
        this.repeatInterval = repeatInterval;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }
    
    public String getTitle() {
        return title;
    }
    
    public void setBody(String body) {
        this.body = body;
    }
    
    public String getBody() {
        return this.body;
    }
    
    public void setExtras(String extras) {
        this.extras = extras;
    }
    
    public String getExtras(String name) {
        return extras;
    }
    
    /**
     * Prefers the current Unity activity and falls back to the receiver's context while an alarm
     * is being handled. Returns null when neither exists.
     */
    private static Context getMainContext() {
        Context context = com.unity3d.player.UnityPlayer.currentActivity;
        if (context == null) {
            context = LocalAlarmReceiver.getCurrentContext();
        }
        return context;
    }
    
    private static AlarmManager getAlarmManager() {
        return (AlarmManager) getMainContext().getSystemService(Context.ALARM_SERVICE);
    }
        
    /**
     * A null fire date shows the notification at once without storing it. Otherwise the wall-clock
     * delay is added to elapsed realtime: a fire date 60000 ms ahead sets the alarm 60000 ms after
     * the current elapsed time, and a past date puts the trigger in the past so AlarmManager fires
     * it right away. The file is not written here, so savePendingNotifications must follow for the
     * entry to survive a restart.
     */
    public void schedule() {
        debugLog("Schedule " + this);
        if (fireDate == null) {
            presentNow();
        } else {
            AlarmManager alarmManager = getAlarmManager();
            if (alarmManager != null) {
                PendingIntent pendingIntent = getAlarmPendingIntent(identifier, extras);
                long fireDate = getFireDate().getTime();
                long now = System.currentTimeMillis();
                long ms = fireDate - now;
                
                debugLog("Set alarm with intent: " + pendingIntent);
                alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + ms, pendingIntent);
                // Stores a copy, so later setter calls on this object do not change the stored
                // entry. An entry with the same identifier is replaced.
                addPendingNotification(new LocalNotification(this));
            }
        }
    }
    
    /**
     * The extras argument does not change the intent, so cancel can pass null and still build a
     * matching PendingIntent.
     */
    private static PendingIntent getAlarmPendingIntent(int identifier, String extras) {
        String packageName = getMainContext().getPackageName();
        Intent intent = new Intent(getMainContext(), LocalAlarmReceiver.class);
        // Unique data URI per identifier so each alarm gets its own PendingIntent
        Uri data = Uri.parse("csapps_" + packageName + "://" + identifier);
        intent.setData(data);
        intent.putExtra(LocalAlarmReceiver.EXTRA_IDENTIFIER_KEY, identifier);

        // All alarms share request code 0, so the per-identifier data URI is what makes their
        // intents differ. For a repeated identifier, FLAG_UPDATE_CURRENT reuses the same
        // PendingIntent, and the new alarm replaces the old one.
        return PendingIntent.getBroadcast(getMainContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    
    public void presentNow() {
    	presentNow(getMainContext());
    }
    
    /**
     * Builds a notification whose tap opens the app's launch activity with the identifier as an
     * extra, which popDeliveredNotification later reads.
     */
    protected void presentNow(Context context)
    {
    	String thisPackageName = context.getPackageName();
        PackageManager manager = context.getPackageManager();
        Intent intent = manager.getLaunchIntentForPackage(thisPackageName);
        intent.putExtra(LocalAlarmReceiver.EXTRA_IDENTIFIER_KEY, identifier);
        // The identifier is used as the request code so each notification gets its own content
        // intent. FLAG_CANCEL_CURRENT discards any earlier one for that identifier, so the extra
        // is fresh.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,  identifier, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        
        Resources resources = context.getApplicationContext().getResources();
        Notification.Builder notificationBuilder = new Notification.Builder(context);
        notificationBuilder.setAutoCancel(true);
        // The small icon is looked up by resource name at run time; getIdentifier yields 0 when
        // the app has no drawable of that name.
        int icon = resources.getIdentifier("ic_stat_notify_app", "drawable", context.getApplicationContext().getPackageName());
        notificationBuilder.setSmallIcon(icon);
        if(title != null)
        {
            notificationBuilder.setContentTitle(title);
        }
        if(body != null)
        {
            notificationBuilder.setContentText(body);
        }
        notificationBuilder.setContentIntent(pendingIntent);
        Notification notification = notificationBuilder.getNotification();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with the identifier as id replaces a shown notification that has the same
        // identifier.
        notificationManager.notify(identifier, notification);
    }
    
    public void cancel() {
        LocalNotification.cancel(getIdentifier());
    }

    public static void cancel(int identifier) {
        // Below HONEYCOMB this does nothing: the alarm stays set and the entry stays in the list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { 
	        AlarmManager alarmManager = getAlarmManager();
	        PendingIntent notificationIntent = getAlarmPendingIntent(identifier, null);
	        alarmManager.cancel(notificationIntent);
	        removePendingNotification(identifier);
        }
    }
    
    /**
     * Cancels the alarm of every listed notification and empties the list in memory. The file
     * keeps its entries until savePendingNotifications runs.
     */
    public static synchronized void cancelAll() {
        if (pendingNotifications.size() > 0) {
            AlarmManager alarmManager = getAlarmManager();
            
            for (LocalNotification pendingNotification : pendingNotifications) {
            	PendingIntent notificationIntent = getAlarmPendingIntent(pendingNotification.identifier, null);
				alarmManager.cancel(notificationIntent);
            }
            pendingNotifications.clear();
        }
    }
    
    /**
     * Searches by identifier and returns the stored object itself, not a copy, or null.
     */
    static synchronized LocalNotification getPendingNotification(int identifier) {
        int count = pendingNotifications.size();
        for (int index = 0; index < count; index++) {
            LocalNotification notification = pendingNotifications.get(index);
            if (notification.identifier == identifier)
                return notification;
        }
        return null;
    }
    
    private static synchronized void addPendingNotification(LocalNotification notification) {
        int count = pendingNotifications.size();
        // The loop breaks on a match and leaves index below count, so index == count afterwards
        // means no entry had this identifier.
        int index;
        for (index = 0; index < count; index++) {
            LocalNotification existingNotification = pendingNotifications.get(index);
            if (existingNotification.identifier == notification.identifier) {
                pendingNotifications.set(index, notification);
                break;
            }
        }
        
        // Didn't find it - append
        if (index == count) {
            pendingNotifications.add(notification);
        }
    }
    
    /**
     * Removes the first entry with the identifier, if there is one; an unknown identifier is
     * ignored.
     */
    private static synchronized void removePendingNotification(int identifier) {
        int count = pendingNotifications.size();
        int index;
        for (index = 0; index < count; index++) {
            LocalNotification existingNotification = pendingNotifications.get(index);
            if (existingNotification.identifier == identifier) {
                pendingNotifications.remove(index);
                break;
            }
        }
    }
    
    /**
     * Read and changed only in synchronized static methods, apart from the static initializer that
     * fills it from the save file.
     */
    private static List<LocalNotification> pendingNotifications;
    
    /**
     * A missing file is the normal first-run case and is not logged. Any other failure, or a root
     * that is not a dictionary, yields an empty list.
     */
    private static List<LocalNotification> loadPendingNotifications() {
        List<Dictionary> fileNotificationSaveData = null;

        try
        {
            InputStream inputStream =  getMainContext().openFileInput(FILE_NAME);

            PropertyList loadedPropertyList = new PropertyList(inputStream);
            Object loadedPropertyListObject = loadedPropertyList.getRootObject();
            if (loadedPropertyListObject instanceof Dictionary) {
                Dictionary dictionary = (Dictionary) loadedPropertyListObject;
                fileNotificationSaveData = dictionary.getList("pendingNotifications");
            }
        }catch(Exception ex)
        {
            if (!(ex instanceof FileNotFoundException)) {
                Log.e("LocalNotification", "Error loading pending notifications", ex);
            }
        }
        if (fileNotificationSaveData == null) {
            return new ArrayList<LocalNotification>();
        }
        
        List<LocalNotification> fileNotifications = new ArrayList<LocalNotification>();
        for (Dictionary fileNotificationSaveDatum : fileNotificationSaveData) {
            fileNotifications.add(new LocalNotification(fileNotificationSaveDatum));
        }
        return fileNotifications;
    }
    
    
    static {
        // Runs on first use of the class, so a context must be reachable by then; otherwise the
        // open fails, is logged, and the list starts empty.
        pendingNotifications = loadPendingNotifications();
    }
    
    /**
     * Writes version 0 and the list under the "pendingNotifications" key that
     * loadPendingNotifications reads. MODE_PRIVATE replaces the previous file. Errors are only
     * logged, and the list in memory is unchanged.
     */
    public static synchronized void savePendingNotifications() {
        debugLog("Saving pending notifications (" + pendingNotifications.size() + " pending)");
        
        Dictionary saveData = new Dictionary();
        saveData.putInt("version", 0);
        List<Dictionary> fileNotificationSaveData = new ArrayList<Dictionary>();
        for (LocalNotification pendingNotification : pendingNotifications)
        {
            fileNotificationSaveData.add(pendingNotification.getSaveData());
        }
        saveData.putList("pendingNotifications", fileNotificationSaveData);

        OutputStream outputStream = null;
        try {
            outputStream =  getMainContext().openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
            PropertyListWriter.writeObjectToStream(saveData, outputStream);
        }catch(Exception ex)
        {
            Log.e("LocalNotification", "Error saving pending notifications", ex);
        }
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                // Just ignore it
            }
        }
    }
    
    // Returns a JSON encoded local notification or null if there isn't one.
    public static String popDeliveredNotification() {
        String result = null;
        Context mainContext = getMainContext();
        // Only an activity has a launch intent to inspect, so when only the receiver's context is
        // available this returns null.
        if (mainContext instanceof Activity) {
            Activity activity = (Activity) mainContext;
            Intent intent = activity.getIntent();
            if (intent == null) {
                Log.d("LocalNotification", "Unable to fetch activity intent.");
            } else {
                Bundle extras = intent.getExtras();
                if (extras == null || extras.get(LocalAlarmReceiver.EXTRA_IDENTIFIER_KEY) == null) {
                    debugLog("Intent (" + intent + ") has no extras or extras (" + extras + ") do not include the key " + LocalAlarmReceiver.EXTRA_IDENTIFIER_KEY);
                } else {
                    int identifier = extras.getInt(LocalAlarmReceiver.EXTRA_IDENTIFIER_KEY);
                    // The activity intent keeps its extras across calls; without this check, each
                    // call would look up the same identifier again.
                    if (lastIdentifier == identifier) {
                        debugLog("Skipping duplicate delivery of notification with identifier " + identifier);
                    } else {
                        LocalNotification notification = getPendingNotification(identifier);
                        if (notification != null) {
                            lastIdentifier = identifier;
                            // The delivered entry leaves the pending list here, and the file
                            // changes only when savePendingNotifications next runs.
                            removePendingNotification(identifier);
                            result = notification.toJSON();
                        } else {
                            Log.d("LocalNotification", "Unable to find a pending notification with id " + identifier);
                        }
                    }
                }
            }
        } else {
            Log.d("LocalNotifications", "Unable to check for local notifications because the context is not an activity (" + mainContext + ")");
        }
        return result;
    }
    
    // Returns all pending notifications as a JSON array.
    public static synchronized String getPendingNotifications() {
        // Joins each toJSON result with commas inside brackets; an empty list gives [].
        StringBuilder json = new StringBuilder();
        json.append("[");
        boolean first = true;
        for (LocalNotification notification : pendingNotifications) {
            if (!first) {
                json.append(",");
            } else {
                first = false;
            }
            json.append(notification.toJSON());
        }
        json.append("]");
        return json.toString();
    }
    
    /**
     * Without an identifier in the JSON, the derived one is used, so the content must match what
     * was scheduled for the cancel to hit.
     */
    public static void cancel(String json) {
        LocalNotification notification = LocalNotification.fromJSON(json);
        if (notification != null) {
            notification.cancel();
        } else {
            Log.w("LocalNotification", "cancel: Unable to construct notification from JSON: " + json);
        }
    }
    
    public static void presentNow(String json) {
        LocalNotification notification = LocalNotification.fromJSON(json);
        if (notification != null) {
            notification.presentNow();
        } else {
            Log.w("LocalNotification", "presentNow: Unable to construct notification from JSON: " + json);
        }
    }
    
    /**
     * A parse failure is logged and nothing is scheduled; the caller still needs
     * savePendingNotifications to persist a success.
     */
    public static void scheduleNotification(String json) {
        LocalNotification notification = LocalNotification.fromJSON(json);
        if (notification != null) {
            notification.schedule();
        } else {
            Log.w("LocalNotification", "scheduleNotification: Unable to construct notification from JSON: " + json);
        }
    }
}
