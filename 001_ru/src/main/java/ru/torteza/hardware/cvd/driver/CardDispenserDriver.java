/*
 * Base for card dispenser drivers that work on their own thread. dispense checks that the device
 * is operable, queues the operation in the queue shared with the subclass and calls wakeUp. run,
 * executed by the thread made in the constructor, logs the configuration and then hands control to
 * the subclass's runLoop. An interrupt ends run with the interrupt flag restored, and any other
 * throwable sets status -7. The driver is itself the CardDispenser and the DispenserHandle that it
 * exposes.
 */
package ru.torteza.hardware.cvd.driver;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.ralriro.model.hardware.DeviceId;
import ru.ralriro.model.hardware.DeviceInfo;
import ru.torteza.hdw.base.BaseDevice;
import ru.torteza.hdw.dev.cvd.CardDispenser;
import ru.torteza.hdw.dev.cvd.CardType;
import ru.torteza.hdw.dev.cvd.DispenseException;
import ru.torteza.hdw.dev.cvd.DispenseOperation;
import ru.torteza.hdw.dev.cvd.DispenserConfiguration;
import ru.torteza.hdw.dev.cvd.DispenserHandle;

public abstract class CardDispenserDriver extends BaseDevice implements Runnable, CardDispenser, DispenserHandle {

	protected final DispenserConfiguration context;
	protected final Logger logger = LoggerFactory.getLogger("ru.torteza.hardware.cvd.impl.BaseDriver");
	
	/**
	 * Producers are caller threads in dispense and the consumer is the subclass loop, and a
	 * LinkedBlockingQueue makes that hand-off thread-safe.
	 */
	protected final BlockingQueue<DispenseOperation> operations = new LinkedBlockingQueue<DispenseOperation>();
	
	private final List<Thread> threads = new LinkedList<Thread>();
	
	public CardDispenserDriver(DispenserConfiguration context) {
		super(context.getDeviceId(), "4.0.0", LoggerFactory.getLogger("ru.torteza.hardware.cvd.impl.BaseDriver"));
		
		this.context = context;
		
		// The thread is created here but not started, and whoever starts the threads from
		// getThreads starts run. Type cvd and number 1 would give the name drv(cvd1).
		threads.add(new Thread(this, "drv(" + context.getType() + context.getNumber() + ")"));
	}

	@Override
	public CardType getCardType() {
		return context.getCardType();
	}

	@Override
	public CardDispenser getDispenser() {
		return this;
	}

	@Override
	public void dispense(DispenseOperation operation) throws DispenseException {
		logger.info("Add new operation: {}", operation);
		
		// The device is checked before queueing, so a device that is not operable refuses the
		// operation instead of holding it.
		if (!isOk()) {
			throw new DispenseException("The device is not operable");
		}
		
		operations.add(operation);
		wakeUp();
	}
	
	@Override
	public List<Thread> getThreads() {
		return threads;
	}
	
	protected abstract void runLoop() throws InterruptedException;

	@Override
	public final void run() {
		getDescriptor();
		
		logger.info("========================================================================================");
		logger.info("Start card dispenser driver");
		logger.info("Port: {}", context.getPort());
		logger.info("Driver: {}, number: {}", getDeviceId().getType(), getDeviceId().getNumber());
		logger.info("Card type: {}", context.getCardType());
		logger.info("Capacity: {}", context.getCapacity());
		logger.info("Dispensing: {}", context.getDispensing());
		logger.info("===");
		
		try {
			
			runLoop();
			
		} catch (InterruptedException iex) {
			// Catching InterruptedException clears the interrupt flag, and setting it again lets
			// the thread still show as interrupted after run returns.
			Thread.currentThread().interrupt();
		} catch (Throwable t) {
			// Errors and runtime failures from runLoop are turned into a status update, so they do
			// not escape the thread.
			updateStatus(-7);
		}
		
		logger.info("Stop driver");
	}
	
	protected void logIssued() {
		logger.info(" **** Card successfully issued");
	}
	
	protected void logRejected() {
		logger.info(" **** Move card to reject box");
	}
	
	/**
	 * Builds the info from the device id's class and type, the configured port and the driver name
	 * the caller passes in.
	 */
	protected DeviceInfo createDeviceInfo(String driver) {
		DeviceId id = getDeviceId();
		return new DeviceInfo.DeviceInfoBuilder(id.getDeviceClass(), id.getType())
				.withPort(context.getPort())
				.withDriver(driver)
				.build();
	}

}
