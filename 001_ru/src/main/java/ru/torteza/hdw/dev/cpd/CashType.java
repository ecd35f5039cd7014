package ru.torteza.hdw.dev.cpd;

/**
 * Тип устройства: монето- или банкоприемник в составе CPD
 * <p>
 */
public enum CashType {
    /** Банкоприемник */
    BILL,
    /** Монетоприемник */
    COIN
}
