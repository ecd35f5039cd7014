package ru.torteza.hdw.dev.cashacc;

import java.util.HashMap;

import org.apache.log4j.Logger;

import ru.torteza.hdw.BaseFactory;
import ru.torteza.hdw.CreatingException;
import ru.torteza.io.serial.SerialPort;

/**
 * These type names double as the package segment below ru.torteza.hardware.bvr or cvr.
 */
public class CashAcceptorFactory extends BaseFactory {
	public static final String CCNET = "ccnet";
	public static final String EBDS = "ebds";
	public static final String ID003 = "id003";
	public static final String CCTALK = "cctalk";
	public static final String ITL = "itl";
	public static final String SSP = "ssp";
	public static final String SMARTPAYOUT = "smpt";
	
	private CashAcceptorFactory() {
	}

	/**
	 * Builds ru.torteza.hardware.bvr.<lowercased type>.driver.Driver through its (String,
	 * SerialPort, BvrOptions, String, Logger) constructor. Type and port are checked first, then
	 * options must be non-null.
	 */
	public static CashAcceptorDriver createBillDriver(String type, SerialPort port,
			BvrOptions options, String currency, Logger log)
			throws CreatingException {
		check(type, port);
		if (options == null)
			throw new CreatingException("BvrOptions is not set");
		String pkg = "ru.torteza.hardware.bvr." + type.toLowerCase()
				+ ".driver.Driver";
		try {
			Class cl = Class.forName(pkg);
			return (CashAcceptorDriver) cl.getConstructor(
					String.class, SerialPort.class, BvrOptions.class,
					String.class, Logger.class).newInstance(type, port,
					options, currency, log);
		} catch (ClassNotFoundException ex) {
			throw new CreatingException(ex);
		} catch (Throwable ex) {
			// Any failure, errors included, is wrapped in CreatingException.
			throw new CreatingException(ex);
		}
	}
	
	/**
	 * Возвращает дескриптор заданного типа модуля.
	 */
	public static CashAcceptorDescriptor createBillAcceptorDescriptor(String type)
			throws CreatingException {
		checkType(type);
		// Unlike the driver lookups, the type is not lowercased here, so its case must match the
		// feature lookup.
		return new CashAcceptorDescriptor(getFeaturesQuetly("bvr", type));
	}
	
	/**
	 * Возвращает профиль-заглушку. Stub.
	 */
	public static PayoutProfile getProfileStub() {
		// Returns a new stub with an empty map on every call.
		return new PayoutProfile("stub", "stub", new HashMap<>());
	}
	
	/**
	 * Coin drivers live under ru.torteza.hardware.cvr and take no options argument.
	 */
	public static CashAcceptorDriver createCoinDriver(String type, SerialPort port,
			String currency, Logger log) throws CreatingException {
		check(type, port);
		String pkg = "ru.torteza.hardware.cvr." + type.toLowerCase()
				+ ".driver.Driver";
		try {
			Class cl = Class.forName(pkg);
			return (CashAcceptorDriver) cl.getConstructor(
					String.class, SerialPort.class, String.class, Logger.class)
					.newInstance(type, port, currency, log);
		} catch (ClassNotFoundException ex) {
			throw new CreatingException(ex);
		} catch (Throwable ex) {
			throw new CreatingException(ex);
		}
	}
}
