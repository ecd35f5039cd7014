package ru.torteza.hdw.dev.ioc;

/**
 * Door control for an I/O controller. Each openDoor call returns its own task handle.
 */
public interface DoorApi {
   /**
    * Opens up the door.
    *
    * @param line the line number
    * @return the DoorTask instance what can be used for tracking of the task 
    * status 
    * @throws IOControllerException on controller error
    */
   DoorTask openDoor(int line) throws IOControllerException;
}
