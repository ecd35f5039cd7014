/*
 * Holds one cash collection from a point: its number, the id of the person who did it, and the
 * cash box items taken. All three are set once by the constructor and read through getters. Gson
 * maps them to the JSON keys number, personId and items.
 */
package pro.obvarel.model.encashment;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import pro.obvarel.model2.cash.CashBoxItemDto;

import proguard.annotation.Keep;

/**
 * Модель инкассации
 */
@Schema(description = "Инкассация точки")
@Keep
public class EncashmentDto {

	@Schema(description = "Номер инкассации с точки", requiredMode = Schema.RequiredMode.REQUIRED, example = "2")
	@SerializedName("number")
	private final int number;

	@Schema(description = "Id пользователя, совершившего инкассацию", requiredMode = Schema.RequiredMode.REQUIRED, example = "3")
	@SerializedName("personId")
	private final Integer personId;

	@Schema(description = "Массив инкассируемой наличности", requiredMode = Schema.RequiredMode.REQUIRED)
	@SerializedName("items")
	private final List<CashBoxItemDto> items;

	/**
	 * The list reference is stored as given, with no copy and no null check, so later changes to
	 * the caller's list show through getItems.
	 */
	public EncashmentDto(int number, Integer personId, List<CashBoxItemDto> items) {
		this.number = number;
		this.personId = personId;
		this.items = items;
	}

	public int getNumber() {
		return number;
	}

	public Integer getPersonId() {
		return personId;
	}

	public List<CashBoxItemDto> getItems() {
		return items;
	}

	@Override
	public String toString() {
		// In this text personId is labelled idPerson, not with its JSON key personId.
		return "EncashmentDto{number=" + number +
		       ", idPerson=" + personId +
		       ", items=" + items +
		       '}';
	}
}
