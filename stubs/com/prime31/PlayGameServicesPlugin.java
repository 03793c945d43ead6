// Stand-in for prime31's Play Game Services plugin for Unity (it can't be had here): its helper
// holds the API client that Play Games calls take.
package com.prime31;

import com.google.android.gms.common.api.GoogleApiClient;

public class PlayGameServicesPlugin {
    public final GameHelper helper = new GameHelper();

    public static class GameHelper {
        private final GoogleApiClient apiClient = new GoogleApiClient();

        public GoogleApiClient getApiClient() {
            return apiClient;
        }
    }
}
