/*
 * Drives a serial line on top of BidirectionPort. open rejects a port already held and, on systems
 * whose name lacks "win", requires a readable device file. It then opens the port natively,
 * discards buffered data in both directions, applies the stored SerialParams and turns flow
 * control off. Every line-control and status method wraps one private native call in the same
 * loop, which tries up to five times and rethrows the last IOException. The params field is the
 * shared state: putParams only records settings for a later open, while setParams records them and
 * also sends them to the device.
 */
package ru.torteza.io.serial;

import java.io.File;
import java.io.IOException;

import ru.torteza.io.BidirectionPort;
import ru.torteza.io.PortBusyException;
import ru.torteza.io.PortNotExistException;
import ru.torteza.io.PortType;
import ru.torteza.io.WrongTypePortException;

public class SerialPort extends BidirectionPort {

    /**
     * Settings applied by open and reported by getParams and asStr. The constructors and both
     * setters reject null, so this field is never null.
     */
    private SerialParams params;

    /**
     * Default line settings are 9600 baud, 8 data bits, 1 stop bit and no parity.
     */
    public SerialPort(String name) {
        super(name);
        this.params = new SerialParams(9600, DataBits.Eight, StopBits.One, Parity.None);
    }

    public SerialPort(String name, SerialParams params) {
        super(name);
        if (params == null) {
            throw new IllegalArgumentException("Нуждаюсь в параметрах порта");
        }
        this.params = params;
    }

    @Override
    public PortType getType() {
        return PortType.SerialPort;
    }

    @Override
    public void open() throws PortNotExistException, WrongTypePortException, PortBusyException, IOException {
        // A positive value in the inherited fd field is reported as the checked PortBusyException,
        // before the isOpen test.
        if (fd > 0) {
            throw new PortBusyException("Port already open by commlogic");
        }
        if (isOpen()) {
            throw new IllegalStateException("Port already open");
        }
        String p = System.getProperty("os.name");
        // Where os.name lacks "win", the port name is used as a file path, such as a device node.
        // If that file cannot be read, PortNotExistException is thrown before any native code
        // runs.
        if (!p.toLowerCase().contains("win")) {
            if (!new File(name).canRead()) {
                throw new PortNotExistException("Port '" + name + "' is not exists, or can't be readed");
            }
        }
        openNative(name);

        // Three steps follow the native open: stale bytes are flushed first, then the stored
        // parameters are applied, then flow control is set. Each step uses its own five-attempt
        // retry.
        flush(Flush.RxTx);
        setParams(params);
        setFlow(Flow.None);
    }

    /**
     * Same pattern as every setter and query below: up to five native attempts, returning on the
     * first success. Only the fifth failure's IOException reaches the caller.
     */
    public void setFlow(Flow flow) throws IOException {
        IOException ex = null;
        int i = 0;
        while (i < 5) {
            try {
                setFlowNative(flow.getCode());
                return;
            } catch (IOException e) {
                ex = e;
                i++;
            }
        }
        throw ex;
    }

    @Override
    public void flush(ru.torteza.io.serial.Flush flush) throws IOException {
        IOException ex = null;
        int i = 0;
        while (i < 5) {
            try {
                flushNative(flush.getCode());
                return;
            } catch (IOException e) {
                ex = e;
                i++;
            }
        }
        throw ex;
    }

    /**
     * Only replaces the stored settings. Nothing reaches the device until setParams or the next
     * open.
     */
    public void putParams(SerialParams logical) {
        if (logical == null) {
            throw new IllegalArgumentException("Нуждаюсь в SerialParams");
        }
        this.params = logical;
    }

    public SerialParams getParams() {
        return this.params;
    }

    public void setParams(SerialParams logical) throws IOException {
        if (logical == null) {
            throw new IllegalArgumentException("Нуждаюсь в SerialParams");
        }
        // The settings are stored before the native call, so getParams reports them even if all
        // five attempts fail.
        this.params = logical;
        IOException ex = null;
        int i = 0;
        while (i < 5) {
            try {
                // Sends the speed unchanged and each enum's code. For example, 19200 with Seven,
                // OneHalf sends 19200, 7 and 15, followed by the parity code.
                setParamsNative(logical.getSpeed(), logical.getDataBits().getCode(), logical.getStopBits().getCode(), logical.getParity().getCode());
                return;
            } catch (IOException e) {
                ex = e;
                i++;
            }
        }
        throw ex;
    }

    public void setRTS(boolean level) throws IOException {
        IOException ex = null;
        int i = 0;
        while (i < 5) {
            try {
                setRtsNative(level);
                return;
            } catch (IOException e) {
                ex = e;
                i++;
            }
        }
        throw ex;
    }

    public void setDTR(boolean level) throws IOException {
        IOException ex = null;
        int i = 0;
        while (i < 5) {
            try {
                setDtrNative(level);
                return;
            } catch (IOException e) {
                ex = e;
                i++;
            }
        }
        throw ex;
    }

    /**
     * Like the setters, this query retries up to five times. A reading from a later attempt is
     * returned as if the first attempt had succeeded.
     */
    public boolean isCTS() throws IOException {
        IOException ex = null;
        int i = 0;
        while (i < 5) {
            try {
                return isCtsNative();
            } catch (IOException e) {
                ex = e;
                i++;
            }
        }
        throw ex;
    }

    public boolean isRNG() throws IOException {
        IOException ex = null;
        int i = 0;
        while (i < 5) {
            try {
                return isRngNative();
            } catch (IOException e) {
                ex = e;
                i++;
            }
        }
        throw ex;
    }

    public boolean isDSR() throws IOException {
        IOException ex = null;
        int i = 0;
        while (i < 5) {
            try {
                return isDsrNative();
            } catch (IOException e) {
                ex = e;
                i++;
            }
        }
        throw ex;
    }

    //============================================================================
    //========================== Native methods ==================================
    //============================================================================
    private native void openNative(String name) throws PortNotExistException, WrongTypePortException, PortBusyException, IOException;

    private native void setFlowNative(int level) throws IOException;

    private native void setParamsNative(int speed, int db, int sb, int parity) throws IOException;

    private native void setRtsNative(boolean level) throws IOException;

    private native void setDtrNative(boolean level) throws IOException;

    private native void flushNative(int flush) throws IOException;

    private native boolean isCtsNative() throws IOException;

    private native boolean isRngNative() throws IOException;

    private native boolean isDsrNative() throws IOException;

    @Override
    public String toString() {
        return "SerialPort[name=" + name + ",params=" + params + "]";
    }

    @Override
    public String asStr() {
        return getName() + ":" + getParams();
    }
}
