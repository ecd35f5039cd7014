/*
 * Accepts a denomination while the box keeper holds fewer than limit of it: with limit 100, a
 * count of 99 passes and 100 fails.
 */
package ru.torteza.hdw.dev.cpd;

import ru.ralriro.currency.Denomination;
import ru.torteza.storage.cash.Box;

public class CountLimitFilter implements DenominationFilter {

    private final int limit;

    public CountLimitFilter(int limit) {
        this.limit = limit;
    }

    @Override
    public boolean accepts(Denomination dnom,Box box) {
        return box.getKeeper().getCount(dnom) < limit;
    }

}
