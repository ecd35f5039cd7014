package ru.torteza.hdw.dev.cashacc;

/**
 * One callback type serves both the completion and the cancel listener.
 */
public interface CashInFinishListener {
    void onFinish();
}
