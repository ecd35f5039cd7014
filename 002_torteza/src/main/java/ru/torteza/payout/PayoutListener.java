package ru.torteza.payout;

import java.util.List;

import ru.ralriro.currency.Sum;

/**
 * Слушатель событий выдачи денег.
 */
public interface PayoutListener {
    
    /**
     * Событие об окончании выдачи денег.
     *
     * @param result результат
     */
    void onResult(PayoutResult result);

    /**
     * Событие об ходе выдаче денег.
     *
     * @param totals текущие суммы
     */
    void onProgress(List<Sum> totals);
}
