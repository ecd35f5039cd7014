/*
 * Converts LocalDateTime to and from ISO-8601 text for Gson, and is attached to single fields
 * through @JsonAdapter, as in FnInfo.
 */
package ru.torteza.hdw.proto.atol5.adapters;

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
	public JsonElement serialize(final LocalDateTime time, final Type type, final JsonSerializationContext context) {
		// Writes the local date and time with no offset, since LocalDateTime carries none;
		// fractional seconds are printed only when non-zero.
		return new JsonPrimitive(time.format(DateTimeFormatter.ISO_DATE_TIME));
	}
	
	@Override
	public LocalDateTime deserialize(final JsonElement jsonElement, final Type type, final JsonDeserializationContext context) throws JsonParseException {
		// Accepts text with or without an offset or zone and keeps only the local part; a
		// non-primitive element throws IllegalStateException and unparsable text throws
		// DateTimeParseException.
		return LocalDateTime.parse(jsonElement.getAsJsonPrimitive().getAsString(), DateTimeFormatter.ISO_DATE_TIME);
	}
}
