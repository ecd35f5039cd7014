/*
 * Contact terminal driver that can also take bio payments. When bio is enabled it offers itself as
 * the bio listener. Each bio operation it receives has its photo file hashed with SHA-256 and
 * compared to the supplied hash before being queued as a BioPaymentOperation. It reports no
 * contact support.
 */
package ru.torteza.pos.upos;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.codec.digest.DigestUtils;

import ru.torteza.pos.PosProperties;
import ru.torteza.pos.TortezaPosException;
import ru.torteza.pos.sberbio.SberBioListener;
import ru.torteza.pos.sberbio.SberBioOperation;
import ru.torteza.pos.terminal.ContactTerminalDriver;

public class UposBioDevice extends ContactTerminalDriver implements SberBioListener {
    private final boolean bioEnabled;
    private final UposScriptTerminal client;

    public UposBioDevice(File dataDir, boolean bioEnabled, PosProperties prop, UposScriptTerminal api) {
        super(dataDir, "upos", prop, api);
        this.client = api;
        this.bioEnabled = bioEnabled;
    }

    @Override
    public boolean supportsContact() {
        return false;
    }

    @Override
    public SberBioListener getSberBioListener() {
        // With bio disabled, callers get no listener and so have no way into startOperation
        // through this device.
        return bioEnabled ? this : null;
    }

    @Override
    public void startOperation(SberBioOperation operation) throws TortezaPosException {
        try {
            addOperation(operation);
        } catch (TortezaPosException e) {
            LOG.error("Error on add job", e);
            throw e;
        }
    }

    private void addOperation(SberBioOperation operation) throws TortezaPosException {
        LOG.info("Process sber bio operation: {}", operation);

        LOG.info("Validate hash");
        try (InputStream fis = new FileInputStream(operation.getPhoto())) {
            // sha256Hex yields lowercase hex of the whole file, so the supplied hash must be
            // lowercase hex to be equal.
            String hash = DigestUtils.sha256Hex(fis);
            if (!operation.getPhotoSha256().equals(hash)) {
                throw new TortezaPosException("Wrong photo hash. Expected: " + hash + ", provided: " + operation.getPhotoSha256());
            }
        } catch (IOException e) {
            throw new TortezaPosException("Error on check hash sum", e);
        }

        LOG.info("Success, add operation");
        // Only queued after the hashes match. A missing or unreadable file, or a mismatch, throws
        // before anything is added.
        operations.add(new BioPaymentOperation(client, operation));
    }

}
