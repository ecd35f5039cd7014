/*
 * Gson-mapped receipt settings, nested in KioskMenu under receiptSettings. They hold the receipt
 * kinds in priority order, whether an electronic receipt may go without a recipient or to a phone
 * number, how long the receipt screen shows, and a default address. Like the other point models it
 * has no accessors.
 */
package pro.obvarel.model.point.kiosk;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

/**
 * Параметры чеков.
 */
@Schema(description = "Настройки печати чека")
public class ReceiptSettings {

	/**
	 * List order is the priority. For example, [1, 0] tries the electronic document before the
	 * printed one, using the codes 0 printed and 1 electronic from the schema.
	 */
	@SerializedName("types")
	@Schema(description = "Вид чеков по приоритетам:\n0 - Печатный документ;\n1 - Электронный документ.",
			requiredMode = Schema.RequiredMode.REQUIRED, allowableValues = "0,1", example = "[0]")
	private List<Integer> types;

	@SerializedName("allowEmpty")
	@Schema(description = "Электронный чек: Допустимо ли формировать электронный чек без указания адреса получателя",
			requiredMode = Schema.RequiredMode.REQUIRED, allowableValues = "true,false", example = "false")
	private boolean allowEmpty;

	/**
	 * Phone delivery is a paid SMS operation, which is why it can be turned off here.
	 */
	@SerializedName("allowPhone")
	@Schema(description = "Электронный чек: Разрешить ли ввод номера сотового телефона в поле получателя чека." +
	                      "\nОтправка чека на смс - платная операция, поэтому нужно иметь возможность это запрещать",
			requiredMode = Schema.RequiredMode.REQUIRED, allowableValues = "true,false", example = "false")
	private boolean allowPhone;

	/**
	 * Given in seconds, so 30 keeps the QR screen up for thirty seconds, while 0 means it is not
	 * shown at all.
	 */
	@SerializedName("showTime")
	@Schema(description = "Время показа электронного чека на экране в секундах. По сути речь про экран показа QR-кода"
	                      + "\n0 - специальное значение \"Не показывать\"",
			requiredMode = Schema.RequiredMode.REQUIRED, example = "30")
	private int showTime;

	@SerializedName("defaultEmail")
	@Schema(description = "Дефолтный адрес", example = "receipt@store.example")
	private String defaultEmail;

	@Override
	public String toString() {
		return "ReceiptSettingsDto{" +
		       "types=" + types +
		       ", allowEmpty=" + allowEmpty +
		       ", allowPhone=" + allowPhone +
		       ", showTime=" + showTime +
		       ", defaultEmail='" + defaultEmail + '\'' +
		       '}';
	}

}
