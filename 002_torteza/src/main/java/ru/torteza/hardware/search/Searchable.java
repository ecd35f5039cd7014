package ru.torteza.hardware.search;

/**
 * Entry point for one device type; either searchable may be null when that bus is not supported.
 */
public interface Searchable {
    
    SerialSearchable getSerialSearchable();
    
    UsbSearchable getUsbSearchable();
    
    /**
     * Чем ниже параметр - тем выше приоритет.
     * @return 
     */
    int getSearchOrder();
    
}
