/*
 * Base for card reader drivers that keeps the current card state, moves it through updateCardState
 * and hands each change to the listener as a task on a TaskBus. The constructor creates two
 * threads without starting them, one running this driver's run, which calls the subclass _run and
 * closes the port when it ends, and one running the bus; getThreads hands both out. enableDevice
 * stores the listener and at once posts the current state, and ejectCard only moves the state to
 * RETURNING, which updateCardState later turns into RETURNED and then NO_CARD once the card is
 * gone.
 */
package ru.torteza.hdw.dev.crd.impl;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

import ru.ralriro.model.hardware.DeviceId;
import ru.torteza.hdw.TaskBus;
import ru.torteza.hdw.base.BaseDevice;
import ru.torteza.hdw.dev.crd.CRMsg;
import ru.torteza.hdw.dev.crd.CardReader;
import ru.torteza.hdw.dev.crd.CardReaderDriver;
import ru.torteza.hdw.dev.crd.CardReaderException;
import ru.torteza.hdw.dev.crd.CardStateListener;
import ru.torteza.hdw.dev.crd.CustomApi;
import ru.torteza.hdw.dev.crd.IcApi;
import ru.torteza.hdw.dev.crd.MagneticApi;
import ru.torteza.hdw.handling.DeviceInfo;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io.util.SerialPortFormatter;

public abstract class BaseCardReaderDriver extends BaseDevice implements CardReader, CardReaderDriver, Runnable {

    /**
     * Threads returned by getThreads; addThread appends further ones to the same list.
     */
    private final List<Thread> threads;
    private final SerialPort port;
    private final DeviceId deviceId;
    private final TaskBus bus;
    protected MagneticApi magneticApi;
    protected IcApi icApi;

    /**
     * Holds a CardStateListener state code, starting at 0; volatile because getMagneticApi and
     * getCurrentCardState read it without the lock that updateCardState holds while writing it.
     */
    protected volatile int currCardState = 0;
    protected Logger log;
    protected CardStateListener cardStateListener;
    protected volatile boolean enabled;
    /**
     * When set, updateCardState turns enabled off as soon as a returning card has left.
     */
    private boolean delayedDisable;

    /**
     * The threads are only created here, not started; the bus shares the driver's logger.
     */
    public BaseCardReaderDriver(DeviceId deviceId, SerialPort port, String baseDrvVersion, Logger log) {
        super(deviceId, baseDrvVersion, log);
        this.deviceId = deviceId;
        this.port = port;
        this.log = log;
        this.threads = new LinkedList<>();

        this.threads.add(new Thread(this, "drv(" + deviceId.getType() + ")"));
        this.bus = new TaskBus(log);
        this.threads.add(new Thread(bus, "DriverTaskBus"));
    }

    /**
     * Variant without a serial port, so run and createDeviceInfo skip their port steps.
     */
    public BaseCardReaderDriver(DeviceId deviceId, String baseDrvVersion, Logger log) {
        super(deviceId, baseDrvVersion, log);
        this.deviceId = deviceId;
        this.port = null;
        this.log = log;
        this.threads = new LinkedList<>();

        this.threads.add(new Thread(this, "drv(" + deviceId.getType() + ")"));
        this.bus = new TaskBus(log);
        this.threads.add(new Thread(bus, "DriverTaskBus"));
        this.enabled = false;
    }

    @Override
    public CustomApi getCustomApi() {
        return null;
    }

    /**
     * Allowed only while a card is inside; any other state throws with its text from CRMsg.
     */
    @Override
    public MagneticApi getMagneticApi() {
        if (currCardState != CardStateListener.CARD_STATE_INSIDE)
            throw new IllegalStateException("The operation is not allowed in the  " + CRMsg.getCardState(currCardState));

        return magneticApi;
    }

    @Override
    public int getCurrentCardState() {
        return currCardState;
    }

    @Override
    public void enableDevice(CardStateListener cardStateListener) {
        log.info("Device is enable");
        if (enabled)
            throw new IllegalStateException("Device is already on");

        this.cardStateListener = cardStateListener;

        enabled = true;
        // Posting the current state right after enabling lets a new listener learn of a card
        // already present without waiting for a change.
        notifyAboutCardState(currCardState);
    }


    /**
     * Only clears the flag: the listener stays set, so notifications already queued still reach
     * it.
     */
    @Override
    public void disableDevice() {
        if (!enabled)
            throw new IllegalStateException("Device is already off");

        enabled = false;
    }


    /**
     * Reads the protocol from an ATR: hT0 is the high nibble of byte 1, and if its top bit is set
     * the low nibble of the byte at index 1 plus the number of set bits is returned, else 0. For
     * 0x3B 0x80 0x01, hT0 is 8, count is 2 and the result is 1; with hT0 0xF the byte at index 5
     * is used. An array shorter than that index throws.
     */
    public static int getProtocolByATR(byte[] atr) {
        int hT0 = (atr[1] & 0xff) >> 4;
        if ((hT0 & 8) != 0) { //наличие TD0
            //вычисляем TD0
            int i = 8;
            int count = 1;
            do {
                if ((hT0 & i) > 0) //если бит установлен
                    count++;
            } while ((i >>= 1) > 0);
            // Interface bytes follow from index 2 in the order of the high nibble, with the
            // indicated byte last, so its index is 1 plus the number of set bits.
            return (atr[count] & 0x0F);
        } else
            return 0;
    }

    /**
     * Does no device I/O itself; it only moves the state to RETURNING under the same lock as
     * updateCardState.
     */
    @Override
    public synchronized void ejectCard() throws CardReaderException {
        if (currCardState != CardStateListener.CARD_STATE_INSIDE)
            throw new IllegalStateException("The card can not be ejected from the " + CRMsg.getCardState(currCardState));

        updateCardState(CardStateListener.CARD_STATE_RETURNING);
    }


    @Override
    public CardReader getCardReader() {
        return this;
    }

    @Override
    public List<Thread> getThreads() {
        return threads;
    }

    /**
     * Skips the already-off check of disableDevice and drops the listener, so tasks still on the
     * bus find null and notify no one.
     */
    @Override
    public void release() {
        log.info("Device release");
        enabled = false;
        cardStateListener = null;
    }


    @Override
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Final, so every driver logs, runs _run and closes the port in the finally block.
     */
    @Override
    public final void run() {
        log.info("Start cardreader driver");
        if (port != null)
            log.info("Port: " + SerialPortFormatter.describe(port));
        log.info("Driver: " + deviceId.getType() + ", number: " + deviceId.getNumber());

        // A runtime exception from _run still closes the port but escapes run, skipping the stop
        // log.
        try {
            _run();
        } catch (InterruptedException ex) {
            // Restores the interrupt flag, so the thread's interrupted status stays visible after
            // run returns.
            Thread.currentThread().interrupt();
        } finally {
            if (port != null)
                port.close();
        }

        log.info("Stop thread");
    }

    /**
     * Призначена для переопределения при написании дрвйвера
     *
     * @throws InterruptedException
     */
    protected abstract void _run() throws InterruptedException;

    /**
     * Rejecting null keeps getThreads free of null entries.
     */
    protected void addThread(Thread thread) {
        if (thread == null)
            throw new NullPointerException("Thread is null");
        threads.add(thread);
    }

    /**
     * Усанавливает текущее состояние карты и уведомляет об этом {@link CardStateListener}
     *
     * @param cardState новое состояние карты
     */
    protected synchronized void updateCardState(int cardState) {


        // While returning, IN_GATE reports are dropped, so the state stays RETURNING until the
        // card is gone.
        if (currCardState == CardStateListener.CARD_STATE_RETURNING && cardState == CardStateListener.CARD_STATE_IN_GATE)
            return;

        // RETURNING then NO_CARD recurses through the lock, which is reentrant: RETURNED is set
        // and posted, the CAPTURE/RETURNED rule below then posts NO_CARD, and only after both does
        // the delayed disable apply.
        if (currCardState == CardStateListener.CARD_STATE_RETURNING && cardState == CardStateListener.CARD_STATE_NO_CARD) {
            updateCardState(CardStateListener.CARD_STATE_RETURNED);
            if (delayedDisable) {
                enabled = false;
                delayedDisable = false;
            }
            return;
        }
        // Repeated reports of the same state change nothing, so listeners see only transitions.
        if (currCardState != cardState) {
            log.info("CARD STATE IS CHANGE: " + CRMsg.getCardState(currCardState) + "->" + CRMsg.getCardState(cardState));
            currCardState = cardState;
            notifyAboutCardState(currCardState);
            // CAPTURE and RETURNED are passing states, each followed at once by NO_CARD, so a
            // listener receives two notifications in a row.
            if (currCardState == CardStateListener.CARD_STATE_CAPTURE || currCardState == CardStateListener.CARD_STATE_RETURNED)
                updateCardState(CardStateListener.CARD_STATE_NO_CARD);
        }
    }

    /**
     * Queues a task instead of calling the listener, so listener code does not run inside
     * updateCardState while it holds the lock.
     */
    protected void notifyAboutCardState(int state) {
        bus.addTask(new CardStateNotifier(state));
    }

    /**
     * Keeps the state given at creation, so each task reports that value even if currCardState has
     * moved on.
     */
    private class CardStateNotifier implements Runnable {

        private final int state;

        public CardStateNotifier(int state) {
            this.state = state;
            log.info("Create notification task");
        }

        @Override
        public void run() {
            log.info("Execute notification task.");

            log.info("\tState: " + CRMsg.getCardState(state));
            log.info("\tCardStateListener: " + (cardStateListener != null));
            // Reads the field once into a local so a release between the check and the call cannot
            // leave a null to call.
            CardStateListener listener = cardStateListener;
            if (listener != null)
                listener.onCardState(state);
        }

        @Override
        public String toString() {
            return "CardStateNotifier{" +
                    "state=" + state +
                    '}';
        }
    }

    /**
     * The device class is narrowed to short, and the port text is added only when a port exists.
     */
    protected DeviceInfo createDeviceInfo() {
        DeviceInfo di = new DeviceInfo((short) deviceId.getDeviceClass(), deviceId.getType());
        if (port != null)
            di.setPort(SerialPortFormatter.describe(port));
        return di;
    }

}
