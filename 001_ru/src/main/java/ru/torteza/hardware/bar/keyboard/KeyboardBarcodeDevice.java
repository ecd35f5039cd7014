/*
 * Turns single characters sent to getOutput() into barcode notifications across two threads:
 * whatever calls writeChar, and the run loop. Characters collect in a fixed buffer until CR or LF,
 * and the buffered text then becomes a piece in a blocking queue. run takes the pieces and joins
 * them with newlines. After a 30 ms pause it sends the trimmed text to listeners if no new line
 * has started, so lines arriving back to back merge into one barcode.
 */
package ru.torteza.hardware.bar.keyboard;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;

import ru.torteza.hdw.dev.barcode.BarcodeConverter;
import ru.torteza.hdw.dev.barcode.BarcodeOptions;
import ru.torteza.hdw.dev.barcode.BarcodeOutput;
import ru.torteza.hdw.dev.barcode.BarcodeReader;

public class KeyboardBarcodeDevice extends BarcodeReader {

    /**
     * Holds the characters of the line in progress; its length of 2000 is the wrap point used by
     * writeChar.
     */
    private final char[] buffer;
    /**
     * Written by writeChar and read by run on another thread, hence volatile; 0 means no
     * unterminated line has begun.
     */
    private volatile int bufferPos;
    private final BarcodeOutput symbolListener;
    /**
     * Drives only the "Begin barcode" log for the first character after a terminator.
     */
    private boolean atBarcodeStart;
    /**
     * Finished lines passed from writeChar to run; it is unbounded, so add never blocks the
     * writer.
     */
    private final BlockingQueue<String> pieces = new LinkedBlockingQueue<>();

    public KeyboardBarcodeDevice(String type, int controllerSlot, BarcodeOptions opts, BarcodeConverter converter, Logger log) {
        super(type, controllerSlot, opts, converter, log);
        buffer = new char[2000];
        symbolListener = new SymbolListener();
        atBarcodeStart = true;
    }

    @Override
    public void run() {
        log.info("Start thread");
        updateInfo(getDeviceInfo());
        updateStatus(0);
        StringBuilder sb = null;
        try {
            while (!Thread.currentThread().isInterrupted()) {
                // Blocks until a line arrives; interruption here leaves the loop through the
                // catch.
                String piece = pieces.take();
                log.info("Get piece: {}", piece);
                if (sb == null) {
                    sb = new StringBuilder(piece);
                } else {
                    sb.append('\n').append(piece);
                }
                // If characters arrived during the pause, bufferPos is nonzero and the text is
                // kept to be joined with the next piece.
                Thread.sleep(30);
                if (bufferPos == 0) {
                    // Example: "123" then CR LF queues "123" and an empty piece. The first
                    // notifies "123"; the second trims to empty and is logged and skipped.
                    String data = sb.toString().trim();
                    if (!data.isEmpty()) {
                        notifyListeners(data);
                    } else {
                        log.error("Empty data, skip");
                    }
                    sb = null;
                }
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag that take or sleep cleared, so it stays visible after
            // the loop ends.
            Thread.currentThread().interrupt();
        }
        log.info("Stop thread");
    }

    private class SymbolListener implements BarcodeOutput {
        @Override
        public void writeChar(char c) {
            // Each terminator ends a line on its own, so a CR LF pair closes two lines, the second
            // one empty.
            if (c == 0x0A || c == 0x0D) {
                String data = new String(buffer, 0, bufferPos);
                log.debug("Data: {}", data);
                bufferPos = 0;
                // Zeroing happens after the String copy, so the queued text is not affected.
                Arrays.fill(buffer, (char) 0);
                pieces.add(data);
                atBarcodeStart = true;
            } else {
                if (atBarcodeStart) {
                    log.info("Begin barcode");
                    atBarcodeStart = false;
                }
                log.debug("add symbol: {}", c);
                buffer[bufferPos] = c;
                // Advances and wraps: from 1999 the next position is 0. A line longer than 2000
                // characters therefore overwrites its start, and run sees it as idle for that
                // moment.
                bufferPos = ++bufferPos % buffer.length;
            }
        }

        @Override
        public void writeString(String s) {
            // Whole strings are reported as problems, not as barcode data.
            notifyProblem(s);
        }
    }

    @Override
    public BarcodeOutput getOutput() {
        return symbolListener;
    }

    @Override
    protected String getModel() {
        return null;
    }
}
