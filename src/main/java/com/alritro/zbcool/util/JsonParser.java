package com.alritro.zbcool.util;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class JsonParser {

    /**
     * Returns null for null, empty or invalid JSON.
     */
    public static <T> T toObject(String json, Class<T> cls) {
        try {
            return new Gson().fromJson(json, cls);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }
}
