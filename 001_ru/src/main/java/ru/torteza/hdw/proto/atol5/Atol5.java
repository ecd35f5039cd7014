package ru.torteza.hdw.proto.atol5;

/**
 * JSON task values of the driver, mapped from the fiscal data tags the operation carries.
 */
final class Atol5 {

	private Atol5() {
	}

	enum PaymentType {
		CASH("cash"),
		ELECTRONICALLY("electronically"),
		PREPAID("prepaid"),
		CREDIT("credit"),
		OTHER("other");

		private final String value;

		PaymentType(final String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Taxation system by the bit of tag 1055; null leaves it to the device.
	 */
	static final class TaxType {
		static String getTaxType(final Integer taxSystem) {
			if (taxSystem == null) {
				return null;
			}
			switch (taxSystem) {
				case 1: return "osn";
				case 2: return "usnIncome";
				case 4: return "usnIncomeOutcome";
				case 8: return "envd";
				case 16: return "esn";
				case 32: return "patent";
				default: return null;
			}
		}
	}

	/**
	 * Payment method by tag 1214; unknown values are sent as full payment.
	 */
	static final class PaymentMethod {
		static String getPaymentMethod(final int method) {
			switch (method) {
				case 1: return "fullPrepayment";
				case 2: return "prepayment";
				case 3: return "advance";
				case 5: return "partialPayment";
				case 6: return "credit";
				case 7: return "creditPayment";
				default: return "fullPayment";
			}
		}
	}

	/**
	 * VAT rate by tag 1199; unknown values are sent as no VAT.
	 */
	static final class Tax {
		static String getTax(final int taxId) {
			switch (taxId) {
				case 1: return "vat20";
				case 2: return "vat10";
				case 3: return "vat120";
				case 4: return "vat110";
				case 5: return "vat0";
				default: return "none";
			}
		}
	}

	/**
	 * Agent kind by the bit of tag 1222; other values give null.
	 */
	static final class AgentType {
		static String getAgentType(final int agentType) {
			switch (agentType) {
				case 1: return "bankPayingAgent";
				case 2: return "bankPayingSubagent";
				case 4: return "payingAgent";
				case 8: return "payingSubagent";
				case 16: return "attorney";
				case 32: return "commissionAgent";
				case 64: return "another";
				default: return null;
			}
		}
	}
}
