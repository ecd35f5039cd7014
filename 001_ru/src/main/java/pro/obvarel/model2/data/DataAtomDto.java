/*
 * Carries one key–value result of checking form data, with optional display titles for the key and
 * the value and an optional flag number. Every convenience constructor turns its value into a
 * string and chains down to the five-argument constructor, which requires a non-blank key and a
 * non-null value. asAttribute later passes on only that value.
 */
package pro.obvarel.model2.data;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.PositiveOrZero;

import lombok.Getter;
import lombok.ToString;

import pro.obvarel.util2.Preconditions;
import pro.obvarel.model2.attribute.Attribute2;

import proguard.annotation.Keep;

@Schema(description = "Результат проверки данных по форме (базовый элемент)")
@Keep
@ToString
public class DataAtomDto {
	/**
	 * Shared key names for common atoms such as phone, email, name parts and a client card URL.
	 */
	public static final String
			KEY_PHONE = "phone",
			KEY_EMAIL = "email",
			KEY_FIRST_NAME = "first-name",
			KEY_LAST_NAME = "last-name",
			KEY_MIDDLE_NAME = "middle-name",
			CLIENT_CARD_URL = "client-card-url"
	;
	
	@Schema(description = "Ключ", requiredMode = Schema.RequiredMode.REQUIRED, example = "id")
	@SerializedName("key")
	@NotEmpty
	@Getter
	private final String key;
	
	@Schema(description = "Значение", requiredMode = Schema.RequiredMode.REQUIRED, example = "+79611111111")
	@SerializedName("value")
	@Getter
	private final String value;
	
	@Schema(description = "Заголовок ключа", example = "Идентификатор")
	@SerializedName("keyTitle")
	@Getter
	private final String keyTitle;
	
	@Schema(description = "Заголовок значения", example = "Номер телефона")
	@SerializedName("valueTitle")
	@Getter
	private final String valueTitle;
	
	@Schema(description = "Флаги", example = "0")
	@SerializedName("flags")
	@PositiveOrZero
	@Getter
	private final Integer flags;
	
	public DataAtomDto(final String key, final String value) {
		this(key, value, null);
	}
	
	public DataAtomDto(final String key, final int value) {
		this(key, Integer.toString(value), null);
	}
	
	public DataAtomDto(final String key, final long value) {
		this(key, Long.toString(value), null);
	}
	
	public DataAtomDto(final String key, final short value) {
		this(key, Short.toString(value), null);
	}
	
	public DataAtomDto(final String key, final boolean value) {
		this(key, Boolean.toString(value), null);
	}
	
	/**
	 * The date must not be null, because format is called on it before the key is checked. The
	 * output is ISO local form with no zone.
	 */
	public DataAtomDto(final String key, final LocalDate date) {
		this(key, date.format(DateTimeFormatter.ISO_LOCAL_DATE), null);
	}
	
	public DataAtomDto(final String key, final LocalDateTime time) {
		this(key, time.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME), null);
	}
	
	public DataAtomDto(final String key, final LocalTime time) {
		this(key, time.format(DateTimeFormatter.ISO_LOCAL_TIME), null);
	}


	/**
	 * The argument order differs from the full constructor: here value follows key directly, while
	 * the full form puts keyTitle second.
	 */
	public DataAtomDto(final String key,
	                   final String value,
	                   final @PositiveOrZero Integer flags) {
		this(key, null, value, null, flags);
	}
	
	public DataAtomDto(final String key,
	                   final String keyTitle,
	                   final String value,
	                   final String valueTitle,
	                   final @PositiveOrZero Integer flags) {
		
		Preconditions.requireNotBlank(key, "key");
		// The failure message includes the key, so a missing value names the atom it belongs to.
		Preconditions.requireNotNull(value, "value by key '" + key);
		
		this.key = key;
		this.keyTitle = keyTitle;
		this.value = value;
		this.valueTitle = valueTitle;
		this.flags = flags;
	}

	/**
	 * Only the value goes into the attribute; the key, titles and flags are dropped.
	 */
	public Attribute2 asAttribute() {
		return new Attribute2(value);
	}
}
