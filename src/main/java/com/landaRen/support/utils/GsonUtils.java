package com.landaRen.support.utils;

import com.google.gson.Gson;
import com.google.gson.internal.Primitives;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

public class GsonUtils {

    private static final Gson GSON = new Gson();

    public static String toString(Object object) {
        return GSON.toJson(object);
    }

    /**
     * Null for an empty or malformed text.
     */
    public static Map<String, Object> toMaps(String json) {
        try {
            // Gson reads JSON numbers in an Object map as Double, so 3 comes back as 3.0.
            return GSON.fromJson(json, new TypeToken<Map<String, Object>>() {
            }.getType());
        } catch (Exception e) {
            LogUtils.w("not a JSON object: " + json);
            return null;
        }
    }

    /**
     * Null for an empty or malformed text. A primitive class reads as its boxed class.
     */
    public static <T> List<T> toList(String json, Class<T> cls) {
        try {
            // For example, int.class reads as List<Integer>, because a primitive cannot be a type
            // argument.
            return GSON.fromJson(json, TypeToken.getParameterized(List.class, Primitives.wrap(cls)).getType());
        } catch (Exception e) {
            LogUtils.w("not a JSON list of " + cls.getSimpleName() + ": " + json);
            return null;
        }
    }
}
