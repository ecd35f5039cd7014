/*
 * Immutable agent record holding a name, a numeric type code, a tax number and a set of phones.
 * Gson maps it through the serialized names, and Swagger describes it for the API schema.
 * getNormalizedPhones builds a cleaned, sorted phone set on each call and leaves the stored set
 * untouched.
 */
package pro.obvarel.model2.sale;

import static io.swagger.v3.oas.annotations.media.Schema.RequiredMode.REQUIRED;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Set;
import java.util.TreeSet;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.Pattern;
import javax.validation.constraints.Size;

import proguard.annotation.Keep;

/**
 * Агентские данные
 */
@Schema(description = "Агентские данные")
@Keep
public class AgentDto {

	/**
	 * Название агента
	 */
	@Schema(description = "Название агента", requiredMode = REQUIRED, example = "Главный агент")
	@SerializedName("name")
	private final String name;

	/**
	 * Тип агента
	 */
	@Schema(description = "Тип агента", requiredMode = REQUIRED, example = "1", allowableValues = "1,2,4,8,16,32,64")
	@SerializedName("agentType")
	private final int agentType;

	/**
	 * Налоговый номер агента (^\d{10,}$)
	 */
	@Schema(description = "Налоговый номер (^\\d{10,}$)", requiredMode = REQUIRED, example = "\"1234567890\"")
	@SerializedName("taxNumber")
	@Size(min = 10)
	@Pattern(regexp = "^\\d{10,}$")
	@NotBlank
	private final String taxNumber;

	/**
	 * Телефоны агента
	 */
	@Schema(description = "Номера телефонов агента", example = "[\"+79012345678\", \"+79012345679\", \"+79012345670\"]")
	@SerializedName("phones")
	private final Set<String> phones;

	/**
	 * Stores each argument as given and checks nothing itself; the validation annotations on
	 * taxNumber act only where a Bean Validation validator is applied.
	 */
	public AgentDto(final String name,
					final int agentType,
					final @Size(min = 10) @Pattern(regexp = "^\\d{10,30}$") @NotBlank String taxNumber,
					final Set<String> phones) {
		this.name = name;
		this.agentType = agentType;
		this.taxNumber = taxNumber;
		this.phones = phones;
	}

	/**
	 * Hidden from the schema, and since Gson maps fields rather than getters, this derived set is
	 * not serialized.
	 */
	@Schema(hidden = true)
	public Set<String> getNormalizedPhones() {
		// Null or empty input is returned as the same reference, not as a new set.
		if (phones == null || phones.isEmpty()) {
			return phones;
		}

		// TreeSet sorts the result and merges numbers that become equal after cleanup, such as "+7
		// 901 2345678" and "+7(901)234-56-78".
		Set<String> normalizedPhones = new TreeSet<>();

		for (String phone : phones) {
			phone = phone.trim()
					.replace(" ", "")
					.replace("-", "")
					.replace("(", "")
					.replace(")", "");
			// Accepts an optional plus followed by 5 to 11 digits. "+7 (901) 234-56-78" becomes
			// "+79012345678", which has 11 digits and is kept; twelve digits or any other leftover
			// character drops the entry.
			if (phone.matches("\\+?\\d{5,11}")) {
				normalizedPhones.add(phone);
			}
		}

		return normalizedPhones;
	}

	public String getName() {
		return this.name;
	}

	public int getAgentType() {
		return this.agentType;
	}

	public String getTaxNumber() {
		return this.taxNumber;
	}

	public Set<String> getPhones() {
		return this.phones;
	}

	@Override
	public String toString() {
		return "AgentDto(" +
				"name=" + this.getName() +
				", agentType=" + this.getAgentType() +
				", taxNumber=" + this.getTaxNumber() +
				", phones=" + this.getPhones() +
				")";
	}
}
