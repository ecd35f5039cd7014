package ru.torteza.hdw.periodic;

/**
 * Действие, выполняемое раз в N вызовов.
 */
public abstract class CountedPeriodicAction extends PeriodicAction {

    private int period;
    /**
     * Starting at -1 makes the first call fire: the counter becomes 0, and 0 % period is 0.
     */
    private int counter = -1;

    /**
     * Конструктор действий, выполняемых каждый N-й вызов.
     *
     * @param period  Число, определяющее периодичность действия
     */
    public CountedPeriodicAction(int period) {
        if (period <= 0) {
            throw new IllegalArgumentException("Count must be positive");
        }
        this.period = period;
    }

    @Override
    protected final boolean shouldExecute() {
        ++counter;
        if (counter % period == 0) {
            // With period 3, the action fires on calls 1, 4, 7 and so on.
            counter = 0;
            return true;
        } else {
            return false;
        }
    }

}
