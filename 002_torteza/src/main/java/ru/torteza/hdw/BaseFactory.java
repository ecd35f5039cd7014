/*
 * Static helpers that load properties files from the classpath, read required integer, hex and
 * string parameters from them, and check factory arguments. The check methods come in two forms:
 * the plain ones throw NullPointerException, and the Ex ones throw the checked CreatingException.
 * The Quetly methods return null or 0 when the resource cannot be loaded instead of throwing.
 */
package ru.torteza.hdw;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

import ru.torteza.io.Port;

public abstract class BaseFactory {

    public final static String FEATURES = "features";


    public static Properties getProperties(String path)
        throws CreatingException{
        InputStream is = null;
        try{

            is = BaseFactory.class.getResourceAsStream(path);
            if (is == null){
                throw new CreatingException("Not found: " + path);
            }
            else{
                Properties prop = new Properties();
                // Properties.load on a stream reads the text as ISO 8859-1. A read failure becomes
                // a CreatingException, and the stream is closed in finally on every path.
                prop.load(is);
                return prop;
            }
        }
        catch (IOException ex){
            throw new CreatingException(ex);
        }
        finally{
            closeQuetly(is);
        }
    }

    
    public static Properties getPropertiesQuetly(String path) {
        try{
            return getProperties(path);
        }
        catch (CreatingException ex){
            return null;
        }
    }


    public static Properties getParamProperties(String deviceClass, String deviceType)
            throws CreatingException {
        checkType(deviceType);
        // E.g. class "printer" and type "ABC" give
        // "/ru/torteza/hardware/printer/abc/params.properties". Only the type is lowercased.
        return getProperties("/ru/torteza/hardware/" + deviceClass + "/" + deviceType.toLowerCase() + "/params.properties");
    }


    public static Properties getParamPropertiesQuetly(String deviceClass, String deviceType) {
        // The type check sits outside the try, so a null or empty type still throws
        // NullPointerException in this quiet variant.
        checkType(deviceType);
        try {
            return getParamProperties(deviceClass, deviceType.toLowerCase());
        } catch (CreatingException ex) {
            return null;
        }
    }


    public static int getIntParam(Properties prop, String key)
            throws CreatingException {
        String value = prop.getProperty(key);
        checkExist(value, key);
        // One to seven decimal digits with no sign, so the value lies in 0..9999999 and parseInt
        // cannot overflow; "0042" gives 42.
        checkMatches(value, "\\d{1,7}", key);
        return Integer.parseInt(value);
    }


    public static int getHexParam(Properties prop, String key)
            throws CreatingException {
        String value = prop.getProperty(key);
        checkExist(value, key);
        // One to four hex digits in either case, so the value lies in 0..0xFFFF; "1A" gives 26.
        checkMatches(value, "[0-9a-fA-F]{1,4}", key);
        return Integer.parseInt(value, 16);
    }


    public static int getFeatures(Properties prop)
            throws CreatingException {
        return getHexParam(prop, FEATURES);
    }

    public static String getString(Properties prop, String key)
            throws CreatingException {
        String val = prop.getProperty(key);
        checkExist(val, key);
        return val;
    }

    protected static int getFeaturesQuetly(String deviceClass, String deviceType)
            throws CreatingException {
        checkType(deviceType);
        Properties prop = getParamPropertiesQuetly(deviceClass, deviceType);
        // Only a params file that cannot be loaded gives 0; a file without a valid features entry
        // still throws CreatingException.
        return ( prop != null ) ? getFeatures(prop) : 0;
    }

    /**
     * A null array and null elements are skipped, and an IOException from one close is dropped so
     * that the remaining ones are still closed.
     */
    public static final void closeQuetly(Closeable ... closes){
        if (closes != null){
            for (Closeable c : closes){
                if (c != null){
                    try {
                        c.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }



// check NPE
    protected static void checkType(String type){
        if (type == null || type.isEmpty()){
            throw new NullPointerException("Type is not set");
        }
    }

    protected static void checkPort(Port port){
        if (port == null){
            throw new NullPointerException("Port is not set");
        }
    }

    protected static void checkLogger(Logger log){
        if (log == null){
            throw new NullPointerException("Logger is not set");
        }
    }

    protected static void check(String type, Port port){
        checkType(type);
        checkPort(port);
    }

    protected static void check(String type, Port port, Logger log){
        checkType(type);
        checkPort(port);
        checkLogger(log);
    }

// check Ex
    protected static void checkTypeEx(String type)
            throws CreatingException{
        if (type == null || type.isEmpty()){
            throw new CreatingException("Type is not set");
        }
    }

    protected static void checkPortEx(Port port)
            throws CreatingException{
        if (port == null){
            throw new CreatingException("Port is not set");
        }
    }

    protected static void checkLoggerEx(Logger log)
            throws CreatingException{
        if (log == null){
            throw new CreatingException("Logger is not set");
        }
    }

    protected static void checkEx(String type, Port port)
            throws CreatingException{
        checkTypeEx(type);
        checkPortEx(port);
    }

    protected static void checkEx(String type, Port port, Logger log)
            throws CreatingException{
        checkTypeEx(type);
        checkPortEx(port);
        checkLoggerEx(log);
    }



    private static void checkExist(String val, String key)
            throws CreatingException {
        if (val == null) {
            throw new CreatingException("Param '" + key + "' is not found");
        }
    }


    /**
     * String.matches requires the whole value to fit the pattern, so "12a" fails the decimal check
     * instead of being read as 12.
     */
    private static void checkMatches(String val, String regex, String key)
            throws CreatingException {
        if (!val.matches(regex)) {
            throw new CreatingException("Param '" + key + "' with value=" + val + " is not matches to regex=" + regex);
        }
    }



}
