/*
 * Reads and writes the "webcam" section of an XML configuration. parce takes the enable flag,
 * driver type and port from the element. It then reads the resolution and always-open options,
 * defaulting to "640x480" and "false", and builds a WcmConfiguration. generateOptions writes the
 * resolution back as WIDTHxHEIGHT and writes always-open only when it is true.
 */
package ru.torteza.hdw.dev.webcam;

import java.awt.Dimension;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.torteza.config.ParceException;
import ru.torteza.config.SerialDeviceSection;
import ru.torteza.io.serial.SerialPort;

public class WcmSection extends SerialDeviceSection {

    public static final String RESOLUTION = "resolution";
    public static final String ALWAYS_OPEN = "always-open";


    private WcmConfiguration wcm;

    public WcmSection() {
    }

    public WcmSection(WcmConfiguration wcm) {
        this.wcm = wcm;
    }

    @Override
    public String getKey() {
        return "webcam";
    }

    @Override
    public void parce(Element element) throws ParceException {
        boolean enable = getEnable(element);
        String type = getDriver(element);
        SerialPort port = getSerialPort(element);

        Map<String, String> opt = readOptions(element);
        String resolution = readString(opt, RESOLUTION, "640x480");
        // Boolean.parseBoolean turns any value other than "true", ignoring case, into false, so a
        // misspelled value silently leaves the option off.
        String alwaysOpen = readString(opt, ALWAYS_OPEN, "false");
        try {
            // Example: "1280x720" splits into 1280 and 720. A value with no "x" has no index 1,
            // and it ends in ParceException, as does a part that is not a number.
            int width  = Integer.parseInt(resolution.split("x")[0]);
            int height = Integer.parseInt(resolution.split("x")[1]);
            this.wcm = new WcmConfiguration(enable, type, port,
                  new WcmOptions(new Dimension(width, height), Boolean.parseBoolean(alwaysOpen)));
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            throw new ParceException(e);
        }
    }

    @Override
    public Element generate(Document doc) {
        return generate(doc, wcm);
    }

    @Override
    public void generateOptions(Document doc, Element root) {
        WcmOptions wo = wcm.getOptions();
        if (wo != null && wo.getResolution() != null)
            writeOption(doc, root, RESOLUTION,
                    (int)wo.getResolution().getWidth() + "x" + (int)wo.getResolution().getHeight());
        // A false flag is omitted, and parce reads the missing option back as the default "false".
        if (wo != null && wo.isAlwaysOpen())
            writeOption(doc, root, ALWAYS_OPEN, "true");
    }

    public WcmConfiguration getConfiguration() {
        return wcm;
    }

}
