/*
 * Implements the printer on top of AbstractPosPrinter and also acts as its own device-info,
 * command, image, statistics and security API, so those accessors return this, with getSecurityApi
 * doing so only after a handshake. A PrinterIdentityReader and a PosTextInfoReader supply identity
 * and text facts, and a DleStatusReader supplies state, all on the one port. The handshake outcome
 * is cached in handshakeOk, while prepare reruns the exchange without touching that cache.
 */
package ru.torteza.hardware.pos.vkp80;

import java.io.IOException;

import org.slf4j.Logger;

import ru.torteza.hardware.pos.PosStatusProvider;
import ru.torteza.hardware.pos.PosTextInfo;
import ru.torteza.hardware.pos.PosTextInfoReader;
import ru.torteza.hardware.pos.PrinterIdentity;
import ru.torteza.hardware.pos.PrinterIdentityReader;
import ru.torteza.hardware.pos.generic.AbstractPosPrinter;
import ru.torteza.hdw.dev.printer.pos.CommandWriter;
import ru.torteza.hdw.dev.printer.pos.DeviceInfoApi;
import ru.torteza.hdw.dev.printer.pos.ImageApi;
import ru.torteza.hdw.dev.printer.pos.PosPrinterSecurity;
import ru.torteza.hdw.dev.printer.pos.PosPrinterSettings;
import ru.torteza.hdw.dev.printer.pos.PosPrinterState;
import ru.torteza.hdw.dev.printer.pos.PosPrinterStatistics;
import ru.torteza.io.BidirectionPort;
import ru.torteza.io.ByteUtil;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io.usb.UsbPort;

public class Vkp80Printer extends AbstractPosPrinter implements DeviceInfoApi,
        CommandWriter, PosPrinterSecurity, PosPrinterStatistics {
    /**
     * Protected so subclasses such as Vkp80SxPrinter can write through it directly; it is assigned
     * once, in the constructor.
     */
    protected BidirectionPort port;
    protected final Logger logger;
    private final PosTextInfo modelSource;
    private final PrinterIdentity printerInfo;
    private final PosStatusProvider statusReader;
    /**
     * Tri-state cache: null until getSecurityApi first runs the handshake, then the result of that
     * single attempt.
     */
    private Boolean handshakeOk;

    public Vkp80Printer(SerialPort port, PosPrinterSettings settings, Logger logger) {
        this(port, settings, "vkp80", logger);
    }

    public Vkp80Printer(UsbPort port, PosPrinterSettings settings, Logger logger) {
        this(port, settings, "vkp80", logger);
    }
    public Vkp80Printer(BidirectionPort port, PosPrinterSettings settings, String name, Logger logger) {
        super(port, settings, name, logger);
        this.port = port;
        this.logger = logger;
        this.modelSource = new PosTextInfoReader(port);
        this.printerInfo = new PrinterIdentityReader(port);
        this.statusReader = new ru.torteza.hardware.pos.DleStatusReader(port,logger);
    }

    @Override
    public PosPrinterState getState() throws IOException {
        return statusReader.readState();
    }

    @Override
    public DeviceInfoApi getInfoApi() {
        return this;
    }

    @Override
    public ImageApi getImageApi() {
        return this;
    }

    @Override
    public PosPrinterStatistics getStatistics() {
        return this;
    }

    @Override
    public CommandWriter getCommandApi() {
        return this;
    }


    @Override
    public String getVendor() {
        return "Custom";
    }

    @Override
    public int getDeviceId() throws IOException {
       return printerInfo.readModelCode();
   }

    @Override
    public String getModel() throws IOException {
        return printerInfo.readModelName();
    }

    @Override
    public String getFirmware() throws IOException {
        return printerInfo.readVersion();
    }

    @Override
    public String getPaperLength() throws IOException {
        return modelSource.readFirstInfo();
    }

    @Override
    public String getCutsNumber() throws IOException {
        return modelSource.readSecondInfo();
    }

    @Override
    public String getRetracting() throws IOException {
        return modelSource.readThirdInfo();
    }

    @Override
    public String getPowerUp() throws IOException {
        return modelSource.readFourthInfo();
    }

    @Override
    public void sendCommand(int rows, int width, byte mode, byte[] data) throws IOException {
        // A six-byte header is followed by width/8 bytes per row, and the division truncates:
        // rows=24 and width=100 give 12 bytes per row and an array of 6 + 288 = 294.
        byte[] cmd = new byte[6 + width/8 * rows];
        cmd[0] = 0x1b;
        cmd[1] = 0x26;
        cmd[2] = (byte) (width / 8);
        cmd[3] = mode;
        cmd[4] = mode;
        cmd[5] = (byte) rows;
        // data must be no longer than width/8 * rows bytes, or arraycopy throws
        // IndexOutOfBoundsException; if data is shorter, the remaining bytes stay zero.
        System.arraycopy(data, 0, cmd, 6, data.length);
        port.write(cmd);
    }

    /**
     * Sends a three-byte request, reads the 4-byte challenge, writes the 7-byte answer, then reads
     * one byte whose value is only logged. The method returns true whenever no IOException was
     * thrown along the way.
     */
    private boolean runHandshake(){
        try {
            logger.info("send req");
            port.write((byte) 0x1c, (byte) 0x24, (byte) 0x52);
            byte[] reply = port.read(4);
            logger.info("<<{}",ByteUtil.toHex(reply));
            byte[] resp = buildHandshakeReply(reply);
            logger.info(">>{}",ByteUtil.toHex(resp));
            port.write(resp);
            logger.info("<<{}",ByteUtil.toHex(port.read(1)));
            return true;
        } catch (IOException e) {
        logger.warn("handshake exchange failed", e);
        return false;
        }
    }

    // Computes the answer to the printer's 4-byte challenge.
    private byte[] buildHandshakeReply(byte[] reply) {
        byte[] resp = new byte[7];
        resp[0] = 0x1c;
        resp[1] = 0x24;
        resp[2] = 0x57;
        // Each reply byte is promoted to int with sign extension before the masks and XORs, and
        // only the int result is passed to ByteUtil.toByte; reply must hold at least four bytes.
        resp[3] = ByteUtil.toByte((reply[1] & reply[3]) | (reply[2] ^ 0xff));
        // Java gives & higher precedence than ^, so this evaluates as (reply[0] & 0x4b) ^
        // reply[3].
        resp[4] = ByteUtil.toByte(reply[0] & 0x4b ^ reply[3]);
        resp[5] = ByteUtil.toByte((reply[2] ^ reply[1]) & 0xb4);
        resp[6] = ByteUtil.toByte((reply[3] ^ reply[0]) | 0x4b);
         return resp;
    }

    @Override
    public PosPrinterSecurity getSecurityApi() {
        // Only the first call talks to the printer; a failed handshake is cached as false, so
        // later calls return null without retrying.
        if (handshakeOk==null) {
            handshakeOk = runHandshake();
        }
        return handshakeOk?this:null;
    }

    @Override
    public void prepare() {
        // Runs the exchange on every call and ignores its result, leaving handshakeOk unchanged.
        runHandshake();
    }


}
