/*
 * Groups form-check atoms into one unit: an optional view for display, a main atom and an optional
 * list of additional atoms. Every constructor funnels into the three-argument one, which makes
 * main required when additional is null. Lookups by key and getAdditionalAttributes read only the
 * additional list, never main. getMainRequired is the checked route to main.
 */
package pro.obvarel.model2.data;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import lombok.Getter;
import lombok.ToString;

import pro.obvarel.util2.Preconditions;
import pro.obvarel.model2.AttributeNotFoundException;
import pro.obvarel.model2.attribute.AttributeSet;
import pro.obvarel.model2.attribute.MapAttributeSet;

import proguard.annotation.Keep;

@Schema(description = "Результат проверки данных по форме (набор базовых элементов)")
@Keep
@ToString
public class DataMoleculeDto {
	
	@Schema(description = "Данные отображения на UI", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
	@SerializedName("view")
	@Getter
	private final View view;
	
	@Schema(description = "Основной, обязательный базовый элемент", requiredMode = Schema.RequiredMode.REQUIRED)
	@SerializedName("main")
	@Getter
	private final DataAtomDto main;
	
	@Schema(description = "Необязательный набор базовых элементов")
	@SerializedName("additional")
	@Getter
	private final List<DataAtomDto> additional;
	
	public DataMoleculeDto(final DataAtomDto main) {
		this(main, null);
	}
	
	public DataMoleculeDto(final List<DataAtomDto> additional) {
		this(null, additional);
	}
	
	public DataMoleculeDto(final DataAtomDto main,
	                       final List<DataAtomDto> additional) {
		this(null, main, additional);
	}
	
	public DataMoleculeDto(final View view,
	                       final DataAtomDto main,
	                       final List<DataAtomDto> additional) {
		
		// Unlike DataBodyDto, an empty list still counts as present here, so new
		// DataMoleculeDto(List.of()) passes with a null main.
		Preconditions.requireNotNullIf(additional == null, main, "main");
		
		this.view = view;
		this.main = main;
		this.additional = additional;
	}
	
	@Schema(
			hidden = true
	)
	public DataAtomDto getMainRequired() throws AttributeNotFoundException {
		// Throws instead of returning null, for molecules that were built from additional atoms
		// alone.
		if (this.main == null)
			throw new AttributeNotFoundException("Main attribute is null");
		
		return this.main;
	}
	
	@Schema(
			hidden = true
	)
	public AttributeSet getAdditionalAttributes() {
		// TreeMap orders attributes by key. With duplicate keys the later atom's value wins, so
		// [x=1, x=2] yields x=2. A null list gives an empty set.
		final Map<String, String> newMap = new TreeMap<>();
		
		if (this.additional != null) {
			for (DataAtomDto dataAtomDto : this.additional) {
				newMap.put(dataAtomDto.getKey(), dataAtomDto.getValue());
			}
		}
		return new MapAttributeSet(newMap);
	}
	
	public boolean hasAtom(final String key) {
		return getAtom(key) != null;
	}
	
	public boolean hasNonBlankAtom(final String key) {
		final DataAtomDto atom = getAtom(key);
		if (atom == null) {
			return false;
		}
		// Absent atoms, and values that are empty or only whitespace, both count as missing.
		return atom.getValue()!= null && !atom.getValue().isBlank();
	}

	@Schema(
			hidden = true
	)
	public DataAtomDto getAtom(final String key) {
		// A null key fails even on a molecule with no additional atoms, because this check runs
		// first.
		if (key == null) {
			throw new IllegalArgumentException("Key is null");
		}
		if (this.additional == null) {
			return null;
		}
		// A linear scan that returns the first atom with the key. For [x=1, x=2] it finds x=1, the
		// opposite of getAdditionalAttributes.
		for (DataAtomDto dataAtomDto : this.additional) {
			if (key.equals(dataAtomDto.getKey())) {
				return dataAtomDto;
			}
		}
		return null;
	}
	
	@Keep
	@ToString
	public static class View {
		@Schema(description = "Имя элемента", requiredMode = Schema.RequiredMode.REQUIRED)
		@SerializedName("title")
		@Getter
		private final String title;
		
		@Schema(description = "Описание элемента", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
		@SerializedName("description")
		@Getter
		private final String description;
		
		@Schema(description = "Логотип", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
		@SerializedName("logo")
		@Getter
		private final String logo;
		
		@Schema(description = "CheckBox", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
		@SerializedName("checkBox")
		@Getter
		private final CheckBox checkBox;
		
		public View(final String title,
		            final String description,
		            final String logo) {
			this(title, description, logo, null);
		}
		
		public View(final String title,
		            final String description,
		            final String logo,
		            final CheckBox checkBox) {
			Preconditions.requireNotBlank(title, "title");
			
			this.title = title;
			this.description = description;
			this.logo = logo;
			this.checkBox = checkBox;
		}
	}
}
