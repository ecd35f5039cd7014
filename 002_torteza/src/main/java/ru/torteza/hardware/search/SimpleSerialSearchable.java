/*
 * Base for searchables without a USB probe: getUsbSearchable always returns null.
 */
package ru.torteza.hardware.search;

public abstract class SimpleSerialSearchable implements Searchable{

    @Override
    public UsbSearchable getUsbSearchable() {
        return null;
    }
    
}
