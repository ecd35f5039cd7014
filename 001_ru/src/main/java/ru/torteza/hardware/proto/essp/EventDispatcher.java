/*
 * Turns a status block from a note validator into StateListener calls and log lines. dispatch
 * drops null blocks and any block equal to the previous one, so an unchanged status seen on
 * repeated polls is reported once. dispatchEvents then walks the bytes as a sequence of event
 * codes. Codes that carry data read it through EsspPacketReader and move the index past it, so the
 * next loop step lands on the next code. The protocol version set at construction is passed to
 * readSums and also sizes the skip, so both agree on the width of a sum entry.
 */
package ru.torteza.hardware.proto.essp;

import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;

import ru.ralriro.currency.Sum;
import ru.torteza.io.ByteBlock;
import ru.torteza.io.ByteUtil;

/**
 *
 * Диспатчер событий от купюроприемника
 */
public class EventDispatcher {

    private final StateListener listener;

    private final int protocolVersion;

    private final Logger logger;

    /**
     * Holds the last block accepted. It is replaced before dispatching, so a block whose
     * processing threw still counts as seen, and an identical resend is skipped.
     */
    private ByteBlock lastResult;

    public EventDispatcher(StateListener listener, int protocolVersion, Logger log) {
        if (listener == null){
            throw new NullPointerException("StateListener");
        }
        if (log == null){
            throw new NullPointerException("Logger");
        }
        this.listener = listener;
        this.protocolVersion = protocolVersion;
        this.logger = log;
    }

    public void dispatch(ByteBlock result) {
        logger.debug("Result: {}", result);

        if (result == null) {
            return;
        }

        // The comparison uses Objects.equals and so rests on ByteBlock's equals. A block that
        // differs from the last one in any way is dispatched in full, including events already
        // reported.
        if (Objects.equals(result, lastResult)) {
            return;
        }

        lastResult = result;

        try {
            dispatchEvents(result);
        } catch (Throwable e) {
            logger.error("Error on process: {}", result);
            throw e;
        }
    }

    /**
     * Must agree with the proto > 5 test in EsspPacketReader.readSums; otherwise the skips below
     * drift away from the bytes actually read.
     */
    private int sumEntrySize() {
        return protocolVersion > 5 ? 7 : 4;
    }

    private void dispatchEvents(ByteBlock block){
        byte[] bytes = block.getBytes();

        // At the top of each pass, i rests on a code byte. Each case that reads data leaves i on
        // the last byte it used, and the loop step then moves to the next code.
        for (int i = 0; i < bytes.length; i++) {
            switch (ByteUtil.toUnsignedInt(bytes[i])) {
                // Codes with no data consume only their own byte.
                case 0x81: {
                    logger.info("Lid open");
                    break;
                }
                case 0x82: {
                    logger.info("Lid closed");
                    break;
                }
                case 0x83: {
                    // One cause byte follows this code. It is described for the log and then
                    // skipped.
                    logger.info("Calibration fail, cause: {}", SspDevice.describeCalibration(bytes[i + 1]));
                    i++;
                    listener.onCalibrationFail();
                    break;
                }
                case 0xB3: {
                    final List<Sum> smartEmptying = EsspPacketReader.readSums(bytes, i, protocolVersion);
                    logger.info("Smart empting {}", smartEmptying);
                    // Skips the count byte and that many entries. With protocol 6 and a count of
                    // 2, the skip is 7 * 2 + 1 = 15, which leaves i on the last entry byte. The
                    // count is used as a signed byte, as in readSums.
                    i += (sumEntrySize() * bytes[i + 1]) + 1;
                    listener.onSmartEmptying(smartEmptying);
                    break;
                }
                case 0xB4: {
                    final List<Sum> smartEmptied = EsspPacketReader.readSums(bytes, i, protocolVersion);
                    logger.info("SMART Emptied {}", smartEmptied);
                    i += (sumEntrySize() * bytes[i + 1]) + 1;
                    listener.onSmartEmptied(smartEmptied);
                    break;
                }
                case 0xB5: {
                    logger.info("Channel Disable");
                    break;
                }
                case 0xC2: {
                    logger.info("Emptying");
                    listener.onEmptying();
                    break;
                }
                case 0xC3: {
                    logger.info("Emptied");
                    listener.onEmptied();
                    break;
                }
                case 0xC4: {
                    logger.info("Coin mechanism jammed");
                    break;
                }
                case 0xC5: {
                    logger.info("Coin mechanism return active");
                    break;
                }
                case 0xCC: {
                    logger.info("Stacking");
                    listener.onStacking();
                    break;
                }
                case 0xD1: {
                    logger.info("Bar Code Ticket Acknowledge");
                    break;
                }
                case 0xD2: {
                    final List<Sum> dispensed = EsspPacketReader.readSums(bytes, i, protocolVersion);
                    logger.info("Dispensed {}", dispensed);
                    i += (sumEntrySize() * bytes[1 + i]) + 1;
                    listener.onDispensed(dispensed);
                    break;
                }
                case 0xD5: {
                    final List<Sum> jammed = EsspPacketReader.readSums(bytes, i, protocolVersion);
                    logger.info("Jammed {}", jammed);
                    i += (sumEntrySize() * bytes[i + 1]) + 1;
                    listener.onJammed(jammed);
                    break;
                }
                case 0xD6: {
                    final List<Sum> sums = EsspPacketReader.readSums(bytes, i, protocolVersion);
                    logger.info("Halted {}", sums);
                    i += (sumEntrySize() * bytes[i + 1]) + 1;
                    listener.onHalted(sums);
                    break;
                }
                case 0xD7: {
                    final List<Sum> floating = EsspPacketReader.readSums(bytes, i, protocolVersion);
                    logger.info("Floating {}", floating);
                    i += (sumEntrySize() * bytes[i + 1]) + 1;
                    listener.onFloating(floating);
                    break;
                }
                case 0xD8: {
                    final List<Sum> floated = EsspPacketReader.readSums(bytes, i, protocolVersion);
                    logger.info("Floated {}", floated);
                    i += (sumEntrySize() * bytes[i + 1]) + 1;
                    listener.onFloated(floated);
                    break;
                }
                case 0xD9: {
                    final List<Sum> timeout = EsspPacketReader.readSums(bytes, i, protocolVersion);
                    logger.info("Timeout {}", timeout);
                    i += (sumEntrySize() * bytes[i + 1]) + 1;
                    listener.onTimeout(timeout);
                    break;
                }
                case 0xDA: {
                    final List<Sum> dispensing = EsspPacketReader.readSums(bytes, i, protocolVersion);
                    logger.info("Dispensing {}", dispensing);
                    i += (sumEntrySize() * bytes[i + 1]) + 1;
                    listener.onDispensing(dispensing);
                    break;
                }
                case 0xDB: {
                    logger.info("Note stored in payout");
                    listener.onNoteStored();
                    break;
                }
                case 0xDC: {
                    // Detailed entries are 11 bytes whatever the protocol version: two 4-byte
                    // values and a 3-byte currency.
                    final List<DetailedSum> incompletePayout = EsspPacketReader.readDetailedSums(bytes, i);
                    logger.info("Incomplete Payout {}", incompletePayout);
                    i += (11 * bytes[1 + i]) + 1;
                    listener.onIncompletePayout(incompletePayout);
                    break;
                }
                case 0xDD: {
                    final List<DetailedSum> incompleteFloat = EsspPacketReader.readDetailedSums(bytes, i);
                    logger.info("Incomplete float {}", incompleteFloat);
                    i += (11 * bytes[i + 1]) + 1;
                    listener.onIncompleteFloat(incompleteFloat);
                    break;
                }
                case 0xDE: {
                    // This event is only logged, but its bytes are still skipped so that later
                    // codes stay aligned.
                    final List<Sum> paid = EsspPacketReader.readSums(bytes, i, protocolVersion);
                    logger.info("Cashbox paid {}", paid);
                    i += (sumEntrySize() * bytes[i + 1]) + 1;
                    break;
                }
                case 0xDF: {
                    // A coin credit is a 4-byte value and a 3-byte currency after the code, so i
                    // += 7 lands on its last byte.
                    final Banknote coin = EsspPacketReader.readCoinCredit(bytes, i);
                    logger.info("Coin credit {}", coin);
                    i += 7;
                    break;
                }
                case 0xE0: {
                    logger.info("Note path open");
                    break;
                }
                case 0xE1: {
                    // The pre-increment reads the channel byte after the code and leaves i on it,
                    // so the channel is not read again as a code.
                    int channel = ByteUtil.toUnsignedInt(bytes[++i]);
                    logger.info("Note cleared front, channel: {}", channel);
                    listener.onNoteClearedFront(channel);
                    break;
                }
                case 0xE2: {
                    int channel = ByteUtil.toUnsignedInt(bytes[++i]);
                    logger.info("Note cleared box, channel: {}", channel);
                    listener.onNoteClearedBox(channel);
                    break;
                }
                case 0xE3: {
                    logger.info("Box removed");
                    listener.onBoxRemoved();
                    break;
                }
                case 0xE4: {
                    logger.info("Box replaced");
                    listener.onBoxReplaced();
                    break;
                }
                case 0xE6: {
                    int channel = ByteUtil.toUnsignedInt(bytes[++i]);
                    logger.info("Fraud: {}", channel);
                    listener.onFraud(channel);
                    break;
                }
                case 0xE7: {
                    logger.info("Stacker full");
                    listener.onStackerFull();
                    break;
                }
                case 0xE8: {
                    logger.info("Disabled");
                    listener.onDisabled();
                    break;
                }
                case 0xE9: {
                    logger.info("Unsafe jam");
                    listener.onUnsafeJam();
                    break;
                }
                case 0xEA: {
                    logger.info("Safe jam");
                    listener.onSafeJam();
                    break;
                }
                case 0xEB: {
                    logger.info("Stacked");
                    listener.onStacked();
                    break;
                }
                case 0xEC: {
                    logger.info("Rejected");
                    listener.onRejected();
                    break;
                }
                case 0xED: {
                    logger.info("Rejecting");
                    listener.onRejecting();
                    break;
                }
                case 0xEE: {
                    final int channel =  ByteUtil.toUnsignedInt(bytes[++i]);
                    logger.info("Credit: {}", channel);
                    listener.onCredit(channel);
                    break;
                }
                case 0xEF: {
                    final int channel = ByteUtil.toUnsignedInt(bytes[++i]);
                    logger.info("Read: {}", channel);
                    listener.onRead(channel);
                    break;
                }
                case 0xF1: {
                    logger.info("Slave reset");
                    listener.onSlaveReset();
                    break;
                }
                // An unknown code consumes only its own byte, so any data it carries is read as
                // further codes.
                default: {
                    logger.info("Unknown state: {}", ByteUtil.toHex(new byte[]{bytes[i]}));
                    listener.onUnknownState(ByteUtil.toUnsignedInt(bytes[i]));
                    break;
                }
            }
        }
    }
}
