/*
 * Derives the names of one store's main, backup and lock files from a directory and a name
 * template containing {0}.
 */
package ru.torteza.storage.io;

import java.text.MessageFormat;

public class FileSet {

    private final String baseDir; //Base dir without file part
    private final String nameTemplate;

    public FileSet(String baseDir, String nameTemplate) {
        if ((baseDir == null) || baseDir.isEmpty()) {
            throw new IllegalArgumentException("Base dir must be specify");
        }
        if ((nameTemplate == null) || nameTemplate.isEmpty()) {
            throw new IllegalArgumentException("File name template must be specify");
        }
        if (!nameTemplate.contains("{0}")) {
            throw new IllegalArgumentException("File name template must be contain {0}");
        }
        // The template must be a bare file name; any directories belong in baseDir.
        if (nameTemplate.contains("/") || nameTemplate.contains("\\")) {
            throw new IllegalArgumentException("Template must be contain only name");
        }

        this.baseDir = normalize(baseDir);
        this.nameTemplate = nameTemplate;
    }

    /**
     * Appends a slash, turns backslashes into slashes and collapses repeated slashes: data\cash
     * becomes data/cash/, and data// becomes data/.
     */
    private String normalize(String path) {
        String p = path + "/";
        return p.replace("\\", "/").replaceAll("/{2,}", "/");
    }

    public String getDir() {
        return baseDir;
    }

    public String getMainFile() {
        // With template "cash{0}" this gives "cash_main.storage", the backup "cash_backup.storage"
        // and the lock "cash.lock". MessageFormat treats single quotes in the template as quoting.
        return MessageFormat.format(nameTemplate, "_main") + ".storage";
    }

    public String getBackupFile() {
        return MessageFormat.format(nameTemplate, "_backup") + ".storage";
    }

    public String getLockFile() {
        return MessageFormat.format(nameTemplate, "") + ".lock";
    }
}
