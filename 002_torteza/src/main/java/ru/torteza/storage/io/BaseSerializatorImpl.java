/*
 * Stream-based serializator that keeps two copies of each object. Writes go to the main file and
 * then to the backup, and reads fall back to the backup when the main file yields nothing.
 */
package ru.torteza.storage.io;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

abstract class BaseSerializatorImpl extends BaseSerializator {
    
    private final File mainFile;
    private final File backupFile;

    public BaseSerializatorImpl(FileSet fileSet) throws WrongPathException, PathLockException {
        super(fileSet);
        
        mainFile = new File(fileSet.getDir(), fileSet.getMainFile());
        backupFile = new File(fileSet.getDir(), fileSet.getBackupFile());
    }
    
    @Override
    protected final Object readObjectImpl() {
        // readObjectByStream returns null for a missing, empty or unreadable file, and any of
        // these triggers the backup read.
        Object res = readObjectByStream(mainFile);
        if (res == null) {
            res = readObjectByStream(backupFile);
        }
        
        return res;
    }

    @Override
    protected final void writeObjectImpl(Serializable object) {
        writeObject(object, mainFile);
        writeObject(object, backupFile);
    }

    protected abstract void writeObject(Serializable object, File f);

    /**
     * Files are opened per call, so no handle stays open between calls.
     */
    @Override
    protected void closeImpl() throws IOException {
        //Nothing to release
    } 
    
}
