/*
 * Converts between a printer configuration element and a PrtConfiguration, in both directions.
 * parce reads the "class" attribute and passes the element to one of three readers. Each reader
 * replaces conf with a fresh PrtConfiguration that carries only that class's sub-configuration.
 * generate dispatches on the stored class and builds an element named by getKey. Most options are
 * written only when they differ from the default their reader falls back to, so reading the output
 * back gives the same values. Ports travel as a "port" attribute: getPort or getSerialPort parse
 * it, and formatPort writes it in the matching name:speed,data,stop,parity form for serial ports.
 */
package ru.torteza.hdw.dev.printer;

import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import ru.torteza.config.BaseSection;
import ru.torteza.config.ParceException;
import ru.torteza.hdw.dev.printer.ipp.IppPrtConfiguration;
import ru.torteza.hdw.dev.printer.ipp.IppPrtOptions;
import ru.torteza.hdw.dev.printer.kkm.KkmPrtConfiguration;
import ru.torteza.hdw.dev.printer.kkm.KkmPrtOptions;
import ru.torteza.hdw.dev.printer.pos.PosPrinterUtils;
import ru.torteza.hdw.dev.printer.pos.PosPrtConfiguration;
import ru.torteza.hdw.dev.printer.pos.PosPrtOptions;
import ru.torteza.io.Port;
import ru.torteza.io.PortScanner;
import ru.torteza.io.PortType;
import ru.torteza.io.parallel.ParallelPort;
import ru.torteza.io.serial.DataBits;
import ru.torteza.io.serial.Parity;
import ru.torteza.io.serial.SerialParams;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io.serial.StopBits;
import ru.torteza.io.usb.UsbPort;

public class PrtSection extends BaseSection
{
    /**
     * Attribute on the printer element whose value ("ipp", "pos" or "kkm") selects the reader in
     * parce and the writer in generate.
     */
    private static final String DEV_CLASS = "class";
    private static final String CLASS_IPP = "ipp";
    private static final String CLASS_POS = "pos";
    private static final String CLASS_KKM = "kkm";

    /**
     * Read directly as an element attribute; the other IPP keys below are option names handled
     * through readOptions and writeOption.
     */
    private static final String IPP_NAME = "name";
    private static final String IPP_ATTR_FONT_SIZE = "font-size";
    private static final String IPP_ATTR_FONT_NAME = "font-name";
    private static final String IPP_ATTR_SCROLL = "scroll";

    /**
     * POS_TYPE and KKM_TYPE are element attributes like IPP_NAME; the remaining keys in each group
     * are option names.
     */
    private static final String POS_TYPE = "type";
    private static final String POS_LEFT_MARGIN = "left-margin";
    private static final String POS_WIDTH = "width";
    private static final String POS_SCROLL = "scroll";
    private static final String POS_FONT = "font";
    private static final String POS_CUSTOM_FONT = "use-custom-font";
    private static final String POS_SPACING = "spacing";
    private static final String POS_EJECT = "eject";
    private static final String POS_ENCODE = "encode";
    private static final String POS_USE_PNE_SENSOR = "use-pne-sensor";

    private static final String KKM_TYPE = "type";
    private static final String KKM_PRN_MODE = "prn-mode";
    private static final String KKM_WIDTH = "width";
    private static final String KKM_SCROLL = "scroll";
    private static final String KKM_PWD1 = "password1";
    private static final String KKM_PWD2 = "password2";
    private static final String KKM_PRESENTER = "presenter";

    /**
     * Set by the checking constructor or replaced on every parce call; generate and
     * getConfiguration read it.
     */
    private PrtConfiguration conf;

    /**
     * Leaves conf null, so parce must run before generate, which dereferences it.
     */
    public PrtSection()
    {
    }

    /**
     * Rejects null up front so that generate can be called without parsing first.
     */
    public PrtSection(PrtConfiguration conf)
    {
        if(conf == null) throw new NullPointerException("PrtConfiguration is null");
        this.conf = conf;
    }

    @Override
    public String getGroup()
    {
        return "hardware";
    }

    @Override
    public String getKey()
    {
        // Also used as the element name by the three generate methods, so changing it changes the
        // written tag.
        return "printer";
    }

    @Override
    public void parce(Element element) throws ParceException
    {
        // A missing attribute reads as an empty string. That matches no class and ends in a
        // ParceException with nothing after the colon.
        String prtClass = element.getAttribute(DEV_CLASS);
        if(CLASS_IPP.equals(prtClass))
        {
            parceIpp(element);
        } else if(CLASS_POS.equals(prtClass))
        {
            parcePos(element);
        } else if(CLASS_KKM.equals(prtClass))
        {
            parceKkm(element);
        } else
        {
            throw new ParceException("Wrong printer class: " + prtClass);
        }
    }

    @Override
    public Node generate(Document doc)
    {
        String prtClass = conf.getPrtClass();
        if(CLASS_IPP.equals(prtClass))
        {
            return generateIpp(doc);
        } else if(CLASS_POS.equals(prtClass))
        {
            return generatePos(doc);
        } else if(CLASS_KKM.equals(prtClass))
        {
            return generateKkm(doc);
        }
        // Any other stored class, including null, yields null instead of an element.
        return null;
    }

    private void parceIpp(Element element)
    {
        String name = element.getAttribute(IPP_NAME);

        Map<String, String> opts = readOptions(element);

        // These defaults (size 9, empty font name, scroll 0) are exactly the values generateIpp
        // leaves out, so a round trip restores them.
        int fontSize = readInt(opts, IPP_ATTR_FONT_SIZE, 9);
        String fontName = readString(opts, IPP_ATTR_FONT_NAME, "");
        int scroll = readInt(opts, IPP_ATTR_SCROLL, 0);

        // Each parse builds a new configuration, discarding any sub-configuration of another class
        // from an earlier call.
        conf = new PrtConfiguration();
        conf.setPrtClass(CLASS_IPP);
        conf.setIppPrtConfiguration(new IppPrtConfiguration(name, new IppPrtOptions(fontSize, fontName, scroll)));
    }

    private void parceKkm(Element element) throws ParceException
    {
        String type = element.getAttribute(KKM_TYPE);

        Map<String, String> opts = readOptions(element);

        // Printer mode off, and width, scroll and presenter at 0, are the values generateKkm
        // omits. The passwords come straight from the map and are null when the option is absent.
        boolean prnMode = readBoolean(opts, KKM_PRN_MODE, false);
        int width = readInt(opts, KKM_WIDTH, 0);
        int scroll = readInt(opts, KKM_SCROLL, 0);
        String pwd1 = opts.get(KKM_PWD1);
        String pwd2 = opts.get(KKM_PWD2);
        int presenter = readInt(opts, KKM_PRESENTER, 0);

        conf = new PrtConfiguration();
        conf.setPrtClass(CLASS_KKM);
        // KKM printers take only a serial port, so the port goes through getSerialPort rather than
        // getPort.
        conf.setKkmPrtConfiguration(new KkmPrtConfiguration(type, getSerialPort(element),
                                new KkmPrtOptions(prnMode, width, scroll, pwd1, pwd2, presenter)));
    }

    public PrtConfiguration getConfiguration()
    {
        return conf;
    }

    private Node generateIpp(Document doc)
    {
        Element root = doc.createElement(getKey());
        IppPrtConfiguration c = conf.getIppPrtConfiguration();

        root.setAttribute(DEV_CLASS, CLASS_IPP);
        root.setAttribute(IPP_NAME, c.getName());

        // Null and empty names are both skipped, matching the empty default in parceIpp.
        if(c.getOptions().getFontName() != null && !c.getOptions().getFontName().isEmpty())
        {
            writeOption(doc, root, IPP_ATTR_FONT_NAME, c.getOptions().getFontName());
        }

        // Size 9 is the reader's default, so only other sizes are stored: a size of 12 becomes a
        // font-size option, while 9 writes none.
        if(c.getOptions().getFontSize() != 9)
        {
            writeOption(doc, root, IPP_ATTR_FONT_SIZE, c.getOptions().getFontSize());
        }

        // Only a positive scroll is stored; zero or negative values are omitted and read back as
        // 0.
        if(c.getOptions().getScroll() > 0)
        {
            writeOption(doc, root, IPP_ATTR_SCROLL, c.getOptions().getScroll());
        }

        return root;
    }

    private void parcePos(Element element) throws ParceException
    {
        String type = element.getAttribute(POS_TYPE);

        Map<String, String> opts = readOptions(element);

        // Left margin and width are read without a default, and generatePos always writes both so
        // that its output can be read back.
        int leftMargin = readInt(opts, POS_LEFT_MARGIN);
        int width = readInt(opts, POS_WIDTH);
        int scroll = readInt(opts, POS_SCROLL, 0);
        int font = readInt(opts, POS_FONT, 0);
        int spacing = readInt(opts, POS_SPACING, 0);
        int eject = readInt(opts, POS_EJECT, 0);
        // Encoding defaults to the PosPrinterUtils default, and generatePos writes it only when a
        // different encoding is set.
        String encode = readString(opts, POS_ENCODE, PosPrinterUtils.getDefaultEncoding());
        // PNE sensor use defaults to on and custom font to off; generatePos stores each one only
        // in its non-default state.
        boolean usePne = readBoolean(opts, POS_USE_PNE_SENSOR, true);
        boolean useCustomFont = readBoolean(opts, POS_CUSTOM_FONT, false);

        conf = new PrtConfiguration();
        conf.setPrtClass(CLASS_POS);
        // The port may be serial, parallel or USB, or null when the attribute is empty.
        conf.setPosPrtConfiguration(new PosPrtConfiguration(type, getPort(element),
                                new PosPrtOptions(leftMargin, width, scroll, font, spacing, eject, usePne, encode, useCustomFont)));
    }

    private Node generatePos(Document doc)
    {
        Element root = doc.createElement(getKey());
        PosPrtConfiguration c = conf.getPosPrtConfiguration();
        PosPrtOptions o = c.getOptions();

        root.setAttribute(DEV_CLASS, CLASS_POS);
        root.setAttribute(POS_TYPE, c.getType());
        // Written through formatPort, whose output getPort parses back. A null port becomes an
        // empty attribute, which getPort turns into null again.
        root.setAttribute("port", formatPort(c.getPort()));

        // Always present, matching the default-less reads in parcePos.
        writeOption(doc, root, POS_LEFT_MARGIN, Integer.toString(o.getLeftMargin()));
        writeOption(doc, root, POS_WIDTH, Integer.toString(o.getWidth()));

        // A null encoding is skipped, as is one equal to the default.
        if(o.getEncode() != null && !PosPrinterUtils.getDefaultEncoding().equals(o.getEncode()))
            writeOption(doc, root, POS_ENCODE, o.getEncode());

        if(o.getScroll() > 0) writeOption(doc, root, POS_SCROLL, Integer.toString(o.getScroll()));
        // Font and spacing skip only zero, so negative values are written, unlike scroll and
        // eject, which must be positive.
        if(o.getFont() != 0) writeOption(doc, root, POS_FONT, Integer.toString(o.getFont()));
        if(o.getSpacing() != 0) writeOption(doc, root, POS_SPACING, Integer.toString(o.getSpacing()));
        if(o.getEject() > 0) writeOption(doc, root, POS_EJECT, Integer.toString(o.getEject()));
        // Written only as "false", since true is the reader's default.
        if(!o.isUsePneSensor()) writeOption(doc, root, POS_USE_PNE_SENSOR, Boolean.toString(o.isUsePneSensor()));

        if(o.isUseCustomFont()) writeOption(doc, root, POS_CUSTOM_FONT, Boolean.TRUE.toString());

        return root;
    }

    private Node generateKkm(Document doc)
    {
        Element root = doc.createElement(getKey());
        KkmPrtConfiguration c = conf.getKkmPrtConfiguration();
        KkmPrtOptions o = c.getOptions();

        root.setAttribute(DEV_CLASS, CLASS_KKM);
        root.setAttribute(KKM_TYPE, c.getType());

        root.setAttribute("port", formatPort(c.getPort()));

        // Width and scroll are stored only when positive; parceKkm defaults both to 0.
        if(o.getWidth() > 0) writeOption(doc, root, KKM_WIDTH, Integer.toString(o.getWidth()));
        if(o.getScroll() > 0) writeOption(doc, root, KKM_SCROLL, Integer.toString(o.getScroll()));

        if(o.isPrinterMode()) writeOption(doc, root, KKM_PRN_MODE, Boolean.toString(o.isPrinterMode()));

        // Null and empty passwords are both omitted, so both read back as null in parceKkm.
        if(o.getPassword1() != null && !o.getPassword1().isEmpty())
            writeOption(doc, root, KKM_PWD1, o.getPassword1());
        if(o.getPassword2() != null && !o.getPassword2().isEmpty())
            writeOption(doc, root, KKM_PWD2, o.getPassword2());

        if(o.getPresenterMode() != 0)
            writeOption(doc, root, KKM_PRESENTER, Integer.toString(o.getPresenterMode()));

        return root;
    }

    /**
     * Parses the "port" attribute into a serial, parallel or USB port, or returns null when it is
     * empty. A value matching the serial pattern name:speed,databits,stopbits,parity must name a
     * serial port; any other value is typed by PortScanner.suggestType.
     */
    protected Port getPort(Element element) throws ParceException
    {
        String port = element.getAttribute("port");

        if(port.isEmpty())
        {
            return null;
        }

        // Matched in lower case, so "COM1:9600,8,1,none" qualifies. The split works on the
        // original text, giving the name COM1 and the parts 9600, 8, 1 and none.
        if(port.toLowerCase().matches("[a-z0-9/]+:\\d+,\\d,(1|1\\.5|2),(none|odd|even|mark|space)"))
        {
            // serialPort
            String[] paths = port.split(":");
            String[] pr = paths[1].split(",");

            // A serial-looking string whose name PortScanner does not class as serial is refused
            // with ParceException.
            if(PortScanner.suggestType(paths[0]) != PortType.SerialPort)
            {
                throw new ParceException("Wrong port type, needs serial " + paths[0]);
            }

            return new SerialPort(paths[0], new SerialParams(
                                                    Integer.parseInt(pr[0]),
                                                    DataBits.value(pr[1]),
                                                    StopBits.value(pr[2]),
                                                    Parity.valueOf(pr[3])));
        } else
        {
            // Without serial parameters, only a name suggested as parallel becomes a ParallelPort;
            // every other name becomes a UsbPort.
            PortType pt = PortScanner.suggestType(port);
            if(pt == PortType.ParallelPort)
            {
                return new ParallelPort(port);
            } else
            {
                return new UsbPort(port);
            }
        }
    }

    /**
     * Reads the "port" attribute in the same name:speed,databits,stopbits,parity form as the
     * serial branch of getPort, and returns null when the attribute is empty. A name not classed
     * as serial raises ParceException.
     */
    protected SerialPort getSerialPort(Element element) throws ParceException
    {
        String port = element.getAttribute("port");

        if(port.isEmpty())
        {
            return null;
        }

        String[] paths = port.split(":");
        String[] pr = paths[1].split(",");

        if(PortScanner.suggestType(paths[0]) != PortType.SerialPort)
        {
            throw new ParceException("Wrong port type, needs serial " + paths[0]);
        }

        return new SerialPort(paths[0], new SerialParams(
                                                Integer.parseInt(pr[0]),
                                                DataBits.value(pr[1]),
                                                StopBits.value(pr[2]),
                                                Parity.valueOf(pr[3])));
    }

    /**
     * Inverse of getPort. A serial port gives its name, a colon, then speed, data bits code, stop
     * bits name and parity joined by commas, for example starting "COM1:9600,". Other ports give
     * just their name, and null gives "".
     */
    protected String formatPort(Port port)
    {
        if(port != null)
        {
            if(port.getType() == PortType.SerialPort)
            {
                SerialPort p = (SerialPort) port;
                return p.getName() + ":"
                        + p.getParams().getSpeed() + ","
                        + p.getParams().getDataBits().getCode() + ","
                        + p.getParams().getStopBits().getName() + ","
                        + p.getParams().getParity();
            } else
            {
                return port.getName();
            }
        }
        return "";
    }
}
