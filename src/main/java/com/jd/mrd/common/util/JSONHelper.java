/*
 * Every public method funnels into parse, which runs Gson with default settings and turns Gson's
 * runtime exceptions into the checked JSONException. The org.json inputs are first turned back
 * into text.
 */
package com.jd.mrd.common.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.Type;
import java.util.Collection;

/**
 * JSON to beans: each key fills the bean field of exactly the same name (upper-case names such
 * as DELIVAMOUNT included); keys without a field are skipped. Text that does not fit gives a
 * JSONException.
 */
public class JSONHelper {

    private static <T> T parse(String json, Type type) throws JSONException {
        try {
            // A new Gson per call; Gson returns null for null or empty text instead of throwing.
            return new Gson().fromJson(json, type);
        } catch (RuntimeException e) {
            // Only the message is carried over, and the original exception is not kept as the
            // cause.
            throw new JSONException(e.getMessage());
        }
    }

    public static <T> T parseObject(String json, Class<T> clazz) throws JSONException {
        return parse(json, clazz);
    }

    public static <T> T parseObject(JSONObject json, Class<T> clazz) throws JSONException {
        return parse(json.toString(), clazz);
    }

    public static <T> T[] parseArray(String json, Class<T> clazz) throws JSONException {
        // An empty array of clazz yields the array class, e.g. Foo[].class, which Gson needs as
        // the target type.
        return parse(json, Array.newInstance(clazz, 0).getClass());
    }

    public static <T> T[] parseArray(JSONArray json, Class<T> clazz) throws JSONException {
        return parseArray(json.toString(), clazz);
    }

    public static <T> Collection<T> parseCollection(JSONArray json, Class<? extends Collection> collectionClass,
            Class<T> clazz) throws JSONException {
        // getParameterized builds a type such as ArrayList<Foo>, so Gson creates Foo elements
        // instead of maps.
        return parse(json.toString(), TypeToken.getParameterized(collectionClass, clazz).getType());
    }
}
