package ru.torteza.hdw.dev.crd;

/**
 * Custom API of a card reader device.
 */
public interface CustomApi {

    /**
     * 
     * @return custom API implementation identification
     */
    String getName();
    
}
