// Stand-in for Firebase's app options (Firebase can't be had here): the app id from the
// google_app_id string resource, null when the app has none.
package com.google.firebase;

import android.content.Context;

public class FirebaseOptions {
    private final String applicationId;

    private FirebaseOptions(String applicationId) {
        this.applicationId = applicationId;
    }

    /**
     * Unlike Firebase, which returns null options when google_app_id is missing or empty, this
     * stub returns options whose id is null.
     */
    public static FirebaseOptions fromResource(Context context) {
        int id = context.getResources().getIdentifier("google_app_id", "string", context.getPackageName());
        return new FirebaseOptions(id == 0 ? null : context.getString(id));
    }

    public String getApplicationId() {
        return applicationId;
    }
}
