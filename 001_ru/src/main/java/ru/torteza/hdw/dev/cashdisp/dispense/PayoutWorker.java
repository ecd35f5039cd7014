/*
 * Worker thread loop for a dispenser of device class 16 or 18. Operations are taken from a
 * blocking queue and planned by DispenseCalculator over the box group. The subclass sends the plan
 * to the hardware through dispenseCounts, and the per-box BoxResults are booked into StoreCore.
 * Dispensed notes are removed from their box and reported to the operation's listener. Rejected
 * and jammed notes become Transfers, applied after the listener is told. Subclasses supply the
 * storage, the hardware calls and the transfer rules.
 */
package ru.torteza.hdw.dev.cashdisp.dispense;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

import ru.ralriro.currency.Denomination;
import ru.ralriro.model.hardware.BoxId;
import ru.ralriro.model.hardware.DeviceId;
import ru.torteza.hardware.currency.set.DenominationSet;
import ru.torteza.hdw.dev.cashdisp.CashDispenserDescriptor;
import ru.torteza.hdw.dev.cashdisp.OperationDispenseResult;
import ru.torteza.hdw.dev.cashdisp.boxed.BoxResult;
import ru.torteza.hdw.dev.cashdisp.boxed.BoxedOperation;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io.util.SerialPortFormatter;
import ru.torteza.storage.cash.BoxUtils;
import ru.torteza.storage.cash.StoreCore;
import ru.torteza.storage.cash.Transfer;
import ru.torteza.storage.io.Serializator;

public abstract class PayoutWorker extends BaseWorker {
    private final SerialPort port;
    /**
     * Pending operations, taken by run one at a time.
     */
    private final BlockingQueue<BoxedOperation> queue;
    private final Logger logger;

    public PayoutWorker(
        DeviceId id, SerialPort port, Serializator serializator,
        CashDispenserDescriptor descriptor, Logger logger
    ) {
        super(id, port, serializator, descriptor, logger);
        int devClass = id.getDeviceClass();
        if (devClass != 16 && devClass != 18)
            throw new IllegalArgumentException("Allowable classes 16 18");
        this.port = port;
        this.logger = logger;
        queue = new LinkedBlockingDeque<>();
    }

    protected abstract StoreCore getCashStorage();

    protected abstract Transfer transferToReject(int box, Denomination denom, int count);
    protected abstract Transfer transferToJam(int box, Denomination denom, int count);
    protected abstract boolean isBoxLoaded(int boxNum);
    protected abstract void checkHardware() throws IOException;
    protected abstract void prepareDispense() throws IOException;
    protected abstract BoxResult[] dispenseCounts(int[] counts) throws IOException, InterruptedException;

    protected abstract void resetAfterError();
    protected abstract void onIdle() throws IOException;

    @Override
    public void run() {
        logger.info("Start thread");
        logger.info("Device type: " + Thread.currentThread().getName());
        logger.info("Serial: " + SerialPortFormatter.describe(port));

        initDevice();

        try {
            while (!Thread.currentThread().isInterrupted()) {
                BoxedOperation op = null;
                try {
                    // Waits up to 500 ms, so an idle pass runs roughly twice a second when no
                    // operation arrives.
                    op = queue.poll(500, TimeUnit.MILLISECONDS);
                    // Runs before the null check, so hardware is checked on idle passes too. An
                    // IOException here goes to the error branch, which notifies the listener only
                    // if an operation was taken.
                    checkHardware();
                    if (op == null) {
                        onIdle();
                        resetErrors();
                        continue;
                    }
                    logger.info("Process payout operation");

                    DispenseCalculator calculator = new DispenseCalculator(
                            op.getCounts(),
                        getLimit(), this, logger
                    );
                    BoxUtils.visitAll(getBoxGroup(), calculator);

                    Map<Integer, Dispense> dispense = calculator.getResult();
                    // A plan is empty when no visited box holds any requested denomination. In
                    // that case the listener gets onStart only, and nothing is dispensed.
                    if (dispense.isEmpty()) {
                        notifyProblem("Empty payout");
                        op.getListener().onStart();
                        continue;
                    }
                    prepareDispense();

                    // One slot per dispensing box, zero where the plan has no entry. For example,
                    // plan {1: 5} with three boxes gives [0, 5, 0]. The plan keys are box ids, and
                    // those equal these indexes.
                    int[] toDispense = new int[getDescriptor().getBoxCount()];
                    for (int i = 0; i < toDispense.length && i < Short.MAX_VALUE; ++i) {
                        toDispense[i] = dispense.get(i) != null ? dispense.get(i).getCount() : 0;
                    }

                    logger.info("Start dispense...");

                    BoxResult[] result = dispenseCounts(toDispense);
                    Map<BoxId, DenominationSet> dispensed = new TreeMap<>();
                    logger.info("Result: ");

                    List<Transfer> transfers = new LinkedList<>();

                    for (int i = 0; i < result.length && i < Short.MAX_VALUE; ++i) {
                        BoxResult br = result[i];
                        logger.info("    box#{}, requested={}, dispensed={}", i, toDispense[i], br);

                        Dispense d = dispense.get(i);
                        if (d != null) {
                            // This check only logs a problem; the removal below still uses
                            // br.getCount() as the device reported it.
                            if (toDispense[i] < br.getDispensed()) {
                                notifyProblem("Error on dispensing, box:" + i + " requested:" + toDispense[i] + ", result:" + br);
                            }

                            if (br.getCount() > 0) {
                                logger.info(
                                    "Remove give counts, box: " + i + ", den=" + d.getDenomination() + ", " + br.getCount()
                                );
                                // Storage for box i is reduced under the planned denomination. The
                                // same count enters the result keyed by this device's class,
                                // number and box index.
                                getCashStorage().removeCounts(i, d.getDenomination(), br.getCount());
                                if (br.getCount() > 0) {
                                    dispensed.put(
                                        new BoxId(
                                            getDeviceId().getDeviceClass(), getDeviceId().getNumber(), i
                                        ), new DenominationSet(d.getDenomination(), br.getCount())
                                    );
                                }
                            }
                            
                            // A null Transfer from the subclass means nothing is moved for that
                            // box.
                            if (br.getRejected() > 0) {
                                Transfer t = transferToReject(i, d.getDenomination(), br.getRejected());
                                if (t != null) {
                                    transfers.add(t);
                                }
                            }
                            
                            if (br.getJammed() > 0) {
                                Transfer t = transferToJam(i, d.getDenomination(), br.getJammed());
                                if (t != null) {
                                    transfers.add(t);
                                }
                            }
                        }
                    }

                    // The listener sees the result before the transfers reach storage, and the
                    // result lists only boxes with a positive count.
                    op.getListener().onResult(new OperationDispenseResult(dispensed));
                    getCashStorage().transfer(transfers);
                    resetErrors();
                } catch (IOException e) {
                    if (op != null) {
                        logger.info("Error, notify operation");
                        op.getListener().onError();
                    }
                    // After an IOException the device is reset, the error is handled, and
                    // sleepRandom(500, 500) runs before the next poll.
                    resetAfterError();
                    handleError(e);
                    sleepRandom(500, 500);
                }catch (IllegalStateException e) {
                    if (op != null) {
                        op.getListener().onError();
                    }
                }
            }
        } catch (InterruptedException e) {
            // Interruption from poll or dispenseCounts ends the loop, and the interrupt flag is
            // restored for the thread's owner.
            Thread.currentThread().interrupt();
        }
        logger.info("Stop thread");
    }
}
