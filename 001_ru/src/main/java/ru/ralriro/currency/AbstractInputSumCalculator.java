package ru.ralriro.currency;

/**
 * Calculates the maximum possible amount of money, which we can accept in the current conditions for current machine state.
 */
abstract class AbstractInputSumCalculator implements Limits {
}
