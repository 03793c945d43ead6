// Stand-in for Firebase's app (Firebase can't be had here): initializing logs the app id under tag
// "FirebaseApp".
package com.google.firebase;

import android.content.Context;
import android.util.Log;

public class FirebaseApp {
    public static FirebaseApp initializeApp(Context context, FirebaseOptions options) {
        Log.i("FirebaseApp", "initializeApp " + options.getApplicationId());
        return new FirebaseApp();
    }
}
