/*
 * Auto-detects which POS printer model sits on a serial or USB port. Each probe opens the port,
 * writes query bytes, turns the replies into an integer model code in readModelCode, and maps that
 * code in detectModel to a description key such as "cbm1000". Unknown codes and IOExceptions both
 * end as NotFoundException, and the port is closed on every path. getParams lists the serial
 * settings to try for each priority level.
 */
package ru.torteza.hardware.pos.generic;

import java.io.IOException;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.search.BaseProber;
import ru.torteza.hardware.search.NotFoundException;
import ru.torteza.hardware.search.PortProbe;
import ru.torteza.io.BidirectionPort;
import ru.torteza.io.ByteUtil;
import ru.torteza.io.serial.DataBits;
import ru.torteza.io.serial.Flush;
import ru.torteza.io.serial.Parity;
import ru.torteza.io.serial.SerialParams;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io.serial.StopBits;
import ru.torteza.io.usb.UsbPort;
import ru.torteza.io.util.HexUtils;

public class PosPrinterSearch extends BaseProber implements PortProbe {

	@Override
	protected DeviceDescription probeDevice(SerialPort port) throws NotFoundException {
        try {
        	// For serial, the port is opened and both buffers are flushed before the 300 timeout
        	// is set, so stale bytes are not read as a model reply.
        	port.open();
            port.flush(Flush.RxTx);
            port.setTimeout(300);
			return detectModel((BidirectionPort)port);
		} catch (IOException e) {
			throw new NotFoundException("Not found", e);
		} finally {
			port.close();
		}
	}

    @Override
    public DeviceDescription find(UsbPort port) throws NotFoundException {
        try {
            port.open();
            // USB skips the flush and uses a much shorter timeout of 20.
            port.setTimeout(20);
            return detectModel((BidirectionPort)port);
        } catch (IOException e) {
            throw new NotFoundException("Not found", e);
        } finally {
            port.close();
        }
    }

	@Override
	public SerialParams[] getParams(int priority) {
		// Priorities 0 to 4 each return their own set of baud rates and parities. Any other
		// priority returns EMPTY_PARAMS.
		if(0 == priority) {
			return new SerialParams[] { 
				new SerialParams(9600, DataBits.Eight, StopBits.One, Parity.None)
			};
		} else if(1 == priority) {
			return new SerialParams[] { 
				new SerialParams(19200, DataBits.Eight, StopBits.One, Parity.None) 
			};
		} else if(2 == priority) {
			return new SerialParams[] { 
				new SerialParams(38400, DataBits.Eight, StopBits.One, Parity.None), 
				new SerialParams(57600, DataBits.Eight, StopBits.One, Parity.None), 
				new SerialParams(115200, DataBits.Eight, StopBits.One, Parity.None) 
			};
		} else if(3 == priority) {
			return new SerialParams[] { 
				new SerialParams(9600, DataBits.Eight, StopBits.One, Parity.Even), 
				new SerialParams(19200, DataBits.Eight, StopBits.One, Parity.Even), 
				new SerialParams(38400, DataBits.Eight, StopBits.One, Parity.Even), 
				new SerialParams(57600, DataBits.Eight, StopBits.One, Parity.Even), 
				new SerialParams(115200, DataBits.Eight, StopBits.One, Parity.Even)
			};
		} else if(4 == priority) {
			return new SerialParams[] { 
				new SerialParams(57600, DataBits.Eight, StopBits.One, Parity.Mark) 
			};
		} else {
			return EMPTY_PARAMS;
		}		
	}

	@Override
	public int getPriority() {
		return 49;
	}

	@Override
	public boolean isSuitable(SerialPort port) {
		// Whether a serial port is probed at all depends on matchesFlags with flag value 1.
		return matchesFlags(port, 1);
	}

	@Override
	public PortProbe getHandler() {
		return this;
	}
	
	private int readModelCode(BidirectionPort port) throws IOException {
		port.write((byte)0x1D, (byte)0x49, (byte)1);
        int model = port.readByte();
        // A first reply of 0x5D (93) triggers a second query. If exactly two bytes 2 and 25 come
        // back, the code becomes 537; otherwise it stays 93.
        if(0x5D == model) {
            port.write((byte)0x1D, (byte)0x49, (byte)5);
            byte[] bts = port.tryRead(2);
            if(null != bts && 2 == bts.length 
                            && 2 == bts[0]
                            && 25 == bts[1]) {
                model = 537;
            }
        }
        // The mask compares only the low byte. After the 537 upgrade, 537 & 0xFF is 25, so neither
        // branch below fires.
        if(0xFF == (0xFF & model)) {
            port.write((byte)0x1D, (byte)0x49, (byte)0xFF);
            byte[] bts = port.read(2);
            // Combines two more reply bytes into one code: {0x02, 0x05} gives 2 << 8 | 5 = 517,
            // the vkp80_3 case. bts[0] is not masked, so a first byte of 0x80 or above makes the
            // code negative.
            model = bts[0] << 8 | HexUtils.toUnsignedInt(bts[1]);
        } else if(0x75 == (0xFF & model)) {
            port.write((byte)0x1D, (byte)0x49, (byte)0x43);
            byte[] bts = port.tryRead(20);
            if(null != bts && new String(bts).contains("PPU-7")) {
                model = -1;
            }
        }
        return model;
	}

	private DeviceDescription detectModel(BidirectionPort port) throws IOException, NotFoundException {
		int code = readModelCode(port);
		
        // Maps codes to keys: -1 or 19 to ppu700, 93 or 94 to vkp80, and one key for each
        // remaining listed code.
        switch(code) {
            case -1:
            case 19:
                return loadDescription("pos", "ppu700");
            case 39:
                return loadDescription("pos", "tup900");
            case 48:
                return loadDescription("pos", "cbm1000");
            case 81:
                return loadDescription("pos", "cts2000");
            case 93:
            case 94:
                return loadDescription("pos", "vkp80");
            case 95:
                return loadDescription("pos", "snbct080");
            case 147:
                return loadDescription("pos", "tg2480");
            case 168:
                return loadDescription("pos", "tg2480h");
            case 517:
            	return loadDescription("pos", "vkp80_3");
            case 537:
                return loadDescription("pos", "vkp80sx");
        }
        // Any unlisted code, for example a plain 117 with no "PPU-7" reply, ends here, with the
        // code formatted as hex in the message.
        throw new NotFoundException("Not found: " + ByteUtil.formatHexInts(new int[]{code}));        
	}

	@Override
	public String readSerial(UsbPort port) {
		return "n/a";
	}
}
