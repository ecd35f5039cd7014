package ru.torteza.hdw.dev.cvd;

import java.util.List;

/**
 * Для каждого типа принтера с этим интерфейсом идет свой класс драйвера, все
 * драйвера должны находится в пакете
 * ru.torteza.hardware.cvd.<имя модели CVD > .driver Для построения
 * драйвера возможно использование класс {@link CardDispenserFactory}
 *
 *
 */
public interface CardDispenserDriver {
    /**
     * Возвращает интерфейс для работы с выдачи пластиковых карт.
     *
     * @return интерфейс выдачи пластиковых карт
     */
    public CardDispenser getCardDispenser();

    /**
     * Threads that belong to this driver instance.
     */
    public List<Thread> getThreads();
}
