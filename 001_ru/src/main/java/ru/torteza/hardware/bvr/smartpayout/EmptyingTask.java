/*
 * Empties the device of stored notes and mirrors that in software storage, reporting Begin,
 * Progress and then Success or Error to the EmptyListener. It reads all levels first and does
 * nothing more when the map is empty. Otherwise it sends the empty-all command, moves the counts
 * of storage box 1 into box 0, then polls the device and feeds each reply to an EventDispatcher
 * that calls this object back. The emptied callback sets the flag that ends the poll loop, and
 * emptying callbacks forward Progress.
 */
package ru.torteza.hardware.bvr.smartpayout;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.hardware.proto.essp.Banknote;
import ru.torteza.hardware.proto.essp.CommandResult;
import ru.torteza.hardware.proto.essp.EventDispatcher;
import ru.torteza.hardware.proto.essp.NullStateListener;
import ru.torteza.hardware.proto.essp.SspDevice;
import ru.torteza.hdw.CodeException;
import ru.torteza.hdw.timer.Ticker;
import ru.torteza.hdw.timer.TickSnapshot;
import ru.torteza.hdw.dev.cashdisp.EmptyListener;
import ru.torteza.hdw.dev.cashdisp.EmptyListener.Event;
import ru.torteza.io.ByteBlock;
import ru.torteza.storage.cash.BoxGroup2;

/**
 * Процесс обнуления купюроприемника/рециркулятора
 * 
 */
class EmptyingTask extends NullStateListener {

    private final SspDevice protocol;
    private final BoxGroup2 cashBoxes;
    private final EmptyListener listener;
    private final Logger logger = LoggerFactory.getLogger(EmptyingTask.class);
    /**
     * Set by onEmptied when the dispatcher reports that the device is emptied; it ends the poll
     * loop in runEmptying.
     */
    private boolean done;

    public EmptyingTask(SspDevice protocol, BoxGroup2 cashStorage, EmptyListener listener) {
        this.protocol = protocol;
        this.cashBoxes = cashStorage;
        this.listener = listener;
    }

    public final void runEmptying() throws InterruptedException {
        try {
            logger.info("Try to get levels");
            listener.onEvent(Event.Begin);
            /*
             * Если уровни номиналов нулевые - выхожу
             */
            Map<Banknote, Integer> levels = protocol.getAllLevels().log(logger).getDataOrThrow();
            if (!levels.isEmpty()) {
                protocol.emptyAll().log(logger).requireSuccess();
                logger.info("Move banknotes to main box");
                // Storage counts move as soon as the device accepts the command, before emptying
                // completes, so they change even if the wait below times out.
                cashBoxes.getBoxes()[1].transferTo(cashBoxes.getBoxes()[0]);
                listener.onEvent(Event.Progress);
                EventDispatcher dispatcher = new EventDispatcher(this, 6, logger);
                TickSnapshot timer = Ticker.snapshot();
                // Обрабатываем буфер
                while (!done && !timer.hasElapsed(180, TimeUnit.SECONDS)) {
                    CommandResult result = protocol.poll();
                    dispatcher.dispatch((ByteBlock) result.getData());
                    Thread.sleep(100);
                }
                if (done) {
                    logger.info("Emptying done!");
                } else {
                    logger.info("Timeout detected");
                }
            } else {
                logger.info("Empty device, noting to do");
            }
            // Success is also reported after a timeout and for an empty device; only an
            // IOException or CodeException leads to Error.
            listener.onEvent(Event.Success);
        } catch (IOException | CodeException e) {
            logger.error("Error on emptying", e);
            listener.onEvent(Event.Error);
        }
    }

    @Override
    public void onEmptying() {
        listener.onEvent(Event.Progress);
    }

    @Override
    public void onEmptied() {
        done = true;
    }
}
