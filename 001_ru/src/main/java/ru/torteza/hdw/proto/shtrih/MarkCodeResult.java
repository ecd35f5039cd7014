package ru.torteza.hdw.proto.shtrih;

/**
 * Reply to a marking code check: the code's number, the check result and the parsed tags, which
 * may be null.
 */
public class MarkCodeResult {
    private final int number;
    private final int result;
    private final MarkCodeState state;

    public MarkCodeResult(int number, int result, MarkCodeState state) {
        this.number = number;
        this.result = result;
        this.state = state;
    }

    public int getNumber() {
        return number;
    }

    public int getResult() {
        return result;
    }

    public MarkCodeState getState() {
        return state;
    }

    @Override
    public String toString() {
        return "MarkCodeResult{" + "number=" + number + ", result=" + result + ", state=" + state + '}';
    }
}
