/*
 * Task for one serial port. It runs up to deep search rounds, each with a new SerialPortSearcher
 * that uses the round number as its parameter priority, and it stops at the first device found. It
 * forwards progress and the outcome to the optional SearchListener, passing null when nothing was
 * found or the task was cancelled.
 */
package ru.torteza.hardware.search;

import java.util.Collection;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.io.serial.SerialPort;

public class SerialPortRunnable implements PortRunnable {

    private final SerialPort port;
    private final Collection<DeviceDescription> dds;
    private final ConnectedDevice cd;
    private final SearchFilter filter;
    private final int deep;
    private final boolean getInfo;
    private final SearchListener searchListener;
    /**
     * Guarded by sync together with portSearcher: either cancel sees the searcher that is about to
     * run, or call sees the flag before creating the next one.
     */
    private boolean cancel;
    private SerialPortSearcher portSearcher;

    private final Object sync=new Object();
    
    public SerialPortRunnable(SerialPort port, Collection<DeviceDescription> dds, ConnectedDevice cd, SearchFilter filter, SearchListener searchListener, int deep,boolean getInfo) {
        this.port = port;
        this.dds = dds;
        this.cd = cd;
        this.filter = filter;
        this.searchListener = searchListener;
        this.deep = deep;
        this.getInfo=getInfo;
    }


    @Override
    public void cancel() {
        synchronized(sync){
            cancel = true;
            if (portSearcher != null) portSearcher.cancel();
        }
    }

    /**
     * The earlier-found device is offered only in round 0, and later rounds start fresh. A deep of
     * 0 or less runs no round and reports null. A searcher cancelled mid-round returns null, and
     * the next pass of the loop sees the flag and ends the task.
     */
    @Override
    public ConnectedDeviceResult call() throws Exception {
        onBegin();
        for (int i = 0; i < deep; i++) {
            synchronized(sync){
                if(cancel) {
                    onResult(null);
                    return null;
                }
                portSearcher = new SerialPortSearcher(port, dds, i==0?cd:null, filter, this, i,getInfo);
            }
            // Runs outside the lock so that cancel can reach the searcher while it probes.
            ConnectedDevice res = portSearcher.search();
            if (res != null) {
                onResult(res);
                return new SerialConnectedDeviceResult(res);
                
            }
        }
        onResult(null);
        return null;

    }
    public String getPort(){
        return port.getName();
    }

    @Override
    public void onProgres(DeviceDescription dd, String params) {
        if(searchListener!=null) searchListener.onProgress(port.getName(), dd,params);
    }
    public void onBegin() {
        if(searchListener!=null) searchListener.onBegin(port.getName());
    }
    public void onResult(ConnectedDevice cd) {
        if(searchListener!=null) searchListener.onResult(port.getName(),cd);
    }
    
   
    
    
}
