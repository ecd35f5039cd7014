/*
 * Static entry points that return the Gson-backed converter, with pretty printing either fixed on
 * or chosen by the caller.
 */
package ru.torteza.hardware.json;

public final class JsonConverters {
    public static JsonConverter createPrettyConverter() {
        return new GsonConverter(true);
    }

    public static JsonConverter createConverter(boolean prettyPrint) {
        return new GsonConverter(prettyPrint);
    }
}
