package ru.torteza.hdw.base;

import java.util.HashMap;
import java.util.Map;

import ru.ralriro.currency.Denomination;

/**
 * Реестр отображения бинарного представления типа T в бинарное и текстовое представление через
 * Denomination.
 */
public class DenominationRegistry<T> {

    /**
     * Registering a code or value again replaces it in the maps it touches. Entries for the old
     * pairing stay in the other maps.
     */
    private Map<Integer, T> valueByCode = new HashMap<>();
    private Map<Integer, Denomination> denominationByCode = new HashMap<>();
    private Map<T, Denomination> denominationByValue = new HashMap<>();
    private Map<Denomination, T> valueByDenomination = new HashMap<>();

    /**
     *  Регистрация значения и кода номинала
     *  Добавляет в мапы нужные связи.
     * @param code    код номинала
     * @param value   значение типа <T>
     * @param denomination  заранее определенная денома
     */
    public void register(int code, T value, Denomination denomination) {
        valueByCode.put(code, value);
        denominationByCode.put(code, denomination);
        denominationByValue.put(value, denomination);
        // A null denomination is stored for code and value lookups but never becomes a key here,
        // so getValue cannot return its value.
        if (denomination != null) {
            valueByDenomination.put(denomination, value);
        }
    }

    /**
     * Получить из денома значение.
     * @param denomination денома.
     * @return значение.
     */
    public T getValue(Denomination denomination) {
        return valueByDenomination.get(denomination);
    }

    /**
     * Получить из значения сумму купюры.
     * @param value значение.
     * @return денома.
     */
    public Denomination getDenomination(T value) {
        return denominationByValue.get(value);
    }

    /**
     * Получить номинал по коду.
     * @param code код номинала
     * @return денома
     */
    public Denomination getDenominationByCode(int code) {
        return denominationByCode.get(code);
    }

    /**
     * Преобразует ключи и значения
     * @param counts список сумм номиналов
     * @return преобразованный список
     */
    public Map<Denomination, Integer> toDenominationCounts(Map<T, Integer> counts) {
        Map<Denomination, Integer> result = new HashMap<>();
        for (Map.Entry<T, Integer> entry : counts.entrySet()) {
            // Keys with no registered denomination map to null. Several such keys, or two values
            // sharing one denomination, collapse into one entry, and only the last count is kept.
            result.put(getDenomination(entry.getKey()), entry.getValue());
        }
        return result;
    }

    /**
     * Преобразует ключи и значения
     * @param counts список сумм номиналов
     * @return преобразованный список
     */
    public Map<T, Integer> toValueCounts(Map<Denomination, Integer> counts) {
        Map<T, Integer> result = new HashMap<>();
        for (Map.Entry<Denomination, Integer> entry : counts.entrySet()) {
            // Denominations that were never registered map to a null key, with the same
            // collapsing.
            result.put(getValue(entry.getKey()), entry.getValue());
        }
        return result;
    }
}
