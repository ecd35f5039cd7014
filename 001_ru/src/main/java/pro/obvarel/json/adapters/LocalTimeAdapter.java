/*
 * Gson adapter that stores `LocalTime` as an ISO string and parses it back with `LocalTime.parse`,
 * which accepts the same format.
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
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

public class LocalTimeAdapter implements JsonDeserializer<LocalTime>, JsonSerializer<LocalTime> {

  @Override
  public LocalTime deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
    return LocalTime.parse(json.getAsJsonPrimitive().getAsString());
  }

  @Override
  public JsonElement serialize(LocalTime src, Type type, JsonSerializationContext context) {
    // Seconds are always written, and the fraction is written only when non-zero. For example,
    // 10:15 gives "10:15:00", and 10:15 plus half a second gives "10:15:00.5".
    return new JsonPrimitive(src.format(DateTimeFormatter.ISO_LOCAL_TIME));
  }

}
