/*
 * Sends the commands of one SSP device over a serial port and turns each reply into a
 * CommandResult. Every public command builds its data bytes and calls send. Send uses the
 * encrypted layer once initCrypto has set one up, and the plain packet link otherwise. The first
 * reply byte becomes the result code, zero for OK and the raw byte otherwise, and a parser reads
 * the rest only on success. The crypto field is the state the commands share: initCrypto sets it
 * and sync and close clear it, so each sync needs a new key exchange before commands go encrypted
 * again.
 */
package ru.torteza.hardware.proto.essp;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;

import org.slf4j.Logger;

import ru.torteza.io.ByteBlock;
import ru.torteza.io.ByteUtil;
import ru.torteza.io.serial.DataBits;
import ru.torteza.io.serial.Parity;
import ru.torteza.io.serial.SerialParams;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io.serial.StopBits;

/**
 * Commands of an SSP device (validator, recycler, hopper) at one address. After initCrypto the
 * commands go encrypted, until the next sync or close.
 */
public class SspDevice {

    /**
     * Fixed half of the encryption key, the devices' default.
     */
    public static final long initVector = 0x0123456701234567L;

    /**
     * Hopper options: level check and high motor speed.
     */
    public static final byte[] DEFAULT_OPTIONS = {0x06, 0x00};

    /**
     * Generic response byte for success; code maps it to 0, so a result carries zero on success
     * and the device's own byte otherwise.
     */
    private static final int OK = 0xF0;
    /**
     * Attempt count handed to both the plain link and the encrypted layer; only the plain link
     * also gets TIMEOUT.
     */
    private static final int ATTEMPTS = 3;
    private static final int TIMEOUT = 1000;

    private final SerialPort port;
    private final PacketLink link;
    private final Logger logger;
    /**
     * Null while commands go plain; send checks it on every call, so setting it switches all later
     * commands to the encrypted layer.
     */
    private EncryptedTransportLayer crypto;

    public SspDevice(SerialPort port, int address, Logger log) {
        this.port = port;
        // The link is bound to this device's address, while the port may carry other traffic.
        this.link = new PacketLink(port, address, log);
        this.logger = log;
    }

    /**
     * SSP line: 9600 baud, 8 bits, no parity, 2 stop bits.
     */
    public void configure() {
        port.putParams(new SerialParams(9600, DataBits.Eight, StopBits.Two, Parity.None));
    }

    public void open() throws IOException {
        port.open();
    }

    public void close() {
        crypto = null;
        port.close();
    }

    public CommandResult<Void> sync() throws IOException {
        // Cleared before the Sync goes out, so the Sync itself is sent plain, and the sequence is
        // reset before it rather than after.
        crypto = null;
        link.resetSequence();
        return execute("Sync", 0x11);
    }

    public CommandResult<Void> setHostProtocol(int version) throws IOException {
        return execute("Host protocol version", 0x06, version);
    }

    public CommandResult<Integer> getSerial() throws IOException {
        byte[] reply = send(0x0C, null);
        // Serial number is four big-endian bytes after the response byte.
        return result("Get serial number", reply, () -> ByteUtil.BigEndianUtil.readBigEndianInt(reply, 1, 4));
    }

    public CommandResult<String> getFirmware() throws IOException {
        return parse("Get firmware version", send(0x20, null), new StringResponse());
    }

    public CommandResult<String> getDataset() throws IOException {
        return parse("Get dataset version", send(0x21, null), new StringResponse());
    }

    public CommandResult<SSP.UnitType> getUnitType() throws IOException {
        byte[] reply = send(0x05, null);
        // An unknown type byte makes UnitType.of throw IOException, which result passes on
        // unchanged because it catches only index errors.
        return result("Get unit type", reply, () -> SSP.UnitType.of(ByteUtil.toUnsignedInt(reply[1])));
    }

    /**
     * Setup of a note validator or recycler. From protocol 6 each channel carries its own country
     * and a four byte value.
     */
    public CommandResult<ValidatorSetup> getValidatorSetup() throws IOException {
        byte[] reply = send(0x05, null);
        return result("Setup request", reply, () -> {
            // Reply layout: type at 1, firmware text 2..5, country 6..8, multiplier 9..11, channel
            // count at 12, one value byte per channel from 13, then one security byte per channel,
            // then the real multiplier at next and the protocol at next+3. With 3 channels, next
            // is 19, the protocol is at 22, the per-channel countries are at 23, 26 and 29, and
            // the four-byte values start at 32.
            int channels = ByteUtil.toUnsignedInt(reply[12]);
            int next = 13 + 2 * channels;
            // This multiplier only goes into the setup; the note values are scaled by
            // realMultiplier instead.
            int multiplier = ByteUtil.BigEndianUtil.readBigEndianInt(reply, 9, 3);
            int realMultiplier = ByteUtil.BigEndianUtil.readBigEndianInt(reply, next, 3);
            int proto = ByteUtil.toUnsignedInt(reply[next + 3]);
            String country = new String(reply, 6, 3);
            Banknote[] notes = new Banknote[channels];
            int[] secures = new int[channels];
            for (int i = 0; i < channels; i++) {
                secures[i] = ByteUtil.toUnsignedInt(reply[13 + channels + i]);
                if (proto >= 6) {
                    // From protocol 6 the value is four little-endian bytes after all the
                    // per-channel countries, times the real multiplier. For example, a stored
                    // value of 5 with a multiplier of 100 gives 500.
                    notes[i] = new Banknote(
                            ByteUtil.LittleEndianUtil.readLittleEndianInt(reply, next + 4 + 3 * channels + 4 * i, 4) * realMultiplier,
                            new String(reply, next + 4 + 3 * i, 3));
                } else {
                    // Before protocol 6 the single value byte is scaled, and every note gets the
                    // common country.
                    notes[i] = new Banknote(ByteUtil.toUnsignedInt(reply[13 + i]) * realMultiplier, country);
                }
            }
            return new ValidatorSetup(SSP.UnitType.of(ByteUtil.toUnsignedInt(reply[1])), new String(reply, 2, 4), country,
                    notes, secures, multiplier, proto);
        });
    }

    /**
     * Setup of a coin hopper: coin values of two bytes, from protocol 6 followed by their
     * countries.
     */
    public CommandResult<HopperSetup> getHopperSetup() throws IOException {
        byte[] reply = send(0x05, null);
        return result("Setup request", reply, () -> {
            // Hopper layout: country 6..8, protocol at 9, coin count at 10, two-byte little-endian
            // values from 11, then the three-byte countries. With 4 coins the values fill 11..18
            // and the countries start at 19, 22, 25 and 28. Coin values are not multiplied.
            String country = new String(reply, 6, 3);
            int proto = ByteUtil.toUnsignedInt(reply[9]);
            int count = ByteUtil.toUnsignedInt(reply[10]);
            Banknote[] coins = new Banknote[count];
            for (int i = 0; i < count; i++) {
                coins[i] = new Banknote(ByteUtil.LittleEndianUtil.readLittleEndianInt(reply, 11 + 2 * i, 2),
                        proto >= 6 ? new String(reply, 11 + 2 * count + 3 * i, 3) : country);
            }
            return new HopperSetup(SSP.UnitType.of(ByteUtil.toUnsignedInt(reply[1])), new String(reply, 2, 4), country, proto, coins);
        });
    }

    public CommandResult<Void> enable() throws IOException {
        return execute("Enable", 0x0A);
    }

    public CommandResult<Void> disable() throws IOException {
        return execute("Disable", 0x09);
    }

    /**
     * Bit n of the mask opens channel n+1.
     */
    public CommandResult<Void> setChannelInhibits(int mask) throws IOException {
        // Low byte first, then high; only bits 0..15 reach the device. For example, mask 0x0105
        // sends 0x05, 0x01 and opens channels 1, 3 and 9.
        return execute("Set channel inhibits", 0x02, mask & 0xFF, (mask >> 8) & 0xFF);
    }

    public CommandResult<Void> enablePayoutDevice() throws IOException {
        return execute("Enable payout device", 0x5C, 0);
    }

    public CommandResult<Void> setOptions(byte[] options) throws IOException {
        // The options array is sent as given, for example DEFAULT_OPTIONS.
        return toResult("Set options", send(0x50, options));
    }

    /**
     * Events since the last poll, without the response byte.
     */
    public CommandResult<ByteBlock> poll() throws IOException {
        byte[] reply = send(0x07, null);
        // The event bytes are copied from index 1, so an OK reply with no events gives an empty
        // block.
        return result("Poll", reply, () -> new ByteBlock(ByteUtil.copyFrom(reply, 1)));
    }

    public CommandResult<Void> askEvents() throws IOException {
        return execute("Event ack", 0x57);
    }

    public CommandResult<Void> rejectBanknote() throws IOException {
        return execute("Reject banknote", 0x08);
    }

    public CommandResult<Integer> getLastRejectCode() throws IOException {
        return parse("Last reject code", send(0x17, null), new IntegerResponse());
    }

    public CommandResult<Integer> getDenominationLevel(Banknote note) throws IOException {
        // The note goes out as the seven bytes of encode; the level is two little-endian bytes
        // after the response byte.
        byte[] reply = send(0x35, encode(note));
        return result("Get denomination level " + note, reply, () -> ByteUtil.LittleEndianUtil.readLittleEndianInt(reply, 1, 2));
    }

    public CommandResult<Map<Banknote, Integer>> getAllLevels() throws IOException {
        byte[] reply = send(0x22, null);
        return result("Get all levels", reply, () -> {
            Map<Banknote, Integer> levels = new LinkedHashMap<>();
            // The count at reply[1] is read again on each pass. Each entry is 9 bytes: a two-byte
            // level, a four-byte value and a three-byte country. Entry 1 starts at 11, its value
            // at 13 and its country at 17. The LinkedHashMap keeps the device's order.
            for (int i = 0; i < ByteUtil.toUnsignedInt(reply[1]); i++) {
                int offset = 2 + 9 * i;
                levels.put(new Banknote(ByteUtil.LittleEndianUtil.readLittleEndianInt(reply, offset + 2, 4), new String(reply, offset + 6, 3)),
                        ByteUtil.LittleEndianUtil.readLittleEndianInt(reply, offset, 2));
            }
            return levels;
        });
    }

    public CommandResult<Void> setRouting(Banknote note, SSP.Route route) throws IOException {
        // The route code goes in byte 0, then the seven encoded note bytes.
        byte[] data = new byte[8];
        data[0] = ByteUtil.toByte(route.code);
        System.arraycopy(encode(note), 0, data, 1, 7);
        return toResult("Set routing " + note + " " + route, send(0x3B, data));
    }

    /**
     * Pays the given count of each note.
     */
    public CommandResult<Void> payoutByDenomination(Map<Banknote, Integer> counts, SSP.PayoutType type) throws IOException {
        // Layout: a count byte, then 9 bytes per note (two for the count via writeBigEndian, seven
        // from encode), then the type byte. Two notes give 20 bytes with the type at 19; an empty
        // map gives 2 bytes, count 0 and type at 1.
        byte[] data = new byte[2 + 9 * counts.size()];
        data[0] = ByteUtil.toByte(counts.size());
        int offset = 1;
        for (Map.Entry<Banknote, Integer> entry : counts.entrySet()) {
            ByteUtil.LittleEndianUtil.writeBigEndian(entry.getValue(), 2, data, offset);
            System.arraycopy(encode(entry.getKey()), 0, data, offset + 2, 7);
            offset += 9;
        }
        data[offset] = ByteUtil.toByte(type.code);
        return toResult("Payout by denomination " + counts, send(0x46, data));
    }

    public CommandResult<Void> haltPayout() throws IOException {
        return execute("Halt payout", 0x38);
    }

    public CommandResult<Void> emptyAll() throws IOException {
        return execute("Empty all", 0x3F);
    }

    /**
     * Key exchange: generator, modulus and the host's intermediate key go out, the device's comes
     * back. The key is the fixed half given and the agreed half above it.
     */
    public CommandResult<Void> initCrypto(long fixedKey) throws IOException {
        // Both primes are 31 bits. The swap leaves the generator never below the modulus.
        SecureRandom random = new SecureRandom();
        BigInteger generator = BigInteger.probablePrime(31, random);
        BigInteger modulus = BigInteger.probablePrime(31, random);
        if (generator.compareTo(modulus) < 0) {
            BigInteger swap = generator;
            generator = modulus;
            modulus = swap;
        }
        BigInteger secret = new BigInteger(31, random);
        // Generator first, then modulus. If either fails, that failure returns before any key
        // exchange, and crypto keeps its earlier value.
        CommandResult<Void> result = toResult("Set generator", send(0x4A, toBytes(generator.longValue())));
        if (result.isSuccess()) {
            result = toResult("Set modulus", send(0x4B, toBytes(modulus.longValue())));
        }
        if (!result.isSuccess()) {
            return result;
        }
        // The host's intermediate key, generator^secret mod modulus, goes out as 8 bytes.
        byte[] reply = send(0x4C, toBytes(generator.modPow(secret, modulus).longValue()));
        result = toResult("Request key exchange", reply);
        if (result.isSuccess()) {
            // The device's intermediate key is 8 little-endian bytes after the response byte.
            // Raising it to the same secret gives the shared key.
            long slaveKey = ByteUtil.LittleEndianUtil.readLittleEndianLong(reply, 1, 8);
            long key = BigInteger.valueOf(slaveKey).modPow(secret, modulus).longValue();
            // Bytes 0..7 take the fixed half and 8..15 the agreed key, each most significant byte
            // first. The reversal below turns f7..f0 k7..k0 into k0..k7 f0..f7, so the agreed key
            // ends up first.
            byte[] aesKey = new byte[16];
            System.arraycopy(ByteUtil.LittleEndianUtil.toBigEndianBytes(fixedKey, 8), 0, aesKey, 0, 8);
            System.arraycopy(ByteUtil.LittleEndianUtil.toBigEndianBytes(key, 8), 0, aesKey, 8, 8);
            // The layer takes the key most significant byte first
            reverse(aesKey);
            // Crypto is set only after a successful exchange, and a cipher that cannot be created
            // surfaces as IOException.
            try {
                crypto = new EncryptedTransportLayer(link, Cipher.getInstance("AES/ECB/NoPadding"), aesKey, logger);
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
        }
        return result;
    }

    /**
     * Text of the cause byte of a calibration fail event.
     */
    public static String describeCalibration(byte cause) {
        // Codes 0x00 to 0x07 have a text; any other byte gives "unknown" with its hex.
        switch (ByteUtil.toUnsignedInt(cause)) {
            case 0x00:
                return "no failure";
            case 0x01:
                return "sensor flap";
            case 0x02:
                return "sensor exit";
            case 0x03:
                return "sensor coil 1";
            case 0x04:
                return "sensor coil 2";
            case 0x05:
                return "not initialised";
            case 0x06:
                return "checksum error";
            case 0x07:
                return "recalibration by command required";
            default:
                return "unknown " + ByteUtil.toHex(cause);
        }
    }

    private byte[] send(int command, byte[] data) throws IOException {
        byte[] reply = crypto != null
                ? crypto.sendCommand(command, data, ATTEMPTS)
                : link.sendWithTimeout(command, data, ATTEMPTS, TIMEOUT);
        // Every reader indexes reply[0], so an empty reply is turned into an IOException here
        // instead.
        if (reply.length == 0) {
            throw new IOException("Empty reply to " + ByteUtil.toHex(ByteUtil.toByte(command)));
        }
        return reply;
    }

    private CommandResult<Void> execute(String name, int command, int... data) throws IOException {
        // Each int is narrowed to one byte. With no arguments, null is sent rather than an empty
        // array.
        byte[] bytes = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            bytes[i] = ByteUtil.toByte(data[i]);
        }
        return toResult(name, send(command, data.length == 0 ? null : bytes));
    }

    private static CommandResult<Void> toResult(String name, byte[] reply) {
        return new CommandResult<>(name, code(reply));
    }

    @SuppressWarnings("unchecked")
    private static <T> CommandResult<T> parse(String name, byte[] reply, PacketParser parser) throws IOException {
        // The parser's result is cast to T without a check.
        return result(name, reply, () -> (T) parser.parse(reply));
    }

    private static <T> CommandResult<T> result(String name, byte[] reply, ReplyReader<T> reader) throws IOException {
        // On a non-zero code the reader is never called and the result has no value.
        if (code(reply) != 0) {
            return new CommandResult<>(name, code(reply));
        }
        try {
            return new CommandResult<>(name, 0, reader.read());
        } catch (IndexOutOfBoundsException e) {
            // A reply shorter than the reader expects throws IndexOutOfBoundsException, which is
            // rethrown as IOException with the reply in hex. IOExceptions from the reader pass
            // through.
            throw new IOException("Short reply to '" + name + "': " + ByteUtil.toHex(reply), e);
        }
    }

    private static int code(byte[] reply) {
        int code = ByteUtil.toUnsignedInt(reply[0]);
        // For example, 0xF0 gives 0, while 0xF2 stays 242.
        return code == OK ? 0 : code;
    }

    /**
     * Value of four bytes and country of three, as the level, route and payout commands take them.
     */
    private static byte[] encode(Banknote note) {
        byte[] data = new byte[7];
        // The value fills bytes 0..3 via writeBigEndian. The country's bytes come from the
        // platform default charset, and fewer than three of them makes arraycopy throw before
        // anything is sent.
        ByteUtil.LittleEndianUtil.writeBigEndian(note.getNominal(), 4, data, 0);
        System.arraycopy(note.getCountry().getBytes(), 0, data, 4, 3);
        return data;
    }

    private static byte[] toBytes(long value) {
        return ByteUtil.LittleEndianUtil.toBigEndianBytes(value, 8);
    }

    private static void reverse(byte[] data) {
        // Swaps in place from both ends; the middle byte of an odd length stays put.
        for (int i = 0; i < data.length / 2; i++) {
            byte b = data[i];
            data[i] = data[data.length - 1 - i];
            data[data.length - 1 - i] = b;
        }
    }

    /**
     * Lets a reader throw IOException, as SSP.UnitType.of does.
     */
    private interface ReplyReader<T> {
        T read() throws IOException;
    }
}
