/*
 * Builds a barcode reader from an input event device path: it checks the path, creates a
 * KeyboardBarcodeDevice, opens the path as an EventDevice, logs the device's driver version,
 * identity and supported event codes, and attaches a HidKeyListener that turns key events into
 * characters on the keyboard device's output. The keyboard device is what gets returned; the
 * EventDevice is neither stored in a field nor returned.
 */
package ru.torteza.hardware.bar.hid;

import com.alneria.input.evdev.EventDevice;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

import ru.torteza.hardware.bar.keyboard.KeyboardBarcodeDevice;
import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.search.Probe;
import ru.torteza.hdw.CreatingException;
import ru.torteza.hdw.dev.barcode.AbstractBarcodeDeviceFactory;
import ru.torteza.hdw.dev.barcode.BarcodeConverter;
import ru.torteza.hdw.dev.barcode.BarcodeDescriptor;
import ru.torteza.hdw.dev.barcode.BarcodeDeviceHost;
import ru.torteza.hdw.dev.barcode.BarcodeOptions;
import ru.torteza.io.ByteUtil;

public class Factory extends AbstractBarcodeDeviceFactory
{
    public static final DeviceDescription DESCRIPTION = new DeviceDescription("bar", "hid", "Usb hid scanner");
    private static final BarcodeDescriptor DESCRIPTOR = new BarcodeDescriptor(1);

    @Override
    public BarcodeDeviceHost createHidScanner(String device, int readSpeed, BarcodeOptions options, 
            BarcodeConverter converter, Logger logger) 
            throws CreatingException
    {
        // A null or blank path fails early with CreatingException instead of reaching EventDevice.
        if(device == null || device.isBlank())
            throw new CreatingException("Device path is not found");
        
        // canRead is false both for a missing file and for one without read permission, so both
        // give the same error.
        if(!new File(device).canRead())
            throw new CreatingException("Device is not exist or has wrong permission: " + device);
        
        // The keyboard device is created first because its output is what the listener writes
        // into.
        KeyboardBarcodeDevice keyboardDevice = new KeyboardBarcodeDevice(DESCRIPTION.getType(), readSpeed, 
                options, converter, logger);
        try
        {
            EventDevice eventDevice = new EventDevice(device, logger);
            
            //Print device info
            int version = eventDevice.getEvdevVersion();
            // The version packs three parts into one int: 0x010001 is logged as 1.0.1.
            logger.info("Input driver version is {}.{}.{}", version >>> 16,
                    (version >>> 8) & 0xff, version & 0xff); 
            
            logger.info("Input device ID: bus {} vendor {} product {} version {}", 
                    ByteUtil.formatHexInts(new int[]{eventDevice.getBustype()}),
                    ByteUtil.formatHexInts(new int[]{eventDevice.getProduct()}),
                    ByteUtil.formatHexInts(new int[]{eventDevice.getVendor()}),
                    ByteUtil.formatHexInts(new int[]{eventDevice.getVersion()}));
            logger.info("Input device name: " + eventDevice.getName());
            
            logger.info("Supported events:");
            Map<Integer,List<Integer>> evMap = eventDevice.getSupportedCodes();
            
            for(Map.Entry<Integer,List<Integer>> entry : evMap.entrySet()) 
            {
                logger.info("Event type "+entry.getKey()+" :");
                for(int i : entry.getValue()) 
                {
                    logger.info("    Event code "+i);
                    // For event type 3, each code's absolute axis data from getAbsAxis is logged
                    // as well.
                    if(entry.getKey() == 3)
                        logger.info("        "+eventDevice.getAbsAxis(i));
                }
            }
            
            eventDevice.addListener(new HidKeyListener(keyboardDevice.getOutput(), logger));
        }
        catch(IOException e)
        {
            // Any IOException from opening or querying the device becomes a CreatingException, and
            // no device is returned.
            throw new CreatingException(e);
        }
        return keyboardDevice;
    }

    @Override
    public BarcodeDescriptor getDescriptor()
    {
        return DESCRIPTOR;
    }

    @Override
    public DeviceDescription getDeviceDescription()
    {
        return DESCRIPTION;
    }

    @Override
    public Probe createSearchable()
    {
        return null;
    }

}
