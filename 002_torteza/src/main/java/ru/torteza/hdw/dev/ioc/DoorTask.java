package ru.torteza.hdw.dev.ioc;

/**
 * Handle for one door opening from DoorApi.openDoor. Its cancel call can itself fail with a
 * controller error.
 */
public interface DoorTask {

   /**
    * Cancels the door opening task.
    * @throws IOControllerException on controller error
    */
   void cancel() throws IOControllerException;
}
