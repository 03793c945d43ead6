/*
 * Shared setup for a Presage-based AdMob mediation adapter. It parses a JSON server parameter into
 * a map holding the API key and ad unit id, checks that both are present and non-empty, and starts
 * the Presage SDK with the API key. The static isInitialized flag is shared by all callers, so the
 * SDK is started at most once per process. The map built by convertServerParamStringToExtras is
 * the shape that both extrasAreValid and initialize read.
 */
package co.dorlerio.admob.mediation.ogury;

import com.fgl.enhance.Enhance;
import com.fgl.enhance.Log;

import io.presage.Presage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PresageCommon {
    public static final String AD_UNIT_ID_PARAM = "ad_unit_id";
    public static final String API_KEY_PARAM = "api_key";

    /**
     * Set only after start returns without throwing, so a failed start leaves it false and a later
     * call tries again.
     */
    private static boolean isInitialized;

    public static void initialize(final Map<String, String> serverExtras) {
        if (isInitialized) {
            Log.e("Ads", "Presage already initialized. Ignore another initialization try.");
            return;
        }
        if (!serverExtras.containsKey(API_KEY_PARAM)) {
            Log.e("Ads", "Can't find Presage API_KEY. Aborting initialization.");
            return;
        }

        // Only presence of the key is checked above, so a null or empty value reaches start
        // unchanged.
        String apiKey = serverExtras.get(API_KEY_PARAM);
        try {
            Presage.getInstance().setContext(Enhance.getBaseContext());
            Presage.getInstance().start(apiKey, Enhance.getApplicationContext());
            isInitialized = true;
        } catch (Exception e) {
         e.printStackTrace();
        }
    }

    /**
     * Keys missing from the JSON are left out of the map rather than stored as null. On malformed
     * or null input the exception is printed and whatever was put before the failure is returned.
     * For example, {"api_key":"k"} yields {api_key=k}, which extrasAreValid rejects.
     */
    public static HashMap<String, String> convertServerParamStringToExtras(final String jsonStr) {
        final HashMap<String, String> extras = new HashMap<>();
        try {
            final JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has(API_KEY_PARAM)) {
                extras.put(API_KEY_PARAM, jsonObj.getString(API_KEY_PARAM));
            }
            if (jsonObj.has(AD_UNIT_ID_PARAM)) {
                extras.put(AD_UNIT_ID_PARAM, jsonObj.getString(AD_UNIT_ID_PARAM));
            }
        } catch (Exception e) {
          e.printStackTrace();
        }

        return extras;
    }

    /**
     * Both values must be non-null and not equal to "". Whitespace-only strings pass, and a null
     * map throws.
     */
    public static boolean extrasAreValid(final Map<String, String> serverExtras) {
        //Validating API KEY
        final boolean hasValidApiKey = serverExtras.containsKey(API_KEY_PARAM) && serverExtras.get(API_KEY_PARAM) != null && !serverExtras.get(API_KEY_PARAM).equals("");
        if (!hasValidApiKey) return false;
        //Validating AD UNIT ID
        return serverExtras.containsKey(AD_UNIT_ID_PARAM) && serverExtras.get(AD_UNIT_ID_PARAM) != null && (!serverExtras.get(AD_UNIT_ID_PARAM).equals(""));
    }
}
