package ru.torteza.hdw;

import org.apache.log4j.Logger;

/**
 * Обработчик изменени состояния.
 *
 * Ограничизает логирование только теми состояниями, которые произошли вновь.
 *
 * @param <T> класс состояния
 */
public class StateMatcher<T> {

    /**
     * Режим логирования - при каждом переходе
     */
    public static final int INTERVAL_ON_CHANGE = -1;
    /**
     * Интервал логирования состояния - 1 час
     */
    public static final int INTERVAL_1H = 60;
    /**
     * Интервал логирования состояния - 3 часов
     */
    public static final int INTERVAL_3H = 180;
    /**
     * Интервал логирования состояния - 6 часов
     */
    public static final int INTERVAL_6H = 360;
    /**
     * Интервал логирования состояния - 12 часов
     */
    public static final int INTERVAL_12H = 720;

    private T last;
    private long lastChange;
    private final Logger log;
    private final int interval;

    /**
     * Состояние логируется только при смене состояния
     *
     * @param log
     */
    public StateMatcher(Logger log) {
        this(log, INTERVAL_ON_CHANGE);
    }

    /**
     * Если состояние не менялось дольше заданного интервала(interval),
     * логируется постоянное состояние.
     *
     * @param log
     * @param interval период логирования в минутах
     */
    public StateMatcher(Logger log, int interval) {
        this.log = log;
        this.interval = interval;
    }

    /**
     * Проверяет(меняет) состояние
     *
     * @param obj новое состояние
     * @return true - произошла смена состояния
     */
    public boolean isChange(T obj) {
        // lastChange moves only on a real change. Once the interval has passed, every later
        // identical call logs "State current" again.
        long now = System.currentTimeMillis();
        // A null state never equals the last one, so repeated nulls each count as a change.
        if (last != null && last.equals(obj)) {
            // With a positive interval in minutes, INTERVAL_1H means more than 60 * 60 * 1000 =
            // 3,600,000 ms without change.
            if (interval > 0 && (now - lastChange) > (60L * 1000 * interval)) {
                log.info("State current: " + obj);
            }
            return false;
        }
        // In interval mode, transitions themselves are not logged. Only a non-positive interval
        // logs each change.
        if (interval <= 0) {
            log.info("State change: " + obj);
        }
        last = obj;
        lastChange = now;
        return true;
    }

}
