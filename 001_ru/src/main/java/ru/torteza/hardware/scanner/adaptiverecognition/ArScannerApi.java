/*
 * Drives an Adaptive Recognition document reader through the Pr22 SDK. init opens the first
 * device, registers the logging listeners and records identity data. processJob must run after
 * init because every step reads the shared device field. A job first tries to read a face photo
 * from an e-card chip, then scans the first page under white and infrared light and analyses its
 * MRZ and visual zone into two field maps. It converts each map to DocumentData and hands both,
 * with a scaled page image and a face, to the task's listener; close releases the device.
 */
package ru.torteza.hardware.scanner.adaptiverecognition;

import Pr22.DocScanner;
import Pr22.DocumentReaderDevice;
import Pr22.ECard;
import Pr22.ECardHandling.AuthProcess;
import Pr22.ECardHandling.File;
import Pr22.ECardReader;
import Pr22.Engine;
import Pr22.Imaging.Light;
import Pr22.Imaging.PagePosition;
import Pr22.Imaging.RawImage;
import Pr22.Processing.BinData;
import Pr22.Processing.Document;
import Pr22.Processing.DocumentTypes;
import Pr22.Processing.Field;
import Pr22.Processing.FieldId;
import Pr22.Processing.FieldReference;
import Pr22.Processing.FieldSource;
import Pr22.Processing.Page;
import Pr22.Task.EngineTask;
import Pr22.Util.CompatEnum;

import PrIns.Exceptions.EntryNotFound;
import PrIns.Exceptions.General;
import PrIns.Exceptions.InvalidParameter;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.ralriro.model.hardware.DeviceId;
import ru.ralriro.model.hardware.DeviceInfo;
import ru.torteza.hardware.scanner.DocScannerResult;
import ru.torteza.hardware.scanner.DocScannerState;
import ru.torteza.hardware.scanner.DocScannerTask;
import ru.torteza.hardware.scanner.DocumentData;
import ru.torteza.hardware.scanner.Person;
import ru.torteza.hardware.scanner.ScannerConvertException;
import ru.torteza.hardware.scanner.ScannerInitException;
import ru.torteza.hardware.scanner.ScannerUtils;
import ru.torteza.hardware.scanner.api.ScannerApi;

public class ArScannerApi implements ScannerApi {

    private final Logger log =  LoggerFactory.getLogger("ru.torteza.hardware.scanner.ar.ArScannerApi");

    /**
     * Null until init succeeds and again after close. processJob, readECardFace and authenticate
     * dereference it without checks.
     */
    private DocumentReaderDevice device = null;

    /**
     * Set at the end of a successful init, so getDeviceInfo returns null before that.
     */
    private DeviceInfo.DeviceInfoBuilder deviceInfo;

    @Override
    public void init() throws ScannerInitException {
        // Releases any device from an earlier init, so calling init again starts from a fresh
        // DocumentReaderDevice.
        close();
        try {
            device = new DocumentReaderDevice();
            log.info("Try to init");
            // Selects the device at index 0, the first one the SDK reports.
            device.useDevice(0);
            device.addEventListener(new ArListeners.ConnectionListener());
            device.addEventListener(new ArListeners.DeviceUpdateListener());
            device.addEventListener(new ArListeners.ImageScannedListener());
            device.addEventListener(new ArListeners.ScanStartListener());
            device.addEventListener(new ArListeners.ScanFinishedListener());
            device.addEventListener(new ArListeners.DocFrameFoundListener());

            // Version and calibration data read here are both logged and copied into the device
            // info builder below.
            DocScanner.Information info = device.getScanner().getInfo();
            Engine.Information engineInfo = device.getEngine().getInfo();

            log.info("Info");
            log.info("    Device name: {}", device.getDeviceName());
            log.info("    Calibrated: {}\n", info.isCalibrated());
            log.info("Scanner component versions:");
            log.info("    Firmware: {}", info.getVersion('F'));
            log.info("    Hardware: {}", info.getVersion('H'));
            log.info("    Software: {}\n", info.getVersion('S'));

            log.info("SDK:");
            log.info("    Interface: {}", device.getVersion('A'));
            log.info("    System: {}\n", device.getVersion('S'));

            log.info("Engine:");
            log.info("    Version: {}", engineInfo.getVersion('E'));
            log.info("    Release date: {}", engineInfo.getRequiredLicenseDate());
            log.info("\n");

            log.info("Available card readers:");
            List readers = device.getReaders();
            for (int i = 0; i < readers.size(); ++i) {
                ECardReader.Information rinfo = ((ECardReader)readers.get(i)).getInfo();
                log.info("    {}:{}", i, rinfo.getHwType());
                log.info("        Firmware: {}", rinfo.getVersion('F'));
                log.info("        Hardware: {}", rinfo.getVersion('H'));
                log.info("        Software: {}", rinfo.getVersion('S'));
            }
            log.info("\n\n");
            // The builder takes the scanner firmware and hardware versions, the engine version and
            // both SDK versions, and stores the device name as the serial.
            deviceInfo = new DeviceInfo.DeviceInfoBuilder(new DeviceId(70, Factory.DESCRIPTION.getType()))
                    .withDriver("1.0.1")
                    .withFirmware(info.getVersion('F'))
                    .withFirmware1("Engine: " + engineInfo.getVersion('E'))
                    .withFirmware2("Hdw: " + info.getVersion('H'))
                    .withInfo("SDK: " + device.getVersion('A') + "/" + device.getVersion('S'))
                    .withModel("SMARTKIOSK")
                    .withSerial(device.getDeviceName());
        } catch (General general) {
            // Any SDK General error while opening the device or reading its info surfaces as
            // ScannerInitException.
            throw new ScannerInitException(general);
        }
    }

    @Override
    public void close() {
        // A second call finds device null and does nothing. Close errors are only logged, and the
        // field is cleared either way so init can start over.
        if (device != null) {
            try {
                device.close();
            } catch (Exception e) {
                log.error("Error on close device: {}", e.getMessage());
            }
            device = null;
        }
    }

    @Override
    public void processJob(DocScannerTask tasks, Consumer<String> consumer) {
        log.info("--------------------------------------------------------------------------------");
        log.info("Start process job");
        BufferedImage face = null;
        // The chip read comes first and its SDK errors are only logged. A card failure therefore
        // never stops the page scan; face simply stays null.
        try {
            face = readECardFace();
        } catch (General general) {
            log.error("Error on read face from smart-cart: {}", general.getMessage());
        }
        try {
            DocScanner scanner = device.getScanner();
            Engine engine = device.getEngine();

            log.info("Start scan page");
            Pr22.Task.DocScannerTask task = new Pr22.Task.DocScannerTask();
            // The page is captured under white and infrared light, and the white image becomes the
            // result picture below.
            task.add(Light.White).add(Light.Infra);
            Page page = scanner.scan(task, PagePosition.First);
            log.info("Done!\n");

            log.info("Start analyze page");
            EngineTask enginetask = new EngineTask();
            // MRZ and visual zone are analysed as separate engine tasks on the same page, so their
            // fields land in separate maps.
            enginetask.add(FieldSource.Mrz, FieldId.All);
            Document doc = engine.analyze(page, enginetask);
            log.info("Document:");
            // The engine's numeric document code; buildVizDocument uses it to decide whether
            // composite fields replace the names.
            int dt = doc.toVariant().toInt();
            log.info("    Code: {}", dt);
            log.info("    Type: {}", DocumentTypes.getName(doc.toVariant().toInt()));
            log.info("    Status: {}", doc.getStatus().toString());
            log.info("    IssueCountry: {}\n", getFieldValue(doc, FieldId.IssueCountry));
            Map<String, String> mrzFields = readFields("Mrz fields:", doc);

            log.info("Find face");
            EngineTask enginetaskViz = new EngineTask();
            enginetaskViz.add(FieldSource.Viz, FieldId.All);
            Document docViz = engine.analyze(page, enginetaskViz);
            Map<String, String> vizFields = readFields("Viz fields:", docViz);
            // copy face
            BufferedImage faceViz = null;
            // The loop does not stop at a match, so if several references print as VizFace the
            // last one wins. The comparison ignores case.
            for (FieldReference reference : (List<FieldReference>) docViz.getFields()) {
                if ("VizFace".equalsIgnoreCase(reference.toString())) {
                    faceViz = docViz.getField(reference).getImage().toImage();
                }
            }



            // Both builders run before onResult. A ScannerConvertException from an unknown MRZ
            // type lands in the catch below, and the listener gets onError instead.
            tasks.getListener().onResult(new DocScannerResult(
                    buildMrzDocument(mrzFields),
                    buildVizDocument(vizFields, dt),
                    // Full image!
                    scaleImage(scanner.getPage(0).select(Light.White).docView().getImage().toImage(), 1280),
                    // Prefer smartcart
                    face != null ? face : scaleImage(faceViz,480) ));

        } catch (Exception ex) {
            // General - из sdk
            log.error("Error on scan", ex);
            // Any failure in scanning, analysis, conversion or scaling ends in one onError call
            // with no partial result.
            tasks.getListener().onError();
        }
        log.info("Finish\n\n");
    }

    /**
     * Collects every field of the analysed document, keyed by the reference's text form. The
     * TreeMap sorts the keys, and a repeated key keeps the last value. Fields whose value lookup
     * throws General are logged as unavailable and left out, so callers must expect missing keys
     * and null from get.
     */
    private Map<String, String> readFields(String title, Document doc) {
        log.info(title);
        List fields = doc.getFields();
        Map<String, String> result = new TreeMap<>();
        for (Object field1 : fields) {
            FieldReference field = (FieldReference) field1;

            try {
                Field fld = doc.getField(field);
                log.info("    {}, status {}:", field, fld.getStatus());
                log.info("        Value: {}", fld.getRawStringValue());
                result.put(field.toString(), fld.getRawStringValue());
            } catch (General general) {
                log.info("        Value: OBVAREL N/A");
            }
        }
        log.info("---");
        return result;
    }

    /**
     * Picks the type from MrzType after removing runs of '<'. "P<" becomes "P" and gives Passport,
     * as does "PN"; "ID" gives Id; a missing MrzType gives Unknown. Anything else, including an
     * empty string, throws ScannerConvertException.
     */
    private DocumentData buildMrzDocument(Map<String, String> mrzFields) throws ScannerConvertException {

        String mrzType = removeChars(mrzFields.get("MrzType"), "<+");
        DocumentData.DocumentType type;
        if (mrzType == null) {
            type = DocumentData.DocumentType.Unknown;
        } else if ("P".equalsIgnoreCase(mrzType)) {
            type = DocumentData.DocumentType.Passport;
        } else if ("PN".equalsIgnoreCase(mrzType)) {
            type = DocumentData.DocumentType.Passport;
        } else if ("ID".equalsIgnoreCase(mrzType)) {
            type = DocumentData.DocumentType.Id;
        } else {
            throw new ScannerConvertException("Unknown document type: " + mrzType);
        }

        // Expiry and birth dates lose their last character before parsing as yyMMdd, so a
        // seven-character value ABCDEFG is parsed as ABCDEF. The document number loses one
        // character at each end. Given names lose their '<' runs, while the surname is used as
        // read.
        return new DocumentData.DocumentDataBuilder(type, mrzFields.get("MrzIssueCountry"))
                .withExpiryDate(ScannerUtils.parseDate(cutEdges(mrzFields.get("MrzExpiryDate"), 0, 1), "yyMMdd"))
                .withNumber(cutEdges(mrzFields.get("MrzDocumentNumber"), 1, 1))
                .withPerson(new Person.PersonBuilder(ScannerUtils.parseGender(mrzFields.get("MrzSex")), removeChars(mrzFields.get("MrzGivenname"), "<+"), mrzFields.get("MrzSurname"))
                                .withPersonalNumber(mrzFields.get("MrzPersonalNumber"))
                                .withNationality(mrzFields.get("MrzNationality"))
                                .withBirthDate(ScannerUtils.parseBirthDate(cutEdges(mrzFields.get("MrzBirthDate"), 0,1), "yyMMdd"))
                                .build()
                ).build();
    }

    /**
     * A null VizType with other fields present gives Unknown, P gives Passport and ID gives Id.
     * Every other case falls back to Passport, including an empty map, where VizType is null but
     * the first branch fails because the map is empty. Dates are parsed as dd.MM.yyyy with no
     * trimming.
     */
    private DocumentData buildVizDocument(Map<String, String> vizFields, int dt) throws ScannerConvertException {
        String vizType = vizFields.get("VizType");
        DocumentData.DocumentType type;
        if (vizType == null && !vizFields.isEmpty()) {
            type = DocumentData.DocumentType.Unknown;
        } else if ("P".equalsIgnoreCase(vizType)) {
            type = DocumentData.DocumentType.Passport;
        } else if ("ID".equalsIgnoreCase(vizType)) {
            type = DocumentData.DocumentType.Id;
        } else {
            log.info("Unknown document type: {}", vizType);
            type = DocumentData.DocumentType.Passport;
        }

        String vizGivenName = vizFields.get("VizGivenname");
        String vizSurname = vizFields.get("VizSurname");
        log.info("Doc type: {}", dt);
        // When the engine's document code is 1, VizComposite2 replaces the given name and
        // VizComposite1 the surname, each only if present.
        if (dt == 0x01) {
            log.info("Try to replace name & surname: {}/{}", vizFields.get("VizComposite2"), vizFields.get("VizComposite1"));
            if (vizFields.get("VizComposite2") != null) {
                vizGivenName = vizFields.get("VizComposite2");
            }
            if (vizFields.get("VizComposite1") != null) {
                vizSurname = vizFields.get("VizComposite1");
            }
        }


        return new DocumentData.DocumentDataBuilder(type, vizFields.get("VizIssueCountry"))
                .withIssueDate(ScannerUtils.parseDate(vizFields.get("VizIssueDate"), "dd.MM.yyyy"))
                .withExpiryDate(ScannerUtils.parseDate(vizFields.get("VizExpiryDate"), "dd.MM.yyyy"))
                .withAuthority(vizFields.get("VizIssueOrg"))
                .withNumber(vizFields.get("VizDocumentNumber"))
                .withPerson(new Person.PersonBuilder(ScannerUtils.parseGender(vizFields.get("VizSex")), vizGivenName, vizSurname)
                                .withPersonalNumber(vizFields.get("VizPersonalNumber"))
                                .withNationality(vizFields.get("VizNationality"))
                                .withBirthDate(ScannerUtils.parseBirthDate(vizFields.get("VizBirthDate"), "dd.MM.yyyy"))
                                .build()
                ).build();
    }

    @Override
    public DeviceInfo.DeviceInfoBuilder getDeviceInfo() {
        return deviceInfo;
    }

    @Override
    public DocScannerState getState() {
        // Reports code 0 while a device is held and -7 before init or after close, without
        // querying the hardware.
        return device != null ? new DocScannerState(0) : new DocScannerState(-7);
    }

    /**
     * Looks up fieldId across all field sources and returns the first non-empty best string value.
     * References with a missing entry are skipped. No match, or any other exception, gives an
     * empty string. The result only feeds the issue-country log line.
     */
    private static String getFieldValue(Document doc, FieldId fieldId) {
        try {
            List fields = doc.getFields(new FieldReference(FieldSource.All, fieldId));

            for (Object field2 : fields) {
                FieldReference field = (FieldReference) field2;

                try {
                    String val = doc.getField(field).getBestStringValue();
                    if (!val.isEmpty()) {
                        return val;
                    }
                } catch (EntryNotFound ignored) {
                }
            }

            return "";
        } catch (Exception e) {
            return "";
        }
    }

    private static String removeChars(String s, String r) {
        // r is a regular expression, so "<+" deletes each run of '<' and "ID<<" becomes "ID". Null
        // and empty input come back unchanged.
        if (s == null || s.isEmpty()) return s;
        return s.replaceAll(r, "");
    }

    private static String cutEdges(String s, int left, int right) {
        // Returns s unchanged when it is null or shorter than left + right. Otherwise it drops
        // left leading and right trailing characters: cutEdges("X1234567Y", 1, 1) gives "1234567".
        // A string exactly left + right long becomes empty.
        if (s == null || s.length() < left + right) {
            return s;
        }
        String left_ = left > 0 ? s.substring(left) : s;
        return right > 0 ? left_.substring(0, left_.length() - right) : left_;
    }

    private BufferedImage scaleImage(BufferedImage image, int newWidth) {
        // Null input returns null, so a missing VizFace leaves the fallback face null.
        if (image==null) return null;
        // Keeps the aspect ratio with integer arithmetic, multiplying before dividing: a 2000x1400
        // image scaled to width 1280 gets height 1400*1280/2000 = 896.
        int newHeight = image.getHeight() * newWidth / image.getWidth();
        java.awt.Image unscaled = image.getScaledInstance(newWidth, newHeight, java.awt.Image.SCALE_SMOOTH);
        // Drawing into a TYPE_INT_RGB image drops any alpha channel.
        BufferedImage scaled = new BufferedImage(newWidth, newHeight, BufferedImage.TYPE_INT_RGB);
        scaled.getGraphics().drawImage(unscaled, 0, 0, null);
        return scaled;
    }


    /**
     * Connects to the first card found on any reader, runs the SDK's authentication sequence and
     * analyses every file on the card. It returns the first ECardFace image scaled to width 480,
     * or null when there is no card or no face. General errors before a card is connected
     * propagate to processJob; once a card is connected, the finally block always disconnects it.
     */
    private BufferedImage readECardFace() throws General {
        log.info("Try work with e-card");
        ECard card = null;
        ArrayList readers = device.getReaders();
        for (Object reader1 : readers) {
            ECardReader reader = (ECardReader) reader1;

            log.info("Reader: {}", reader.getInfo().getHwType());
            ArrayList cards = reader.getCards();

            for (Object card1 : cards) {
                log.info("    Card: {}", (String) card1);
            }

            // Later readers are still listed in the log, but only the first card of the first
            // reader that has cards is connected.
            if (card == null && !cards.isEmpty()) {
                card = reader.connectCard(0);
            }
        }

        if (card == null) {
            log.info("Card is not found, skip");
            return null;
        } else {
            try {

            log.info("Executing authentications:");
            // The first request passes false, and each later one passes whether the previous step
            // failed. The loop ends when the SDK answers None.
            CompatEnum<AuthProcess> auth = card.getNextAuthentication(false);

            while (auth.value != AuthProcess.None) {
                boolean isAuthenticated = authenticate(card, auth);
                if (auth.value == AuthProcess.Passive) {
                    ;
                }

                auth = card.getNextAuthentication(!isAuthenticated);
            }

            ArrayList files = card.getFiles();
            ECardField face = null;
            for (Object file : files) {
                File f = (File) file;
                log.info("File: {}", f);
                try {
                    // A file that cannot be read or analysed is logged and skipped, and the
                    // remaining files are still tried.
                    BinData contents = card.getFile(f);
                    Document doc = device.getEngine().analyze(contents);
                    ECardFields ecardFields = extractEcardFields(doc);
                    log.info("{}", ecardFields);
                    // Only the first ECardFace found across the files is kept.
                    if (face == null) {
                        face = ecardFields.findField("ECardFace");
                    }
                } catch (General general) {
                    log.error("Can't read field");
                }
            }

            if (face != null) {
                log.info("Face found!");
                return scaleImage(face.getImage().toImage(), 480);
            } else {
                log.info("Face not found!");
                return null;
            }
            } finally {
                card.disconnect();
            }
        }
    }

    /**
     * Builds the credentials for one authentication step and returns whether the card accepted it.
     * A rejected step is logged and gives false. SelectApp uses the first listed application's
     * numeric id, or 0 when there is none. BAP, BAC and PACE rescan the page under infrared and
     * send the whole MRZ raw string as the password with application id 1. Other steps send null
     * data and id 0. Errors while scanning or reading the MRZ are not caught here and propagate.
     */
    public boolean authenticate(ECard card, CompatEnum<AuthProcess> process) throws General {
        BinData pass = null;
        int appId = 0;
        switch (process.value) {
            case SelectApp:
                if (!card.getApplications().isEmpty()) {
                    appId = ((CompatEnum)card.getApplications().get(0)).getNumId();
                }
                break;
            case BAP:
            case BAC:
            case PACE:
                Pr22.Task.DocScannerTask task = new Pr22.Task.DocScannerTask();
                task.add(Light.Infra);
                Page page = device.getScanner().scan(task, PagePosition.First);
                EngineTask engineTask = new EngineTask();
                engineTask.add(FieldSource.Mrz, FieldId.All);
                Document doc = device.getEngine().analyze(page, engineTask);
                Field field = doc.getField(FieldSource.Mrz, FieldId.All);
                pass = (new BinData()).setString(field.getRawStringValue());
                appId = 1;
                break;
            default:
        }
        try {
            card.authenticate(process, pass, appId);
            log.info("- " + process + " authentication succeeded");
            return true;
        } catch (General general) {
            log.error("- " + process + " authentication failed: {}", general.getMessage());
        }
        return false;
    }

    /**
     * Turns every field of an analysed e-card file into an ECardField. A missing raw, formatted or
     * standardized value leaves an empty string, and a missing image leaves null. Any other
     * exception drops that field entirely, and the remaining fields continue.
     */
    static ECardFields extractEcardFields(Document doc) {
        List<ECardField> fields = new LinkedList<>();
        for (Object field1 : doc.getFields()) {
            FieldReference field = (FieldReference) field1;
            try {
                Field fld = doc.getField(field);
                String value = "";
                String formattedValue = "";
                String standardizedValue = "";
                RawImage image = null;
                try {
                    value = fld.getRawStringValue();
                } catch (EntryNotFound ignored) {
                } catch (InvalidParameter ignored) {
                    // When the raw value cannot be read as a string, the binary value is read but
                    // discarded, so value stays empty.
                    fld.getBinaryValue();
                }
                try {
                    formattedValue = fld.getFormattedStringValue();
                } catch (EntryNotFound ignored) {
                }
                try {
                    standardizedValue = fld.getStandardizedStringValue();
                } catch (EntryNotFound ignored) {
                }
                fld.getStatus();
                try {
                    image = fld.getImage();
                } catch (Exception ignored) {
                }
                fields.add(new ECardField(field.toString(), value, formattedValue, standardizedValue, image));
            } catch (Exception ignored) { }
        }
       return new ECardFields(fields);
    }
}
