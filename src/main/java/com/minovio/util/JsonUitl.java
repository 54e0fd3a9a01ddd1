package com.minovio.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON to beans and back, with Gson. Bad input gives null.
 */
public class JsonUitl {
    private static final Gson GSON = new Gson();

    public static <T> T stringToObject(String json, Class<T> cls) {
        try {
            return GSON.fromJson(json, cls);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static <T> List<T> stringToList(String jsonArray, Class<T> cls) {
        try {
            ArrayList<T> list = new ArrayList<>();
            for (JsonElement element : new JsonParser().parse(jsonArray).getAsJsonArray()) {
                list.add(GSON.fromJson(element, cls));
            }
            return list;
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String objectToString(Object object) {
        return GSON.toJson(object);
    }
}
