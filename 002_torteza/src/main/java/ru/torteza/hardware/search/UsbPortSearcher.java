/*
 * Probes a single USB port for one of the configured devices. search keeps the descriptions that
 * the filter accepts and for which SearchableFactory yields a USB searchable, sorts them by search
 * order, and probes them one by one until a probe does not throw NotFoundException. A probe may
 * report a description other than the one tried; that description is sent to the listener as
 * progress and becomes the result. Cancellation is a volatile flag polled between steps and turned
 * into a BreakException, which ends the search with null.
 */
package ru.torteza.hardware.search;

import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.io.usb.UsbPort;

/**
 * Поиск всех необходимых устройств на USB порту. Это есть конечное звено в цепочке всех исполнителей.
 */
class UsbPortSearcher {

    private UsbPort port;
    private Collection<DeviceDescription> descriptions;
    private SearchFilter filter;
    private PortSearcherListener searcherListener;
    /**
     * Pass index given by the caller; search only writes it to the log.
     */
    private int order;
    private boolean getInfo;
    /**
     * Set from another thread by cancel and polled only between probes, so a probe already under
     * way runs to its end.
     */
    private volatile boolean cancel;
    Logger log = Logger.getLogger("port-searcher");


    public UsbPortSearcher(UsbPort port, 
                           Collection<DeviceDescription> descriptions, 
                           SearchFilter filter, 
                           PortSearcherListener listener, 
                           int order,
                           boolean getInfo){
        // Port, descriptions and filter are required; the listener may be null, and then progress
        // is not reported.
        if (port == null)
            throw new NullPointerException("UsbPort");
        if (descriptions == null)
            throw new NullPointerException("DeviceDescription");
        if (filter == null)
            throw new NullPointerException("SearchFilter");        
        this.port = port;        
        this.descriptions = descriptions;
        this.filter = filter;
        this.searcherListener = listener;
        this.order = order;
        this.getInfo = getInfo;
    }


    public void cancel(){
        cancel = true;
    }


    /**
     * Запуск непосредственно поиска. Поиск последовательно производится перебором всех поисковых условий
     * (попытки открыть сконфигурированное устройство на заданном порту) для всех сконфигурированных устройств до первого 
     * найденнного или окончания поиска по всем типам. 
     * @return Прочитанная информация о найденном устройстве или null если ничуего не найдено
     */
    public UsbConnectedDevice search(){
        try{
            long startTime = System.currentTimeMillis();
            List<ComplexSearchable> ses = new LinkedList<ComplexSearchable>();
            for (DeviceDescription dd : descriptions){
                info("try " + dd);
                if (filter.accepts(dd, port.getName())){
                    Searchable src = SearchableFactory.create(dd.getCategory(), dd.getType());
                    if (src != null && src.getUsbSearchable() != null){                        
                        ses.add(new ComplexSearchable(src, dd));
                    }
                    else{
                        info("Searchable of " + dd.getType() + " is not found");
                    }
                }
                else{
                    info("Not allowed");
                }
            }            
            // First cancellation point, after the factory lookups and before any probe of the
            // port.
            checkCancel();
            if (!ses.isEmpty()){
                // Candidates are tried in ascending search order. The first probe that
                // does not throw NotFoundException wins.
                ses.sort(Comparator.comparingInt(cs -> cs.getSearchable().getSearchOrder()));
            }
            else{
                info("Searchable for usb2lp ports are't found");
                return null;
            }
            for (ComplexSearchable cs : ses){
                checkCancel();
                DeviceDescription dd = cs.getDescription();
                if (filter.accepts(dd, port.getName())){
                    info("Search: " + dd.getName());
                }
                else{
                    continue;
                }
                Searchable src = cs.getSearchable();
                info("    On params priority: " + order);
                long st = System.currentTimeMillis();
                if (filter.accepts(dd, port.getName())){
                    try {
                        DeviceDescription dsc = src.getUsbSearchable().search(port);
                        // A non-null description means the port holds a device other than the
                        // candidate; it replaces the candidate as the result.
                        if (dsc != null){
                            notifyProgress(dsc);
                        }
                        info("    >>>Found, " + port.getName() + ", timeout=" 
                                      + (System.currentTimeMillis() - st) + " ms"
                                      + (dsc != null
                                         ? ", ANOTHER TYPE: " + dsc
                                         : "")
                                       );
                        info("    ***Total scan timeout: " + (System.currentTimeMillis() - startTime) + " ms");
                        DeviceDescription res = (dsc == null) ? cs.getDescription() : dsc;
                        // The filter is told of the device chosen, whether that is the candidate
                        // or the description the probe returned.
                        filter.onFound(res);
                        String identity = null;
                        // The identity is read with the same searchable only when requested;
                        // otherwise it stays null.
                        if (getInfo){
                            identity = src.getUsbSearchable().identity(port); 
                        }
                        return new UsbConnectedDevice(port, res, identity);
                    } 
                    catch (NotFoundException ex) {                                                
                        info("    Not found " + dd.getCategory() + ":" + dd.getType() +", timeout=" + (System.currentTimeMillis() - st) + " ms");
                    }                
                }
            }
            info("    Total scan timeout: " + (System.currentTimeMillis() - startTime) + " ms");
            return null;
        }
        catch (BreakException ex){
            return null;
        }
        catch (Throwable e){
            log.error(String.format("%5s",port.getName()) + "# search failed", e);
            return null;
        }
    }


    private void checkCancel()
            throws BreakException{
        if (cancel){
            throw new BreakException("Search is break");
        }
    }


    private void notifyProgress(DeviceDescription dd){
        if (searcherListener != null){
            searcherListener.onProgres(dd,"");
        }
    }


    /**
     * Trace lines go through log.error, with the port name right-aligned to five characters, so
     * port COM1 gives the prefix " COM1# ".
     */
    private void info(Object message){
        log.error(String.format("%5s",port.getName()) + "# " + message);
    }
}
