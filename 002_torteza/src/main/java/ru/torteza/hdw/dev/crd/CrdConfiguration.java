/*
 * Serial device configuration for a card reader that also carries optional CardReaderOptions.
 * There are three constructors: one without options, one with options, and one that also passes a
 * logical name to the base class.
 */
package ru.torteza.hdw.dev.crd;

import ru.torteza.hdw.base.SerialDevConfiguration;
import ru.torteza.io.serial.SerialPort;

public class CrdConfiguration extends SerialDevConfiguration{

    private CardReaderOptions crdOptions;

    /**
     * crdOptions stays null here, so getCardReaderOptions returns null.
     */
    public CrdConfiguration(boolean enable, String type, SerialPort port) {
        super(enable, type, port);
    }
    
    public CrdConfiguration(boolean enable, String type, SerialPort port, CardReaderOptions crdOptions) {
        super(enable, type, port);
        this.crdOptions = crdOptions;
    }
    
    public CrdConfiguration(boolean enable, String type, SerialPort port, CardReaderOptions crdOptions, String logicalName) {
        super(enable, type, port, logicalName);
        this.crdOptions = crdOptions;
    }
    
    public CardReaderOptions getCardReaderOptions(){
        return crdOptions;
    }
    
    @Override
    public String toString() {
        return "CrdConfiguration{" +
                "enable=" + isEnable() +
                "type=" + getType() +
                "port=" + getPort() +
                "crdOptions="+crdOptions+
                '}';
    }
    
}
