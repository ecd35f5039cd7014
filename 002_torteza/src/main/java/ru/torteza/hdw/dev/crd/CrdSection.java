/*
 * Reads and writes the "cardreader" configuration section. parce builds a CrdConfiguration from
 * the element's enable flag, driver type, serial port and logical name. generate writes the stored
 * configuration back through the base class.
 */
package ru.torteza.hdw.dev.crd;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import ru.torteza.config.ParceException;
import ru.torteza.config.SerialDeviceSection;
import ru.torteza.io.serial.SerialPort;

public class CrdSection extends SerialDeviceSection{

    private CrdConfiguration crdConf;
    
    /**
     * crdConf stays null until parce is called.
     */
    public CrdSection(){
    }
    
    public CrdSection(CrdConfiguration crdConf){
        this.crdConf = crdConf;
    }
    
    public CrdConfiguration getConfiguration(){
        return crdConf;
    }

    @Override
    protected void generateOptions(Document document, Element element) {
        //ничего не генерируем
    }

    @Override
    public String getKey() {
        return "cardreader";
    }

    @Override
    public void parce(Element element) throws ParceException {
        boolean enable = getEnable(element);
        String type = getDriver(element);
        SerialPort port = getSerialPort(element);
        String logicalName = getLogicalName(element);
        // Each parse creates new empty CardReaderOptions and replaces the current configuration.
        crdConf = new CrdConfiguration(enable, type, port, new CardReaderOptions(), logicalName);
    }

    @Override
    public Node generate(Document document) {
        return generate(document, crdConf);
    }
}
