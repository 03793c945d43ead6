/*
 * Holds process-wide SDK configuration in static fields and runs SDK initialization once per app
 * id. initializeSdk is synchronized, checks that serverExtras contain the app key, app id and
 * debug mode, and returns false without re-initializing when the app id matches the stored one.
 * isConfigured reports whether an init has completed, and the rewarded video adapter checks it
 * before loading.
 */
package com.mopub.mobileads.enhance;

import android.app.Activity;

import com.fgl.enhance.Enhance;
import com.mobvista.msdk.MobVistaConstans;
import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.out.MobVistaSDKFactory;
import com.mopub.common.Preconditions;

import fgl.android.support.annotation.NonNull;
import fgl.android.support.annotation.Nullable;

import java.util.Map;

public class CustomMobVistaShared {
    public static final String PARAM_APP_KEY = "appKey";
    public static final String PARAM_APP_ID = "appId";
    public static final String PARAM_DEBUG_MODE = "debugMode";

    @Nullable
    private static String m_appId;
    private static String m_appKey;
    private static boolean m_debugMode;
    private static boolean m_isConfigured;

    public synchronized static boolean initializeSdk(@NonNull final Activity launcherActivity,
                                                        @NonNull final Map<String, String> serverExtras) {
        Preconditions.checkNotNull(launcherActivity);
        Preconditions.checkNotNull(serverExtras);
        // Each missing key throws IllegalStateException before any static field is changed.
        if(!serverExtras.containsKey(PARAM_APP_KEY)) {
            throw new IllegalStateException("MobVista initialization failed due to missing appKey.");
        }
        if(!serverExtras.containsKey(PARAM_APP_ID)) {
            throw new IllegalStateException("MobVista initialization failed due to missing appId.");
        }
        if(!serverExtras.containsKey(PARAM_DEBUG_MODE)) {
            throw new IllegalStateException("MobVista initialization failed due to missing debugMode.");
        }

        final String appId = serverExtras.get(PARAM_APP_ID);
        // A repeated app id returns false without re-initializing; a key present with a null value
        // throws NullPointerException here.
        if (appId.equals(m_appId)) {
            return false;
        }
        m_appId = appId;
        m_appKey = serverExtras.get(PARAM_APP_KEY);
        // Only the exact string "true" enables debug mode; for example "TRUE" gives false.
        m_debugMode = serverExtras.get(PARAM_DEBUG_MODE).equals("true");

        launcherActivity.getApplicationContext();
        MobVistaSDK sdk = MobVistaSDKFactory.getMobVistaSDK();
        Map<String, String> map = sdk.getMVConfigurationMap(m_appId, m_appKey);
        if(m_debugMode) {
            // The debug flag is only ever set here, never cleared.
            MobVistaConstans.DEBUG = true;
        }
        sdk.init(map, Enhance.getApplicationInstance());
        // m_appId is stored before init runs, so a later call with the same id returns false even
        // if this init threw.
        m_isConfigured = true;
        return true;
    }

    public static boolean isConfigured() {
        return m_isConfigured;
    }

}
