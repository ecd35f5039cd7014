/*
 * Drives a PC/SC card terminal through javax.smartcardio. A background loop polls the terminal
 * once a second and turns insertion and removal into card-state events, and an IC API sends APDUs
 * over the card's basic channel. The card and channel fields are shared: checkState connects on
 * insertion and clears them on removal, while getATR may connect through resetCard. errorFlag
 * forces init before the first poll and again after any failed iteration.
 */
package ru.torteza.hdw.dev.crd.pcsc;

import java.io.IOException;

import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;

import org.apache.log4j.Logger;

import ru.ralriro.model.hardware.DeviceId;
import ru.ralriro.model.hardware.DeviceState;
import ru.torteza.hdw.dev.crd.APDUResponse;
import ru.torteza.hdw.dev.crd.CardReaderException;
import ru.torteza.hdw.dev.crd.CardStateListener;
import ru.torteza.hdw.dev.crd.Description;
import ru.torteza.hdw.dev.crd.IcApi;
import ru.torteza.hdw.dev.crd.impl.ManualInsertionDriver;
import ru.torteza.hdw.handling.DeviceInfo;
import ru.torteza.io.ByteUtil;

public class Driver extends ManualInsertionDriver {

    private static final String VERSION = "1.0.0";
    /**
     * Last polled card presence; it starts false, so a card already present at start-up is treated
     * as a fresh insertion on the first poll.
     */
    private boolean lastState;
    private boolean errorFlag;
    /**
     * Fixed description of the IC type, returned as-is by getDescription.
     */
    private final Description cardDescription;

    /**
     * card and channel are always assigned together and cleared together; transmit depends on
     * channel being non-null.
     */
    private Card card;
    private CardTerminal terminal;
    private CardChannel channel;

    public Driver(CardTerminal terminal, Logger log) {
        // Uses the base constructor without a serial port, since the terminal is reached through
        // smartcardio.
        super(new DeviceId((short) 7, "ps/sc", (short) 0), "2.0", log);
        if (terminal == null) {
            throw new NullPointerException("CardTerminal is not set");
        }

        if (log == null) {
            throw new NullPointerException("Logger is not set");
        }

        this.terminal = terminal;
        this.log = log;
        this.icApi = new ICcardAPI();
        this.cardDescription = new Description(Description.DESC_IC);
        // Starts true so the first loop iteration runs init before polling.
        errorFlag = true;
    }

    @Override
    public Description getDescription() {
        return cardDescription;
    }

    @Override
    public IcApi getIcApi() {
        log.info("Getting IcCard API");
        return icApi;
    }

    @Override
    public void ejectCard() throws CardReaderException {
        super.ejectCard();
    }

    private class ICcardAPI implements IcApi {

        @Override
        public byte[] getATR() {
            try {
                // Connects lazily when no card is held yet. A CardException is only logged, and
                // the second null check then returns null instead of failing.
                if (card == null) {
                    resetCard();
                    if (card == null) {
                        return null;
                    }
                }
            } catch (CardException ex) {
                log.warn("Get ATR error.", ex);
            }
            if (card == null) {
                return null;
            }
            return card.getATR().getBytes();
        }

        /**
         * A missing channel is raised as a CardException so that both that case and transmit
         * failures end up as a CardReaderException carrying the command in hex. The response keeps
         * the data without the status words, with SW1 and SW2 narrowed to bytes.
         */
        public APDUResponse transmit(CommandAPDU cmd) throws CardReaderException {
            try {
                if (channel == null) {
                    throw new CardException("No card connected");
                }
                ResponseAPDU apdu = channel.transmit(cmd);
                byte sw1 = (byte) apdu.getSW1();
                byte sw2 = (byte) apdu.getSW2();
                byte[] data = apdu.getData();
                return new APDUResponse(data, sw1, sw2);
            } catch (CardException ex) {
                throw new CardReaderException("Error occurred while "
                        + "transmitting command: " + ByteUtil.HexUtil.toHexString(cmd.getBytes()), ex);
            }
        }

        @Override
        public APDUResponse transmit(byte[] bytes) throws CardReaderException {
            // Malformed byte arrays fail inside createCommandAPDU with an unchecked
            // IllegalArgumentException, not a CardReaderException.
            return transmit(createCommandAPDU(bytes));
        }
    }

    /**
     * Disconnects the previous card without resetting it, and only while a card is still present,
     * then reconnects with any protocol ("*") and replaces both fields.
     */
    public void resetCard() throws CardException {
        if (card != null && terminal.isCardPresent()) {
            card.disconnect(false);
        }
        card = terminal.connect("*");
        channel = card.getBasicChannel();
    }

    protected void init() throws IOException {
        DeviceInfo di = createDeviceInfo();
        di.setDeviceType("crd");
        updateDeviceInfo(di);
        updateState(new DeviceState((short) 7, DeviceState.STATE_OK));
        // Cleared only after the device info and the OK state have both been published, so an
        // IOException leaves the flag set and init is retried.
        errorFlag = false;
    }

    private void checkState() throws CardException {
        boolean currState = terminal.isCardPresent();
        // Acts only when presence changes. A card inserted while the driver is disabled updates
        // lastState without connecting, so it is not reported until it is removed and inserted
        // again.
        if (currState != lastState) {
            lastState = currState;
            if (lastState && enabled) {
                card = terminal.connect("*");
                channel = card.getBasicChannel();
                // Listeners see two transitions in order: IN_GATE, then INSIDE.
                updateCardState(CardStateListener.CARD_STATE_IN_GATE);
                updateCardState(CardStateListener.CARD_STATE_INSIDE);
            } else if (!lastState) {
                if (card != null) {
                    // The fields are cleared before disconnecting, so a disconnect error, which is
                    // only logged, still leaves the driver with no card.
                    Card removed = card;
                    card = null;
                    channel = null;
                    try {
                        removed.disconnect(false);
                    } catch (CardException ex) {
                        log.warn("Card disconnect error.", ex);
                    }
                }
                // RETURNING and then NO_CARD are reported on every removal, even when no card was
                // connected, as with one inserted while disabled.
                updateCardState(CardStateListener.CARD_STATE_RETURNING);
                updateCardState(CardStateListener.CARD_STATE_NO_CARD);
            }
        }
    }

    @Override
    public void release() {
        // Only drops the listener; it neither disconnects the card nor stops the polling loop.
        cardStateListener = null;
    }

    @Override
    public void _run() {
        log.info("Start thread");
        log.info("Thread ID: " + Thread.currentThread().getId());
        log.info("Driver: SmartCardIO Driver");
        log.info("Version: " + VERSION);
        try {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    if (errorFlag) {
                        init();
                    }
                    checkState();
                    resetErrors();
                    sleep(1000);
                } catch (Exception ex) {
                    // An interrupted sleep lands in this generic catch, so the interrupt flag is
                    // restored here and the loop is left.
                    if (ex instanceof InterruptedException) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                    log.error("PS/SC Error", ex);
                    handleError(ex);
                    // Forces init on the next iteration, after a randomised pause; an interrupt
                    // during that pause is handled by the outer catch.
                    errorFlag = true;
                    sleepRandom(500, 500);
                }
            }
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
        log.info("Stop thread");
    }

    /**
     * Parses a short APDU by its length. Example: 00 B0 00 00 10 (5 bytes) is case 2 with Ne 16,
     * and a trailing 00 means Ne 256. With Lc 2, a 7-byte array is case 3, and an 8-byte one is
     * case 4 with data at bytes 5–6 and Le in the last byte.
     */
    private static CommandAPDU createCommandAPDU(byte[] cmd) {
        if (cmd == null) {
            throw new IllegalArgumentException("Argument 'cmd' cannot be null");
        }

        if (cmd.length < 4) {
            throw new IllegalArgumentException("APDU must be at least 4 bytes long: " + cmd.length);
        }

        CommandAPDU commandAPDU = null;
        if (cmd.length == 4) {
            // Cases: 1
            commandAPDU = new CommandAPDU(cmd);
        } else if (cmd.length == 5) {
            // Case: 2S
            commandAPDU = new CommandAPDU(
                    ByteUtil.toUnsignedInt(cmd[0]), ByteUtil.toUnsignedInt(cmd[1]), ByteUtil.toUnsignedInt(cmd[2]), ByteUtil.toUnsignedInt(cmd[3]),
                    cmd[4] == 0 ? 256 : ByteUtil.toUnsignedInt(cmd[4])
            );
        } else if (cmd.length == 5 + ByteUtil.toUnsignedInt(cmd[4])) {
            // Case: 3S
            commandAPDU = new CommandAPDU(cmd);
        } else if (cmd.length == 5 + ByteUtil.toUnsignedInt(cmd[4]) + 1) {
            // Case: 4S

            // Create data array
            byte[] data = new byte[ByteUtil.toUnsignedInt(cmd[4])];
            System.arraycopy(cmd, 5, data, 0, data.length);

            // Read Le
            int le = ByteUtil.toUnsignedInt(cmd[cmd.length - 1]);

            // Create CommandAPDU object
            commandAPDU = new CommandAPDU(
                    ByteUtil.toUnsignedInt(cmd[0]), ByteUtil.toUnsignedInt(cmd[1]), ByteUtil.toUnsignedInt(cmd[2]), ByteUtil.toUnsignedInt(cmd[3]),
                    data, 0, data.length,
                    le == 0 ? 256 : le
            );
        } else {
            // Any other length is rejected, including extended-length encodings.
            throw new IllegalArgumentException("Unsupported APDU format: " + ByteUtil.toHex(cmd));
        }

        return commandAPDU;
    }

}
