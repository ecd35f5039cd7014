/*
 * Probes one USB port for a device. It keeps the descriptions the filter admits that also have a
 * registered probe with a handler, sorts them with SearchablePriorityComparator, and calls each
 * handler's find in turn. The first call that does not throw NotFoundException yields a
 * UsbConnectedDevice, with a serial number read by the same handler when requested. The listener
 * and the filter are told what was found before it returns. A break request, or any other
 * Throwable, ends the search with null.
 */
package ru.torteza.hardware.search;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.lookup.DeviceRegistry;
import ru.torteza.io.usb.UsbPort;

/**
 * Поиск устройства на заданном USB порту
 * Описатели, разрешенные фильтром, перебираются в порядке приоритета,
 * поиск прекращается на первом найденном устройстве
 */
class PortSearcher2 {

    private Logger logger = LoggerFactory.getLogger("port-searcher");

    /**
     * Порт на котором производим лукап
     */
    private UsbPort port;

    /**
     * Описатели устройств в системе которые необходимо искать
     */
    private Collection<DeviceDescription> descriptions;

    /**
     * Фильтр для определения неверных кандидатов
     */
    private SearchFilter filter;

    /**
     * Приоритет поиска
     */
    private int priority;

    /**
     * Флаг нужно ли читать серийный номер
     */
    private boolean withSerial;

    /**
     * Интерфейс для уведомления о найденном устройстве
     */
    private ProgressListener listener;

    /**
     * Read by checkBreak before sorting and before each candidate; once true, search returns null
     * at the next check.
     */
    private boolean breakRequested = false;

    /**
     * Port, descriptions and filter must be non-null or a NullPointerException naming the argument
     * is thrown. The listener may be null because notifyFound checks it. Priority is only written
     * to the log.
     */
    public PortSearcher2(UsbPort port,
                         Collection<DeviceDescription> desc,
                         SearchFilter filter,
                         ProgressListener listener,
                         int priority,
                         boolean withSerial) {

        if (port == null) {
            throw new NullPointerException("UsbPort");
        }

        if (desc == null) {
            throw new NullPointerException("DeviceDescription");
        }

        if (filter == null) {
            throw new NullPointerException("SearchFilter");
        }

        this.port = port;
        this.descriptions = desc;
        this.filter = filter;
        this.listener = listener;
        this.priority = priority;
        this.withSerial = withSerial;
    }

    public UsbConnectedDevice search() {
        try {
            long startTime = System.currentTimeMillis();
            //Собираем список всех девайсов
            List<PrioritizedProbe> devices = new LinkedList<PrioritizedProbe>();
            for (DeviceDescription dev : descriptions) {
                log("try " + dev);
                // Descriptions rejected here are never probed. Accepted ones are asked again
                // before probing.
                if (filter.accepts(dev, port.getName())) {
                    //Ищем для него "исследователь"
                    Probe searchable = DeviceRegistry.findSearchable(dev);
                    // Both find and readSerial are called on the handler, so a probe without one
                    // cannot be used and is skipped.
                    if (searchable == null || searchable.getHandler() == null) {
                        log("Searchable of " + dev.getType() + " is not found");
                        continue;
                    }
                    //Добавили исследователей конкретного девайса с приоритетом
                    devices.add(new PrioritizedProbe(searchable, dev));
                } else {
                    log("Not allowed");
                }
            }

            checkBreak();
            // With no usable candidates the method only logs and falls through to return null.
            if (!devices.isEmpty()) {
                //Упорядочим по приоритету
                Collections.sort(devices, new SearchablePriorityComparator());

                for (PrioritizedProbe device : devices) {
                    checkBreak();

                    DeviceDescription desc = device.getDevice();
                    if (filter.accepts(desc, port.getName())) {
                        log("Search: " + desc.getName());

                        Probe searchable = device.getProbe();

                        log("    On params priority: " + priority);

                        long start = System.currentTimeMillis();
                        if (filter.accepts(desc, port.getName())) {
                            try {
                                DeviceDescription rdesc = searchable.getHandler().find(port);
                                // The listener hears only about a returned description that
                                // differs from the sought one. A null result sends no progress
                                // notice.
                                if (rdesc != null) {
                                    //конкретика
                                    notifyFound(rdesc);
                                }

                                log("    >>>Found, " + port.getName() + ", timeout=" + (System.currentTimeMillis() - start) + " ms" + (rdesc != null ? ", ANOTHER TYPE: " + rdesc : ""));
                                log("    ***Total scan timeout: " + (System.currentTimeMillis() - startTime) + " ms");

                                //конкретное устройство в порту
                                DeviceDescription found = rdesc == null ? device.getDevice() : rdesc;

                                filter.onFound(found);

                                String serial = null;
                                // Without withSerial the returned device carries a null serial.
                                if (withSerial) {
                                    serial = searchable.getHandler().readSerial(port);
                                }

                                return new UsbConnectedDevice(port, found, serial);

                            } catch (NotFoundException ex) {
                                log("    Not found " + desc.getCategory() + ":" + desc.getType() + ", timeout=" + (System.currentTimeMillis() - start) + " ms");
                            } finally {
                                //записали таймаут
                                recordTiming(desc, port, (System.currentTimeMillis() - start));
                            }
                        }
                    }
                }

                log("    Total scan timeout: " + (System.currentTimeMillis() - startTime) + " ms");
            } else {
                log("Searchable for usb2lp ports are't found");
            }
        } catch (BreakException ex) {
            return null;
        } catch (Throwable ex) {
            logger.error("Unknown exception", ex);
        }
        return null;
    }

    private void recordTiming(DeviceDescription rdesc, UsbPort port, long time) {
    }

    private void checkBreak() throws BreakException {
        if (breakRequested) {
            throw new BreakException("Search is break");
        }
    }

    private void notifyFound(DeviceDescription rdesc) {
        if (listener != null) {
            // The status text sent with a found description is always empty.
            listener.onProgress(rdesc, "");
        }
    }

    private void log(Object text) {
        // The port name is right-aligned to width 5, so "COM3" gives " COM3# text". Every message
        // is logged at error level.
        logger.error(String.format("%5s", port.getName()) + "# " + text);
    }
}
