/*
 * Smooths temperature samples over a five-sample window and signals only when the average has
 * moved far enough from the last signalled average.
 */
package pro.obvarel.daemon.services;

import java.util.Queue;

import org.apache.commons.collections4.queue.CircularFifoQueue;

class TemperatureFilter {

    private final Queue<Integer> window = new CircularFifoQueue<>(5);
    private Integer lastAverage = null;

    public boolean addSample(int sample) {
        window.add(sample);

        if (window.size() < 5) {
            return false;
        }

        int sum = 0;
        for (Integer value : window) {
            sum += value;
        }

        int average = sum / window.size();

        // The first full window always signals. Averages of 452 then 456 differ by 4, so the
        // second does not signal. lastAverage changes only on a signal.
        if (lastAverage != null && Math.abs(lastAverage - average) <= 11) {
            return false;
        }

        lastAverage = average;
        return true;
    }

}
