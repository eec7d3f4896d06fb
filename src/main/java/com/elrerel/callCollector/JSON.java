/*
 * Static accessors that read typed values from org.json objects and arrays with fixed fallbacks,
 * plus put helpers that catch JSONException. Every object getter first goes through hasKey, so a
 * key that is present but holds JSON null counts as missing.
 */
package com.elrerel.callCollector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Null-safe helpers over org.json. None of them throws: a missing key, a JSON null, a wrong type or
 * a null object gives the default ("" / 0 / false / an empty array or object).
 */
public class JSON {

    public static boolean hasKey(JSONObject object, String key) {
        // has() alone is true for a JSON null, so isNull is needed as well to reject it.
        return object != null && key != null && object.has(key) && !object.isNull(key);
    }

    public static String getStringFromJSONObject(JSONObject object, String key) {
        // optString would turn a JSON null into "null".
        if (!hasKey(object, key)) {
            return "";
        }
        return object.optString(key, "");
    }

    public static int getIntFromJSONObject(JSONObject object, String key) {
        // optInt converts numeric strings and truncates decimals, so "7.9" gives 7; a value that
        // cannot be converted gives 0.
        return hasKey(object, key) ? object.optInt(key, 0) : 0;
    }

    public static long getLongFromJSONObject(JSONObject object, String key) {
        return hasKey(object, key) ? object.optLong(key, 0L) : 0L;
    }

    public static float getFloatFromJSONObject(JSONObject object, String key) {
        // Goes through the double path so the NaN handling is shared; a double beyond the float
        // range becomes infinity in the cast.
        return (float) getDoubleFromJSONObject(object, key);
    }

    public static double getDoubleFromJSONObject(JSONObject object, String key) {
        if (!hasKey(object, key)) {
            return 0;
        }
        double value = object.optDouble(key, 0);
        // A stored NaN is mapped to 0, the same as a missing key.
        return Double.isNaN(value) ? 0 : value;
    }

    public static boolean getBooleanFromJSONObject(JSONObject object, String key) {
        if (!hasKey(object, key)) {
            return false;
        }
        Object value = object.opt(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            // A number is truncated to int first, so 0.5 counts as false and 2 as true.
            return ((Number) value).intValue() != 0;
        }
        String text = value.toString().trim();
        // Other values are compared as trimmed text, case-sensitively: "true" and " 1 " give true,
        // while "TRUE" or "yes" give false.
        return text.equals("true") || text.equals("1");
    }

    public static JSONArray getJSONArrayFromData(JSONObject object, String key) {
        JSONArray array = hasKey(object, key) ? object.optJSONArray(key) : null;
        // A new empty array is returned on a miss, so writing to the result never changes the
        // source object.
        return array != null ? array : new JSONArray();
    }

    public static JSONObject getJSONObjectFromData(JSONObject object, String key) {
        JSONObject value = hasKey(object, key) ? object.optJSONObject(key) : null;
        return value != null ? value : new JSONObject();
    }

    public static JSONObject getJSONObjectFromJSONArray(JSONArray array, int index) {
        JSONObject value = array != null ? array.optJSONObject(index) : null;
        return value != null ? value : new JSONObject();
    }

    public static int getIntFromJSONArray(JSONArray array, int index) {
        // An index out of range or a non-number gives 0.
        return array != null ? array.optInt(index, 0) : 0;
    }

    /**
     * JSONObject.put semantics: a null value removes the key.
     */
    public static void addKeyValueToJSONObject(JSONObject object, String key, Object value) {
        if (object == null || key == null) {
            return;
        }
        try {
            // A put that JSONObject rejects, such as a non-finite double, is only printed, and the
            // object stays unchanged.
            object.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void addObjectToJSONArray(JSONArray array, int index, Object value) {
        if (array == null) {
            return;
        }
        try {
            // An index past the end pads the array with nulls up to that position; a negative
            // index throws, which is only printed.
            array.put(index, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
