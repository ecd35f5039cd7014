package ru.torteza.hdw.dev.cashacc;

import java.util.List;

import ru.torteza.hdw.dev.cpd.DriverControl;

public interface CashAcceptorDriver {

	/**
	 * The device side of the driver, as opposed to getDriverControl.
	 */
	CashAcceptorDevice getCashAcceptor();

	DriverControl getDriverControl();
	
	/**
	 * Доступные операции с модулем <i>Рецайклинг</i> или <i>Пейаут</i>.
	 * <br>Значение равно <code>null</code> если устройство это не поддерживает.
	 */
	PayoutModule getPayoutApi();

	/**
	 * Threads belonging to the driver.
	 */
	List<Thread> getThreads();
}
