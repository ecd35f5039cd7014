/*
 * Pairs a success flag with reply text for Cio20Protocol.sendQuery; data is null when the board
 * answered ERROR, and both fields are fixed once built.
 */
package ru.torteza.locker2.cio20.api;

class RequestResult {

    private final boolean success;

    private final String data;

    public RequestResult(boolean success, String data) {
        this.success = success;
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return "RequestResult{" +
                "success=" + success +
                ", data='" + data + '\'' +
                '}';
    }
}
