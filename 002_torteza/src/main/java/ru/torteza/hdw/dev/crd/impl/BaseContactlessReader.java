/*
 * Base for contactless reader drivers: it creates a thread that runs the subclass _run and a
 * TaskBus thread, and delivers each card the subclass passes to notifyAboutNewCard to the
 * listener's Mifare Classic or Ultralight callback as a bus task. It also keeps a released flag,
 * after which enableDevice, disableDevice, isEnabled and release all throw IllegalStateException.
 * Unlike the contact reader base, enabling posts no state.
 */
package ru.torteza.hdw.dev.crd.impl;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

import ru.ralriro.model.hardware.DeviceId;
import ru.torteza.hdw.TaskBus;
import ru.torteza.hdw.base.BaseDevice;
import ru.torteza.hdw.dev.crd.contactless.ContactlessCard;
import ru.torteza.hdw.dev.crd.contactless.MifareClassic;
import ru.torteza.hdw.dev.crd.contactless.MifareUltralight;
import ru.torteza.hdw.dev.crd.contactless.RfidCardReader;
import ru.torteza.hdw.dev.crd.contactless.RfidCardReaderDriver;
import ru.torteza.hdw.dev.crd.contactless.RfidCardStateListener;
import ru.torteza.hdw.handling.DeviceInfo;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io.util.SerialPortFormatter;

public abstract class BaseContactlessReader extends BaseDevice implements RfidCardReader, RfidCardReaderDriver, Runnable {
    /**
     * This class itself does not read these codes; CardActivateNotifier picks the callback by the
     * card object's class.
     */
    public static final int CARD_MIFARE_ULTRALIGHT = 0x00;
    public static final int CARD_MIFARE_CLASSIC_1K = 0x08;
    public static final int CARD_MIFARE_CLASSIC_4K = 0x18;
    private final List<Thread> threads;
    private final SerialPort port;
    private final DeviceId deviceId;
    private final TaskBus bus;
    protected volatile int currCardState = RfidCardStateListener.STATE_NO_CARD;
    protected Logger log;
    protected RfidCardStateListener cardStateListener;
    protected volatile boolean enabled;
    private boolean isReleased;

    /**
     * Threads are created here but not started; getThreads hands them to the caller.
     */
    public BaseContactlessReader(DeviceId deviceId, SerialPort port, String baseDrvVersion, Logger log) {
        super(deviceId, baseDrvVersion, log);
        this.deviceId = deviceId;
        this.port = port;
        this.log = log;
        this.threads = new LinkedList<>();

        this.threads.add(new Thread(this, "drv(" + deviceId.getType() + ")"));
        this.bus = new TaskBus(log);
        this.threads.add(new Thread(bus, "DriverTaskBus"));
    }

    @Override
    public RfidCardReader getCardReader() {
        return this;
    }

    @Override
    public List<Thread> getThreads() {
        return threads;
    }

    /**
     * No state is posted on enable; the listener hears only of cards later passed to
     * notifyAboutNewCard.
     */
    @Override
    public void enableDevice(RfidCardStateListener cardStateListener) {
        releasedChack();

        if (enabled)
            throw new IllegalStateException("Device is already on");

        this.cardStateListener = cardStateListener;
        enabled = true;

    }

    @Override
    public void disableDevice() {
        releasedChack();
        if (!enabled)
            throw new IllegalStateException("Device is already off");

        enabled = false;
    }

    @Override
    public boolean isEnabled() {
        releasedChack();
        return enabled;
    }

    /**
     * A second call throws, since the check runs before the flag is set; enabled keeps its last
     * value.
     */
    @Override
    public void release() {
        releasedChack();
        cardStateListener = null;
        isReleased = true;
    }


    /**
     * The port is closed in finally even if _run throws, and an interrupt ends the thread with its
     * flag restored.
     */
    @Override
    public void run() {
        log.info("Start cardreader driver");
        if (port != null)
            log.info("Port: " + SerialPortFormatter.describe(port));
        log.info("Driver: " + deviceId.getType() + ", number: " + deviceId.getNumber());

        try {
            _run();
        } catch (InterruptedException ex) {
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
     * Only the queuing is synchronized; the listener runs later as a bus task.
     */
    protected synchronized void notifyAboutNewCard(ContactlessCard card) {
        CardActivateNotifier cardActivateNotifier = new CardActivateNotifier(card);
        bus.addTask(cardActivateNotifier);

    }

    protected void releasedChack() {
        if (isReleased)
            throw new IllegalStateException("Device was released");
    }


    private class CardActivateNotifier implements Runnable {

        private final ContactlessCard card;

        public CardActivateNotifier(ContactlessCard card) {
            this.card = card;
        }

        @Override
        public void run() {
            // Read once; after release it is null and the card is not reported, and a card of
            // neither Mifare kind is dropped without notice.
            RfidCardStateListener listener = cardStateListener;
            if (listener != null) {
                if (card instanceof MifareClassic)
                    listener.onMifareClassicActivate((MifareClassic) card);
                else if (card instanceof MifareUltralight)
                    listener.onMifareUltralightActivate((MifareUltralight) card);
            }

        }

        @Override
        public String toString() {
            return "CardStateNotifier{" +
                    "state=" + card +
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
