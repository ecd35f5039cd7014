/*
 * Runs one payout on a two-box recycler and reports it to the operation listener. dispense()
 * prepares per-box counts and adjusts device levels, waits up to five seconds for the disabled
 * state, then sends the payout and polls an Id003StatusHandler that calls back into this listener.
 * The callbacks share levelsBefore, collectedLevels, pendingCount and boxDiffs: onCollected and
 * onPayStay recompute the per-box amounts paid out from recycler levels. A callback that sets
 * stopRequested ends polling, after which notifyResult debits storage and reports the totals.
 */
package ru.torteza.hardware.bvr.iprorc;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

import ru.ralriro.currency.Denomination;
import ru.ralriro.model.hardware.BoxId;
import ru.torteza.hardware.currency.set.DenominationSet;
import ru.torteza.hardware.proto.id003.AbstractRecyclerListener;
import ru.torteza.hardware.proto.id003.HandlerException;
import ru.torteza.hardware.proto.id003.Id003Client;
import ru.torteza.hardware.proto.id003.Id003StatusHandler;
import ru.torteza.hdw.CodeException;
import ru.torteza.hdw.base.BaseDevice;
import ru.torteza.hdw.timer.TickSnapshot;
import ru.torteza.hdw.timer.Ticker;
import ru.torteza.hdw.dev.cashdisp.OperationDispenseResult;
import ru.torteza.hdw.dev.cashdisp.PayoutBySetOperation;
import ru.torteza.hdw.dev.cashdisp.OperationListener;
import ru.torteza.storage.cash.StoreCore;
import ru.torteza.storage.cash.Transfer;

/**
 * Класс реализует процесс выдачи купюр.<br>
 * 1) проверить лимиты ящиков и достаточно ли купюр в них для выдачи;<br>
 * 2) выполнить выдачу через {@link Id003Client#payout(int...)};<br>
 * 3) ожидать завершения выдачи, попутно получать сообщения о статусе рециклера
 *  и информировать об этом слушателя выдачи;<br>
 * 4) получить значения счетчиков в ящиках до и после события, вычислить количество
 *  выданных купюр.
 */
class IproRcDispenser extends AbstractRecyclerListener {

    private final BaseDevice device;
    private final Id003Client protocol;
    private final Logger log;
    private final PayoutBySetOperation payoutRequest;
    private final NoteBoxMap boxMapper;
    private final StoreCore cashStorage;
    private final OperationListener dispenseCallback;

    /** Уроыни купюр (ящики) до диспенсинга. */
    private int[] levelsBefore;
    /** Уровни ящиков, проинкрементированные из-за либо возврата, либо сбора купюр. */
    private int[] collectedLevels = new int[2];
    /** Разница в уровнях ящиков до и после операции. Возвращается на верхний уровень */
    private DenominationSet[] boxDiffs;
    /** Флаг запроса на прерывание опроса. */
    private boolean stopRequested;
    /**
     * Количество купюр, учитываемое при следующем событии {@link #onCollected(int)}.
     */
    private int pendingCount;

    public IproRcDispenser(BaseDevice dev, Id003Client p, Logger log,
                           PayoutBySetOperation payoutRequest, NoteBoxMap boxMapper,
                           StoreCore cashStorage) {
        this.device = dev;
        this.protocol = p;
        this.log = log;
        this.payoutRequest = payoutRequest;
        this.boxMapper = boxMapper;
        this.cashStorage = cashStorage;
        this.dispenseCallback = payoutRequest.getListener();
        // Both diffs start empty, so a payout that ends before any progress or collected event
        // reports an empty result.
        boxDiffs = new DenominationSet[2];
        boxDiffs[0] = new DenominationSet();
        boxDiffs[1] = new DenominationSet();
    }

    /**
     * If counts cannot be prepared, or the device never reaches the disabled state, the listener
     * gets onPrepareError and no result. An I/O error before the poll loop gives onError.
     */
    public final void dispense() throws InterruptedException {
        // prepareCounts logs any failure and returns null.
        final int[] counts = prepareCounts();
        if (counts == null) {
            dispenseCallback.onPrepareError();
            return;
        }
        try {
            final Id003StatusHandler handler = new Id003StatusHandler(protocol, this, log);
            waitForDisable(handler);
            // Запускаем диспенсинг.
            stopRequested = false;
            log.info("Success, try to do payout");
            // Levels are read once more before the payout command, and a CodeException from either
            // call leads to onPrepareError.
            protocol.getRecyclerLevels().log(log).requireSuccess();
            protocol.payout(counts).log(log).requireSuccess();
            boolean timeoutFirstChecked = false;
            try {
                final TickSnapshot tick = Ticker.snapshot();
                // Polls every 100 ms until a callback sets stopRequested. After 180 s one
                // emergency stop is sent, and polling continues even if it is rejected. An
                // interrupt during the sleep leaves the method without any listener call.
                while (!stopRequested) {
                    handler.poll();
                    Thread.sleep(100);
                    if (tick.hasElapsed(180, TimeUnit.SECONDS) && !timeoutFirstChecked) {
                        log.warn("Too long, stop dispensing");
                        timeoutFirstChecked = true;
                        try {
                            protocol.emergencyStop().log(log).requireSuccess();
                        } catch (CodeException stopEx) {
                            log.error("Emergency stop rejected, keep polling", stopEx);
                        }
                    }
                }
                notifyResult(false);
            } catch (IOException | HandlerException e ) {
                log.error("Error on payout", e);
                notifyResult(true);
            }
        } catch (CodeException ex) {
            log.info("Notify prepare error", ex);
            dispenseCallback.onPrepareError();
        } catch (IOException ex) {
            log.info("Notify error");
            dispenseCallback.onError();
        }
    }

    /**
     * Ожидание перехода рециклера в состояние UNIT_DISABLED.
     * Интервал ожидания -- пять секунд.
     */
    private void waitForDisable(Id003StatusHandler handler) throws CodeException, InterruptedException {
        // Polls every 50 ms. Both the timeout and a handler failure surface as CodeException,
        // which dispense turns into onPrepareError.
        try {
            log.info("Wait for disable");
            TickSnapshot tick = Ticker.snapshot();
            while (!tick.hasElapsed(5, TimeUnit.SECONDS)) {
                handler.poll();
                if (handler.isUnitDisabled()) {
                    return;
                }
                Thread.sleep(50);
            }
            throw new CodeException(-1, "Disable state is not appear");
        } catch (HandlerException ex) {
            throw new CodeException(-1, "Error on process poll", ex);
        }
    }

    /**
     * The pay-valid event is answered with an init command to the device.
     */
    @Override
    public void onPayValid() throws Exception {
        protocol.sendInit();
    }

    /**
     * Each progress event re-reads levels and reports the combined per-denomination totals of both
     * boxes so far.
     */
    @Override
    public void onPayStay() {
        updateDiffs();
        DenominationSet result = new DenominationSet();
        result.add(boxDiffs[0]);
        result.add(boxDiffs[1]);
        dispenseCallback.onProgress(result.getTotals());
    }

    @Override
    public void onRecyclerError() {
        stopRequested = true;
    }

    @Override
    public void onError(int status) {
        // Only status 4 stops polling; other statuses are ignored here.
        if (4 == status) {
            stopRequested = true;
        }
    }

    /**
     * code is the one-based box number, so only 1 or 2 index collectedLevels. The pending count is
     * added to that box's collected level before diffs are recomputed, so those notes are not
     * counted as paid out, and the same count is transferred in storage from box code to box 0.
     * pendingCount starts at 0, so a collected event with no earlier return event adds and
     * transfers zero. After each collected event it resets to 1.
     */
    @Override
    public void onCollected(int code) {
        device.notifyProblem("JCM iPro: collected: " + code);
        log.info("Process 'collected' by box: {}", code);
        collectedLevels[code - 1] += pendingCount;
        log.info("Current collected levels: {}", collectedLevels);
        updateDiffs();
        // Переносим в хранилище. Из recycler в drop.
        final Denomination den = boxMapper.getDenomination(code - 1);
        log.info("Make transfer {}->{}, den={}", code, 0, den);
        cashStorage.transfer(new Transfer(code, 0, new DenominationSet(den, pendingCount)));
        log.info("---");
        pendingCount = 1;
    }

    /**
     * Sets how many notes the next collected event accounts for: 1 or 2 as given, and any other
     * code counts as 1.
     */
    @Override
    public void onReturnPayOut(int code) {
        device.notifyProblem("JCM iPro: return payout note: " + code);
        if (code == 1 || code == 2) {
            pendingCount = code;
        } else {
            pendingCount = 1;
        }
    }

    @Override
    public void onUnitDisable() {
        stopRequested = true;
    }

    /**
     * Uses boxDiffs as last computed by a callback, without reading levels again. Slots 0 and 1
     * become box ids 1 and 2 under device number 3, and each nonempty diff is also removed from
     * that box in storage. For example, a diff of 4 notes in slot 0 debits 4 from box 1.
     */
    private void notifyResult(boolean withError) {
        final Map<BoxId, DenominationSet> totals = new HashMap<>();
        for (short i = 1; i < 3; i++) {
            DenominationSet diff = boxDiffs[i - 1];
            if (!diff.isEmpty()) {
                totals.put(new BoxId(3, i), diff);
                log.info("Reduce the balance in the box#{} by {}", i, diff);
                cashStorage.removeCounts(i, diff.getCounts());
            }
        }
        if (totals.isEmpty() && withError) {
            log.info("Notify error");
            dispenseCallback.onError();
        } else {
            log.info("Notify result: {}", totals);
            dispenseCallback.onResult(new OperationDispenseResult(totals));
        }
        log.info("Done!");
    }

    /**
     * Disables the device, reads baseline levels and maps each requested denomination to a box
     * index. More than two denominations, or one with no box, fails. A box whose level is below
     * its request gets setRecyclerLevels with the requested count, so level 3 with request 5 sends
     * 5. The baseline is then read again so diffs start from the adjusted levels.
     */
    private int[] prepareCounts() {
        try {
            protocol.disable().log(log).requireSuccess();
            levelsBefore = protocol.getRecyclerLevels().log(log).getDataOrThrow();

            final Map<Denomination, Integer> requests = payoutRequest.getCounts().getCounts();
            log.info("Requested: {}", requests);
            if (requests.size() > 2) {
                throw new Exception("Too many denominations for payout");
            }
            final int[] counts = new int[2];
            for (Map.Entry<Denomination, Integer> e : requests.entrySet()) {
                final Integer boxIdx = boxMapper.getBoxIndex(e.getKey());
                if (boxIdx == null) {
                    throw new Exception("Note for can't be dispensed");
                }
                // Two denominations mapped to the same box leave only the later count.
                counts[boxIdx] = e.getValue();
            }
            log.info("Calculated: {}", Arrays.toString(counts));
            for (int i = 0; i < 2; i++) {
                if (levelsBefore[i] < counts[i]) {
                    log.info("Wrong level detected, set recycler count={} for box={}", counts[i], i);
                    protocol.setRecyclerLevels(i, counts[i]).log(log).requireSuccess();
                }
            }
            log.info("New levels");
            levelsBefore = protocol.getRecyclerLevels().log(log).getDataOrThrow();
            return counts;
        } catch (Exception ex) {
            log.error("Error on calc payout", ex);
            return null;
        }
    }

    /**
     * The amount paid out per box is baseline minus current level minus notes collected: 30
     * before, 25 now and 1 collected gives 4. Zero or a negative value gives an empty set, and a
     * failed read keeps the previous boxDiffs.
     */
    private void updateDiffs() {
        try {
            int[] after = protocol.getRecyclerLevels().log(log).getDataOrThrow();
            for (int i = 0; i < 2; i++) {
                int diff = levelsBefore[i] - after[i] - collectedLevels[i];
                log.info("Diff by box#{} -> {}", i, diff);
                if (diff > 0) {
                    boxDiffs[i] = new DenominationSet(boxMapper.getDenomination(i), diff);
                } else {
                    boxDiffs[i] = new DenominationSet();
                }
            }
        } catch (IOException | CodeException e) {
            log.error("Error on get diff", e);
        }
    }
}
