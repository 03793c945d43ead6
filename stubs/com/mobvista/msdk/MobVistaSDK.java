// Stand-in for MobVista's SDK object: started with a configuration of app id and app key; its ads
// fill only once it was started with both.
package com.mobvista.msdk;

import android.app.Application;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class MobVistaSDK {
    private static final String APP_ID = "appId";
    private static final String APP_KEY = "appKey";

    private Map<String, String> configuration;

    public Map<String, String> getMVConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<String, String>();
        map.put(APP_ID, appId);
        map.put(APP_KEY, appKey);
        return map;
    }

    public void init(Map<String, String> map, Application application) {
        configuration = map;
    }

    public boolean isStarted() {
        return configuration != null && !TextUtils.isEmpty(configuration.get(APP_ID))
                && !TextUtils.isEmpty(configuration.get(APP_KEY));
    }
}
