/*
 * Numeric device class constants with two kinds of lookup: getCode maps a class to its short
 * legacy key through a map filled once at class loading, and asStr and asTitleStr fetch display
 * names from this package's messages bundle.
 */
package ru.torteza.hdw;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

public class DeviceClass {

    /**
     * The base name is the package name plus ".messages", loaded once with the default locale; if
     * the bundle cannot be found, ResourceBundle.getBundle throws and the class fails to
     * initialize.
     */
    private final static ResourceBundle bundle = ResourceBundle.getBundle(DeviceClass.class.getPackage().getName()+".messages");
    /**
     * Filled only in the static block below and only read afterwards.
     */
    private final static Map<Short, String> map = new HashMap<Short, String>();

    /**
     * The numbers are not contiguous (9, 12 and 14 are skipped), and asStr and asTitleStr use them
     * as the suffix of their bundle keys.
     */
    public final static short  POS_PRINTER       = 0;  // direct printing to printing device
    public final static short  IPP_PRINTER       = 1;  // ipp
    public final static short  KKM_PRINTER       = 2;  // print to cash register
    public final static short  BILL_ACCEPTOR     = 3;  // acceptor
    public final static short  COIN_ACCEPTOR     = 4;  // acceptor
    public final static short  WATCHDOG          = 5;  // watchdoge
    public final static short  MODEM             = 6;  // modem
    public final static short  CARD_READER       = 7;  // card reader
    public final static short  ENCRYPTED_PIN_PAD = 8;  // encrypted pin pad

    public final static short  BARCODE_SCANNER   = 10; // bar & qr codes scanner
    public final static short  PROXIMITY_READER  = 11; // proximity card reader

    public final static short  TOUCH_SCREEN      = 13; // touch screen
    public final static short  CARD_DISPENSER    = 15; // card dispenser
    public final static short  BILL_DISPENSER    = 16; // bill dispenser
    public final static short  COFFEE_DISPENSER  = 17; // coffee
    public final static short  COIN_DISPENSER    = 18; // coin dispenser

    public final static short  DISPLAY           = 19; // display without touch
    public final static short  SENSORS           = 20; // sensors
    public final static short  IO_CONTROLLER     = 21; // i/o controller
    public final static short  SNACK_DISPENSER   = 22; // snack dispenser
    public final static short  WEBCAM            = 23; // vision

    public final static short PCSC_READER        = 24; // pc/sc card reader (if found with usb scan)

    public final static short  BANK_CARD_MODULE  = 50; // bank card module

    public final static short UNKNOWN = 99; // unknown device


// Old keys
    public final static String CARD_DISPENSER_S   = "cvd";
    public final static String BILL_DISPENSER_S   = "bdm";
    public final static String COIN_DISPENSER_S   = "cdm";
    public final static String BILL_ACCEPTOR_S    = "bvr";
    public final static String COIN_ACCEPTOR_S    = "cvr";
    public final static String MODEM_S            = "mod";
    public final static String WATCHDOG_S         = "wdt";
    public final static String CARD_READER_S      = "crd";
    public final static String PINPAD_S           = "epp";
    public final static String BARCODE_S          = "bar";
    public final static String POS_PRINTER_S      = "pos";
    public final static String KKM_PRINTER_S      = "kkm";
    public final static String SENSORS_S          = "snr";
    public final static String IO_CONTROLLER_S    = "ioc";
    public final static String BANK_CARD_MODULE_S = "bcm";
    public final static String WEBCAM_S = "wcm";
    /**
     * Same value as BARCODE_S; both give "bar".
     */
    public final static String BARCODE_SCANNER_S = "bar";

    static{
        // Only these ten classes get a legacy key. For any other class, including modem, watchdog
        // and pin pad, whose keys are declared above, getCode returns null.
        map.put(BILL_ACCEPTOR, BILL_ACCEPTOR_S);
        map.put(COIN_ACCEPTOR, COIN_ACCEPTOR_S);
        map.put(BILL_DISPENSER, BILL_DISPENSER_S);
        map.put(COIN_DISPENSER, COIN_DISPENSER_S);
        map.put(POS_PRINTER, POS_PRINTER_S);
        map.put(KKM_PRINTER, KKM_PRINTER_S);
        map.put(BARCODE_SCANNER, BARCODE_S);
        map.put(CARD_READER, CARD_READER_S);
        map.put(CARD_DISPENSER, CARD_DISPENSER_S);
        map.put(WEBCAM, WEBCAM_S);
    }


    /**
     * Old keys
     */
    public static String getCode(short deviceClass){
        return map.get(deviceClass);
    }


    /**
     * Looks up "class." plus the number, so CARD_READER (7) reads "class.7"; a missing key or any
     * other failure yields "unknown".
     */
    public static String asStr(short deviceClass){
        String key = "class."+deviceClass;
        try{
            return bundle.getString(key);
        }
        catch (Exception ex){
            return "unknown";
        }
    }

    /**
     * Same scheme with the "class.title." prefix, but it takes an int, so any number can be looked
     * up.
     */
    public static String asTitleStr(int deviceClass){
        String key = "class.title."+deviceClass;
        try{
            return bundle.getString(key);
        }
        catch (Exception ex){
            return "unknown";
        }
    }

    
    
}
