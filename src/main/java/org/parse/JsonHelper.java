/*
 * Parses JSON text leniently and reads string fields with a fallback value.
 */
package org.parse;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonHelper {

	/**
	 * Text that is no JSON object gives an empty object.
	 */
	public static JSONObject parse(String json) {
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	public static String getString(JSONObject json, String key, String defValue) {
		// optString also returns defValue when the key is missing.
		return json.optString(key, defValue);
	}
}
