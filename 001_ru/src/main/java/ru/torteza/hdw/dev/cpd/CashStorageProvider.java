/*
 * Supplies a box count and the box group that holds storage data.
 */
package ru.torteza.hdw.dev.cpd;

import ru.torteza.storage.cash.BoxGroup2;

/** Предоставляет данные о хранилище.
 * 
*/
public interface CashStorageProvider {

    int getBoxCount();
    
    BoxGroup2 getStorage();
    
}
