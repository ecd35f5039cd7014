/*
 * Gson-mapped sales-conditions profile with a name and an untyped list of items; with no
 * accessors, its values come only from deserialization.
 */
package pro.obvarel.model.point.conditional;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import pro.obvarel.annotation.Operation;

/**
 * Профиль условий продажи
 */
@Schema(description = "Профиль условий продажи")
@Operation(name = "conditionalProfile")
public class ConditionalProfile {

	@Schema(description = "Название профиля", example = "Очень выгодный профиль, но это не точно")
	@SerializedName("name")
	private String name;

	/**
	 * This is declared as List<Object>, so Gson fills it with generic maps, lists, strings,
	 * numbers and booleans rather than typed items.
	 */
	@Schema
	@SerializedName("items")
	private List<Object> items;

	@Override
	public String toString() {
		return "ConditionalProfileDto{" +
		       "name='" + name + '\'' +
		       ", items=" + items +
		       '}';
	}

}
