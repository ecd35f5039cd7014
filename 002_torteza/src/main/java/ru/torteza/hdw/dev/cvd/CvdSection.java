/*
 * Maps a card dispenser configuration to and from the card-disp element of the XML configuration:
 * parce builds a CvdConfiguration from the element's options, and generate writes the held one
 * back. The held configuration is set only by the second constructor or by parce, and generate
 * needs it to be set.
 */
package ru.torteza.hdw.dev.cvd;

import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.torteza.config.ParceException;
import ru.torteza.config.SerialDeviceSection;
import ru.torteza.io.serial.SerialPort;

public class CvdSection extends SerialDeviceSection {
    public static final String MAIN_CAPACITY = "main-capacity";
    public static final String REJECT_CAPACITY = "reject-capacity";
    public static final String TIMEOUT = "timeout";
    public static final String CHECK_BARCODE = "check-barcode";
    public static final String HAS_BARCODE_SCANNER = "has-barcode-scanner";

    private CvdConfiguration cc;

    public CvdSection() {
    }

    public CvdSection(CvdConfiguration cc) {
        this.cc = cc;
    }

    @Override
    public String getKey() {
        return "card-disp";
    }

    @Override
    public Element generate(Document doc) {
        return generate(doc, cc);
    }

    @Override
    public void parce(Element element) throws ParceException {
        boolean enable = getEnable(element);
        String type = getDriver(element);
        SerialPort port = getSerialPort(element);
        Map<String, String> opt = readOptions(element);
        // Main capacity and timeout are read without defaults, while reject capacity falls back to
        // 0 and both barcode flags fall back to false; the timeout option fills rejectTimeout.
        cc = new CvdConfiguration(enable, type, port, new CvdOptions(
                readInt(opt, MAIN_CAPACITY),
                readInt(opt, REJECT_CAPACITY, 0),
                readInt(opt, TIMEOUT),
                readBoolean(opt, HAS_BARCODE_SCANNER, false),
                readBoolean(opt, CHECK_BARCODE, false)));
    }

    @Override
    public void generateOptions(Document doc, Element root) {
        CvdOptions co = cc.getOptions();
        if (co != null) {
            writeOption(doc, root, MAIN_CAPACITY, Integer.toString(co.getMainBoxCapacity()));
            // Values equal to their parse defaults are left out: a reject capacity of 0 or a false
            // flag writes nothing, and parce reads the missing option back as 0 or false, so the
            // round trip keeps the value.
            if (co.getRejectBoxCapacity() > 0) {
                writeOption(doc, root, REJECT_CAPACITY, Integer.toString(co.getRejectBoxCapacity()));
            }
            writeOption(doc, root, TIMEOUT, Integer.toString(co.getRejectTimeout()));
            if (co.isCheckBarcode()) {
                writeOption(doc, root, CHECK_BARCODE, Boolean.toString(co.isCheckBarcode()));
            }
            if (co.isHasBarcodeScanner()) {
                writeOption(doc, root, HAS_BARCODE_SCANNER, Boolean.toString(co.isHasBarcodeScanner()));
            }
        }
    }

    public CvdConfiguration getConfiguration() {
        return cc;
    }
}
