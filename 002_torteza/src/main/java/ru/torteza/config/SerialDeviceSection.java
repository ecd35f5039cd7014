package ru.torteza.config;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.torteza.hdw.base.SerialDevConfiguration;
import ru.torteza.io.PortFactory;
import ru.torteza.io.WrongPortFormatException;
import ru.torteza.io.serial.SerialPort;

/**
 * Секция устройства на последовательном порту, в группе "hardware". Атрибуты: active (по умолчанию
 * true), driver, port в виде name:speed,data,stop,parity и необязательное логическое имя name.
 */
public abstract class SerialDeviceSection extends BaseSection {

    private static final String ACTIVE = "active";
    private static final String DRIVER = "driver";
    private static final String PORT = "port";
    private static final String NAME = "name";

    @Override
    public String getGroup() {
        return "hardware";
    }

    protected boolean getEnable(Element element) {
        return readBoolean(element.getAttribute(ACTIVE), true);
    }

    protected String getDriver(Element element) {
        return element.getAttribute(DRIVER);
    }

    /**
     * An empty name gives null.
     */
    protected String getLogicalName(Element element) {
        String name = element.getAttribute(NAME);
        return name.isEmpty() ? null : name;
    }

    /**
     * An empty port attribute gives null.
     */
    protected SerialPort getSerialPort(Element element) throws ParceException {
        String port = element.getAttribute(PORT);
        if (port.isEmpty()) {
            return null;
        }
        try {
            return PortFactory.createSerialPort(port);
        } catch (WrongPortFormatException e) {
            throw new ParceException(e);
        }
    }

    /**
     * Writes the common attributes and then the driver options; without a configuration nothing
     * is written and null is returned.
     */
    protected Element generate(Document doc, SerialDevConfiguration conf) {
        if (conf == null) {
            return null;
        }
        Element root = doc.createElement(getKey());
        root.setAttribute(ACTIVE, Boolean.toString(conf.isEnable()));
        root.setAttribute(DRIVER, conf.getType());
        if (conf.getPort() != null) {
            root.setAttribute(PORT, conf.getPort().asStr());
        }
        if (conf.getLogicalName() != null) {
            root.setAttribute(NAME, conf.getLogicalName());
        }
        generateOptions(doc, root);
        return root;
    }

    protected abstract void generateOptions(Document doc, Element root);
}
