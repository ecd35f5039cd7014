/*
 * Counts I/O successes and errors from the moment it is created. It answers whether a given number
 * of minutes has passed and whether the error share reaches a percentage threshold. BaseDevice
 * starts a new instance for each window.
 */
package ru.torteza.hdw.base;

/**
 * Статистика соединения.
 *
 */
class ConnStat {

    private final long from;
    private int errorCount;
    private int successCount;

    public ConnStat() {
        from = System.currentTimeMillis();
    }

    public int getErrorCount() {
        return errorCount;
    }

    public int getSuccessCount() {
        return successCount;
    }

    public void addFact(boolean error) {
        if (error) {
            errorCount++;
        } else {
            successCount++;
        }
    }

    public boolean isTresholdReached(int treshold) {
        if (treshold <= 1 || treshold >= 100) {
            throw new IllegalArgumentException("Treshold must be in range 1..99%");
        }
        int total = errorCount + successCount;
        // Fewer than 10 facts, or no successes, never reach the threshold; 1 error in 20 facts is
        // 5%, which meets 5.
        if (total < 10 || successCount == 0) {
            return false;
        }
        double k = 100.0 * (errorCount) / (errorCount + successCount);
        return k >= treshold;
    }

    public boolean isCollectedFor(int minutes) {
        if (minutes < 1 || minutes > 24 * 60) {
            throw new IllegalArgumentException("Minutes must be in range 1..1440");
        }
        long curr = System.currentTimeMillis();
        // A clock set back past the start counts as collected; otherwise whole minutes are
        // compared, so 9 min 59 s counts as 9.
        return curr < from ? true : ((curr - from) / 1000 / 60) >= minutes;

    }

    @Override
    public String toString() {
        return "ConnStat{" + "from=" + from + ", errorCount=" + errorCount + ", successCount=" + successCount + '}';
    }

}
