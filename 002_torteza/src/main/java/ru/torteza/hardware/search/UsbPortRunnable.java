/*
 * Searches one USB port as a cancellable task. call makes up to deep passes, each with a fresh
 * UsbPortSearcher that gets the pass index as its order, and stops at the first device found. The
 * task acts as the searcher's listener and forwards begin, progress and result events, tagged with
 * the port name, to the optional SearchListener.
 */
package ru.torteza.hardware.search;

import java.util.Collection;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.io.usb.UsbPort;

/**
 * Задача для одновременного поиска оборудования на нескольких USB портах.
 */
public class UsbPortRunnable implements PortRunnable {

    private final UsbPort port;
    private final Collection<DeviceDescription> dds;
    private final SearchFilter filter;
    private final int deep;
    private final boolean getInfo;
    private final SearchListener searchListener;
    private boolean cancel;
    /**
     * Searcher of the current pass, replaced on each pass; it is kept so that cancel can stop a
     * search that is already running.
     */
    private UsbPortSearcher portSearcher;
    private final Object sync = new Object();

    public UsbPortRunnable(UsbPort port, 
                           Collection<DeviceDescription> dds, 
                           SearchFilter filter, 
                           SearchListener searchListener, 
                           int deep,
                           boolean getInfo){
        super();
        this.port = port;
        this.dds = dds;
        this.filter = filter;
        this.searchListener = searchListener;
        this.deep = deep;
        this.getInfo = getInfo;
    }
    
    @Override
    public void cancel() {
        // Holding the lock makes this change and the check-and-create step in call exclusive, so a
        // cancel cannot fall between that check and the creation of a new searcher.
        synchronized(sync){
            cancel = true;
            if (portSearcher != null){
                portSearcher.cancel();
            }
        }
    }
    
    @Override
    public ConnectedDeviceResult call() throws Exception {
        onBegin();                        
        for (int i = 0; i < deep; i++){     
            synchronized(sync){
                if (cancel){                    
                    onResult(null);
                    return null;
                }
                else{
                    portSearcher = new UsbPortSearcher(port, dds, filter, this, i, getInfo);
                }
            }
            // The search runs outside the lock so that cancel can reach it meanwhile; a cancelled
            // searcher returns null, and the next pass then sees the flag.
            UsbConnectedDevice res = portSearcher.search();               
            if (res != null){          
                onResult(res);
                return new UsblConnectedDeviceResult(res);
            }               
        }        
        // Reached when no pass finds a device, including when deep is zero or less; each normal
        // return of call reports through onResult once.
        onResult(null);
        return null;
    }

    public String getPort() {
        return port.getName();
    }

    @Override
    public void onProgres(DeviceDescription dd, String params) {
        if (searchListener != null){
            searchListener.onProgress(port.getName(), dd, params);
        }
    }

    public void onBegin(){
        if (searchListener != null){
            searchListener.onBegin(port.getName());
        }
    }

    public void onResult(UsbConnectedDevice cd){
        if (searchListener != null){
            searchListener.onResult(port.getName(), cd);
        }
    }
    
}
