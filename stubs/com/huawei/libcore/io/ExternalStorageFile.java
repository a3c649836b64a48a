/*
 * Stand-in for the device framework's ExternalStorageFile (com.huawei.libcore.io), a java.io.File
 * that reaches external storage through the device's storage layer. Here the platform reaches it
 * directly, so it is a java.io.File.
 */

package com.huawei.libcore.io;

import java.io.File;

/**
 * A file on external storage.
 */
public class ExternalStorageFile extends File {
    public ExternalStorageFile(String path) {
        super(path);
    }

    public ExternalStorageFile(String parent, String child) {
        super(parent, child);
    }

    public ExternalStorageFile(File parent, String child) {
        super(parent, child);
    }

    /**
     * The plain java.io.File behind this one.
     */
    public File getInternalFile() {
        return new File(getPath());
    }

    /**
     * Asks the storage layer to keep its SD card file system cache fresh while a batch of file
     * operations runs. The platform keeps no such cache, so there is nothing to acquire.
     */
    public void acquireSelfRefreshSDCardFSCache() {
    }

    /**
     * Ends what acquireSelfRefreshSDCardFSCache started; nothing to release here.
     */
    public void releaseSelfRefreshSDCardFSCache() {
    }
}
