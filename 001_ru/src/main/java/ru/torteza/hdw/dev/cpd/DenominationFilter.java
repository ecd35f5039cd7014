package ru.torteza.hdw.dev.cpd;

import ru.ralriro.currency.Denomination;
import ru.torteza.storage.cash.Box;

/** Позволяет ограничить набор купюру, которые будут помещены в определенные
 * боксы. 
 * <p>
*/
public interface DenominationFilter {

    /**
     * Returning true lets this denomination be placed into this box.
     */
    boolean accepts(Denomination dnom, Box box);

}
