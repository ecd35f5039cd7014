/*
 * Turns each decoded terminal reply into one call on a UcsListener, chosen by the reply's command
 * type, and parses the payload with UcsParser first where one is needed. setListener must run
 * before any dispatch, since it sets both the listener and the timestamp that isResponseTimedOut
 * measures from. Each non-null reply restarts that timestamp, so the timeout counts silence since
 * the last reply. Exceptions raised while parsing or inside a callback are logged and reported
 * through onParseError instead of being thrown.
 */
package ru.torteza.pos.ucs;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.hdw.timer.TickSnapshot;
import ru.torteza.hdw.timer.Ticker;

class ResponseDispatcher {
    private final Logger logger = LoggerFactory.getLogger(ResponseDispatcher.class);
    /**
     * Stays null until setListener; dispatchResponse dereferences it on every call.
     */
    private UcsListener listener;
    /**
     * Time of the last non-null reply or of setListener, whichever came later.
     */
    private TickSnapshot waitHandle;

    ResponseDispatcher() {
    }

    void setListener(UcsListener listener) {
        if(listener == null) {
            throw new IllegalArgumentException("State listener is null");
        } else {
            this.listener = listener;
            this.waitHandle = Ticker.snapshot();
        }
    }

    boolean isResponseTimedOut() {
        // True once 30 seconds have passed since that snapshot.
        return this.waitHandle.hasElapsed(30000L, TimeUnit.MILLISECONDS);
    }

    /**
     * Synchronized, so concurrent calls reach the listener one at a time. A null reply is reported
     * as onNoResponse and does not restart the timestamp.
     */
    synchronized void dispatchResponse(UcsResponse ucsResponse) {
        if(ucsResponse == null) {
            this.listener.onNoResponse();
        } else {
            this.waitHandle = Ticker.snapshot();

            try {
                switch(ucsResponse.getCmdType()) {
                    case INITIAL_RESP_OK:
                        this.logger.info("onOk");
                        this.listener.onOk();
                        break;
                    case LOGIN_RESPONSE:
                        this.logger.info("onTerminalId: {}", ucsResponse.getTerminalId());
                        this.listener.onTerminalId(ucsResponse.getTerminalId());
                        // A login reply carries either no state or a two-byte state. Without a
                        // state the listener gets onOk instead of onState, and onTerminalId comes
                        // first in both cases.
                        UCS.State state = UcsParser.parseState(ucsResponse.getData());
                        if(state == null) {
                            this.logger.info("onOk");
                            this.listener.onOk();
                        } else {
                            this.logger.info("onState: {}", state);
                            this.listener.onState(state);
                        }
                        break;
                    case PIN_ENTRY_REQUIRED:
                        this.logger.info("onPinRequired");
                        this.listener.onPinRequired();
                        break;
                    case ONLINE_AUTH_REQUIRED:
                        this.logger.info("onOnlineAuthRequired");
                        this.listener.onOnlineAuthRequired();
                        break;
                    case AUTH_RESP:
                        AuthRespData authRespData = UcsParser.parseAuthResponse(ucsResponse.getData());
                        this.logger.info("onAuthResponse: {}", authRespData);
                        this.listener.onAuthResponse(authRespData);
                        break;
                    case PRINT_LINE:
                        // a single byte of data means a paper cut
                        if(ucsResponse.getData() != null && ucsResponse.getData().length == 1) {
                            this.logger.info("onCut");
                            this.listener.onCut();
                            break;
                        }

                        // Other payloads go to parsePrintLine, where the first byte flags the last
                        // line; an empty payload throws there and ends in onParseError.
                        PrintLine printLine = UcsParser.parsePrintLine(ucsResponse.getData());
                        this.logger.info("onPrint: {}", printLine);
                        this.listener.onPrint(printLine);
                        break;
                    case FINALIZE_DAY_RESP:
                        FinalizeDayResp finalizeDayResp = UcsParser.parseFinalizeDay(ucsResponse.getData());
                        this.logger.info("onFinalizeDay: {}", finalizeDayResp);
                        this.listener.onFinalizeDay(finalizeDayResp);
                        break;
                    case INITIAL_RESP_ERROR_PARSING_REQUEST:
                        ErrorResp error = UcsParser.parseError(ucsResponse.getData());
                        this.logger.info("onError: {}", error);
                        this.listener.onError(error);
                        break;
                    case CONSOLE_MESSAGE:
                        this.logger.info("onShow: {}", new String(ucsResponse.getData(), UCS.CHARSET));
                        this.listener.onShow(new String(ucsResponse.getData(), UCS.CHARSET));
                        break;
                    case BREAK_RESPONSE:
                        // Missing or empty data is rejected and, through the catch below, surfaces
                        // as onParseError.
                        if(ucsResponse.getData() == null || ucsResponse.getData().length == 0) {
                            throw new IllegalArgumentException("Illegal data in BREAK_RESPONSE");
                        }

                        // Success only when the first byte is 48, the ASCII digit '0'; for example
                        // data {'0'} gives onBreakResult(true), and any other byte gives false.
                        boolean result = ucsResponse.getData()[0] == 48;
                        this.logger.info("onBreakResult: {}", result);
                        this.listener.onBreakResult(result);
                        break;
                    default:
                        // Command types without a case here are passed on whole and undecoded.
                        this.logger.info("onCommonResponse: {}", ucsResponse);
                        this.listener.onCommonResponse(ucsResponse);
                }
            } catch (Exception e) {
                this.logger.error("Error while parse response: {}", ucsResponse);
                this.logger.error("onParseError, reason:", e);
                this.listener.onParseError(e);
            }
        }

    }
}
