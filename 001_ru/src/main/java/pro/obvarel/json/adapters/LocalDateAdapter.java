/*
 * Gson adapter that stores `LocalDate` as an ISO yyyy-MM-dd string. It reads the string back with
 * `LocalDate.parse`, whose default format is the same ISO one, so values round-trip.
 */
package pro.obvarel.json.adapters;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public class LocalDateAdapter implements JsonDeserializer<LocalDate>, JsonSerializer<LocalDate> {

  @Override
  public JsonElement serialize(LocalDate src, Type type, JsonSerializationContext context) {
    return new JsonPrimitive(src.format(DateTimeFormatter.ISO_LOCAL_DATE));
  }

  @Override
  public LocalDate deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
    // A non-primitive element makes `getAsJsonPrimitive` throw. Text that does not parse makes
    // `LocalDate.parse` throw `DateTimeParseException`.
    return LocalDate.parse(json.getAsJsonPrimitive().getAsString());
  }

}
