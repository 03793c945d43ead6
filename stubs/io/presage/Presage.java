// Stand-in for the Ogury (Presage) SDK's entry point: start() records the API key the ads are
// served for; the SDK needs a context to start.
package io.presage;

import android.content.Context;
import android.text.TextUtils;

public class Presage {
    private static final Presage INSTANCE = new Presage();

    private String apiKey;

    public static Presage getInstance() {
        return INSTANCE;
    }

    public void setContext(Context context) {
    }

    public void start(String apiKey, Context context) {
        if (context == null) {
            throw new IllegalStateException("Presage needs a context to start");
        }
        this.apiKey = apiKey;
    }

    /** Whether ads can be served: the SDK was started with a non-empty API key. */
    public boolean isStarted() {
        return !TextUtils.isEmpty(apiKey);
    }
}
