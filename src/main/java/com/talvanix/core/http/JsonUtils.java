/*
 * Reads single JSON fields without throwing. A missing name or a null object gives a default
 * (null, an empty string, 0 or false), and a type mismatch is logged and also gives that default.
 * AuthorizeProcessor uses these so partial replies still produce a result.
 */
package com.talvanix.core.http;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {

    private static final String TAG = "JsonUtils";

    public static JSONArray getSafeArray(JSONObject jsobj, String name) {
        if(jsobj != null && jsobj.has(name)){
            try {
                return jsobj.getJSONArray(name);
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
            }
        }
        return null;
    }
    public static JSONObject getSafeObject(JSONObject jsobj, String name) {
        if(jsobj != null && jsobj.has(name)){
            try {
                return jsobj.getJSONObject(name);
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
            }
        }
        return null;
    }

    public static String getSafeString(JSONObject jsobj, String name) {
        if(jsobj != null && jsobj.has(name)){
            try {
                return jsobj.getString(name);
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
            }
        }
        return "";
    }

    /**
     * Parses the field's string form, so 12 and "12" both give 12, while 12.5 or "abc" log an
     * error and give 0.
     */
    public static int getSafeInt(JSONObject jsonObject, String name){
        int result = 0;
        if(jsonObject != null && jsonObject.has(name)){
            try {
                result = Integer.parseInt(jsonObject.getString(name));
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
        return result;
    }

    public static boolean getSafeBoolean(JSONObject jsobj, String name) {
        if(jsobj != null && jsobj.has(name)){
            try {
                return jsobj.getBoolean(name);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
        return false;
    }

    /**
     * 获取JSONObject中array的节点
     * @param jsonObject JSONObject
     * @param name 节点名称
     * @return
     */
    public static JSONArray getSafeJsonArray(JSONObject jsonObject, String name) {
        if (jsonObject != null && jsonObject.has(name)) {
            try {
                return jsonObject.getJSONArray(name);
            } catch (JSONException e) {
				Log.e(TAG ,e.toString());
            }
        }
        return null;
    }
}
