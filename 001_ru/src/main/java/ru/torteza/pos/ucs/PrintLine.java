package ru.torteza.pos.ucs;

/**
 * One line of a receipt sent by the terminal; the last line of the receipt carries the flag.
 */
class PrintLine {
    private final boolean lastLine;
    private final String text;

    PrintLine(boolean lastLine, String text) {
        this.lastLine = lastLine;
        this.text = text;
    }

    public boolean isLastLine() {
        return this.lastLine;
    }

    public String getText() {
        return this.text;
    }

    @Override
    public String toString() {
        return "PrintLine{lastLine=" + this.lastLine + ", text='" + this.text + '\'' + '}';
    }
}
