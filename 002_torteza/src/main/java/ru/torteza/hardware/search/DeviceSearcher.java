/*
 * Runs a device search across many ports in parallel on a fixed thread pool. search turns each
 * port name into a serial or USB task, submits it and records it in a shared list so that cancel
 * can reach it. It then waits for the tasks in submission order and merges their results into one
 * SearchResult. One filter and one listener are shared by all tasks of a call, so they are used
 * from several threads at once. The pool is reused across calls until shutdown.
 */
package ru.torteza.hardware.search;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.log4j.Logger;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.io.PortScanner;
import ru.torteza.io.PortType;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io.usb.UsbPort;

public class DeviceSearcher {
    protected Logger log = Logger.getLogger(DeviceSearcher.class);
    private final ExecutorService service;
    /**
     * Number of parameter rounds each port task tries; it is passed on unchanged.
     */
    private final int deep;
    /**
     * When true, found serial devices also get an identity string.
     */
    private final boolean getInfo;

    /**
     * Tasks of the latest search, guarded by its own monitor and cleared at the start of each
     * search, so cancel reaches only the current search's tasks.
     */
    private final java.util.List<PortRunnable> prs = new LinkedList<PortRunnable>();

    public DeviceSearcher(int threadCount, int deep,boolean getInfo) {
        if (threadCount < 1 || threadCount > 30) {
            throw new IllegalArgumentException("Thread count must be in range 1..30");
        }
        service = Executors.newFixedThreadPool(threadCount);
        this.deep = deep;
        this.getInfo=getInfo;
    }

    public void shutdown() {
        service.shutdown();
    }

    /**
     * Flags every current task; a cancelled serial task ends at its next check and reports null.
     */
    public void cancel() {
        synchronized (prs) {
            for (PortRunnable pr : prs) {
                pr.cancel();
            }
        }
    }

    /**
     * founded lists devices from an earlier search, and a serial port whose name matches one of
     * them gets that device tried first. Ports typed neither serial nor USB are skipped. The call
     * blocks until the tasks finish.
     */
    public SearchResult search(String[] ports, Collection<DeviceDescription> dds, List<ConnectedDevice> founded,
            SearchFilter filter,SearchListener searchListener) {
        if (ports == null) {
            throw new NullPointerException("Ports");
        }
        if (dds == null) {
            throw new NullPointerException("DeviceDescriptions");
        }
        if (filter == null) {
            throw new NullPointerException("Filter ");
        }
        long begin = System.currentTimeMillis();
        java.util.List<Future<ConnectedDeviceResult>> results = new LinkedList<Future<ConnectedDeviceResult>>();
        synchronized (prs) {
            prs.clear();

            for (String sp : ports) {
                PortType pt= PortScanner.suggestType(sp);
                PortRunnable pr;
                if(pt==PortType.SerialPort){
                    pr=new SerialPortRunnable(new SerialPort(sp), dds, getConnectedDevice(sp, founded), filter,
                    searchListener, deep,getInfo);
                }else if(pt==PortType.UsbPort){
                    pr=new UsbPortRunnable(new UsbPort(sp), dds, filter, searchListener, deep, getInfo);
                }else continue;
                prs.add(pr);
                results.add(service.submit(pr));
            }
        }
        SearchResult sr = new SearchResult();
        final java.util.List<Future<?>> disc = new LinkedList<Future<?>>();
        // Waits on each future in turn; the first ExecutionException or other error ends
        // collection, and the devices merged so far are still returned.
        try {
            for (Future<ConnectedDeviceResult> f : results) {
                ConnectedDeviceResult cd = f.get();
                if(cd!=null) cd.addResult(sr);
            }
        } catch (InterruptedException ex) {
            // Restores the interrupt flag and returns the partial result.
            Thread.currentThread().interrupt();
        } catch (ExecutionException ex) {
            log.error("Error on execute", ex);
        } catch (Throwable ex) {
            log.error("Unknown error", ex);
        }
        // Elapsed wall time in ms for the whole call, including the wait.
        sr.setTimeout(System.currentTimeMillis() - begin);
        return sr;
    }

    /**
     * Linear match on the exact port name; a null list or no match gives null, which the task
     * treats as having no previous device.
     */
    private ConnectedDevice getConnectedDevice(String port, List<ConnectedDevice> founded) {
        if (founded == null) {
            return null;
        }
        for (ConnectedDevice cd : founded) {
            if (cd.getPort().getName().equals(port)) {
                return cd;
            }
        }
        return null;
    }
}
