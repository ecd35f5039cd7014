/*
 * Probes one serial port for a device from a given set of descriptions, during one parameter
 * round. It first retries a previously found device on its stored port. It then builds candidates
 * from the descriptions the filter accepts whose probe can search this port, sorts them by search
 * order and tries each candidate's parameter sets for this round until a probe succeeds. A success
 * is reported to the filter through onFound, which may make it refuse later candidates, so
 * acceptance is checked again before each candidate and each parameter set. A cancel from another
 * thread ends the search at the next check with null.
 */
package ru.torteza.hardware.search;

import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.io.serial.SerialParams;
import ru.torteza.io.serial.SerialPort;

class SerialPortSearcher {

    private SerialPort port;
    private Collection<DeviceDescription> descriptions;
    private ConnectedDevice current;
    private SearchFilter filter;
    private PortSearcherListener searcherListener;
    /**
     * Parameter round index passed to getSearchParams.
     */
    private int order;

    private boolean getInfo;

    /**
     * Volatile because cancel is called from another thread while search runs.
     */
    private volatile boolean cancel;
    
    Logger log=Logger.getLogger("port-searcher");

    public SerialPortSearcher(SerialPort port, Collection<DeviceDescription> descriptions, ConnectedDevice current, SearchFilter filter, PortSearcherListener listener, int order,boolean getInfo) {
        if(port==null) throw new NullPointerException("SerialPort");
        if(descriptions==null) throw new NullPointerException("DeviceDescription");
        if(filter==null) throw new NullPointerException("SearchFilter");
        this.port = port;
        this.descriptions = descriptions;
        this.current = current;
        this.filter = filter;
        this.searcherListener = listener;
        this.order = order;
        this.getInfo=getInfo;
    }
    public void cancel(){
        cancel=true;
    }
    /**
     * Returns the found device or null; BreakException and any other Throwable are caught here and
     * also give null.
     */
    public ConnectedDevice search() {
        try{
        //Первоначально ищем на текущем устройстве
        long startTime=System.currentTimeMillis();
        // The previous device is retried only while it is still among the wanted descriptions and
        // its probe has a serial part.
        if (current != null && descriptions.contains(current.getDevice())) {
            Searchable src = SearchableFactory.create(current.getDevice().getCategory(), current.getDevice().getType());
            if (src != null && src.getSerialSearchable() != null) {
                try {
                    info("Search previos device on port: " + port.getName());
                    notifyProgress(current.getDevice(), current.getPort().getParams());

                    // A non-null description means the probe identified another type than
                    // expected, and that type is the one kept.
                    DeviceDescription dd = src.getSerialSearchable().search(current.getPort());
                    if(dd!=null)
                        notifyProgress(dd, current.getPort().getParams());
                    info("    >>>Found, " + current.getPort() + "," + current.getPort().getParams() + (dd != null ? ", ANOTHER TYPE: " + dd : ""));
                    DeviceDescription res = dd == null ? current.getDevice() : dd;
                    filter.onFound(res);
                    // The result is tied to this searcher's port and carries no identity.
                    return new ConnectedDevice(port, res);
                } catch (NotFoundException ex) {
                    info("    Not found");
                }
            }
        }
        checkCancel();
        List<ComplexSearchable> ses = new LinkedList<ComplexSearchable>();

        // A candidate needs the filter's approval, a loadable probe with a serial part, and that
        // probe's consent to this port; anything else is logged and skipped.
        for (DeviceDescription dd : descriptions) {
            if (filter.accepts(dd,port.getName())) {
                Searchable src = SearchableFactory.create(dd.getCategory(), dd.getType());
                if (src != null && src.getSerialSearchable() != null && src.getSerialSearchable().canSearch(port)) {
                    ses.add(new ComplexSearchable(src, dd));
                } else {
                    info("Searchable of " + dd.getType() + " is not found");
                }
            }
        }
        checkCancel();
        if (!ses.isEmpty()) {
            // Lower search order first; for example, orders 5, 1, 3 are tried as 1, 3, 5.
            ses.sort(Comparator.comparingInt(cs -> cs.getSearchable().getSearchOrder()));
            for (ComplexSearchable cs : ses) {
                checkCancel();
                DeviceDescription dd = cs.getDescription();
                // Checked again because another port thread may have found a device meanwhile and
                // changed the filter's answer.
                if (filter.accepts(dd,port.getName())) {
                    info("Search: " + dd.getName());
                    Searchable src = cs.getSearchable();
                    info("    On params priority: " + order);
                    SerialParams[] params = src.getSerialSearchable().getSearchParams(order);
                    // A probe with no parameter sets for this round is skipped here and can only
                    // answer in another round.
                    if (params == null || params.length == 0) {
                        info("    Continue");
                    } else {
                        long st = System.currentTimeMillis();
                        for (SerialParams sp : params) {
                            checkCancel();
                            notifyProgress(dd, sp);
                            if (filter.accepts(dd,port.getName())) {
                                info("    " + sp);
                                // The parameters are applied to this port, which is also the port
                                // returned on success, while the probe gets its own SerialPort
                                // built from the name and parameters.
                                port.putParams(sp);
                                try {

                                    SerialPort sep = new SerialPort(port.getName(), sp);
                                    DeviceDescription dsc =
                                            src.getSerialSearchable().search(sep);
                                    if(dsc!=null)
                                        notifyProgress(dsc, sp);
                                    info("    >>>Found, " + port.getName() + "," + port.getParams() + ", timeout=" + (System.currentTimeMillis() - st)+" ms" + (dsc != null ? ", ANOTHER TYPE: " + dsc : ""));
                                    info("    ***Total scan timeout: "+(System.currentTimeMillis()-startTime)+" ms");
                                    DeviceDescription res = dsc == null ? cs.getDescription() : dsc;
                                    filter.onFound(res);
                                    String identity=null;
                                    // Identity is read from the port only when it was requested.
                                    if(getInfo)
                                        identity=src.getSerialSearchable().identity(port);
                                    return new ConnectedDevice(port, res,identity);
                                } catch (NotFoundException ex) {
                                    info("    Not found " + dd.getCategory() + ":" + dd.getType() + ", params=" + sp + ", timeout=" + (System.currentTimeMillis() - st)+" ms");
                                }
                                catch(Throwable ex){
                                    log.error("Unknown error",ex);
                                }
                            }
                        }
                    }
                }
            }
            info("    Total scan timeout: "+(System.currentTimeMillis()-startTime)+" ms");
        }
        return null;
        }catch(BreakException ex){
            return null;
        }catch(Throwable e){
            log.error("Unknown error",e);
            return null;
        }
    }

   
    /**
     * Called between steps; the BreakException it throws is caught in search and turns into null.
     */
    private void checkCancel() throws BreakException {
       if(cancel) throw new BreakException("Search is break"); 
    }
    private void notifyProgress(DeviceDescription dd, SerialParams params) {
       if(searcherListener!=null)
           searcherListener.onProgres(dd, params.toString());
    }

    /**
     * Right-aligns the port name to width 5, e.g. "COM1" logs as " COM1# message".
     */
    private void info(Object message) {
        log.info(String.format("%5s", port.getName()) + "# " + message);
    }
}
