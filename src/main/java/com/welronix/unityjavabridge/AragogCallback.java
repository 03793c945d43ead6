/*
 * Delivers results from native code to Unity as a JSON message. A callback is built with a message
 * ID, and sendCallback wraps the user data as {"message": id, "userData": data}. The resulting
 * string goes to the NativeCallback method of the Unity object Aragog. The encode overloads first
 * convert nested maps, lists and plain values into org.json objects.
 */
package com.welronix.unityjavabridge;

import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AragogCallback {
	
	public AragogCallback(final String aMessage) {
		message = aMessage;
	}
	
	public void sendCallback(final Map<String, ?> JSONEncodableData) {
		// If encoding fails, encodeJson yields null, so the data arrives as an empty userData
		// object.
		sendCallback(encodeJson(JSONEncodableData));
	}
	
	public void sendCallback(final JSONObject data) {
		JSONObject userData;
		
		// Why in the world would you want to call this without data?
		if (null == data) {
			userData = new JSONObject();
		}else {
			userData = data;	
		}
		
		// Build the full Aragog stanza.
		JSONObject aragogStuff = new JSONObject();
		try {
			aragogStuff.put("message", message);
			aragogStuff.put("userData", userData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		UnityPlayer.UnitySendMessage("Aragog", "NativeCallback", aragogStuff.toString());
	}

    /**
     * Returns null instead of throwing when any nested value has an unsupported type, e.g. a Float
     * anywhere in the map; a null map itself throws NullPointerException from keySet.
     */
    public static JSONObject encodeJson(final Map<String, ?> JSONEncodableData) {
    	JSONObject encoded;
        try {
            encoded = encode(JSONEncodableData);
        } catch (JSONException e) {
            e.printStackTrace();
            encoded = null;
        }
        return encoded;
    }

    private static JSONObject encode(final Map<String, ?> JSONEncodableData) throws JSONException {
        final JSONObject json = new JSONObject();
        for (final String key : JSONEncodableData.keySet()) {
            json.put(key, encode(JSONEncodableData.get(key)));
        }
        return json;
    }

    private static JSONArray encode(final List<?> JSONEncodableList) throws JSONException {
        final JSONArray array = new JSONArray();
        for (Object object: JSONEncodableList) {
            array.put(encode(object));
        }
        return array;
    }
    
    /**
     * Both overloads recurse through here: a Map value becomes a JSONObject and a List a
     * JSONArray, while Float, Short and other types raise JSONException.
     */
    private static Object encode(Object object) throws JSONException {
        if (object instanceof String || object instanceof Boolean || object instanceof Integer
                || object instanceof Long || object instanceof Double || object == null) {
            // Plain JSON values pass through unchanged.
        } else if (object instanceof Map) {
            object = encode((Map<String, ?>)object);
        } else if (object instanceof List) {
            object = encode((List<?>)object);
        } else {
            throw new JSONException(object + " cannot be represented as a JSON object.");
        }
        return object;
    }
    

	private String message;
}
