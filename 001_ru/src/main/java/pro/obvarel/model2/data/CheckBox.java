/*
 * Immutable pair of flags, attached optionally to DataMoleculeDto.View: whether the user may
 * change the box, and its initial checked state. Both are serialized under their field names and
 * are always present, since primitives cannot be null.
 */
package pro.obvarel.model2.data;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Getter;
import lombok.ToString;

import proguard.annotation.Keep;

@Schema(description = "Чекбокс")
@Keep
@ToString
public class CheckBox {
	
	@Schema(description = "Является ли элемент редактируемым", requiredMode = Schema.RequiredMode.REQUIRED)
	@SerializedName("editable")
	@Getter
	private final boolean editable;
	
	@Schema(description = "Состояние элемента по-умолчанию", requiredMode = Schema.RequiredMode.REQUIRED)
	@SerializedName("enabled")
	@Getter
	private final boolean enabled;
	
	public CheckBox(boolean editable,
	                boolean enabled) {
		this.editable = editable;
		this.enabled = enabled;
	}
}
