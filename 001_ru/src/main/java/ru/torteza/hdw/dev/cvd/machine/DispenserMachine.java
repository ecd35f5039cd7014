/*
 * Groups card dispensers and their barcode scanners into one machine that takes card jobs and
 * reports status. The constructor records the card types the drivers can issue; processJob checks
 * a job against them, gives it to the first working dispenser of that type and relays its
 * callbacks to the job's listener through a JobDispenseOperation. getStatus maps each driver's
 * device state onto DispenserMachineStatus.
 */
package ru.torteza.hdw.dev.cvd.machine;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.ralriro.model.hardware.DeviceState;
import ru.torteza.hdw.dev.barcode.BarcodeDeviceHost;
import ru.torteza.hdw.dev.cvd.CardDispenser;
import ru.torteza.hdw.dev.cvd.CvdState;
import ru.torteza.hdw.dev.cvd.DispenseException;
import ru.torteza.hdw.dev.cvd.DispenseOperation;
import ru.torteza.hdw.dev.cvd.DispenserHandle;

public class DispenserMachine {
	private static final Logger logger = LoggerFactory.getLogger(DispenserMachine.class.getName());
	private final List<DispenserHandle> drivers;
	private final List<BarcodeDeviceHost> barcodeScanners;
	/**
	 * Filled once in the constructor; two dispensers of one type give one entry.
	 */
	private final Set<String> cardTypes = new TreeSet<>();

	/**
	 * A null or empty driver list is rejected; the scanner list is stored without any check.
	 */
	public DispenserMachine(List<DispenserHandle> drivers, List<BarcodeDeviceHost> barcodeScanners) {
		if (drivers == null || drivers.isEmpty()) {
			throw new IllegalArgumentException("CardDispenserDrivers is null or empty");
		}
		this.drivers = drivers;
		this.barcodeScanners = barcodeScanners;
		drivers.forEach(d -> cardTypes.add(d.getDispenser().getCardType().getType()));
	}

	public List<BarcodeDeviceHost> getBarcodeScanners() {
		return barcodeScanners;
	}

	public List<DispenserHandle> getDrivers() {
		return drivers;
	}

	/**
	 * Builds one DispenserInfo per driver in list order. The count is a fixed value: 10 when the
	 * status is Ok and 0 for every other status, so a NearEmpty dispenser also reports 0.
	 */
	public DispenserMachineStatus getStatus() {
		List<DispenserMachineStatus.DispenserInfo> dispensers = new LinkedList<>();
		for (DispenserHandle driver : drivers) {
			DispenserMachineStatus.DispenserStatus status = toDispenserStatus(driver.getDispenser().getState());
			dispensers.add(
					new DispenserMachineStatus.DispenserInfo(
							driver.getDispenser().getDeviceId().getNumber(),
							driver.getDispenser().getCardType(),
							status == DispenserMachineStatus.DispenserStatus.Ok ? 10 : 0,
							status
					)
			);
		}
		return new DispenserMachineStatus(dispensers);
	}

	public void processJob(DispenserJob job) throws DispenserMachineException {
		if (job == null) {
			throw new IllegalArgumentException("DispenserJob is null");
		}
		logger.info("Process job: {}", job);
		// Types are compared as exact strings, so a job whose type no driver has fails before any
		// dispenser is touched.
		if (!cardTypes.contains(job.getCardType())) {
			throw new DispenserMachineException("Cart with type=" + job.getCardType() + " can't be processed");
		}
		boolean atLeastOneWorksDispenserExists = false;
		for (DispenserHandle driver : drivers) {
			if (driver.getDispenser().isOk()) {
				atLeastOneWorksDispenserExists = true;
			}
		}
		if (!atLeastOneWorksDispenserExists) {
			throw new DispenserMachineException("Machine has not operable dispensers");
		}
		try {
			// Only the first OK dispenser of the job's type gets the job, and the method ends once
			// dispense returns. If every dispenser of that type is down while one of another type
			// works, the exception after the loop is thrown.
			for (DispenserHandle driver : drivers) {
				CardDispenser dispenser = driver.getDispenser();
				if (!dispenser.isOk() || !dispenser.getCardType().getType().equals(job.getCardType())) {
					continue;
				}
				logger.info("Dispenser found: {}", dispenser.getDeviceId());
				dispenser.dispense(new JobDispenseOperation(job));
				logger.info("Job added!\n");
				return;
			}
		} catch (DispenseException e) {
			throw new DispenserMachineException(e);
		}
		throw new DispenserMachineException("Can't process job with card: " + job.getCardType());
	}

	/**
	 * Example: an OK state with the near-empty flag set gives NearEmpty; a not-OK state equal to
	 * STATE_EMPTY gives Empty; a null state or any other not-OK state gives Failure.
	 */
	private DispenserMachineStatus.DispenserStatus toDispenserStatus(DeviceState state) {
		if (state == null) {
			return DispenserMachineStatus.DispenserStatus.Failure;
		}
		if (state.isOk()) {
			if ((state.getFlags() & CvdState.FLAG_NEAR_EMPTY) != 0) {
				return DispenserMachineStatus.DispenserStatus.NearEmpty;
			}
			return DispenserMachineStatus.DispenserStatus.Ok;
		}
		if (state.getState() == DeviceState.STATE_EMPTY) {
			return DispenserMachineStatus.DispenserStatus.Empty;
		}
		return DispenserMachineStatus.DispenserStatus.Failure;
	}

	/**
	 * One instance per job; it keeps the last barcode from onBarcode and attaches it to the Issued
	 * event. States other than the four handled ones produce no event.
	 */
	private class JobDispenseOperation implements DispenseOperation {
		private final DispenserJob job;
		private String barcode;

		public JobDispenseOperation(DispenserJob job) {
			this.job = job;
		}

		@Override
		public void onBarcode(String barcode) {
			logger.info("onBarcode: {}", barcode);
			this.barcode = barcode;
		}

		@Override
		public void onState(DispenseOperation.State state) {
			logger.info("onState: {}", state);
			DispenserJob.DispenserJobListener listener = this.job.getListener();
			if (state == DispenseOperation.State.Failure) {
				listener.onEvent(new DispenserJob.DispenserEvent(DispenserJob.Event.Failure));
			} else if (state == DispenseOperation.State.CardIssued) {
				listener.onEvent(new DispenserJob.DispenserEvent(DispenserJob.Event.Issued, barcode));
			} else if (state == DispenseOperation.State.CardCapture) {
				listener.onEvent(new DispenserJob.DispenserEvent(DispenserJob.Event.Captured));
			} else if (state == DispenseOperation.State.CardTaken) {
				listener.onEvent(new DispenserJob.DispenserEvent(DispenserJob.Event.Taken));
			}
		}
	}
}
