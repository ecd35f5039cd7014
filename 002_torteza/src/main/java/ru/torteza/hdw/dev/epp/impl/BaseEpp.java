/*
 * Common base for encrypted PIN pad drivers. It tracks the device mode, guards mode switches and
 * hands out the API object for each mode. A switch is recorded at once in deviceMode and then
 * queued on a TaskBus as an EppModeNotifier, so the subclass's _changeMode runs later on the bus
 * thread, in queued order. Modes 2, 3 and 4 are exclusive: while one is set, disable and every
 * select method throw until mode 0 is set again, for example by a released API. The constructor
 * prepares one thread for the driver loop and one for the bus.
 */
package ru.torteza.hdw.dev.epp.impl;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

import ru.ralriro.model.hardware.DeviceId;
import ru.torteza.hdw.TaskBus;
import ru.torteza.hdw.base.BaseDevice;
import ru.torteza.hdw.dev.epp.CryptoApi;
import ru.torteza.hdw.dev.epp.EncryptedPinPad;
import ru.torteza.hdw.dev.epp.EppDriver;
import ru.torteza.hdw.dev.epp.EppKeyListener;
import ru.torteza.hdw.dev.epp.EppOptions;
import ru.torteza.hdw.dev.epp.KeyNotFoundException;
import ru.torteza.hdw.dev.epp.KeyTag;
import ru.torteza.hdw.dev.epp.PinblockRequest;
import ru.torteza.hdw.dev.epp.PlainPinRequest;
import ru.torteza.hdw.dev.epp.ReleaseApi;
import ru.torteza.hdw.dev.epp.UIDStore;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io.util.SerialPortFormatter;

public abstract class BaseEpp extends BaseDevice implements EncryptedPinPad, EppDriver, Runnable {
	private static final String BASE_VERSION = "1.0.1";
	/**
	 * Returned as-is by getThreads, not copied; addThread appends to it.
	 */
	private final List<Thread> threads;

	protected SerialPort port;
	// 0 - disabled, 1 - open, 2 - crypto, 3 - pin block, 4 - plain pin
	protected volatile int deviceMode = 0;

	protected CryptoApi cryptoApi;
	protected ReleaseApi pinblockApi;
	protected ReleaseApi openPinblockApi;
	protected UIDStore store;
	protected PinblockRequest pinblockRequest;
	protected PlainPinRequest plainPinRequest;
	protected EppKeyListener eppKeyListener;

	protected final TaskBus bus;
	protected Logger log;
	
	private final EppOptions eppOptions;


	/**
	 * Builds the bus and two threads that are not started here. One runs this object's run method
	 * and is named after the device type; the other runs the bus.
	 */
	public BaseEpp(DeviceId deviceId, SerialPort port, Logger log, UIDStore store, EppOptions options) {
		super(deviceId, BASE_VERSION, log);
		this.port = port;
		this.log = log;
		this.eppOptions = options;
		bus = new TaskBus(log);
		threads = new LinkedList<>();
		threads.add(
				new Thread(this,
						"drv("
								+ deviceId.getType() + ")"));
		threads.add(new Thread(bus, "DriverTaskBus"));
	}
	
	/**
	 * Passes no serial port and no UID store, so run skips port logging and closing.
	 */
	public BaseEpp(DeviceId deviceId, String baseDrvVersion, Logger log,  EppOptions options) {
		this(deviceId,null,log,null, options);
	}

	@Override
	public EncryptedPinPad getEpp() {
		return this;
	}

	@Override
	public List<Thread> getThreads() {
		return threads;
	}

	/**
	 * Final so every driver logs, runs _run and closes the port the same way. An interrupt ends
	 * the loop, and the interrupt flag is restored so the thread's owner can still see it.
	 */
	@Override
	public final void run() {
		log.info("Start encrypted PINPad driver");
		
		if(port != null)
		log.info("Port: " + SerialPortFormatter.describe(port));
		log.info("Driver: "+ getDeviceId().getType()
				+ ", " +"number: " + getDeviceId().getNumber()
		);				
		try {
			_run();
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
		} finally {
			if(port != null)
				port.close();
		}
		
		log.info("Stop thread");
	}

	protected abstract void _run() throws InterruptedException;

	protected abstract void _changeMode(int mode) throws IOException, InterruptedException;

	@Override
	public synchronized int getMode() {
		return deviceMode;
	}
	
	@Override
	public synchronized void disable() {
		if (modeIsExclusive()) {
			throw new IllegalStateException("The device is used in exclusive mode");
		}
		changeState(0);
	}

	/**
	 * Runs on the bus thread. A failed switch is only logged, and deviceMode keeps the new value.
	 * The exception is that for mode 3 or 4, the pending request's listener also gets onError(4).
	 */
	protected void changeMode(int mode) {
		try {
			_changeMode(mode);
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
		} catch (Exception ex) {
			log.warn(ex.getMessage());

			if (mode == 3 && pinblockRequest != null) {
				pinblockRequest.getListener().onError(4);
			}
			if (mode == 4 && plainPinRequest != null) {
				plainPinRequest.getListener().onError(4);
			}
		}
	}


	/**
	 * Open mode is not exclusive, so it can be selected again while already open, which replaces
	 * the listener.
	 */
	@Override
	public synchronized void selectOpenMode(EppKeyListener eppKeyListener) {
		if (modeIsExclusive()) {
			throw new IllegalStateException("The device is used in exclusive mode");
		}

		this.eppKeyListener = eppKeyListener;
		changeState(1);
	}

	@Override
	public synchronized CryptoApi selectCryptoMode() {
		if (modeIsExclusive()) {
			throw new IllegalStateException("The device is used in exclusive mode");
		}
		if (deviceMode == 2) {
			throw new IllegalStateException("The device is in this state");
		}
		// The mode is stored and the switch queued before returning, so the caller can hold
		// cryptoApi before _changeMode has run.
		changeState(2);
		return cryptoApi;
	}

	@Override
	public synchronized ReleaseApi selectPinBlockMode(PinblockRequest request) {
		if (modeIsExclusive()) {
			throw new IllegalStateException("The device is used in exclusive mode");
		}
		if (deviceMode == 3) {
			throw new IllegalStateException("The device is in this state");
		}
		changeState(3);
		this.pinblockRequest = request;
		return pinblockApi;
	}

	@Override
	public synchronized ReleaseApi selectPlainPinMode(PlainPinRequest request) {
		if (modeIsExclusive()) {
			throw new IllegalStateException("The device is used in exclusive mode");
		}
		if (deviceMode == 4) {
			throw new IllegalStateException("The device is in this state");
		}
		changeState(4);
		this.plainPinRequest = request;
		return openPinblockApi;
	}

	/**
	 * Mode 0 (disabled) and mode 1 (open) count as free; only the crypto and pin modes block other
	 * selections.
	 */
	protected synchronized boolean modeIsExclusive() {
		return (deviceMode == 3
				|| deviceMode == 2 || deviceMode == 4);
	}

	protected void addThread(Thread thread) {
		if (thread == null) {
			throw new NullPointerException("Thread is null");
		}
		threads.add(thread);
	}

	/**
	 * Stores the mode and queues its notifier in one locked step, so queued switches follow the
	 * order of the writes. It skips the exclusive check, which lets release handles return the
	 * device to 0.
	 */
	public void changeState(int newState) {
		synchronized(this){
			deviceMode = newState;
			bus.addTask(new EppModeNotifier(newState));
		}
	}

	public void setEppKeyListener(EppKeyListener eppKeyListener) {
		synchronized(this){
			this.eppKeyListener = eppKeyListener;
		}		
	}

	/**
	 * Bus task that carries one requested mode to changeMode.
	 */
	private class EppModeNotifier implements Runnable {

		private final int mode;

		public EppModeNotifier(int mode) {
			this.mode = mode;
		}

		@Override
		public void run() {
			changeMode(mode);
		}
	}
	
	@Override
	public EppOptions getOptions(){
		return eppOptions;
	}
	
	
	/**
	 * Probes for the PIN master key by asking for its check value. A KeyNotFoundException becomes
	 * a problem report through notifyProblemOnce, while I/O failures still propagate.
	 */
	protected void checkPinMk() throws IOException{
		try{
			getKcv(1, KeyTag.PinKey);
		}
		catch(KeyNotFoundException e){
			notifyProblemOnce("Master key " + KeyTag.PinKey + " is not found");
		}		
	}
}
