package ru.torteza.hdw.periodic;

/**
 * Действие, выполняемое с заданной периодичностью.
 */
public abstract class PeriodicAction {

    /**
     * Выполняет действие, только если пришло время его выполнять.
     */
    public final void execute() {
        // shouldExecute runs on every call, even when nothing is performed, so subclasses can
        // count calls or reset their state there.
        if (shouldExecute()) {
            perform();
        }
    }

    /**
     * Возвращает true, если пришло время выполнять действие, иначе - false.
     * Вызов метода может изменять внутреннее состояние, включая сброс счетчика на 0.
     *
     * @return Возвращает true, если пришло время выполнять действие
     */
    protected abstract boolean shouldExecute();

    /**
     * Выполняет действие.
     */
    protected abstract void perform();
}
