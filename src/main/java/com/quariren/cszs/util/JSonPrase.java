/*
 * Parses a server reply into a JSONObject, returning null when the text is not valid JSON, has no
 * integer "result", or has result 2.
 */
package com.quariren.cszs.util;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

public class JSonPrase {
	public static JSONObject convert(String result, Activity activity) {
		try {
			JSONObject json = new JSONObject(result);
			if (json.getInt("result") == 2) {
				return null;
			}
			return json;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
