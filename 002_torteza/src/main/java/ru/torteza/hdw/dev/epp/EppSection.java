/*
 * Configuration section stored under the key "pinpad". parce turns an element into an
 * EppConfiguration, and generate writes it back, adding a complete-length option through
 * generateOptions.
 */
package ru.torteza.hdw.dev.epp;

import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import ru.torteza.config.ParceException;
import ru.torteza.config.SerialDeviceSection;
import ru.torteza.io.serial.SerialPort;

/**
 * Секция конфигурации EPP
 *
 */
public class EppSection extends SerialDeviceSection {

    public static final String COMPLATE_LEN = "complete-length";
    private EppConfiguration eppConf;

    /**
     * eppConf stays null until parce runs, so generate and generateOptions need parce to be called
     * first or the other constructor to be used.
     */
    public EppSection() {
    }

    public EppSection(EppConfiguration eppConf) {
        this.eppConf = eppConf;
    }

    /**
     * Конфигурация EPP, заданная при создании или полученная при разборе секции
     *
     * @return конфигурацию EPP
     */
    public EppConfiguration getConfiguration() {
        return eppConf;
    }

    @Override
    protected void generateOptions(Document doc, Element el) {
        Element opt = doc.createElement("option");
        opt.setAttribute("key", COMPLATE_LEN);
        // Writes a single option element. The configuration must carry EppOptions; the
        // three-argument EppConfiguration constructor leaves them null.
        opt.setAttribute("value", Integer.toString(eppConf.getEppOptions().getCompleteLength()));
        el.appendChild(opt);
    }

    @Override
    public String getKey() {
        return "pinpad";
    }

    @Override
    public void parce(Element element) throws ParceException {
        boolean enable = getEnable(element);
        String type = getDriver(element);
        SerialPort port = getSerialPort(element);
        String name = getLogicalName(element);
        Map<String, String> opt = readOptions(element);

        // 0 is passed as the fallback for complete-length. A value outside 0..12 makes the
        // EppOptions constructor throw IllegalArgumentException.
        eppConf = new EppConfiguration(enable, type, port, new EppOptions(readInt(opt, COMPLATE_LEN, 0)), name);
    }

    @Override
    public Node generate(Document dcmnt) {
        return generate(dcmnt, eppConf);
    }
}
