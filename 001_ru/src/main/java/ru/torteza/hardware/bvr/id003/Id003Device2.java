/*
 * Drives a bill acceptor over a serial port from one polling loop in work(), which opens the port,
 * reads a status message every 150 ms and reacts to its code. Each status is handled in two
 * stages: an enable/disable step runs on every read, while logging, status updates and note
 * handling run only when the message differs from the previous one. When a message with code 0x1B
 * is followed by a different one, initDevice reloads the per-country denomination tables through
 * loadDenominations and publishes device info. findDenomination and applyCountry then use those
 * tables. An IOException resets the loop so that the next pass reopens the port.
 */
package ru.torteza.hardware.bvr.id003;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;

import ru.ralriro.currency.Denomination;
import ru.ralriro.model.hardware.DeviceId;
import ru.ralriro.model.hardware.DeviceInfo;
import ru.torteza.hdw.dev.cpd.SimpleCashInfo;
import ru.torteza.hdw.dev.cpd.cash.CashAcceptorDriverBase;
import ru.torteza.io.ByteUtil;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.storage.io.Serializator;

public class Id003Device2 extends CashAcceptorDriverBase {

    private final Id003Protocol protocol;
    private final Logger log;
    /** Количество последовательных сбоев; сброс устройства выполняется, пока их меньше пяти. */
    private int stackFailures;
    /** Таблицы номиналов купюр по странам. */
    private final Map<Byte, Map<Integer, Denomination>> denominationTables = new HashMap<>();
    /**
     * Set by loadDenominations only when the model flag is nonzero. While it is false,
     * findDenomination always returns null and applyCountry does nothing.
     */
    private boolean countryActive;

    public Id003Device2(SerialPort port, Serializator storage, Logger log) {
        super(new DeviceId(3, Tbv100Factory.DESCRIPTION.getType()), port, storage, log);
        // The protocol object uses the same serial port that is handed to the base class, and
        // work() opens and closes that port through it.
        protocol = new Id003Protocol(port, log);
        this.log = log;
    }

    @Override
    protected int getBoxType() {
        return 2000;
    }

    @Override
    protected long getFraudTimeout() {
        return 1500;
    }

    @Override
    protected void work() throws InterruptedException {
        // State kept across polls: escrowed records that the last escrowed note was sent to stack,
        // and escrowNote is the denomination found for it. prevStatus is the last fully handled
        // message, with null meaning the port must be opened again.
        boolean escrowed              = false;
        StatusMessage prevStatus      = null;
        Denomination escrowNote       = null;
        while (!Thread.currentThread().isInterrupted()) {
            try {
                // prevStatus is null on the first pass and after every IOException, so the port is
                // opened and checkReady is sent before polling resumes.
                if (prevStatus == null) {
                    log.info("Last status is null. Send reset");
                    protocol.open();
                    log.info("Port is open. Reset");
                    protocol.checkReady();
                    log.info("Done, start pooling");
                }
                this.sleep(150);
                StatusMessage status = protocol.readStatus();

                // Device info and tables are loaded when the state logged as init (0x1B) ends,
                // using the first different status. initDevice gets that status so it can also set
                // bill types when it is 0x1A.
                if (prevStatus != null && prevStatus.getCode() == 0x1B && !prevStatus.equals(status)) {
                    initDevice(status);
                }
                // This switch runs on every poll, repeats included, and compares the reported
                // state with isEnabled() from the base class, so the command is resent every 150
                // ms while the mismatch lasts. Both branches clear the failure counter used by
                // retryCheckReady.
                switch (status.getCode()) {
                    case 0x11:
                        stackFailures = 0;
                        if (!isEnabled()) {
                            protocol.enableAccepting();
                        }
                        break;
                    case 0x1A:
                        stackFailures = 0;
                        // applyCountry runs before the command, so the country for the base class
                        // currency is set first. It does nothing while countryActive is false.
                        if (isEnabled()) {
                            applyCountry();
                            protocol.disableAccepting();
                        }
                        break;
                    default:break;
                }
                // Repeated messages stop here, so events, logging and escrow commands fire once
                // per change of state.
                if (status.equals(prevStatus)) {
                    continue;
                }
                switch (status.getCode()) {
                    case 0x11:
                        log.info("idle");
                        updateStatus(0);
                        setSafe(true);
                        break;
                    case 0x12:
                        log.info("Accepting");
                        notifyEvent(1);
                        break;
                    case 0x13:
                        log.info("Escrow position");
                        log.info("code=" + status.getData());
                        // findDenomination gives null when tables are inactive or the bill code is
                        // unknown. The result decides between stackEscrow and rejectEscrow and is
                        // kept for the later stacked event.
                        escrowNote = findDenomination(status.getData());
                        setSafe(false);
                        if (isAcceptable(escrowNote)) {
                            escrowed = true;
                            protocol.stackEscrow();
                        } else {
                            log.info("Stack cash is not permit");
                            protocol.rejectEscrow();
                            setSafe(true);
                        }
                        break;
                    case 0x14:
                        log.info("Stacking");
                        break;
                    case 0x15:
                        log.info("Vend valid");
                        break;
                    case 0x16:
                        // Only a note that this driver sent to stack is counted. escrowed is then
                        // cleared, so the next note must pass escrow again before it is counted.
                        if (escrowed) {
                            stackDenomination(escrowNote);
                            notifyEvent(7);
                        } else {
                            log.error("Flag CanStack is not set, Can't add bill");
                        }
                        setSafe(true);
                        escrowed = false;
                        break;
                    case 0x17:
                        // The data byte gives the reject reason: most reasons send event 2, 0x75
                        // sends 6, 0x78 sends 3 and 0x79 sends none. Every reject path then calls
                        // setSafe(true).
                        switch (status.getData()) {
                            case 0x71:
                                log.info("Reject: insert error");
                                notifyEvent(2);
                                break;
                            case 0x72:
                                log.info("Reject: mag error");
                                notifyEvent(2);
                                break;
                            case 0x73:
                                log.info("Reject: previos bill in head");
                                notifyEvent(2);
                                break;
                            case 0x74:
                                log.info("Reject: multiple factor error");
                                notifyEvent(2);
                                break;
                            case 0x75:
                                log.info("Reject: transport error");
                                notifyEvent(6);
                                break;
                            case 0x76:
                                log.info("Reject: denominating assession error");
                                notifyEvent(2);
                                break;
                            case 0x77:
                                log.info("Reject: photo pattern error 1");
                                notifyEvent(2);
                                break;
                            case 0x78:
                                log.info("Reject: photo level error");
                                notifyEvent(3);
                                break;
                            case 0x79:
                                log.info("Reject: inhibit error");
                                 break;
                            case 0x7a:
                                log.info("Reject: 0x7a");
                                notifyEvent(2);
                                break;
                            case 0x7b:
                                log.info("Reject: operation error");
                                notifyEvent(2);
                                break;
                            case 0x7c:
                                log.info("Reject: rejecting action by remaining of bill and such");
                                notifyEvent(2);
                                break;
                            case 0x7d:
                                log.info("Reject: length error");
                                notifyEvent(2);
                                break;
                            case 0x7e:
                                log.info("Reject: photo pattern error 2");
                                notifyEvent(2);
                                break;
                            default:
                                log.error("Error cause: " + ByteUtil.formatHexInts(new int[]{status.getData()}));
                        }
                        setSafe(true);
                        break;
                    case 0x18:
                        log.info("Return");
                        break;
                    case 0x19:
                        log.info("Hold");
                        break;
                    case 0x1A:
                        log.info("unit disable");
                        updateStatus(0);
                        setSafe(true);
                        break;
                    case 0x1B:
                        log.info("init");
                        break;
                    // All three codes logged as power up are answered with checkReady.
                    case 0x40:
                    case 0x41:
                    case 0x42:
                        log.info("Power up");
                        protocol.checkReady();
                        break;
                    case 0x43:
                        log.info("Stask overflow");
                        updateStatus(1);
                        break;
                    case 0x44:
                        log.info("Stack out");
                        updateStatus(2);
                        break;
                    case 0x45:
                        log.info("Bill jamm in head");
                        updateStatus(3);
                        retryCheckReady();
                        break;
                    case 0x46:
                        log.info("Bill jamm in stack");
                        updateStatus(4);
                        retryCheckReady();
                        break;
                    case 0x47:
                        log.info("Pause");
                        updateStatus(3);
                        break;
                    case 0x48:
                        log.info("Cheat?");
                        break;
                    // The failure reason comes from the data byte. Data values not listed here
                    // change nothing and are not logged.
                    case 0x49:
                        switch (status.getData()) {
                            case 0xa2:
                                log.info("Fail: stack motor");
                                updateStatus(5);
                                break;
                            case 0xa5:
                            case 0xa6:
                                log.info("Fail: transport motor");
                                updateStatus(6);
                                break;
                            case 0xab:
                                log.info("Fail: init stack");
                                updateStatus(8);
                                break;
                            case 0xaf:
                                log.info("fail: validator head remove");
                                updateStatus(8);
                                break;
                            case 0xb0:
                                log.info("fail: boot rom  failure");
                                updateStatus(12);
                                retryCheckReady();
                                break;
                            case 0xb1:
                                log.info("fail: external rom  failure");
                                updateStatus(12);
                                retryCheckReady();
                                break;
                            case 0xb2:
                                log.info("fail: rom  failure");
                                updateStatus(12);
                                retryCheckReady();
                                break;
                            case 0xb3:
                                log.info("fail: external rom  write failure");
                                updateStatus(12);
                                break;
                        }
                        break;
                    default:
                        log.error("не обработано событие с кодом " + ((String.format("0x%02x", status.getData()))));
                        break;
                }
                // prevStatus is set only after the whole message was handled, so an IOException
                // partway through makes the next pass reopen the port instead of treating the
                // message as already seen.
                prevStatus = status;
            } catch (IOException ex) {
                // On an I/O failure the base class is told and the loop waits via sleepRandom(500,
                // 500). The port is then closed, and clearing prevStatus forces open and
                // checkReady on the next pass.
                handleError(ex);
                sleepRandom(500, 500);
                prevStatus = null;
                protocol.close();
            }
        }
    }

    /**
     * Counts consecutive jam and ROM failures. checkReady is sent only while the count is 1 to 4,
     * so from the fifth failure in a row retries stop until status 0x11 or 0x1A resets the
     * counter.
     */
    private void retryCheckReady() throws IOException {
        stackFailures++;
        if (stackFailures < 5) {
            protocol.checkReady();
        }
    }

    /**
     * A nonzero model flag turns the country tables on and rebuilds them from scratch. For each
     * country id in the extended info, each bill entry maps its id to a denomination parsed from
     * the country name and the nominal times 100, so a nominal of 50 is passed as 5000. Entries
     * that parse to null stay in the table, so findDenomination returns null for them, but they
     * are left out of the returned set. A zero flag leaves countryActive false and the old tables
     * unused.
     */
    protected Set<Denomination> loadDenominations() throws IOException {
        countryActive = false;
        Set<Denomination> result = new HashSet<>();
        byte modelFlag = protocol.readModelFlag();
        final int flagUnsigned = ByteUtil.toUnsignedInt(modelFlag);
        if (flagUnsigned > 0) {
            countryActive = true;
            log.info("Active country " + ByteUtil.toHex(new byte[]{modelFlag}) + ", " + "curr=" + protocol.getCountryName(modelFlag));
            denominationTables.clear();
            log.info("Support countries");
            for (byte countryId : protocol.readExtendedInfo()) {
                String curr = protocol.getCountryName(countryId);
                log.info("  Country id: " + ByteUtil.toHex(new byte[]{countryId}) + ", curr=" + curr);
                BillEntry[] billTypes = protocol.readDenominations(countryId);
                Map<Integer, Denomination> m = new HashMap<>();
                // A null entry array still registers an empty table for that country.
                if (billTypes != null) {
                    for (BillEntry billType : billTypes) {
                        Denomination nom = parseDenomination(curr, billType.getNominal() * 100);
                        log.info("    note id: " + billType.getId() + ", nominal=" + billType.getNominal() + "->" + nom );
                        m.put(billType.getId(), nom);
                        if (nom != null) {
                            result.add(nom);
                        }
                    }
                }
                // A repeated country id replaces the earlier table.
                denominationTables.put(countryId, m);
            }
        } else {
            log.error("Extended ID003 protocol is not supported, load bill tables from static resources");
        }
        return result;
    }

    /**
     * Reloads the tables, then builds device info from fixed describe() values, the info block and
     * the boot version, and passes it to updateInfo. Bill types are set only when the new status
     * is 0x1A.
     */
    private void initDevice(StatusMessage status) throws IOException {
        log.debug("Init done. Set options");
        loadDenominations();
        // Set device info.
        DeviceInfo.DeviceInfoBuilder bld = describe("", "ID003", "2.0.2", new SimpleCashInfo());
        Id003Info info = protocol.readInfo();
        bld.withModel(info.getModelNo() + "-" + info.getStackerType());
        bld.withFirmware2(info.getInterfaceType());
        bld.withFirmware(info.getSoftwareVersion());
        String boot = protocol.readBootVersion();
        bld.withInfo("boot=" + boot);
        log.info("boot version=" + boot);
        updateInfo(bld.build());

        if (status.getCode() == 0x1A) {
            log.debug("Set enable bill types");
            protocol.setEnabledBillTypes();
            log.debug("Set secure bill types");
            protocol.setSecureBillTypes();
        }
    }

    /**
     * The model flag is read from the device on each call and used as the key into
     * denominationTables, so lookup follows the country active at escrow time. A missing table or
     * an unknown bill id gives null.
     */
    private Denomination findDenomination(int billType) throws IOException {
        if (countryActive) {
            byte modelFlag = protocol.readModelFlag();
            Map<Integer, Denomination> bills = denominationTables.get(modelFlag);
            return bills == null ? null : bills.get(billType);
        }
        return null;
    }

    /**
     * Maps the base class currency to a country code and calls testBillType with it. The call's
     * result is only logged and is not checked.
     */
    private void applyCountry() throws IOException {
        if (countryActive) {
            String curr = getCurrency();
            byte code = protocol.getCurrencyCode(curr);
            log.info("Set country id=" + ByteUtil.toHex(new byte[]{code}) + ", res=" + protocol.testBillType(code));
        }
    }
}
