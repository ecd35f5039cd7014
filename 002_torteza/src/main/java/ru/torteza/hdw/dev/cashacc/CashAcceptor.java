package ru.torteza.hdw.dev.cashacc;

public interface CashAcceptor {
	/**
	 * Модуль в режиме приема купюр/монет находтся или нет.
	 *
	 * @return true если модуль принимает или готов принимать купюры/монеты.
	 */
	boolean isEnabled();

	/**
	 * Включает режим приема купюр для текущей операции.
	 *
	 * @param operation
	 * @see CashInOperation
	 */
	void enable(CashInOperation operation);

	/**
	 * Выключает прием купюр. Если в данный момент обрабатывается купюра,
	 * дожидается когда она обработка завершиться.
	 */
	void disable();

	/**
	 * Дожидается безопасного состояния, когда процесс разрняя невозможен
	 * <br>
	 * <i>Пример вызов:</i><br>
	 * <pre class="code"><span class="keyword">void</span> reset() {
	 *   sendReset();
	 *   cashAcc.waitSafeState();
	 *   sendDisable();
	 * }
	 * </pre>
	 *
	 * @throws InterruptedException
	 */
	void waitSafeState() throws InterruptedException;
	
	/**
	 * Tells whether an optional unit listed in Module is installed.
	 */
	boolean isEquipped(Module module);
	
	/**
	 * Currently holds only BulkAcc.
	 */
	enum Module {
		BulkAcc
	}
}
