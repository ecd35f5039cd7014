/*
 * Reads and writes the "coin-disp" configuration section for a serial coin dispenser. parce builds
 * a CdmConfiguration from the enable flag, driver name and port, with empty options. generate
 * writes back the held configuration, and no extra option elements are produced.
 */
package ru.torteza.hdw.dev.cashdisp;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.torteza.config.ParceException;
import ru.torteza.config.SerialDeviceSection;
import ru.torteza.io.serial.SerialPort;

public class CdmSection extends SerialDeviceSection {
    
    private CdmConfiguration cc;
    
    /**
     * Leaves cc null until parce runs, so generate called first passes null to the base helper.
     */
    public CdmSection() {
    }
    
    public CdmSection(CdmConfiguration cc) {
        this.cc = cc;
    }
    
    @Override
    public String getKey() {
        return "coin-disp";
    }
    
    @Override
    public Element generate(Document doc) {
        return generate(doc, cc);
    }
    
    @Override
    protected void generateOptions(Document doc, Element root) {
    }
    
    @Override
    public void parce(Element element) throws ParceException {
        boolean enable = getEnable(element);
        String type = getDriver(element);
        SerialPort port = getSerialPort(element);
        // Replaces any configuration given to the constructor, and always starts with fresh empty
        // options.
        cc = new CdmConfiguration(enable, type, port, new CdmOptions());
    }
    
    public CdmConfiguration getConfiguration() {
        return cc;
    }
}
