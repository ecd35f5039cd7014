/*
 * Gson-mapped self-checkout settings: whether scales are used, and how far a measured weight may
 * differ from the expected one, in percent. Its values come only from deserialization.
 */
package pro.obvarel.model.point.selfcheckout;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import pro.obvarel.annotation.Operation;

/**
 * Самообслуживание. Информация об используемых весах и их точности
 */
@Schema(description = "Товарная витрина")
@Operation(name = "selfCheckoutProfile")
public class SelfCheckoutProfile {

	/**
	 * The codes are 0 for never using scales, 1 for requiring them and 2 for using them only when
	 * connected; any other number has no schema meaning.
	 */
	@Schema(description = "Использование весов:" +
	                      "\n0 - Не использовать" +
	                      "\n1 - Обязательно использовать" +
	                      "\n2 - Использовать, если подключены",
			requiredMode = Schema.RequiredMode.REQUIRED, example = "1"
	)
	@SerializedName("scalesUse")
	private int scalesUse;

	@Schema(description = "Допустимое отклонение веса в процентах", requiredMode = Schema.RequiredMode.REQUIRED, example = "5")
	@SerializedName("weightDeviation")
	private int weightDeviation;

	@Override
	public String toString() {
		return "SelfCheckoutProfileDto{" +
		       "scalesUse=" + scalesUse +
		       ", weightDeviation=" + weightDeviation +
		       '}';
	}

}
