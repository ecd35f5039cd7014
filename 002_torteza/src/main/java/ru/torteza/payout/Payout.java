package ru.torteza.payout;

import ru.ralriro.currency.Sum;
import ru.torteza.hardware.currency.set.DenominationSet;
import ru.torteza.hdw.dev.cashdisp.PayoutException;

public interface Payout {
    
    /*
     *  Сумма запрошенная к выдаче
     */
    public Sum getRequestedSum();

    /*
     *  Сумма, возможная к выдаче
     */
    public Sum getPossibleSum();

    /*
     *  Набор купюр к выдаче
     */
    public DenominationSet getCounts();

    /*
     *  Разница между запрошенной и возможной к выдаче суммой
     */
    public Sum getDifference();
    
    public void makePayout(PayoutListener listener) throws PayoutException;

}
