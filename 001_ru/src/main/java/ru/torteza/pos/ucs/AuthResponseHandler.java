/*
 * Collects the outcome of an authorization exchange: it keeps the parsed authorization reply,
 * appends each printed receipt line to the shared output, and stops running after the last printed
 * line. onOk does nothing here, so unlike the parent handler an OK reply does not end the wait. A
 * break result of true also stops the run.
 */
package ru.torteza.pos.ucs;

class AuthResponseHandler extends StateResponseHandler {
    private AuthRespData authResponse;

    AuthResponseHandler() {
    }

    public AuthRespData getAuthResponse() {
        return this.authResponse;
    }

    @Override
    public void onOk() {
    }

    @Override
    public void onAuthResponse(AuthRespData response) {
        this.authResponse = response;
    }

    @Override
    public void onPrint(PrintLine printLine) {
        this.getOutputBuilder().append(printLine.getText()).append('\n');
        if(printLine.isLastLine()) {
            this.running = false;
        }

    }

    @Override
    public void onBreakResult(boolean result) {
        this.running = !result;
    }
}
