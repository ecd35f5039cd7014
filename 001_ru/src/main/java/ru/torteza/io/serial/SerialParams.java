/*
 * Holds one set of serial line settings (speed, data bits, stop bits and parity) that cannot
 * change after construction and are checked once in the constructor. SerialPort stores this object
 * and unpacks its codes into its native setup call.
 */
package ru.torteza.io.serial;

public class SerialParams {

    private final int speed;
    private final DataBits dataBits;
    private final StopBits stopBits;
    private final Parity parity;

    /**
     * Uses 8 data bits, 1 stop bit and no parity, the same defaults SerialPort's one-argument
     * constructor uses with speed 9600.
     */
    public SerialParams(int speed) {
        this(speed, DataBits.Eight, StopBits.One, Parity.None);
    }

    public SerialParams(int speed, DataBits dataBits, StopBits stopBits, Parity parity) {
        if (!isValidSpeed(speed)) {
            throw new IllegalArgumentException("Wrong speed: " + speed);
        }
        if (dataBits == null) {
            throw new IllegalArgumentException("DataBits is null");
        }
        if (stopBits == null) {
            throw new IllegalArgumentException("StopBits is null");
        }
        if (parity == null) {
            throw new IllegalArgumentException("Parity is null");
        }
        this.speed = speed;
        this.dataBits = dataBits;
        this.stopBits = stopBits;
        this.parity = parity;
    }

    public DataBits getDataBits() {
        return this.dataBits;
    }

    public Parity getParity() {
        return this.parity;
    }

    public int getSpeed() {
        return this.speed;
    }

    public StopBits getStopBits() {
        return this.stopBits;
    }

    /**
     * Only the nine listed baud rates pass. Any other rate, such as 300 or 230400, returns false,
     * and the constructor then throws IllegalArgumentException.
     */
    public static boolean isValidSpeed(int speed) {
        switch (speed) {
            case 1200:
            case 1800:
            case 2400:
            case 4800:
            case 9600:
            case 19200:
            case 38400:
            case 57600:
            case 115200:
                return true;
        }
        return false;
    }

    @Override
    public String toString() {
        // Produces text such as "9600,8,1," followed by the parity's toString. Data bits and stop
        // bits use getName instead.
        return Integer.toString(this.speed) + "," + this.dataBits.getName() + "," + this.stopBits.getName() + "," + this.parity;
    }
}
