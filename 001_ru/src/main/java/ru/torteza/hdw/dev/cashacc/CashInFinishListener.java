package ru.torteza.hdw.dev.cashacc;

/**
 * One callback type, added by setCompletionListener and taken off by removeCompletionListener.
 */
public interface CashInFinishListener {
    void onFinish();
}
