package ru.torteza.pos.ucs;

class StateResponseHandler extends ResponseHandlerBase {
    private UCS.State loginState;
    private String message;

    StateResponseHandler() {
    }

    /**
     * Returns the state delivered by onState, not the inherited state field.
     */
    @Override
    public UCS.State getState() {
        return this.loginState;
    }

    public String getMessage() {
        return this.message;
    }

    /**
     * An OK without a state ends the run.
     */
    @Override
    public void onOk() {
        this.running = false;
    }

    /**
     * The terminal id is kept as the message.
     */
    @Override
    public void onTerminalId(String terminalId) {
        this.message = terminalId;
    }

    @Override
    public void onState(UCS.State state) {
        this.loginState = state;
        this.running = false;
    }
}
