package ru.torteza.locker2;

import ru.ralriro.model.locker.controller.ControllerLinesState;

/**
 * Listener should implements business logic when lines' states have changed
 */
public interface LinesStateListener
{

    /**
     * lines' state have got or changed
     *
     * @param states current Lines' state
     */
    void onLinesState(ControllerLinesState states);
}
