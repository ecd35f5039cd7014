/*
 * Callback that receives one BoxResult together with the BoxId it belongs to.
 */
package ru.torteza.hdw.dev.cashdisp;

import ru.ralriro.model.hardware.BoxId;
import ru.torteza.hdw.dev.cashdisp.boxed.BoxResult;

public interface BoxDispenseListener {
    void onBoxResult(BoxId boxId, BoxResult result);
}
