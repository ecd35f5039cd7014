package ru.torteza.hardware.search;

import ru.torteza.hardware.lookup.DeviceDescription;

/**
 * Интерфейс позволяющий управлять поиском устройств
 */
public interface SearchFilter {
    /**
     * Позволяет определить можно ли искать устройство
     * @param dd  
     * @param port 
     */
    boolean isAllowed(DeviceDescription dd,String port);
    /**
     * Помогает <b>явно</b> указать устройство. 
     * @param dd 
     */
    void onFound(DeviceDescription dd);
}
