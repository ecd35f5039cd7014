/*
 * Static access to hardware settings. A properties file read once at class loading supplies byte
 * parameters keyed by legacy class code, device type and parameter name. The class also lists
 * PC/SC card terminals, holds the firmware directory and reports whether exchange debugging is on.
 */
package ru.torteza.hdw;

import ru.ralriro.model.hardware.DeviceId;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CardTerminals;
import javax.smartcardio.TerminalFactory;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

import ru.torteza.hdw.handling.DeviceInfo;
import ru.torteza.io.ByteUtil;

/**
 * Описание всего оборудования
 */
public class Hardware {
    public final static String PARAM_INIT = "init";

    private final static Logger LOG = Logger.getLogger(Hardware.class);

    // firmware path
    private static File firmwarePath = new File(".");
    private static final Properties PROP = new Properties();

    static {
        // The hardware.configuration system property chooses the file; when it is unset or empty,
        // ./res/hardware.properties under the working directory is used. An unreadable file leaves
        // PROP empty without a log entry, and a read error is only logged.
        String path = System.getProperty("hardware.configuration");        
        File hdwconf = new File(
            path != null && !path.isEmpty() ? path : "./res/hardware.properties");
        if (hdwconf.canRead()){
            InputStream is = null;
            try {                
                is = new FileInputStream(hdwconf);
                PROP.load(is);                
            }
            catch (IOException ex) {
                LOG.error("Error on load hardware properties from "
                          + hdwconf.getAbsolutePath(), ex);
            }
            finally{
                IOUtils.closeQuietly(is);
            }
        }
    }

    private Hardware(){
        //unreachable
    }
    
    public static String getVersion(){
        return "3.8.3";
    }


    public static List<DeviceInfo> lookupUsbDevices(){
        List<DeviceInfo> dis = new LinkedList<DeviceInfo>();

        // Uses the default javax.smartcardio factory; a CardException while listing gives an empty
        // list.
        CardTerminals cts = TerminalFactory.getDefault().terminals();
        try {
            List<CardTerminal> list = cts.list();
            if (!list.isEmpty()){
                // All terminals are reported as one device: the first name becomes the model, and
                // all names joined by commas, such as "A,B", become the info.
                DeviceInfo di = new DeviceInfo(DeviceClass.PCSC_READER, "vendor.example");
                di.setModel(list.get(0).getName());
                String names = "";
                for (CardTerminal ct : list){
                    names += (names.isEmpty() ? "" : ",") + ct.getName();
                }
                di.setInfo(names);
                dis.add(di);
            }
        } catch (CardException ex) {
            //ignore            
        }
        return dis;
    }


    /**
     * Путь к файлам для загрузки прошивки.
     */
    public static File getFirmwarePath(){
        return firmwarePath;
    }


    public static void setFirmwarePath(File firmwarePath) {
        if (firmwarePath == null)
            throw new NullPointerException("Path is null");
        Hardware.firmwarePath = firmwarePath;
    }

    /**
     * Включен ли режим отладки обмена с устройствами
     */
    public static boolean ioDebugEnable(){
        // Any value of the io-debug system property, even an empty one, turns debugging on.
        return System.getProperty("io-debug") != null;
    }


    public static byte[] getBytesParam(DeviceId did, String param, byte[] def){
        String value = PROP.getProperty(getParamKey(did, param));
        // The value is decoded from hex only when ByteUtil accepts it as a hex string; otherwise
        // def is returned.
        return ByteUtil.isHexString(value) ? ByteUtil.fromHex(value) : def;
    }

    public static byte[] getBytesParam(DeviceId did, String param){
        return getBytesParam(did, param, null);
    }    

    private static String getParamKey(DeviceId did, String param){
        if (did == null)
            throw new IllegalArgumentException("DeviceId is null");
        if (param == null || param.isEmpty())
            throw new IllegalArgumentException("Param is not set");

        // For class 7 (card reader), type X and param "init", the key is "crd.X.init"; the type is
        // used exactly as given, not lowercased.
        return DeviceClass.getCode((short) did.getDeviceClass())
               + "." + did.getType()
               + "." + param;
    }
}
