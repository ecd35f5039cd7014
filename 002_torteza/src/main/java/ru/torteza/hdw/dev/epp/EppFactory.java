/*
 * Creates pin pad drivers, initializers, key loading runnables and descriptors by reflection.
 * Class names are built from a fixed package plus the lowercased device type, or from a fixed xfs
 * package for drivers addressed by logical name. Each loaded class must have a public constructor
 * with exactly the argument types passed to getConstructor. Any reflection failure is wrapped in
 * CreatingException, so callers handle a single checked exception type.
 */
package ru.torteza.hdw.dev.epp;

import java.util.Locale;
import java.util.Properties;

import org.apache.log4j.Logger;

import ru.torteza.hdw.BaseFactory;
import ru.torteza.hdw.CreatingException;
import ru.torteza.hdw.dev.epp.init.ChangeKeyRunnable;
import ru.torteza.hdw.dev.epp.init.Initializator;
import ru.torteza.hdw.dev.epp.init.InstallRunnable;
import ru.torteza.hdw.dev.epp.init.ManualKeyInApi;
import ru.torteza.io.serial.SerialPort;

public final class EppFactory extends BaseFactory {

    /**
     * Путь к драйверам и классам инициализации EPP
     */
    private static final String EPP_PATH = "ru.torteza.hardware.epp.";

    private EppFactory() {
        //static class
    }

    /**
     * Создание загрузчика ключей
     */
    public static ChangeKeyRunnable createChangeKeyRunnable(String type, SerialPort port, Logger log) throws CreatingException {
        check(type, port, log);
        // For type "ABC", this builds "ru.torteza.hardware.epp.abc.init.ChangeKeyRunnable".
        String pkg = EPP_PATH + type.toLowerCase() + ".init.ChangeKeyRunnable";
        try {
            Class cl = Class.forName(pkg);
            // A missing class, a missing (SerialPort, Logger) constructor, a failing constructor
            // or a wrong class type all land in the catch below.
            ChangeKeyRunnable ckr = (ChangeKeyRunnable) cl.getConstructor(SerialPort.class, Logger.class).newInstance(port, log);
            return ckr;
        } catch (Exception ex) {
            throw new CreatingException("Can't create epp change key runnable, type=" + type, ex);
        }
    }

    public static InstallRunnable createInstallRunnable(String type, SerialPort port, Logger log) throws CreatingException {
        check(type, port, log);
        String pkg = EPP_PATH + type.toLowerCase() + ".init.InstallRunnable";
        try {
            Class cl = Class.forName(pkg);
            InstallRunnable ckr = (InstallRunnable) cl.getConstructor(SerialPort.class, Logger.class).newInstance(port, log);
            return ckr;
        } catch (Exception ex) {
            throw new CreatingException("Can't create epp change key runnable, type=" + type, ex);
        }
    }

    /**
     * Создание описателя EPP
     */
    public static EppDescriptor createDescriptor(String type) throws CreatingException {
        // For type "ABC", this builds the classpath path
        // "/ru/torteza/hardware/epp/abc/descriptor.properties".
        String path = "/" + EPP_PATH.replace('.', '/') + type.toLowerCase() + "/descriptor.properties";
        Properties prop = getProperties(path);

        int feat = getFeatures(prop);
        // Reads the keys reinstall-key-value, min-wd-timeout, max-wd-timeout and reinstall-key-len
        // from the loaded properties.
        String reinstallPwd = getString(prop, "reinstall-key-value");
        int minWdTimeout = getIntParam(prop, "min-wd-timeout");
        int maxWdTimeout = getIntParam(prop, "max-wd-timeout");
        int reinstallPwdLen = getIntParam(prop, "reinstall-key-len");

        return new EppDescriptor(feat, minWdTimeout, maxWdTimeout, reinstallPwd, reinstallPwdLen);
    }

    /**
     * Создание драйвера
     */
    public static EppDriver createDriver(String type, SerialPort port, UIDStore store, EppOptions eppOptions, Logger log) throws CreatingException {
        checkEx(type, port, log);
        // Rejecting a null store here gives a CreatingException instead of a failure inside the
        // driver constructor.
        if (store == null) {
            throw new CreatingException("UIDStore is not set");
        }
        String pkg = EPP_PATH + type.toLowerCase() + ".driver.Driver";
        try {
            Class cl = Class.forName(pkg);
            // eppOptions is passed through unchecked, so a null value reaches the driver as is.
            EppDriver epp = (EppDriver) cl.getConstructor(SerialPort.class, UIDStore.class, EppOptions.class, Logger.class).newInstance(port, store, eppOptions, log);
            return epp;
        } catch (Exception ex) {
            throw new CreatingException("Can't create epp driver, type=" + type, ex);
        }
    }

    /**
     * Создание экземпляра инициализатора EPP
     *
     * @param type      тип устройства
     * @param port      порт на котором находится устройство
     * @param store     хранилище данных для инициализации ключей
     * @param locale    локаль инициализации
     * @param log       логер
     * @return          инициализатор шифруюего PIN-PAD
     * @throws CreatingException если не создать экземпляр инициализатора
     */
    public static Initializator createInitializator(String type, SerialPort port, UIDStore store, Locale locale, Logger log) throws CreatingException {
        // Only the type is checked; port, store and locale go to the constructor as given.
        checkTypeEx(type);
        String pkg = EPP_PATH + type.toLowerCase() + ".init.Initializator";
        try {
            Class cl = Class.forName(pkg);
            return (Initializator) cl.getConstructor(SerialPort.class, UIDStore.class, Locale.class, Logger.class).newInstance(port, store, locale, log);
        } catch (Exception ex) {
            throw new CreatingException("Cant' create epp initializator", ex);
        }
    }

    public static ManualKeyInApi createManualKeyInApi(String type, SerialPort port, UIDStore store, Locale locale, Logger log) throws CreatingException {
        // A new Initializator is created on each call, and only its ManualKeyInApi is returned.
        Initializator createInitializator = createInitializator(type, port, store, locale, log);
        return createInitializator.getManualKeyInApi();
    }

    public static EppDriver createXfsDriver(String logicalName, EppOptions options, Logger log) throws CreatingException {
        try {
            // The xfs driver class is fixed and takes (String, EppOptions, Logger); both catch
            // branches wrap the error the same way.
            return (EppDriver) Class.forName("ru.torteza.hardware.epp.xfs.driver.Driver").getConstructor(String.class, EppOptions.class, Logger.class).newInstance(logicalName, options, log);
        } catch (ClassNotFoundException ex) {
            throw new CreatingException(ex);
        } catch (Exception ex) {
            throw new CreatingException(ex);
        }

    }

    public static Initializator createXfsInitializator(String logicalName, Locale locale, Logger log) throws CreatingException {
        // A null logical name gives null instead of an exception; createXfsManualKeyInApi then
        // also returns null.
        if (logicalName == null) {
            return null;
        }
        String pkg = "ru.torteza.hardware.epp.xfs.init.Initializator";
        try {
            return (Initializator) Class.forName(pkg).getConstructor(String.class, Locale.class, Logger.class).newInstance(logicalName, locale, log);
        } catch (Exception ex) {
            throw new CreatingException("Cant' create epp initializator", ex);
        }
    }

    public static ManualKeyInApi createXfsManualKeyInApi(String logicalName, Locale locale, Logger log) throws CreatingException {
        Initializator createInitializator = createXfsInitializator(logicalName, locale, log);
        if (createInitializator == null) {
            return null;
        }
        return createInitializator.getManualKeyInApi();
    }
}
