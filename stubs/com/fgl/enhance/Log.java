// Stand-in for the Enhance SDK's logger: hands on to Android's log.
package com.fgl.enhance;

public class Log {
    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }
}
