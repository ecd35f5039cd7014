/*
 * Assembles a SaleDto step by step. A constructor fixes and checks the sale id, session and
 * payment, plus the cart in the second form. Chained setters fill the optional fields and return
 * the same builder, and build copies the current values into the SaleDto constructor, which runs
 * its own checks. The date and access code get defaults when the builder is created, so every
 * SaleDto built from one builder shares those values.
 */
package pro.obvarel.model2.sale;

import java.security.SecureRandom;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.lang3.RandomStringUtils;

import pro.obvarel.util2.Preconditions;
import pro.obvarel.model2.data.DataMoleculeDto;
import pro.obvarel.model2.sale.cart.CartDto;
import pro.obvarel.model2.sale.loyalty.LoyaltyOperationDto;
import pro.obvarel.model2.sale.payment.PaymentDto;

public class SaleBuilder {

	private final long saleId;
	private final UUID sessionId;
	private final CartDto cart;
	private final PaymentDto payment;

	private Integer menuItemId;
	/**
	 * Captured when the builder is constructed, not when build runs, so any delay between the two
	 * does not show in the sale date.
	 */
	private Date date = new Date();
	/**
	 * Default web access code: six random letters and digits drawn from SecureRandom.
	 * withAccessCode replaces it.
	 */
	private String accessCode = RandomStringUtils.random(6, 0, 0, true, true, null, new SecureRandom());

	private String extOrderNumber;
	private String extOrderId;
	private LoyaltyOperationDto loyalty;
	private boolean skipFiscalization = false;
	private FiscalizationsDto fiscalizations;
	private DataMoleculeDto attributes;
	private MachineId machineId;

	public SaleBuilder(final long saleId,
					   final UUID sessionId,
					   final PaymentDto payment) {
		Preconditions.requirePositive(saleId, "id");
		Preconditions.requireNotNull(sessionId, "sessionId");
		Preconditions.requireNotNull(payment, "payment");
		this.saleId = saleId;
		this.sessionId = sessionId;
		// This constructor leaves cart null, so the resulting sale has no cart; the other
		// constructor requires one.
		this.cart = null;
		this.payment = payment;
	}

	public SaleBuilder(final long saleId,
					   final UUID sessionId,
					   final CartDto cart,
					   final PaymentDto payment) {
		Preconditions.requirePositive(saleId, "id");
		Preconditions.requireNotNull(sessionId, "sessionId");
		Preconditions.requireNotNull(cart, "cart");
		Preconditions.requireNotNull(payment, "payment");

		this.saleId = saleId;
		this.sessionId = sessionId;
		this.cart = cart;
		this.payment = payment;
	}

	/**
	 * Pункт меню, по которому прошла оплата
	 */
	public SaleBuilder withMenuItemId(Integer menuItemId) {
		// Checked here as well as in the SaleDto constructor. If this setter is never called,
		// menuItemId reaches SaleDto as null.
		Preconditions.requirePositive(menuItemId, "menuItemId");
		this.menuItemId = menuItemId;
		return this;
	}

	/**
	 * Код доступа для просмотра чека операции через веб
	 */
	public SaleBuilder withAccessCode(String accessCode) {
		Preconditions.requireNotNull((Object) accessCode, "accessCode");
		this.accessCode = accessCode;
		return this;
	}

	/**
	 * Номер заказа во внешней системе
	 */
	public SaleBuilder withExtOrderNumber(String extOrderNumber) {
		// Setters without a precondition accept null, which clears a value set earlier.
		this.extOrderNumber = extOrderNumber;
		return this;
	}

	/**
	 * Идентификатор заказа во внешней системе
	 */
	public SaleBuilder withExtOrderId(String extOrderId) {
		this.extOrderId = extOrderId;
		return this;
	}

	/**
	 * Лояльность, применённая к данному платежу
	 */
	public SaleBuilder withLoyalty(LoyaltyOperationDto loyalty) {
		this.loyalty = loyalty;
		return this;
	}

	/**
	 * Данные фискализации
	 */
	public SaleBuilder withFiscalizations(FiscalizationsDto fiscalizations) {
		this.fiscalizations = fiscalizations;
		return this;
	}

	/**
	 * Произвольные атрибуты
	 */
	public SaleBuilder withAttributes(DataMoleculeDto attributes) {
		this.attributes = attributes;
		return this;
	}

	/**
	 * Не выполнять фискализацию
	 */
	public SaleBuilder withSkipFiscalization(boolean skipFiscalization) {
		this.skipFiscalization = skipFiscalization;
		return this;
	}

	public SaleBuilder withMachineId(final MachineId machineId) {
		this.machineId = machineId;
		return this;
	}

	/**
	 * Each call creates a new SaleDto from the current fields. The SaleDto constructor checks
	 * payment and menuItemId again.
	 */
	public SaleDto build() {
		return new SaleDto(
				this.saleId,
				this.machineId,
				this.date,
				this.sessionId,
				this.menuItemId,
				this.extOrderNumber,
				this.extOrderId,
				this.loyalty,
				this.payment,
				this.cart,
				this.skipFiscalization,
				this.fiscalizations,
				this.attributes,
				this.accessCode
		);
	}
}
