package ru.torteza.hdw.dev.cpd;

import java.util.Set;
import java.util.SortedSet;

import ru.ralriro.currency.Denomination;

/** Информация о настройки устройства приема наличных
 * <br>
*/
public interface CashDescriptor {

    /** Должен содержать валюты, которые поддерживаются устройством
     */
    Set<String> getCurrencies();

    /** Должен содержать отсортированный список номиналов, который поддерживается устройством.
     */
    SortedSet<Denomination> getDenominations();
}
