package ru.torteza.hdw.dev.idr;

import java.util.HexFormat;
import java.util.List;

import javax.smartcardio.Card;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;
import javax.smartcardio.TerminalFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * PC/SC smart card reader on javax.smartcardio. Each card put on the first terminal is reported
 * once as a SmartCard identifier: its UID, or its ATR when the reader does not answer GET DATA.
 * Without a PC/SC service or terminal the loop waits and looks again.
 */
public class PcscReader implements Runnable {
    private static final Logger LOG = LoggerFactory.getLogger("dev.pcsc");
    /** GET DATA for the card UID, as PC/SC part 3 defines it for contactless readers. */
    private static final CommandAPDU GET_UID = new CommandAPDU(new byte[]{(byte) 0xFF, (byte) 0xCA, 0x00, 0x00, 0x00});
    private static final int POLL_TIMEOUT = 1000;
    private static final int RETRY_TIMEOUT = 10000;

    @Override
    public void run() {
        LOG.info("Start thread");
        boolean lastFailed = false;
        try {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    List<CardTerminal> terminals = TerminalFactory.getDefault().terminals().list();
                    if (terminals.isEmpty()) {
                        throw new CardException("No terminals");
                    }
                    if (lastFailed) {
                        LOG.info("Terminal found: {}", terminals.get(0).getName());
                        lastFailed = false;
                    }
                    poll(terminals.get(0));
                } catch (CardException | RuntimeException ex) {
                    // A missing PC/SC service surfaces as CardException or as an unchecked error
                    // of the default provider; both are logged once until a terminal appears.
                    if (!lastFailed) {
                        LOG.warn("PC/SC reader is not available: {}", ex.toString());
                        lastFailed = true;
                    }
                    Thread.sleep(RETRY_TIMEOUT);
                }
            }
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
        LOG.info("Stop thread");
    }

    private void poll(CardTerminal terminal) throws CardException, InterruptedException {
        if (!terminal.waitForCardPresent(POLL_TIMEOUT)) {
            return;
        }
        String id = readId(terminal);
        LOG.info("Card: {}", id);
        if (id == null) {
            IdentifierNotifier.notifyError();
        } else {
            IdentifierNotifier.notifyIdentifier(new Identifier(Identifier.Type.SmartCard, id));
        }
        // one card gives one identifier: wait until it is taken away
        while (!terminal.waitForCardAbsent(POLL_TIMEOUT)) {
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException();
            }
        }
    }

    private String readId(CardTerminal terminal) {
        Card card = null;
        try {
            card = terminal.connect("*");
            ResponseAPDU response = card.getBasicChannel().transmit(GET_UID);
            byte[] id = response.getSW() == 0x9000 && response.getData().length > 0
                    ? response.getData()
                    : card.getATR().getBytes();
            return HexFormat.of().withUpperCase().formatHex(id);
        } catch (CardException ex) {
            LOG.warn("Read error", ex);
            return null;
        } finally {
            if (card != null) {
                try {
                    card.disconnect(false);
                } catch (CardException ex) {
                    LOG.warn("Disconnect error", ex);
                }
            }
        }
    }
}
