/*
 * Simulates a hardware controller for testing. Opening lines waits a random 500 to 2499 ms, then
 * reports as opened only the line numbers below the cell limit. No open state is kept, so the
 * opened-lines query always returns an empty set, setOpenedLines ignores its input, and the
 * controller always reports itself working.
 */
package ru.torteza.locker2.emulator;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

import ru.torteza.locker2.impl.vc.VirtualController;

public class EmulatorController implements VirtualController {
    private final int index;
    private final int cellLimit;
    private final Random random = new Random();

    public EmulatorController(int index, int cellLimit) {
        this.index = index;
        this.cellLimit = cellLimit;

    }

    @Override
    public int getId() {
        return index;
    }

    @Override
    public Set<Integer> openLines(Set<Integer> lines) {
        try {
            // nextInt(2000) yields 0 to 1999, so each call blocks between 500 and 2499 ms to mimic
            // hardware latency.
            Thread.sleep(500 + random.nextInt(2000));
        } catch (InterruptedException e) {
            // Restores the interrupt flag and still goes on to compute and return the result.
            Thread.currentThread().interrupt();
        }
        Set<Integer> opened = new TreeSet<>();
        for (Integer line : lines) {
            // Lines at or above cellLimit are dropped; with a limit of 20, the request {3, 25}
            // yields {3}.
            if (line < cellLimit) {
                opened.add(line);
            }
        }
        return opened;
    }

    @Override
    public Set<Integer> getOpenedLines() {
        return new HashSet<>();
    }

    @Override
    public void setOpenedLines(Set<Integer> lines) {
    }

    @Override
    public boolean isWorking() {
        return true;
    }

}
