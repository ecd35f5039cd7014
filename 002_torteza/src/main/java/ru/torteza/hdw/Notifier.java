package ru.torteza.hdw;

/**
 * Implementations receive free-form progress text; the interface fixes no format.
 */
public interface Notifier{
    /**
     * Уведомление о ходе выполнении операции
     */
    public void notify(String comment);
}
