/*
 * Flat variant of the showcase: a scan-confirmation flag and an ungrouped list of ProductDto
 * items. Both are filled by deserialization, since there is no constructor and no setter.
 */
package pro.obvarel.model2.showcase;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Getter;
import lombok.ToString;

import pro.obvarel.annotation.Operation;

import pro.obvarel.model2.sale.product.ProductDto;

@Schema(description = "Список товарных позиций без группировки")
@Operation(name = "showcaseList")
@ToString
public class ShowcaseListDto{
	@Schema(
			description = "Признак подтверждения добавления товара в корзину, если его сканируют",
			requiredMode = Schema.RequiredMode.REQUIRED,
			example = "true"
	)
	@SerializedName("scanConfirm")
	@Getter
	private boolean scanConfirm;
	
	/**
	 * Unlike ShowcaseDto, the items are typed, so each element is read as a ProductDto.
	 */
	@Schema(
			description = "Список товарных позиций",
			requiredMode = Schema.RequiredMode.REQUIRED
	)
	@SerializedName("items")
	@Getter
	private List<ProductDto> items;

}
