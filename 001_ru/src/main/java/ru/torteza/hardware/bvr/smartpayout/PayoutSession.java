/*
 * Carries out one payout request on the device and settles storage counts from what the device
 * actually paid. It snapshots all note levels, starts a payout of the requested counts, then polls
 * the device and hands replies to an EventDispatcher that calls this object back. Dispensed or
 * halted callbacks end the wait, and a halt is sent if the wait times out. Afterwards it reads the
 * levels again, treats the drop per note as paid, removes that from the box and sends the result
 * to the operation's listener. A failed level read or a refused start goes to onPrepareError; an
 * IOException while starting or waiting goes to onError.
 */
package ru.torteza.hardware.bvr.smartpayout;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

import ru.ralriro.currency.Denomination;
import ru.ralriro.currency.Sum;
import ru.ralriro.model.hardware.BoxId;
import ru.torteza.hardware.currency.set.DenominationSet;
import ru.torteza.hardware.proto.essp.Banknote;
import ru.torteza.hardware.proto.essp.CommandResult;
import ru.torteza.hardware.proto.essp.EventDispatcher;
import ru.torteza.hardware.proto.essp.NullStateListener;
import ru.torteza.hardware.proto.essp.SSP;
import ru.torteza.hardware.proto.essp.SspDevice;
import ru.torteza.hardware.proto.essp.Tally;
import ru.torteza.hdw.CodeException;
import ru.torteza.hdw.base.DenominationRegistry;
import ru.torteza.hdw.timer.Ticker;
import ru.torteza.hdw.timer.TickSnapshot;
import ru.torteza.hdw.dev.cashdisp.OperationDispenseResult;
import ru.torteza.hdw.dev.cashdisp.PayoutBySetOperation;
import ru.torteza.hdw.dev.cashdisp.OperationListener;
import ru.torteza.io.ByteBlock;
import ru.torteza.storage.cash.Box;

/**
 * Сеанс выдачи наличных
 * 
 */
class PayoutSession extends NullStateListener {
    private final SspDevice protocol;
    private final PayoutBySetOperation dispenser;
    private final DenominationRegistry<Banknote> noteConverter;
    private final Box cashStorage;
    private final Logger logger;
    private final OperationListener dispenseCallback;
    /**
     * Device levels read before the payout starts; computeDifference subtracts the final levels
     * from these.
     */
    private Tally<Banknote> levels;
    /**
     * Stays null when the final level read fails; reportResult then skips the storage update and
     * marks the result.
     */
    private Map<Denomination, Integer> difference;
    /**
     * Set by the dispensed and halted callbacks; ends the poll loop in payout.
     */
    private boolean stopped;

    public PayoutSession(SspDevice protocol, PayoutBySetOperation dispenser, Box cashStorage, DenominationRegistry<Banknote> map, Logger logger) {
        this.protocol = protocol;
        this.dispenser = dispenser;
        this.cashStorage = cashStorage;
        this.noteConverter = map;
        this.logger = logger;
        this.dispenseCallback = dispenser.getListener();
    }

    public final void payout() throws InterruptedException {
        try {
            //читаем баланс модуля на данный момент
            logger.info("Get counts before");
            levels = readLevels();
            //пробуем инциировать выдачу
            logger.info("Try to payout: {}", dispenser.getCounts().getCounts());
            try {
                initPayout();
                //ждём завершения по колбекам или по таймеруу
                try {
                    EventDispatcher callbacksDispatcher = new EventDispatcher(this, 6, logger);
                    TickSnapshot timer = Ticker.snapshot();
                    // Polls every 100 ms for at most 120 seconds.
                    while (!stopped && !timer.hasElapsed(120, TimeUnit.SECONDS)) {
                        CommandResult result = protocol.poll();
                        callbacksDispatcher.dispatch((ByteBlock) result.getData());
                        Thread.sleep(100);
                    }
                    // On timeout a halt is sent and its outcome only logged; the difference is
                    // computed either way, so storage reflects whatever was paid before the halt.
                    if (!stopped) {
                        logger.info("Halt payout");
                        protocol.haltPayout().log(logger);
                    }
                    computeDifference();
                    reportResult();
                    //сброс сообщений расходного модуля
                    protocol.askEvents().log(logger);
                } catch (IOException ee) {
                    logger.error("Error on payout", ee);
                    dispenseCallback.onError();
                }
            } catch (CodeException ee) {
                logger.error("Can't start payout", ee);
                dispenseCallback.onPrepareError();
            } catch (IOException e) {
                logger.error("The fact of the start is not confirmed", e);
                dispenseCallback.onError();
            }
        } catch (IOException | CodeException e) {
            logger.error("Payout prepare error");
            dispenseCallback.onPrepareError();
        }
    }

    private Tally<Banknote> readLevels() throws IOException, InterruptedException, CodeException {
        logger.info("Try to get all levels");
        CommandResult getLevels = null;
        // Up to 20 attempts 500 ms apart; after the last failure the code of that last reply goes
        // into the CodeException.
        for (int attempt = 0; attempt < 20; attempt++) {
            getLevels = protocol.getAllLevels();
            getLevels.log(logger);
            if (getLevels.isSuccess()) {
                logger.info("Success");
                // Only a successful reply is used, and its data is cast to a map of note to count.
                return new Tally<>((Map<Banknote, Integer>) getLevels.getData());
            }
            Thread.sleep(500);
        }
        throw new CodeException(getLevels.getCode(), "Can't get levels");
    }

    private void initPayout() throws IOException, InterruptedException, CodeException {
        logger.info("Try to init payout");
        CommandResult payoutByValue = null;
        // Up to 3 attempts 1 second apart; an IOException from any attempt ends the retries at
        // once.
        for (int attempt = 0; attempt < 3; attempt++) {
            // The requested counts per denomination are converted to device note values on each
            // attempt and sent as an amount payout.
            payoutByValue = protocol.payoutByDenomination(noteConverter.toValueCounts(dispenser.getCounts().getCounts()), SSP.PayoutType.AMOUNT);
            payoutByValue.log(logger);
            if (payoutByValue.isSuccess()) {
                logger.info("Success");
                return;
            }
            Thread.sleep(1000);
        }
        throw new CodeException(payoutByValue.getCode(), "Can't init payout");
    }

    @Override
    public void onDispensing(List<Sum> nominals) {
        dispenseCallback.onProgress(nominals);
    }

    @Override
    public void onDispensed(List<Sum> nominals) {
        // The final notes are reported like a progress step before the wait loop is told to stop.
        dispenseCallback.onProgress(nominals);
        stopped = true;
    }

    @Override
    public void onHalted(List<Sum> nominals) {
        dispenseCallback.onProgress(nominals);
        stopped = true;
    }

    private void computeDifference() {
        try {
            //читаем реальный баланс модуля
            Tally<Banknote> currentBalance = new Tally<>(protocol.getAllLevels().getDataOrThrow());
            //получаем разницу между начальным значением и финальным
            Map<Banknote, Integer> diff = levels.subtract(currentBalance);
            logger.info("Difference: {}", diff);
            difference = noteConverter.toDenominationCounts(diff);
        } catch (IOException | CodeException e) {
            logger.error(e.getMessage());
        }
    }

    private void reportResult() {
        logger.info("Final difference: {}", difference);
        if (difference != null && !difference.isEmpty()) {
            logger.info("Reduce the balance in the box by {}", difference);
            cashStorage.removeCounts(difference);
        }
        // The last argument is true only when the final levels could not be read.
        dispenser.getListener().onResult(new OperationDispenseResult(new BoxId(3, cashStorage.getBoxId()), new DenominationSet(difference),
                difference == null));
    }
}
