/*
 * Holds a base directory and a file name template from which the main, backup and lock file names
 * are derived. For the template cache{0} the names are cache_main.storage, cache_backup.storage
 * and cache.lock.
 */
package ru.torteza.storage.io;

import java.text.MessageFormat;

public class StoragePaths {

    private final String baseDir;
    private final String nameTemplate;

    public StoragePaths(String baseDir, String nameTemplate) {
        if (baseDir == null || baseDir.isEmpty()) {
            throw new IllegalArgumentException("Base dir must be specify");
        }
        if (nameTemplate == null || nameTemplate.isEmpty()) {
            throw new IllegalArgumentException("File name template must be specify");
        }
        if (!nameTemplate.contains("{0}")) {
            throw new IllegalArgumentException("File name template must be contain {0}");
        }
        // Only a bare name is allowed, so all derived files sit directly in the base directory.
        if (nameTemplate.contains("/")||nameTemplate.contains("\\")) {
            throw new IllegalArgumentException("Template must be contain only name");
        }
        this.baseDir = normalizePath(baseDir);
        this.nameTemplate = nameTemplate;
    }

    private String normalizePath(String baseDir) {
        // A trailing slash is appended, backslashes become slashes and runs of slashes collapse,
        // so data\sub becomes data/sub/; a leading double slash collapses too.
        String path = baseDir + "/";
        path= path.replace("\\", "/");
        path= path.replaceAll("/{2,}", "/");
        return path;        
    }

    public String getBaseDir() {
        return baseDir;
    }

    public String getMainFileName() {
        return MessageFormat.format(nameTemplate, "_main")+".storage";
    }

    public String getBackupFileName() {
        return MessageFormat.format(nameTemplate, "_backup")+".storage";
    }

    public String getLockFileName() {
        return MessageFormat.format(nameTemplate, "")+".lock";
    }    
}
