/*
 * Top-level result of checking form data: one main molecule plus an optional list of further
 * molecules. The list is stored by reference, exactly as given.
 */
package pro.obvarel.model2.data;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Getter;
import lombok.ToString;

import pro.obvarel.util2.Preconditions;

import proguard.annotation.Keep;

@Schema(description = "Результат проверки данных по форме (набор основных элементов)")
@Keep
@ToString
public class DataBodyDto {
	@Schema(description = "Основной, обязательный базовый элемент")
	@SerializedName("main")
	@Getter
	private final DataMoleculeDto main;
	
	@Schema(description = "Необязательный набор базовых элементов")
	@SerializedName("additional")
	@Getter
	private final List<DataMoleculeDto> additional;
	
	public DataBodyDto(final DataMoleculeDto main,
	                   final List<DataMoleculeDto> additional) {
		
		// Main may be null only when additional holds at least one molecule; a null or empty list
		// makes main required.
		Preconditions.requireNotNullIf(additional == null || additional.isEmpty(), main, "main");
		
		this.main = main;
		this.additional = additional;
	}
}
