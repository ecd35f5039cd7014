/*
 * Describes a product showcase: a scan-confirmation flag, an optional integer naming the external
 * item-lookup web service, an online-search flag, and lists of groups, items and buttons. There is
 * no constructor and no setter, so values arrive through reflective deserialization by the
 * serialized names. Otherwise an instance keeps the defaults, false and null.
 */
package pro.obvarel.model2.showcase;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Getter;
import lombok.ToString;

import pro.obvarel.annotation.Operation;

@Schema(description = "Товарная витрина")
@Operation(name = "showcase")
@ToString
public class ShowcaseDto {
	@Schema(
			description = "Признак подтверждения добавления товара в корзину, если его сканируют",
			requiredMode = Schema.RequiredMode.REQUIRED,
			example = "true"
	)
	@SerializedName("scanConfirm")
	@Getter
	private boolean scanConfirm;
	
	@Schema(
			description = "Вебсервис для запроса товара во внешней системе",
			example = "1"
	)
	@SerializedName("extItemsIdWebservice")
	@Getter
	private Integer extItemsIdWebservice;
	
	@Schema(
			description = "Доступность проверки товара во внешней системе",
			example = "true",
			allowableValues = "true,false"
	)
	@SerializedName("onlineSearchAvailable")
	@Getter
	private boolean onlineSearchAvailable;
	
	/**
	 * The elements are untyped, so Gson reads JSON objects inside these lists as maps.
	 */
	@Schema(
			requiredMode = Schema.RequiredMode.REQUIRED
	)
	@SerializedName("groups")
	@Getter
	private List<Object> groups;
	
	@Schema(
			requiredMode = Schema.RequiredMode.REQUIRED
	)
	@SerializedName("items")
	@Getter
	private List<Object> items;
	
	@Schema
	@SerializedName("buttons")
	@Getter
	private List<Object> buttons;

}
