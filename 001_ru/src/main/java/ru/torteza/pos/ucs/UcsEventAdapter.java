/*
 * No-op implementation of the UcsListener callbacks it declares, so a subclass overrides only the
 * events it needs, such as an authorization response or a print line, and ignores the rest. The
 * class stays abstract, so it has to be subclassed even when no method is overridden.
 */
package ru.torteza.pos.ucs;

abstract class UcsEventAdapter implements UcsListener {

    @Override
    public void onAuthResponse(AuthRespData response) {
        
    }

    @Override
    public void onNoResponse() {
        
    }
    
    @Override
    public void onTerminalId(String terminalId) {
        
    }

    @Override
    public void onState(UCS.State state) {
        
    }

    @Override
    public void onCut() {
        
    }

    @Override
    public void onFinalizeDay(FinalizeDayResp response) {
        
    }

    @Override
    public void onError(ErrorResp error) {
        
    }

    @Override
    public void onShow(String message) {
        
    }

    @Override
    public void onBreakResult(boolean breakResult) {
        
    }

    @Override
    public void onOk() {
        
    }

    @Override
    public void onPinRequired() {
        
    }

    @Override
    public void onOnlineAuthRequired() {
        
    }

    @Override
    public void onCommonResponse(UcsResponse response) {
        
    }

    /**
     * Parse failures are dropped without a trace unless a subclass overrides this.
     */
    @Override
    public void onParseError(Exception e) {
        
    }

    @Override
    public void onPrint(PrintLine printLine) {
        
    }

}
