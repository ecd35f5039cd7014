package ru.torteza.hdw.dev.ioc;

import ru.torteza.hdw.base.Device;

/**
 * An I/O controller device. Input and output line states are read as IOLinesState snapshots, and
 * only output lines can be set. LINES_ALL (-1) addresses every line in setOutputStatus.
 */
public interface IOController extends Device {
   /**
    * Represents all open lines in {@link #setOutputStatus} 
    */
   public static final int LINES_ALL = -1;
      
   /**
    * Gets opened and closed status of all outputs
    */
   public IOLinesState getOutputStatus() throws IOControllerException;
   
   /**
    * Gets status of all inputs
    */
   public IOLinesState getInputStatus() throws IOControllerException;

   /**
    * Sets the status of output lines. 
    */
   public void setOutputStatus(int line, LineState state) throws IOControllerException;
   /**
    * Gets the instance of DoorApi.
    * Note. Each invocation of getDoorApi() may return different object instance.
    * @return the DoorApi
    */
   public DoorApi getDoorApi();
}
