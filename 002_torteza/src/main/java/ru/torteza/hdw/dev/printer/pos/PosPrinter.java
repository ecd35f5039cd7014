/*
 * Drives a POS receipt printer through a PosPrinterApi and turns marked-up text into printed, cut
 * documents. init gathers device info, resets the device and loads a logo if one is present.
 * print(String) swaps characters, normalises line breaks and splits the text at cut markers. It
 * then prints each part through print(String,int), which parses the part into PrintBlocks and then
 * scrolls, cuts and ejects as PosPrtOptions direct. requestState reads the device state and may
 * mask the paper-near-end flag. open and close delegate to the API.
 */
package ru.torteza.hdw.dev.printer.pos;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import ru.ralriro.model.hardware.DeviceState;
import ru.torteza.hdw.dev.printer.KkmModule;
import ru.torteza.hdw.dev.printer.Printer;
import ru.torteza.hdw.dev.printer.PrnUtils;
import ru.torteza.hdw.dev.printer.pos.pblock.PrintBlock;
import ru.torteza.hdw.dev.printer.pos.pblock.TemplateParser;
import ru.torteza.hdw.handling.DeviceInfo;
import ru.torteza.io.ByteUtil;

public class PosPrinter implements Printer {
    /**
     * Reported as the driver version in the DeviceInfo built by init.
     */
    private static final String DRIVER_VERSION = "2.0.1";
    private final String type;
    private final PosPrinterApi api;
    private final PosPrtOptions options;
    private Logger log;

    /**
     * All four arguments are required; a null one raises NullPointerException naming it.
     */
    public PosPrinter(String type, PosPrinterApi api, PosPrtOptions options, Logger log) {
        if (type == null) {
            throw new NullPointerException("Type is null");
        }
        if (api == null) {
            throw new NullPointerException("PosPrinterApi is null");
        }
        if (options == null) {
            throw new NullPointerException("PosPrtOptions is null");
        }
        if (log == null) {
            throw new NullPointerException("Logger is null");
        }

        this.type = type;
        this.api = api;
        this.options = options;
        this.log = log;
    }

    @Override
    public void open() throws IOException {
        api.open();
    }

    @Override
    public DeviceInfo init() throws IOException {
        log.info("-----------------------------------------------------------");
        // Class 0 matches getPrinterClass.
        DeviceInfo di = new DeviceInfo((short) 0, type);
        di.setPort(api.getType());
        di.setDriver(DRIVER_VERSION);

        DeviceInfoApi ia = api.getInfoApi();
        // The info API is optional, and without it vendor, model and firmware stay unset. The
        // model string gets the id appended in hex.
        if (ia != null) {
            log.info("Printer provides info api, request info");
            int id = ia.getDeviceId();
            log.info("    Device Id: " + id + " " + String.format("(0x%02x)", id));
            String vendor = ia.getVendor();
            log.info("    Vendor: " + vendor);
            di.setVendor(vendor);
            String model = ia.getModel();
            log.info("    Model: " + model);
            di.setModel(model + ", " + ByteUtil.formatHexInts(id));
            String firmware = ia.getFirmware();
            log.info("    Firmware: " + firmware);
            di.setFirmware(firmware);
        }


        // A reset failure is logged and swallowed, so init still reports options and loads the
        // logo.
        try {
            log.info("Try to reset printer");
            api.resetPrinter();
            log.info("Success!");
        } catch (IOException ex) {
            log.info("Error: " + ex.getMessage());
        }


        log.info("Print width : " + options.getWidth());
        log.info("Left margin : " + options.getLeftMargin());
        log.info("Paper scroll : " + options.getScroll());
        log.info("Eject : " + options.getEject());
        log.info("Encoding : " + options.getEncode());
        di.setInfo("width:" + options.getWidth() + ", margin:" + options.getLeftMargin() +
                ", scroll:" + options.getScroll() + ", eject:" + options.getEject() + ", enc:" + options.getEncode());


        ImageApi ima = api.getImageApi();
        if (ima != null) {
            log.info("Printer support image api, load image");
            File f = PrnUtils.getLogoPath("logo.png");
            // The logo is loaded only when logo.png is readable, and any load exception is logged
            // rather than thrown, so init always returns the DeviceInfo.
            if (f.canRead()) {
                try {
                    ima.loadImage(f);
                    log.info("Success!");
                } catch (Exception ex) {
                    log.error("Error on loading: " + ex.getMessage());
                }
            } else {
                log.info("Logo file is not found, skip load. Search path: " + f.getAbsolutePath());
            }
        }

        return di;
    }

    @Override
    public void close() {
        api.close();
    }

    @Override
    public KkmModule getKkmModule() {
        // A POS printer has no KKM module.
        return null;
    }

    @Override
    public void print(String text) throws IOException {
        // Null is rejected. Empty text still passes through and yields one blank part, which is
        // skipped, but the 1 s wait and statistics logging still happen.
        if (text == null) {
            throw new NullPointerException("Text is null");
        }

        String pt = text;
        // Each entry of the replacement map swaps one character for another throughout the text
        // before any markup is handled.
        for (Map.Entry<Character, Character> e : PosPrinterUtils.getReplaceMap().entrySet()) {
            pt = pt.replace(e.getKey().charValue(), e.getValue().charValue());
        }

        // Statistics, when the device offers them, are logged before printing and again after it,
        // so the two entries can be compared.
        PosPrinterStatistics statisticApi = api.getStatistics();
        statLogging(statisticApi);

        //Разбиение по отрезкам
        String docs[] = pt.replace("<!br><br>", "").replace("<!br>\r\n", "").replace("<!br>\n", "").
                replace("\r\n", "<br>").replace("\n", "<br>").split("<cut/>");

        // Before the split, a <!br> marker removes itself and the line break right after it, and
        // remaining CRLF and LF become <br>. For example, "A<!br>\nB\nC<cut/>D" becomes
        // ["AB<br>C", "D"]. split drops trailing empty parts, so text made only of <cut/> markers
        // gives no parts and sends nothing, not even the security preparation.
        if (docs.length > 0) {
            //Если принтер поддерживает API безопасности, обрабатываем его
            PosPrinterSecurity securityApi = api.getSecurityApi();
            if (securityApi != null) {
                log.info("Printer supports security api, process it");
                securityApi.prepare();
            }

            // The flag is cleared after the first part even when that part is blank, so every
            // later non-blank part is preceded by the pause.
            boolean first = true;
            try {
                for (String str : docs) {
                    if (!str.trim().isEmpty()) {
                        if (!first) {
                            // A 5 s pause separates consecutive documents.
                            Thread.sleep(5000);
                        }
                        // Each part ends with a full cut.
                        print(str, PosPrinterApi.CUT_FULL);
                    }
                    if (first) {
                        first = false;
                    }
                }
                // Waits 1 s so the counters reflect the finished job before the second statistics
                // log.
                Thread.sleep(1000);
                statLogging(statisticApi);
            } catch (InterruptedException ex) {
                // An interrupt abandons the remaining parts and skips the final statistics log,
                // and the interrupt flag is restored for the caller.
                Thread.currentThread().interrupt();
            }
        }
    }

    private void statLogging(PosPrinterStatistics statisticApi) throws IOException {
        if (statisticApi != null) {
            log.info("Printer statistics:");
            log.info("    Paper length : " + statisticApi.getPaperLength());
            log.info("    Cuts number  : " + statisticApi.getCutsNumber());
            log.info("    Retracting   : " + statisticApi.getRetracting());
            log.info("    Power up     : " + statisticApi.getPowerUp());
        }
    }

    /**
     * Order per document: initialise, print parsed blocks, scroll, optional wait, cut, eject. The
     * cut comes after the scroll so the last printed lines clear the cutter.
     */
    protected void print(String text, int cutType) throws IOException, InterruptedException {
        //Init
        log.info("Init printer: " + options);
        api.initialize();

        //Печатаем сам текст
        log.info("Process text (len=" + text.length() + "): " + text);
        List<PrintBlock> pbs = TemplateParser.parce(text, log);
        log.info("Blocks count: " + pbs.size());

        for (PrintBlock pb : pbs) {
            log.info("Print block: " + pb);
            pb.print(api);
        }

        //Скроллим слип при необходимости
        if (options.getScroll() > 0) {
            log.info("Make scroll: " + options.getScroll());
            api.scroll(options.getScroll());
        }

        // Texts longer than 1000 characters wait half a millisecond per character before the cut,
        // e.g. 1500 characters wait 750 ms.
        if (text.length() > 1000) {
            int l = (int) (text.length() * 0.5);
            log.info("Sleep: " + l + " ms");
            Thread.sleep(l);
        }

        //Отрезка
        log.info("Cut");
        api.cut(cutType);

        //Дополнительная отмотка
        if (options.getEject() > 0) {
            log.info("Eject document " + options.getEject());
            api.eject(options.getEject());
        }

        log.info("Print done");
    }

    @Override
    public DeviceState requestState() throws IOException {
        DeviceState ds = api.getState();
        // Masking clears only bit value 1 and keeps the other flags, e.g. flags 3 become 2.
        if (!options.isUsePneSensor()) {
            // Сбрасываем флаг близкого окончания бумаги
            ds = new DeviceState(ds.getDeviceClass(), ds.getState(), ds.getFlags() & ~1);
        }
        return ds;
    }

    @Override
    public short getPrinterClass() {
        // Always 0, the same class init puts into DeviceInfo.
        return 0;
    }
}
