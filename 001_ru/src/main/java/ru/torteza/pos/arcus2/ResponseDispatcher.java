/*
 * Turns each parsed Arcus2Response into one PinPadListener callback, decoding the payload per
 * command. Most commands get plain text, device close and disconnect get integer ids, and the rest
 * get structured requests built by ResponseParser. A null response means nothing arrived and is
 * reported as idle. Every non-null response restarts the waiter snapshot, so await measures time
 * since the last real message. Any exception thrown while decoding or inside a callback is logged
 * and passed to onError with that command; an exception from onError itself propagates.
 */
package ru.torteza.pos.arcus2;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.hdw.timer.Ticker;
import ru.torteza.hdw.timer.TickSnapshot;
import ru.torteza.io.ByteUtil;

class ResponseDispatcher {

    private final PinPadListener listener;
    private final Logger log = LoggerFactory.getLogger(ResponseDispatcher.class);
    /**
     * Snapshot taken at construction and replaced on every non-null response. It marks the last
     * time the pin pad was active.
     */
    private TickSnapshot waiter;

    ResponseDispatcher(PinPadListener listener) {
        this.listener = listener;
        waiter = Ticker.snapshot();
    }

    /**
     * Returns waiter.hasElapsed for the given delay, counted from the last non-null response, or
     * from construction if none has arrived yet.
     */
    boolean await(long delay, TimeUnit unit) {
        return waiter.hasElapsed(delay, unit);
    }

    public void dispatch(Arcus2Response response) throws IOException {
        // Idle polls do not restart the waiter, so a run of empty polls lets the await delay run
        // out.
        if (response == null) {
            listener.onIdle();
            return;
        }
        // The waiter is restarted before decoding, so even a response that fails to parse counts
        // as activity.
        waiter = Ticker.snapshot();
        try {
            // The text is decoded once for every case. Commands with structured payloads parse the
            // raw bytes again instead of using it.
            String data = new String(response.getData(), Arcus2.CHARSET);
            switch (response.getCommand()) {
                case TRACE: {
                    log.info("onTrace: {}", data);
                    listener.onTrace(data);
                    break;
                }
                case START_PRINT: {
                    log.info("onStartPrint: {}", data);
                    listener.onStartPrint(data);
                    break;
                }
                case PRINT: {
                    log.info("onPrint: {}", data);
                    listener.onPrint(data);
                    break;
                }
                case END_PRINT: {
                    log.info("onEndPrint: {}", data);
                    listener.onEndPrint(data);
                    break;
                }
                case DEVICE_OPEN: {
                    log.info("onDeviceOpen: {}", data);
                    listener.onDeviceOpen(data);
                    break;
                }
                case DEVICE_CLOSE: {
                    log.info("onDeviceClose: {}", data);
                    // The whole payload must be a decimal number: "3" gives device 3, while " 3"
                    // or an empty payload throws NumberFormatException, which ends in onError.
                    listener.onDeviceClose(Integer.parseInt(data));
                    break;
                }
                case IOCTL: {
                    // A wrong field count or a non-numeric field throws IllegalArgumentException
                    // or NumberFormatException, which is caught below.
                    IoctlRequest request = ResponseParser.parseIoctl(response.getData());
                    log.info("onIoctl: {}", request);
                    listener.onIoctl(request);
                    break;
                }
                case CONNECT: {
                    // The host is resolved here. An unknown host throws UnknownHostException and
                    // goes to onError.
                    ConnectRequest request = ResponseParser.parseConnect(response.getData());
                    log.info("onConnect: {}", request);
                    listener.onConnect(request);
                    break;
                }
                case DISCONNECT: {
                    log.info("onDisconnect: {}", data);
                    listener.onDisconnect(Integer.parseInt(data));
                    break;
                }
                case WRITE: {
                    WriteResp request = ResponseParser.parseWrite(response.getData());
                    log.info("onWrite: {}", request);
                    listener.onWrite(request);
                    break;
                }
                case READ: {
                    ReadRequest request = ResponseParser.parseRead(response.getData());
                    log.info("onRead: {}", request);
                    listener.onRead(request);
                    break;
                }
                case DATA_ENTRY: {
                    DataEntryRequest request = ResponseParser.parseDataEntry(response.getData());
                    log.info("onDataEntry: {}", request);
                    listener.onDataEntry(request);
                    break;
                }
                case YES_NO: {
                    log.info("onYesNo: {}", data);
                    listener.onYesNo(data);
                    break;
                }
                case WARNING: {
                    log.info("onWarning: {}", data);
                    listener.onWarning(data);
                    break;
                }
                case STATUS: {
                    log.info("onStatus: {}", data);
                    listener.onStatus(data);
                    break;
                }
                case PING: {
                    log.info("onPing");
                    listener.onPing();
                    break;
                }
                case BEGIN_TRANSACTION: {
                    log.info("onBeginTransaction");
                    listener.onBeginTransaction();
                    break;
                }
                case END_TRANSACTION: {
                    log.info("onEndTransaction");
                    listener.onEndTransaction();
                    break;
                }
                case STORE_RESPONSE_CODE: {
                    // All non-digits are removed before parsing, so "00" gives 0 and "R05" gives
                    // 5. A payload with no digits leaves an empty string, which fails and goes to
                    // onError.
                    int code = Integer.parseInt(data.replaceAll("\\D", ""));
                    log.info("onStoreResponseCode: {}", code);
                    listener.onStoreResponseCode(code);
                    break;
                }
                case GET_TAGS: {
                    log.info("onGetTags");
                    listener.onGetTags();
                    break;
                }
                case SET_TAGS: {
                    Map<Tag, byte[]> tags = ResponseParser.parseTags(response.getData());
                    // Unknown tags were already dropped by the parser, so only known keys are
                    // logged and passed on.
                    log.info("onSetTags: {}", tags.keySet());
                    listener.onSetTags(tags);
                    break;
                }
                case INFO: {
                    log.info("onInfo: {}", data);
                    listener.onInfo(data);
                    break;
                }
                default: {
                    // Reached for commands that PinPadCmd recognises but no case above handles.
                    // The payload is logged as hex.
                    log.info("Unsupported command: {}, with data: {}   ", response.getCommand(), ByteUtil.toHex(response.getData()));
                    listener.onUnsupported(response.getCommand());
                    break;
                }
            }
        } catch (Exception e) {
            // Also catches IOException from the listener's own replies, so a failed reply is
            // likewise reported through onError.
            log.error("Error occurred while process response", e);
            listener.onError(response.getCommand(), e);
        }
    }
}
