/*
 * Short operation number made of a text prefix and a sequence number. Both are validated once in
 * the constructor and never change afterwards; getFullNumber joins them into one string.
 */
package pro.obvarel.model2.sale;

import static io.swagger.v3.oas.annotations.media.Schema.RequiredMode.REQUIRED;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import proguard.annotation.Keep;

@Schema(description = "Короткий номер операции")
@Keep
public class MachineId {

	/**
	 * Префикс номера
	 */
	@Schema(description = "Префикс номера", requiredMode = REQUIRED, example = "АК")
	@SerializedName("prefix")
	private final String prefix;


	/**
	 * Последовательный номер в интервале 1..999
	 */
	@Schema(description = "Последовательный номер в интервале 1..999", requiredMode = REQUIRED, example = "475")
	@SerializedName("number")
	private final int number;

	/**
	 * Rejects a null, empty or whitespace-only prefix first, then any number outside 1..999
	 * inclusive, so 0 and 1000 both throw IllegalArgumentException.
	 */
	public MachineId(final String prefix, final int number) {
		if (prefix == null || prefix.isBlank()) {
			throw new IllegalArgumentException("Prefix must be set");
		} else if (number <= 0 || number > 999) {
			throw new IllegalArgumentException("Number must be in range [1..999]");
		} else {
			this.prefix = prefix;
			this.number = number;
		}
	}

	/**
	 * Plain concatenation with no padding or separator: prefix "АК" with 475 gives "АК475", and
	 * with 7 gives "АК7".
	 */
	public String getFullNumber() {
		return prefix + number;
	}

	public String getPrefix() {
		return this.prefix;
	}

	public int getNumber() {
		return this.number;
	}

	@Override
	public String toString() {
		return "MachineId(prefix=" + this.getPrefix() + ", number=" + this.getNumber() + ")";
	}
}
