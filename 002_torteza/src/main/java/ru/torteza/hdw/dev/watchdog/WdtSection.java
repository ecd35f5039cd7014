/*
 * Reads and writes the "watchdog" section of an XML configuration. parce builds a WdtConfiguration
 * from the element's enable flag, driver type and serial port. generate writes the held
 * configuration back, and generateOptions adds nothing because the watchdog has no extra options.
 */
package ru.torteza.hdw.dev.watchdog;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.torteza.config.ParceException;
import ru.torteza.config.SerialDeviceSection;
import ru.torteza.io.serial.SerialPort;

public class WdtSection extends SerialDeviceSection {

        /**
         * Null after the no-argument constructor until parce succeeds.
         */
        private WdtConfiguration wdt;

        public WdtSection() {
        }

        public WdtSection(WdtConfiguration wdt) {
            this.wdt = wdt;
        }

        @Override
        public String getKey() {
            return "watchdog";
        }

        @Override
        public void parce(Element element) throws ParceException {
            boolean enable = getEnable(element);
            String type = getDriver(element);
            SerialPort port = getSerialPort(element);
            this.wdt = new WdtConfiguration(enable, type, port);
        }

        @Override
        public Element generate(Document doc) {
            return generate(doc, wdt);
        }

        @Override
        public void generateOptions(Document doc, Element root) {
        }

        public WdtConfiguration getConfiguration() {
            return wdt;
        }

}
