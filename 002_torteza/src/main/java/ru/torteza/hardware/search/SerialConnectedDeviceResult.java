/*
 * Wraps one found serial device. Null is refused at construction, so addResult always appends a
 * real device to the result's serial list.
 */
package ru.torteza.hardware.search;

public class SerialConnectedDeviceResult implements ConnectedDeviceResult {
   private ConnectedDevice cd;

    public SerialConnectedDeviceResult(ConnectedDevice cd) {
        if(cd==null) throw new NullPointerException("Connected device is not set");
        this.cd = cd;
    }


    @Override
    public void addResult(SearchResult result) {
        result.getDevices().add(cd);
    }
    

}
