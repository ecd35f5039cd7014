/*
 * Gives a caller one StorageRecord and, once the server's answer is known, takes the record out of
 * the queue. It does so by removing the storage's first entry and deleting the backing QueueFile.
 * The holder keeps the record, its storage and an optional file, and store is its only method that
 * changes anything.
 */
package pro.obvarel.storage.impl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.model.ServerResult;
import pro.obvarel.storage.StorageHandle;
import pro.obvarel.storage.StorageRecord;

class QueueItemHolderImpl implements StorageHandle {
    private final static Logger logger = LoggerFactory.getLogger(QueueItemHolderImpl.class);

    private final StorageRecord item;
    private final AbstractStorage storage;
    private final QueueFile queueFile;

    /**
     * item and storage are required. queueFile may be null, and then store skips file deletion.
     */
    public QueueItemHolderImpl(StorageRecord item, AbstractStorage storage, QueueFile queueFile) {
        if (item == null) {
            throw new IllegalArgumentException("QueueItem is null");
        }
        if (storage == null) {
            throw new IllegalArgumentException("AbstractStorage is null");
        }
        this.item = item;
        this.storage = storage;
        this.queueFile = queueFile;
    }

    @Override
    public StorageRecord getRecord() {
        return item;
    }

    /**
     * Only a successful result removes anything. A failed one is just logged, leaving storage and
     * files untouched. removeFirst drops the head of the storage without looking up this record,
     * so it matches this record only when this record is at the head. The storage entry goes
     * before the file, so an exception there leaves the file on disk.
     */
    @Override
    public void store(ServerResult<Void> serverResponse) {
        if (serverResponse.isSuccess()) {
            logger.info("Try to remove");
            storage.removeFirst();

            if (queueFile != null) {
                logger.info("Delete queue file: {}", queueFile);
                queueFile.delete();
                logger.info("Done!");
            }
        } else {
            logger.info("QueueItemHolderImpl::OnError");
        }
    }


    @Override
    public String toString() {
        return "QueueItemHolderImpl{" +
                "item=" + item +
                ", file=" + queueFile +
                '}';
    }
}
