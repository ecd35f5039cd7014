/*
 * Reads and writes the barcode element of the XML configuration. parce builds a BarConfiguration
 * from the enable, driver and port values read by the base section. generate writes that
 * configuration back, and no option entries are written.
 */
package ru.torteza.hdw.dev.barcode;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.torteza.config.ParceException;
import ru.torteza.config.SerialDeviceSection;
import ru.torteza.io.serial.SerialPort;

public class BarSection extends SerialDeviceSection {
	private BarConfiguration conf;

	public BarSection() {
	}

	public BarSection(BarConfiguration conf) {
		this.conf = conf;
	}

	@Override
	public String getKey() {
		return "barcode";
	}

	@Override
	public void parce(Element element) throws ParceException {
		boolean enable = getEnable(element);
		String type = getDriver(element);
		SerialPort port = getSerialPort(element);
		// Scanner options are not read from the XML, so the stop character is always the default
		// line feed.
		conf = new BarConfiguration(enable, type, port, new BarOptions());
	}

	@Override
	public Element generate(Document doc) {
		return generate(doc, conf);
	}

	@Override
	protected void generateOptions(Document doc, Element root) {
	}

	public BarConfiguration getConfiguration() {
		return conf;
	}
}
