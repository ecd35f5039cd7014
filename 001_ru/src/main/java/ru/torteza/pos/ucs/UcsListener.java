/*
 * Callbacks for each kind of terminal reply that ResponseDispatcher distinguishes, plus
 * onNoResponse for a missing reply and onParseError for a failure while handling one.
 */
package ru.torteza.pos.ucs;

public interface UcsListener {
    void onCommonResponse(UcsResponse response);

    void onNoResponse();

    void onOk();

    void onTerminalId(String terminalId);

    void onState(UCS.State state);

    void onPinRequired();

    void onOnlineAuthRequired();

    void onAuthResponse(AuthRespData response);

    void onPrint(PrintLine printLine);

    void onCut();

    void onFinalizeDay(FinalizeDayResp response);

    void onError(ErrorResp error);

    void onParseError(Exception error);

    void onShow(String text);

    void onBreakResult(boolean result);
}
