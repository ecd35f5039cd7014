/*
 * Priority values for registerDevice; lower values are tried first unless the request's priority
 * table reorders devices.
 */
package ru.torteza.payout;

/**
 * Константы приоритета выдачи.
 */
public class PayoutPriority {
    public final static int HIGHEST = 0;
    public final static int HIGH = 20;
    public final static int MEDIUM = 40;
    public final static int LOW = 60;
    public final static int LOWEST = 80;
}
