package ru.torteza.hdw.dev.cashacc;

/**
 * Single callback; see onFinish for when enabling is allowed again.
 */
public interface ClearListener {
	/**
	 * Вызывается когда очистка стекера фактически завершиться,
	 * либо когда зафиксируется таймаут.
	 * Можно посылать команду CashAcceptor.enable().
	 */
	void onFinish();
}
