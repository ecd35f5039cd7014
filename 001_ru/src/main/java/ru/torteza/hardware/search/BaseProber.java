package ru.torteza.hardware.search;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hdw.util.StreamCloser;
import ru.torteza.io.serial.DataBits;
import ru.torteza.io.serial.Parity;
import ru.torteza.io.serial.SerialParams;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io.serial.StopBits;

/**
 * Base class for device search and identify
 * 
 * @see Probe
 * @see PortSearch
 */
public abstract class BaseProber extends ProbeBase implements Prober {

	/** Nothing scan parameters */
	protected static final SerialParams[] EMPTY_PARAMS = new SerialParams[0];
	/** Default scan parameters 9600N81 */
	protected static final SerialParams[] DEFAULT_PARAMS = new SerialParams[] { new SerialParams(9600, DataBits.Eight,
			StopBits.One, Parity.None) };
	/** Even parity scan parameters 9600E81 */
	protected static final SerialParams[] EVEN_PARAMS = new SerialParams[] { new SerialParams(9600, DataBits.Eight,
			StopBits.One, Parity.Even) };

	/**
	 * Lower values are tried earlier, because probes are sorted ascending by this value.
	 */
	private int priority = 50;
	/**
	 * Port filter flags: <code>1</code> - ttyS/ttyD/ttyF ports, <code>2</code> - USB serial ports,
	 * <code>4</code> - ttyACM ports
	 */
	private int filterFlags = 7;
	/**
	 * Logger for analyze and debug messages<br />
	 * Default exists one logger with name "silent"
	 * @see org.slf4j.Logger
	 */
	protected Logger log = LoggerFactory.getLogger("silent");

	public BaseProber() {
		super();
	}

	/**
	 * Only ttyS/ttyD/ttyF ports pass the filter, and USB and ttyACM ports are skipped.
	 */
	public BaseProber(int priority) {
		this(priority, 1);
	}

	public BaseProber(int priority, int filterFlags) {
		super();
		this.priority = priority;
		this.filterFlags = filterFlags;
	}

	/**
	 * Override <code>probeDevice()</code> for implement search
	 * @param port Opened serial port otherwise already active
	 * @return instance <code>DeviceDescription</code> if suitable device was found else throw NotFoundException
	 * @throws NotFoundException
	 * @see {@link #isSuitable(SerialPort)}
	 * @see #probeDevice(SerialPort)
	 */
	@Override
	public final DeviceDescription probe(SerialPort port) throws NotFoundException {
		// A null port counts as "not found" rather than an error, so the caller's
		// NotFoundException handling covers it.
		if (port == null)
			throw new NotFoundException("Bad params");
		return probeDevice(port);
	}

	/**
	 * To implement search device replace this method<br />
	 * <b>Do Not call directly, <code>probeDevice()</code> is called in <code>probe()</code></b>
	 * 
	 * @param port
	 *            Opened serial port otherwise already active
	 * @return Instance <code>DeviceDescription</code> if suitable device was found else throw NotFoundException
	 * @throws NotFoundException
	 * @see {@link #isSuitable(SerialPort)}
	 * @see #probe(SerialPort)
	 */
	protected abstract DeviceDescription probeDevice(SerialPort port) throws NotFoundException;

	/*
	 * Checks the port name against the port filter flags of this prober
	 */
	@Override
	public boolean isSuitable(SerialPort port) {
		return matchesFlags(port, filterFlags);
	}

	/**
	 * Windows "COM" names always pass. The known Linux prefixes each need their flag bit, and any
	 * other name passes. For example, with filter 1, "/dev/ttyUSB0" fails and "/dev/ttyS0" passes.
	 */
	protected boolean matchesFlags(SerialPort port, int filter) {

		// A port with no name is never suitable.
		if (port == null || port.getName() == null) {
			return false;
		}

		String name = port.getName();
		if (name.startsWith("COM")) {
			// Windows is ok any time
			return true;
		}

		boolean ok = true;
		if (name.startsWith("/dev/ttyUSB") || name.startsWith("/dev/serial/by-id/")
				|| name.startsWith("/dev/serial/by-path/")) {
			ok &= ((filter & 2) != 0);
		} else if (name.startsWith("/dev/ttyACM")) {
			ok &= ((filter & 4) != 0);
		} else if (name.startsWith("/dev/ttyS") || name.startsWith("/dev/ttyD") || name.startsWith("/dev/ttyF")) {
			ok &= ((filter & 1) != 0);
		} // else accept all other ports
		return ok;
	}

	/**
	 * Reads "name" and "description" from a properties resource. If the resource is absent or
	 * unreadable, the name falls back to the type in upper case with an empty description: type
	 * "abc" gives name "ABC".
	 */
	protected DeviceDescription loadDescription(String category, String type) {
		InputStream in = null;
		try {
			in = BaseProber.class.getResourceAsStream("/ru/torteza/hardware/" + category + "/" + type + "/desc");
			if (in != null) {
				Properties props = new Properties();
				props.load(in);
				return new DeviceDescription(category, type, props.getProperty("name"), props.getProperty("description"));
			}
		} catch (IOException e) {
			// fall back to the default description
		} finally {
			// Runs on every path, including the early return after a successful load.
			StreamCloser.closeQuietly(in);
		}
		return new DeviceDescription(category, type, type.toUpperCase(Locale.ENGLISH), "");
	}

	@Override
	public Prober getProber() {
		return this;
	}

	@Override
	public int getPriority() {
		return priority;
	}

	/**
	 * To implement identity device, by default returns "n/a"
	 * 
	 * @param port
	 *            Serial port
	 */
	@Override
	public String identify(SerialPort port) {
		return "n/a";
	}

	@Override
	public SerialParams[] getParams(int priority) {
		return paramsFor(priority);
	}

	/**
	 * Override <code>paramsFor()</code> for specified pattern call <code>paramsFor()</code>
	 * 
	 * @param priority Search priority
	 * @return {@link #DEFAULT_PARAMS} for priority <code>0</code>, otherwise {@link #EMPTY_PARAMS}
	 * @see BaseProber#DEFAULT_PARAMS
	 * @see BaseProber#EVEN_PARAMS
	 */
	protected SerialParams[] paramsFor(int priority) {
		// Only the first attempt (priority 0) gets 9600N81. Later attempts get no parameters, so
		// PortSearcher skips this prober on them unless paramsFor is overridden.
		return priority == 0 ? DEFAULT_PARAMS : EMPTY_PARAMS;
	}

}
