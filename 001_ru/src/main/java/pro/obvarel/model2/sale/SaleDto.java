/*
 * Immutable record of one sale as sent over the wire: Gson maps each field by its serialized name,
 * and Swagger annotations describe it for the API schema. SaleBuilder.build is one way to create
 * it; that builder checks the id, session, payment and cart it receives and supplies the date and
 * access code defaults. Getters return the stored references, so nested objects and the Date are
 * shared with whoever built the sale.
 */
package pro.obvarel.model2.sale;

import static io.swagger.v3.oas.annotations.media.Schema.RequiredMode.REQUIRED;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Date;
import java.util.UUID;

import pro.obvarel.util2.Preconditions;
import pro.obvarel.model2.data.DataMoleculeDto;
import pro.obvarel.model2.sale.cart.CartDto;
import pro.obvarel.model2.sale.loyalty.LoyaltyOperationDto;
import pro.obvarel.model2.sale.payment.PaymentDto;

import proguard.annotation.Keep;

@Schema(description = "Информация о продаже")
@Keep
public class SaleDto {

	/**
	 * Уникальный номер операции на стороне торговой точки
	 */
	@Schema(description = "Уникальный номер операции на стороне торговой точки", example = "12345")
	@SerializedName("id")
	private final long id;

	/**
	 * Уникальный номер операции на стороне торговой точки
	 */
	@Schema(description = "Уникальный номер операции на стороне торговой точки")
	@SerializedName("machineId")
	private final MachineId machineId;

	/**
	 * Дата совершения операции на стороне торговой точки
	 */
	@Schema(description = "Дата совершения операции на стороне торговой точки", example = "2020-10-02T14:53:18.851+0700")
	@SerializedName("date")
	private final Date date;

	/**
	 * Уникальный ключ сессии
	 */
	@Schema(description = "Уникальный ключ сессии", example = "1b07c6f9-a3dd-40b0-90c5-9bf89e34a7e6")
	@SerializedName("sessionId")
	private final UUID sessionId;

	/**
	 * Пункт меню, по которому прошла оплата
	 */
	@Schema(description = "Пункт меню, по которому прошла оплата", example = "437")
	@SerializedName("menuItemId")
	private final Integer menuItemId;

	/**
	 * Номер заказа во внешней системе
	 */
	@Schema(description = "Номер заказа во внешней системе", example = "557b26e6-3e92-11eb-b378-0242ac130002")
	@SerializedName("extOrderNumber")
	private final String extOrderNumber;

	/**
	 * Идентификатор заказа во внешней системе
	 */
	@Schema(description = "Идентификатор заказа во внешней системе", example = "557b26e6-3e92-11eb-b378-0242ac130002")
	@SerializedName("extOrderId")
	private final String extOrderId;

	/**
	 * Лояльность, применённая к данному платежу
	 */
	@Schema(description = "Лояльность, применённая к данному платежу")
	@SerializedName("loyalty")
	private final LoyaltyOperationDto loyalty;

	/**
	 * Marked required in the schema and checked for null in the constructor. This differs from
	 * cart, which is null when the builder form without a cart is used.
	 */
	@Schema(requiredMode = REQUIRED)
	@SerializedName("payment")
	private final PaymentDto payment;

	@Schema
	@SerializedName("cart")
	private final CartDto cart;

	/**
	 * Carried as given; nothing here ties this flag to whether fiscalizations is set, so both can
	 * be present together.
	 */
	@Schema
	@SerializedName("skipFiscalization")
	private final boolean skipFiscalization;

	@Schema(description = "Данные фискализации")
	@SerializedName("fiscalizations")
	private final FiscalizationsDto fiscalizations;

	@Schema(description = "Произвольные атрибуты")
	@SerializedName("attributes")
	private final DataMoleculeDto attributes;

	/**
	 * Holds SaleBuilder's random six-character code unless withAccessCode set another one;
	 * toString prints it in full.
	 */
	@Schema(description = "Код доступа для просмотра чека операции через веб")
	@SerializedName("accessCode")
	private final String accessCode;

	/**
	 * Several parameters share a type: extOrderNumber, extOrderId and accessCode are all String.
	 * Callers such as SaleBuilder.build must pass them in exactly this order, because the compiler
	 * cannot catch a swap.
	 */
	public SaleDto(final long id,
				   final MachineId machineId,
				   final Date date,
				   final UUID sessionId,
				   final Integer menuItemId,
				   final String extOrderNumber,
				   final String extOrderId,
				   final LoyaltyOperationDto loyalty,
				   final PaymentDto payment,
				   final CartDto cart,
				   final boolean skipFiscalization,
				   final FiscalizationsDto fiscalizations,
				   final DataMoleculeDto attributes,
				   final String accessCode) {
		// Only payment and menuItemId are checked here. id, date, sessionId and the other
		// references are stored as given, so a direct caller that skips SaleBuilder can leave them
		// null or zero.
		Preconditions.requireNotNull(payment, "payment");
		// menuItemId is a nullable Integer. SaleBuilder passes null when withMenuItemId was never
		// called, so in that case this check receives null.
		Preconditions.requirePositive(menuItemId, "menuItemId");

		this.id = id;
		this.machineId = machineId;
		this.date = date;
		this.sessionId = sessionId;
		this.menuItemId = menuItemId;
		this.payment = payment;
		this.loyalty = loyalty;
		this.extOrderNumber = extOrderNumber;
		this.extOrderId = extOrderId;
		this.cart = cart;
		this.skipFiscalization = skipFiscalization;
		this.fiscalizations = fiscalizations;
		this.attributes = attributes;
		this.accessCode = accessCode;
	}

	public long getId() {
		return this.id;
	}

	public MachineId getMachineId() {
		return this.machineId;
	}

	/**
	 * Returns the stored Date itself, which is mutable, so changing it changes this sale's date
	 * too.
	 */
	public Date getDate() {
		return this.date;
	}

	public UUID getSessionId() {
		return this.sessionId;
	}

	public Integer getMenuItemId() {
		return this.menuItemId;
	}

	public String getExtOrderNumber() {
		return this.extOrderNumber;
	}

	public String getExtOrderId() {
		return this.extOrderId;
	}

	public LoyaltyOperationDto getLoyalty() {
		return this.loyalty;
	}

	public PaymentDto getPayment() {
		return this.payment;
	}

	public CartDto getCart() {
		return this.cart;
	}

	public boolean isSkipFiscalization() {
		return this.skipFiscalization;
	}

	public FiscalizationsDto getFiscalizations() {
		return this.fiscalizations;
	}

	public DataMoleculeDto getAttributes() {
		return this.attributes;
	}

	public String getAccessCode() {
		return this.accessCode;
	}

	@Override
	public String toString() {
		// Lists every field, handing nested objects to their own toString and printing accessCode
		// as it is.
		return "SaleDto(" +
				"id=" + this.getId() +
				", machineId=" + this.getMachineId() +
				", date=" + this.getDate() +
				", sessionId=" + this.getSessionId() +
				", menuItemId=" + this.getMenuItemId() +
				", extOrderNumber=" + this.getExtOrderNumber() +
				", extOrderId=" + this.getExtOrderId() +
				", loyalty=" + this.getLoyalty() +
				", payment=" + this.getPayment() +
				", cart=" + this.getCart() +
				", skipFiscalization=" + this.isSkipFiscalization() +
				", fiscalizations=" + this.getFiscalizations() +
				", attributes=" + this.getAttributes() +
				", accessCode=" + this.getAccessCode() +
				")";
	}
}
