/*
 * Gson-backed `JsonMapper`. The constructor builds one `Gson` with a fixed `java.util.Date`
 * pattern and complex map keys, adds `java.time` adapters when possible, and optionally enables
 * pretty printing. `toJson` delegates to that `Gson`. `fromJson` parses, then runs `validate()` on
 * `Validatable` results. Gson syntax errors and validation failures both surface as this module's
 * `JsonSyntaxException`.
 */
package pro.obvarel.json.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;

import pro.obvarel.json.JsonMapper;
import pro.obvarel.json.JsonSyntaxException;
import pro.obvarel.json.adapters.LocalDateAdapter;
import pro.obvarel.json.adapters.LocalDateTimeAdapter;
import pro.obvarel.json.adapters.LocalTimeAdapter;
import pro.obvarel.validation.json.ObjectNotValidException;
import pro.obvarel.validation.json.Validatable;

public class GsonJsonMapper implements JsonMapper {

    private final Gson gson;

    /**
     * Compact output by default.
     */
    public GsonJsonMapper() {
        this(false);
    }

    public GsonJsonMapper(boolean prettyPrinting) {
        GsonBuilder builder;
        try {
            builder = builderWithTimeAdapters();
        } catch (Throwable th) {
            // java.time adapters unavailable: use the plain builder
            builder = defaultBuilder();
        }
        if (prettyPrinting) {
            builder.setPrettyPrinting();
        }
        this.gson = builder.create();
    }

    @Override
    public String toJson(Object object) {
        return gson.toJson(object);
    }

    @Override
    public <T> T fromJson(String string, Class<T> aClass) throws JsonSyntaxException {
        final T obj;
        try {
            obj = gson.fromJson(string, aClass);
            // Validation runs only for `Validatable` types. A null parse result skips it, because
            // `instanceof` is false for null.
            if (obj instanceof Validatable) {
                ((Validatable) obj).validate();
            }
        } catch (com.google.gson.JsonSyntaxException | ObjectNotValidException e) {
            throw new JsonSyntaxException(e);
        }
        return obj;
    }

    private static GsonBuilder defaultBuilder() {
        // `enableComplexMapKeySerialization` writes maps with non-primitive keys as arrays of
        // key/value pairs instead of using `key.toString()`.
        return new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").enableComplexMapKeySerialization();
    }

    /**
     * Same settings as `defaultBuilder` plus the three `java.time` adapters. Keep the shared
     * options identical in both builders.
     */
    private static GsonBuilder builderWithTimeAdapters() {
        return new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                .enableComplexMapKeySerialization()
                .registerTypeAdapter(LocalDate.class, new LocalDateAdapter())
                .registerTypeAdapter(LocalTime.class, new LocalTimeAdapter())
                .registerTypeAdapter(LocalDateTime.class, new LocalDateTimeAdapter());
    }

}
