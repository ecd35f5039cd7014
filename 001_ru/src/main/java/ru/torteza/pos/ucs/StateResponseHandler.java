/*
 * Waits for a login reply: it stores the terminal id and stops running on either a plain OK or a
 * reported state. getState returns the login state kept here, not the inherited state field.
 */
package ru.torteza.pos.ucs;

class StateResponseHandler extends ResponseHandlerBase {
    private UCS.State loginState;
    private String terminalId;

    StateResponseHandler() {
    }

    @Override
    public UCS.State getState() {
        return this.loginState;
    }

    public String getTerminalId() {
        return this.terminalId;
    }

    @Override
    public void onOk() {
        this.running = false;
    }

    /**
     * The terminal id is kept for getTerminalId.
     */
    @Override
    public void onTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    @Override
    public void onState(UCS.State state) {
        this.loginState = state;
        this.running = false;
    }
}
