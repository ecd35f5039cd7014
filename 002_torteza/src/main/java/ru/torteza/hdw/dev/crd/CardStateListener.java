/*
 * Card position codes 0 to 5, passed to onCardState as a reader's card changes position.
 */
package ru.torteza.hdw.dev.crd;

public interface CardStateListener {
    int CARD_STATE_NO_CARD = 0;
    int CARD_STATE_IN_GATE = 1;
    int CARD_STATE_INSIDE = 2;
    int CARD_STATE_CAPTURE = 3;
    int CARD_STATE_RETURNING = 4;
    int CARD_STATE_RETURNED = 5;
    
    void onCardState(int state);

}
