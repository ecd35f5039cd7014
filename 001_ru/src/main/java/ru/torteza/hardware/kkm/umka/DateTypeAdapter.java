/*
 * Gson adapter that writes a Date as a "yyyy-MM-dd" string and reads that form back. serialize and
 * deserialize just forward to the named helper methods. The time of day is dropped on output, and
 * parsed dates fall at midnight in the default time zone.
 */
package ru.torteza.hardware.kkm.umka;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

class DateTypeAdapter implements JsonDeserializer<Date>, JsonSerializer<Date> {

	public JsonElement serializeDate(Date date, Type type,
								 JsonSerializationContext jsonSerializationContext) {
		final SimpleDateFormat format = createFormat();
		return new JsonPrimitive(format.format(date));
	}

	public Date deserializeDate(JsonElement jsonElement, Type type,
							JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
		try {
			// A ParseException from text in any other form is rethrown as Gson's
			// JsonParseException, so it surfaces as a JSON error.
			return createFormat().parse(jsonElement.getAsString());
		} catch (ParseException e) {
			throw new JsonParseException(e);
		}
	}

	/**
	 * Builds a new formatter on each call because SimpleDateFormat keeps mutable state and must
	 * not be shared across threads.
	 */
	private static SimpleDateFormat createFormat() {
		return new SimpleDateFormat("yyyy-MM-dd");
	}

	@Override
	public JsonElement serialize(Date o, Type type, JsonSerializationContext jsonSerializationContext) {
		return serializeDate(o, type, jsonSerializationContext);
	}

	@Override
	public Date deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
		return deserializeDate(jsonElement, type, jsonDeserializationContext);
	}
}
