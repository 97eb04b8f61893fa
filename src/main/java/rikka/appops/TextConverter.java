package rikka.appops;

import com.google.gson.Gson;

/**
 * Stores a TextValue in one TEXT column as its JSON, and reads it back.
 */
public final class TextConverter {

    private static final Gson GSON = new Gson();

    public static String convert(TextValue value) {
        return value == null ? null : GSON.toJson(value);
    }

    public static TextValue revert(String json) {
        return json == null ? null : GSON.fromJson(json, TextValue.class);
    }
}
