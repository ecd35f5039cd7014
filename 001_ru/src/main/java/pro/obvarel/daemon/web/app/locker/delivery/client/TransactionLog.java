/*
 * Keeps paid and opened state as empty marker files under one root folder, so the state survives
 * restarts and can be shared by the handlers that receive the same instance. Sale operations use
 * sale/<id>/payed. Client operations use client/<id>/ with a payed flag and one open_<boxId> flag
 * per parcel box. A flag is set by creating its file and read by testing that the file exists, and
 * no method removes one. Write errors are logged and not thrown.
 */
package pro.obvarel.daemon.web.app.locker.delivery.client;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.model.point.postamat.operation.dto.ParcelOperationDto;
import pro.obvarel.model.point.postamat.operation.dto.PostamatClientOperationDto;
import pro.obvarel.model.point.postamat.operation.dto.PostamatClientSaleOrIssueOperationDto;

public class TransactionLog {

    private final Logger logger = LoggerFactory.getLogger(TransactionLog.class);
    private final File folder;

    /**
     * The root folder is required, because every path below is resolved against it.
     */
    public TransactionLog(final File folder) {
        if (folder == null)
            throw new IllegalArgumentException("Folder is null");
        this.folder = folder;
    }

    //region sale

    public boolean isSalePaid(final PostamatClientSaleOrIssueOperationDto operation) {
        // A folder that has not been created yet simply reads as not paid.
        return fileExists(getSaleFolder(operation), "payed");
    }

    /**
     * Calling this again is harmless because createNewFile leaves an existing file alone. An
     * IOException is only logged, so the caller carries on as if the flag had been written.
     */
    public void setSalePaid(final PostamatClientSaleOrIssueOperationDto operation) {
        final File dir = getSaleFolder(operation);
        try {
            dir.mkdirs();
            new File(dir, "payed").createNewFile();
        } catch (final IOException e) {
            logger.error("Error on save payed flag for sale " + operation.getOperationId(), e);
        }
    }

    private File getSaleFolder(final PostamatClientSaleOrIssueOperationDto operation) {
        // For example, operation id 42 maps to <folder>/sale/42.
        return new File(folder, "sale/" + operation.getOperationId() + "/");
    }


    //endregion

    public void setPayed(final PostamatClientOperationDto operation) {
        createFlag(operation, "payed");
    }

    public boolean isPayed(final PostamatClientOperationDto operation) {
        return flagExists(operation, "payed");
    }

    public void setOpened(final PostamatClientOperationDto operation, final ParcelOperationDto parcelOperation) {
        // The flag name includes the parcel box id, so box 15 is recorded as open_15 and each box
        // of an operation is tracked separately.
        createFlag(operation, "open_" + parcelOperation.getParcelBoxId());
    }

    public boolean isOpened(final PostamatClientOperationDto operation, final ParcelOperationDto parcelOperation) {
        return flagExists(operation, "open_" + parcelOperation.getParcelBoxId());
    }

    private File getClientFolder(final PostamatClientOperationDto operation) {
        return new File(folder, "client/" + operation.getOperationId() + "/");
    }

    private void createFlag(final PostamatClientOperationDto operation, final String flag) {
        try {
            final File dir = getClientFolder(operation);
            logger.info("### {}/{}", dir.isDirectory(), dir.exists());
            // An existing directory is used as it is; otherwise mkdirs must succeed. If neither
            // holds, no flag file is written and only an error is logged.
            if ((dir.exists() && dir.isDirectory()) || dir.mkdirs()) {
                new File(dir, flag).createNewFile();
            } else {
                logger.error("Can't create folder: {}", dir);
            }
        } catch (final IOException e) {
            logger.error("Error on save " + flag + " flag for " + operation.getOperationId(), e);
        }
    }

    private boolean flagExists(final PostamatClientOperationDto operation, final String flag) {
        return new File(getClientFolder(operation), flag).exists();
    }

    /**
     * Takes an explicit folder, unlike flagExists, so the sale checks can reuse it with
     * getSaleFolder.
     */
    private boolean fileExists(final File folder, final String flag) {
        return (new File(folder, flag)).exists();
    }
}
