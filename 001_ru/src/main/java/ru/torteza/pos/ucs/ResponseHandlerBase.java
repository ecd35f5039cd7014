/*
 * Base listener that records what a run of callbacks produced: printed text in a StringBuilder, a
 * state, the terminal's error reply or a parse exception. running starts true and is cleared by
 * subclasses or by onError and onParseError. It is volatile, so a thread polling isRunning sees a
 * change made by the thread delivering callbacks.
 */
package ru.torteza.pos.ucs;

class ResponseHandlerBase extends UcsEventAdapter {
    private final StringBuilder output;
    private ErrorResp result;
    private Exception error;
    protected UCS.State state;
    protected volatile boolean running = true;

    public ResponseHandlerBase() {
        this.output = new StringBuilder();
    }

    public StringBuilder getOutputBuilder() {
        return this.output;
    }

    public String getOutput() {
        return this.output.toString();
    }

    public UCS.State getState() {
        return this.state;
    }

    public ErrorResp getResult() {
        return this.result;
    }

    public Exception getError() {
        return this.error;
    }

    public boolean isRunning() {
        return this.running;
    }

    @Override
    public void onError(ErrorResp result) {
        this.result = result;
        this.running = false;
    }

    @Override
    public void onParseError(Exception error) {
        this.error = error;
        this.running = false;
    }
}
