package ru.torteza.locker2;

import ru.ralriro.model.locker.controller.ControllerState;

/**
 * Listener should implements business logic when a controller's state have got or changed
 */
public interface ControllerStateListener
{

    /**
     * Controller's states have got or changed
     * @param state Controller's state
     */
    void onControllerState(ControllerState state);
}
