/*
 * Status object that Gson reads from the "cashboxStatus" key. It holds identification strings,
 * mode numbers, boolean switches, counters, version numbers, two flag words and a nested state
 * block. There is no constructor or setter, so each field either comes from JSON or keeps its
 * default of null, 0 or false when its key is absent. Six getters expose serial, taxes, the model
 * text, the nested block and both flag words, and KkmState turns the flag words into bit masks.
 * The other fields serve only equality, hashing and toString.
 */
package ru.torteza.hardware.kkm.umka;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

class Status{

	/**
	 * Each annotation string is the exact JSON key and is matched case-sensitively. Renaming a
	 * Java field does no harm, but editing an annotation breaks the mapping for that field.
	 */
	@SerializedName("serial")
	private String serial;
	@SerializedName("fsNumber")
	private String fsNumber;
	@SerializedName("regNumber")
	private String regNumber;
	@SerializedName("agentFlags")
	private int agentFlags;
	@SerializedName("taxes")
	private int taxes;
	/**
	 * Plain numbers copied from JSON that nothing in this class interprets.
	 */
	@SerializedName("mode")
	private int mode;
	@SerializedName("subMode")
	private int subMode;
	@SerializedName("model")
	private int model;
	/**
	 * The key "modelstr" is all lower case, while its getter is getModelStr.
	 */
	@SerializedName("modelstr")
	private String modelstr;
	/**
	 * The key "fsStatus" maps to the FnState type. Its getter is getFnState and toString labels it
	 * fnState, so three names refer to the same value.
	 */
	@SerializedName("fsStatus")
	private FnState fsStatus;
	@SerializedName("allowGames")
	private boolean allowGames;
	@SerializedName("allowLotteries")
	private boolean allowLotteries;
	@SerializedName("allowServices")
	private boolean allowServices;
	/**
	 * Each of these booleans reads JSON true or false, and a missing key reads as false.
	 */
	@SerializedName("automatMode")
	private boolean automatMode;
	@SerializedName("excisableGoods")
	private boolean excisableGoods;
	@SerializedName("externPrinter")
	private boolean externPrinter;
	@SerializedName("internetOnly")
	private boolean internetOnly;
	@SerializedName("offlineMode")
	private boolean offlineMode;
	@SerializedName("makeBso")
	private boolean makeBso;
	@SerializedName("useEncryption")
	private boolean useEncryption;
	@SerializedName("atmNumber")
	private String atmNumber;
	/**
	 * A long, unlike the other counters, so values beyond int range still fit.
	 */
	@SerializedName("cash")
	private long cash;
	@SerializedName("cashBoxNumber")
	private int cashBoxNumber;
	@SerializedName("cashier")
	private int cashier;
	@SerializedName("cycleNumber")
	private int cycleNumber;
	@SerializedName("email")
	private String email;

	@SerializedName("fnsSite")
	private String fnsSite;
	@SerializedName("fdfVersion")
	private int fdfVersion;
	@SerializedName("fSfDfVersion")
	private int fSfDfVersion;
	/**
	 * KkmState reads this as the main bit mask and shortFlags as the short one. A missing key
	 * gives a mask of 0.
	 */
	@SerializedName("flags")
	private int flags;
	@SerializedName("shortFlags")
	private int shortFlags;
	@SerializedName("ofdInn")
	private String ofdInn;
	@SerializedName("ofdName")
	private String ofdName;


	@SerializedName("paymentAddress")
	private String paymentAddress;
	@SerializedName("paymentPlace")
	private String paymentPlace;
	@SerializedName("regCashierInn")
	private String regCashierInn;
	@SerializedName("regCashierName")
	private String regCashierName;
	@SerializedName("userInn")
	private String userInn;
	@SerializedName("userName")
	private String userName;

	/**
	 * Null when the reply has no serial.
	 */
	public String getSerial() {
		return serial;
	}

	/**
	 * Returns the raw number as read, or 0 when it is absent.
	 */
	public int getTaxes() {
		return taxes;
	}

	public String getModelStr() {
		return modelstr;
	}

	/**
	 * Null when the reply has no "fsStatus" object, and KkmState checks for that.
	 */
	public FnState getFnState() {
		return fsStatus;
	}

	public int getFlags() {
		return flags;
	}

	public int getShortFlags() {
		return shortFlags;
	}

	/**
	 * Compares all 39 fields, primitives with == and strings and the nested block with
	 * Objects.equals. Two nulls count as equal, and the nested block compares through
	 * FnState.equals.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		Status status = (Status) o;
		return agentFlags == status.agentFlags &&
				taxes == status.taxes &&
				mode == status.mode &&
				subMode == status.subMode &&
				model == status.model &&
				allowGames == status.allowGames &&
				allowLotteries == status.allowLotteries &&
				allowServices == status.allowServices &&
				automatMode == status.automatMode &&
				excisableGoods == status.excisableGoods &&
				externPrinter == status.externPrinter &&
				internetOnly == status.internetOnly &&
				offlineMode == status.offlineMode &&
				makeBso == status.makeBso &&
				useEncryption == status.useEncryption &&
				cash == status.cash &&
				cashBoxNumber == status.cashBoxNumber &&
				cashier == status.cashier &&
				cycleNumber == status.cycleNumber &&
				fdfVersion == status.fdfVersion &&
				fSfDfVersion == status.fSfDfVersion &&
				flags == status.flags &&
				shortFlags == status.shortFlags &&
				Objects.equals(serial, status.serial) &&
				Objects.equals(fsNumber, status.fsNumber) &&
				Objects.equals(regNumber, status.regNumber) &&
				Objects.equals(modelstr, status.modelstr) &&
				Objects.equals(fsStatus, status.fsStatus) &&
				Objects.equals(atmNumber, status.atmNumber) &&
				Objects.equals(email, status.email) &&
				Objects.equals(fnsSite, status.fnsSite) &&
				Objects.equals(ofdInn, status.ofdInn) &&
				Objects.equals(ofdName, status.ofdName) &&
				Objects.equals(paymentAddress, status.paymentAddress) &&
				Objects.equals(paymentPlace, status.paymentPlace) &&
				Objects.equals(regCashierInn, status.regCashierInn) &&
				Objects.equals(regCashierName, status.regCashierName) &&
				Objects.equals(userInn, status.userInn) &&
				Objects.equals(userName, status.userName);
	}

	/**
	 * Hashes the same 39 fields that equals compares, so equal objects get equal hashes. Add a new
	 * field to both methods or to neither.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(serial, fsNumber, regNumber, agentFlags, taxes, mode, subMode, model, modelstr, fsStatus, allowGames, allowLotteries, allowServices, automatMode, excisableGoods, externPrinter, internetOnly, offlineMode, makeBso, useEncryption, atmNumber, cash, cashBoxNumber, cashier, cycleNumber, email, fnsSite, fdfVersion, fSfDfVersion, flags, shortFlags, ofdInn, ofdName, paymentAddress, paymentPlace, regCashierInn, regCashierName, userInn, userName);
	}

	@Override
	public String toString() {
		return "Status{" +
				"serial='" + serial + '\'' +
				", fsNumber='" + fsNumber + '\'' +
				", regNumber='" + regNumber + '\'' +
				", agentFlags=" + agentFlags +
				", taxes=" + taxes +
				", mode=" + mode +
				", subMode=" + subMode +
				", model=" + model +
				", modelstr='" + modelstr + '\'' +
				", fnState=" + fsStatus +
				", allowGames=" + allowGames +
				", allowLotteries=" + allowLotteries +
				", allowServices=" + allowServices +
				", automatMode=" + automatMode +
				", excisableGoods=" + excisableGoods +
				", externPrinter=" + externPrinter +
				", internetOnly=" + internetOnly +
				", offlineMode=" + offlineMode +
				", makeBso=" + makeBso +
				", useEncryption=" + useEncryption +
				", atmNumber='" + atmNumber + '\'' +
				", cash=" + cash +
				", cashBoxNumber=" + cashBoxNumber +
				", cashier=" + cashier +
				", cycleNumber=" + cycleNumber +
				", email='" + email + '\'' +
				", fnsSite='" + fnsSite + '\'' +
				", fdfVersion=" + fdfVersion +
				", fSfDfVersion=" + fSfDfVersion +
				", flags=" + flags +
				", shortFlags=" + shortFlags +
				", ofdInn='" + ofdInn + '\'' +
				", ofdName='" + ofdName + '\'' +
				", paymentAddress='" + paymentAddress + '\'' +
				", paymentPlace='" + paymentPlace + '\'' +
				", regCashierInn='" + regCashierInn + '\'' +
				", regCashierName='" + regCashierName + '\'' +
				", userInn='" + userInn + '\'' +
				", userName='" + userName + '\'' +
				'}';
	}
}
