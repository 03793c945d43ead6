/*
 * Forwards analytics calls from Unity to Firebase Analytics for the current Unity activity,
 * checking names and values first. validKey applies one naming rule to event, parameter and user
 * property names, and anything that fails is logged and dropped rather than thrown. logEvent turns
 * a JSON object of parameters into a Bundle, capping strings at 36 characters and storing whole
 * numbers as long and others as double. Only logEvent calls configure, which initializes Firebase
 * from the app's resources once.
 */
package com.welronix.unityjavabridge.firebase;

import android.os.Bundle;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.unity3d.player.UnityPlayer;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseAnalytics {

	private static com.google.firebase.analytics.FirebaseAnalytics getAnalytics() {
		return com.google.firebase.analytics.FirebaseAnalytics.getInstance(UnityPlayer.currentActivity);
	}
	
	/**
	 * A valid name has 1 to maxLength characters, starts with a letter, continues with letters,
	 * digits or underscores, and lacks the "firebase_" prefix. For example, "level_up2" passes
	 * while "2level" and "firebase_x" fail.
	 */
	private static boolean validKey(String key, int maxLength) {
		if (key.startsWith("firebase_")) {
			return false;
		}
		if (key.length() > maxLength || key.length() < 1) {
			return false;
		}
		
		char first = key.charAt(0);
		if (!Character.isLetter(first)) {
			return false;
		}

		for (int i = 1; i < key.length(); i++) {
			char c = key.charAt(i);
			if (!Character.isLetterOrDigit(c) && (c != '_')) {
				return false;
			}
		}
		
		return true;
	}
	
	private static boolean configured;
	public static void configure() {
		// The flag is set before the work, so later calls return at once.
		if (!configured) {
			configured = true;
			
			FirebaseOptions firebaseOptions = FirebaseOptions.fromResource(UnityPlayer.currentActivity.getApplicationContext());
			FirebaseApp.initializeApp(UnityPlayer.currentActivity.getApplicationContext(), firebaseOptions);
		}
	}

	public static void logEvent(String event, String parameters) {
		try {
			configure();
			if (!validKey(event, 32)) {
				Log.w("CSFirebaseAnalytics", "Invalid event name: " + event + ". Event names must start with a letter, consist of alphanumeric characters and underscores, and be between 1 and 32 characters");
			} else {
				JSONObject jsonParams = new JSONObject(parameters);
				Bundle params = null;
				// An empty object leaves params null, so the event is logged without parameters.
				if (jsonParams != null && jsonParams.length() > 0) {
					// Going over the limit drops the whole event, not just the extras.
					if (jsonParams.length() > 25) {
						Log.w("CSFirebaseAnalytics", "Maximum of 25 event parameters exceeded for event named " + event + ". Count=" + jsonParams.length());
						return;
					}
					params = new Bundle();
					
					Iterator<String> jsonKeys = jsonParams.keys();
					while(jsonKeys.hasNext()) {
						String key = jsonKeys.next();
						// One bad name drops the whole event, even after earlier parameters were
						// added.
						if (!validKey(key, 24)) {
							Log.w("CSFirebaseAnalytics", "Invalid parameter name for event " + event + ": " + key + ". Parameter names must start with a letter, consist of alphanumeric characters and underscores, and be between 1 and 24 characters");
							return;
						}

						Object value = jsonParams.get(key);
						if (value instanceof String) {
							String stringValue = (String)value;
							if (stringValue.length() > 36) {
								Log.w("CSFirebaseAnalytics", "WARNING: Truncating event parameter named " + key + " for event " + event + ". \"" + stringValue + "\" being truncated to \"" + stringValue.substring(0, 36) + "\" (Max length is 36 characters.)");
								stringValue = stringValue.substring(0, 36);
							}
							
							params.putString(key, stringValue);
						} else {
							double numberValue;
							if (value instanceof Integer) {
								numberValue = (int)value;
							} else if (value instanceof Long) {
								long longValue = (long)value;
								// A long goes through double only when the conversion is exact;
								// 9007199254740993 fails the round trip and is stored with putLong
								// directly.
								if (longValue == (long)(double)longValue) {
									numberValue = longValue;
								} else {
									params.putLong(key, longValue);
									continue;
								}
							} else if (value instanceof Float) {
								// Widening keeps the float's binary value, so 0.1f arrives as
								// 0.10000000149011612.
								numberValue = (float)value;	
							} else if (value instanceof Double) {
								numberValue = (double)value;
							} else {
								// Booleans, nested objects, arrays and JSONObject.NULL end here
								// and drop the whole event.
								Log.w("CSFirebaseAnalytics", "Parameter named " + key + " set to unsupported type " + value.getClass() + " with value " + value);
								return;
							}
				
							// 3.0 is stored as long 3 while 2.5 stays a double; 1e20 overflows the
							// cast, fails the test and stays a double.
							if (numberValue == (long)numberValue) {
								params.putLong(key, (long)numberValue);
							} else {
								params.putDouble(key, numberValue);
							}
						}
						
						
					}
				}
				
				getAnalytics().logEvent(event, params);
			}
		} catch (JSONException e) {
			Log.e("CSFirebaseAnalytics", "Error parsing event: " + e);
		}
	}
	
	public static void setMinimumSessionDuration(long length) {
		getAnalytics().setMinimumSessionDuration(length);
	}
	
	public static void setSessionTimeoutDuration(long length) {
		getAnalytics().setSessionTimeoutDuration(length);
	}
	
	public static void setUserId(String userId) {
		// Null skips the length check and is passed through.
		if (userId != null && (userId.length() > 36 || userId.length() < 1)) {
			Log.e("CSFirebaseAnalytics", "Invalid user id: " + userId + ". User ids must be between 1 and 36 characters.");
		} else {
			getAnalytics().setUserId(userId);
		}
	}
	
	public static void setUserProperty(String key, String value) {
		if (!validKey(key, 24)) {
			Log.w("CSFirebaseAnalytics", "Invalid user property name: " + key + ". User property names must start with a letter, consist of alphanumeric characters and underscores, and be between 1 and 24 characters");
		} else {
			if (value != null && value.length() > 36) {
				Log.w("CSFirebaseAnalytics", "WARNING: Truncating user property named " + key + ". \"" + value + "\" being truncated to \"" + value.substring(0, 36) + "\" (Max length is 36 characters.)");
				value = value.substring(0, 36);
			}				
			getAnalytics().setUserProperty(key, value);
		}
	}
}
