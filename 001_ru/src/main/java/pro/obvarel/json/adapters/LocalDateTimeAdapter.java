/*
 * Gson adapter that stores `LocalDateTime` as an ISO string and parses it back with
 * `LocalDateTime.parse`, which accepts that same format.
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
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class LocalDateTimeAdapter implements JsonDeserializer<LocalDateTime>, JsonSerializer<LocalDateTime> {

  @Override
  public JsonElement serialize(LocalDateTime src, Type type, JsonSerializationContext context) {

    // Date and time are joined by 'T'. Seconds are always written, and fractional seconds only
    // when they are non-zero.
    return new JsonPrimitive(src.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME));
  }

  @Override
  public LocalDateTime deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {

    return LocalDateTime.parse(json.getAsJsonPrimitive().getAsString());
  }

}
