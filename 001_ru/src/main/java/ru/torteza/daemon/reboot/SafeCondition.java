package ru.torteza.daemon.reboot;

/**
 * Задает условие, которое должно быть выполнится для перезагрузки/завершения работы.
 * Это может быть какое-то состояние или завершение определенной активности.
 */
public abstract class SafeCondition
{
    /**
     * Only a notify on this lock ends awaitSafe before its timeout.
     */
    protected final Object lock = new Object();
    private final int maxWaitSeconds;

    public SafeCondition(int maxWaitSeconds)
    {
        // The timeout is 10..600 s. At most 600,000 ms, which fits the int product below.
        if(maxWaitSeconds < 10 || maxWaitSeconds > 600)
            throw new IllegalArgumentException("Max wait sec must be in range 10..600");
        this.maxWaitSeconds = maxWaitSeconds;
    }

    /**
     * Текущее состояние безопасности.
     * @return true - можно перезагружаться
     */
    protected abstract boolean isSafe();

    /**
     * Ожидает, пока не будет достигнуто безопасное состояние.
     * <p>
     * Учитывает, что по истечении времени, указанного в конструкторе
     * состояние может быть недостигнно. В этом случае метод вернет false
     *
     * @return true, если безопасное состояние достигнуто в пределах отведенного времени
     * @throws InterruptedException если ожидание было прервано
     */
    boolean awaitSafe() throws InterruptedException
    {
        synchronized (lock)
        {
            // Waits once: after a wakeup or timeout it returns whatever isSafe reports then.
            if(!isSafe())
                lock.wait(maxWaitSeconds * 1000);
            return isSafe();
        }
    }
}
