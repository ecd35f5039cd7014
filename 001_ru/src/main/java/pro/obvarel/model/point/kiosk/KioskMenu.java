/*
 * Gson-mapped main menu of a self-service device. It holds an id, read from the JSON key id into
 * menuId, an optional fast-payment profile id, a flag for the continue dialog on timeout, nested
 * ReceiptSettings and an untyped list of menu items. There are no accessors, so the fields are
 * filled by deserialization and read here only in toString.
 */
package pro.obvarel.model.point.kiosk;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import pro.obvarel.annotation.Operation;

/**
 * Главное меню киоска / устройства самообслуживания.
 */
@Schema(description = "Главное меню устройства самообслуживания")
@Operation(name = "kioskMenu")
public class KioskMenu {

	@SerializedName("id")
	@Schema(description = "Уникальный идентификатор меню", requiredMode = Schema.RequiredMode.REQUIRED, example = "1")
	private int menuId;

	/**
	 * Boxed, so an absent sbpProfileId stays null, while missing primitive fields keep their 0 or
	 * false defaults.
	 */
	@SerializedName("sbpProfileId")
	@Schema(description = "Уникальный идентификатор системы быстрых платежей", example = "2")
	private Integer sbpProfileId;

	@SerializedName("askOnCloseTimeout")
	@Schema(description = "Логика показа диалога 'Вы хотите продолжить?'", example = "2")
	private boolean askOnCloseTimeout;

	@SerializedName("receiptSettings")
	@Schema(description = "Настройки печати чека", requiredMode = Schema.RequiredMode.REQUIRED)
	private ReceiptSettings receiptSettings;

	@SerializedName("menuItems")
	@Schema(description = "Пункты меню")
	private List<Object> menuItems;

	@Override
	public String toString() {
		return "KioskMenuDto{" +
		       "id=" + menuId +
		       ", sbpProfileId=" + sbpProfileId +
		       ", askOnCloseTimeout=" + askOnCloseTimeout +
		       ", receiptSettings=" + receiptSettings +
		       ", menuItems=" + menuItems +
		       '}';
	}

}
