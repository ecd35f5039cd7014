package ru.torteza.hdw.dev.printer.spooler;

import java.util.List;

import ru.torteza.hdw.dev.printer.PrintSpooler;

/**
 * Драйвер принт сервера
 */
public interface PrintSpoolerDriver {

    /** Возвращаем экземпляр PrintSpooler */
    PrintSpooler getPrintSpooler();

    /** Список потоков драйвера */
    List<Thread> getThreads();
}
