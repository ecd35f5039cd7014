package ru.torteza.hardware.currency.add;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import ru.ralriro.currency.Denomination;
import ru.ralriro.currency.Sum;

/**
 * Контейнер или касса в одной валюте.
 */
public class SingleCurrencyKeeper implements Serializable {

    private static final long serialVersionUID = 1L;
    private final String currency;
    private final Map<Denomination, Integer> map = new HashMap<>();

    /**
     * Контейнер с определенным кодом валюты
     *
     * @param currency международный код валюты
     */
    public SingleCurrencyKeeper(String currency) {
        if(currency == null) {
            throw new NullPointerException("Currency is null");
        }
        // The length check ignores surrounding spaces, but the code is stored exactly as given.
        if(currency.trim().length() != 3) {
            throw new IllegalArgumentException("Wrong currency code: " + currency);
        }
        this.currency = currency;
    }

    /**
     * Международный код валюты
     *
     * @return международный код валюты
     */
    public String getCurrency() {
        return currency;
    }

    /**
     * Получение суммы денег
     *
     * @return сумма строго в валюте контейнера
     */
    public Sum getSum() {
        // An empty keeper gives a sum of 0. For example, two 100 notes and one 50 give 250.
        long sum = 0L;
        for(Denomination dnm : map.keySet()) {
            int count = map.get(dnm);
            sum += dnm.getNominal().getValue() * count;
        }
        return new Sum(sum, currency);
    }

    /**
     * Добавление одной купюры в контейнер. Проверяется соответствие кодов валют.
     *
     * @param denom добавляемый в контейнер денежный номинал
     */
    public void add(Denomination denom) {
        add(denom, 1);
    }
    
    /**
     * Добавление указанного количества купюр одного номинала 
     * в контейнер. Проверяется соответствие кодов валют.
     * 
     * @param denom добавляемый в контейнер денежный номинал
     * @param count количество добавляемых купюр
     */
    public void add(Denomination denom, int count) {
        // The null check must come first, because the currency comparison dereferences denom.
        if(denom == null) {
            throw new NullPointerException("Denomination is null");
        }
        if(!currency.equals(denom.getNominal().getCurrency())) {
            throw new IllegalArgumentException("Wrong denomination currency");
        }
        if(count <= 0) {
            throw new IllegalArgumentException("Count must be positive. Value is " + count);
        }
        // Counts for a repeated denomination add up: adding 3 and then 2 stores 5.
        Integer value = map.get(denom);
        if(value == null) {
            map.put(denom, count);
        } else {
            map.put(denom, value + count);
        }
    }

    /**
     * Returns a read-only view that still shows later additions.
     */
    public Map<Denomination, Integer> getDenominations() {
        return Collections.unmodifiableMap(map);
    }
}
