package ru.torteza.hdw.dev.cashacc;

import ru.ralriro.currency.Denomination;
import ru.ralriro.currency.Sum;
import ru.ralriro.model.hardware.DeviceId;

/**
 * One cash-in session: its currency, the remaining allowed sum, and the callbacks made by the
 * acceptor.
 */
public interface CashInOperation {
	/**
	 * Признаки обмана для {@link #onFraudMarker(int)}.
	 */
	int FRAUD_MARKER_CHEAT = 0;
	/**
	 * Together with FRAUD_MARKER_CHEAT, markers 0 to 5 are the values defined for onFraudMarker.
	 */
	int FRAUD_MARKER_REJECT_AFTER_STACKING = 1;
	int FRAUD_MARKER_VALIDATION = 2;
	int FRAUD_MARKER_ACCEPTING = 3;
	int FRAUD_MARKER_FAKE_HARDWARE = 4;
	int FRAUD_MARKER_STACK_AFTER_RETURNING = 5;
	
	/**
	 * @return Возвращает код прин.валюты в соответствии с  ISO 4217.
	 */
	String getCurrency();
	
	/**
	 * Возвращает доступную сумму для приема.
	 * <br>
	 * См. {@linkplain CashInOperation#onAccept(DeviceId, Denomination)}.<br>
	 * См. {@linkplain CashInOperation#isStrongVerify(Denomination)}.
	 */
	Sum getAllowedSum();
	
	/**
	 * Decides, for each device and denomination, whether the denomination may be accepted.
	 */
	boolean canAccept(DeviceId device, Denomination denomination);
	
	/**
	 * Номинал требует особо бережного отношения.
	 */
	boolean isStrongVerify(Denomination nominal);
	
	/**
	 * Принял неучтенную ранее купюру.
	 * Изменяет getAllowedSum() для этой операции.
	 */
	void onAccept(DeviceId device, Denomination denomination);
	
	/**
	 * Марке можно устанавливать любое кол-во раз, но все опрашивающие потоки
	 * будут реагировать (дергаться) на любую установку.
	 */
	void onFraudMarker(int marker);


	/**
	 * Registered listeners receive onChangeKeeper.
	 */
	void addOperationListener(CashInOperationListener listener);

	void removeOperationListener(CashInOperationListener listener);
	
	/**
	 * ID текущей операции приема наличных
	 */
	String getToken();
}
