/*
 * Stand-in for the device framework's ExternalStorageFileInputStream (com.huawei.libcore.io):
 * reads a file on external storage; here a java.io.FileInputStream.
 */

package com.huawei.libcore.io;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * Input stream of an external storage file.
 */
public class ExternalStorageFileInputStream extends FileInputStream {
    public ExternalStorageFileInputStream(File file) throws FileNotFoundException {
        super(file);
    }

    public ExternalStorageFileInputStream(FileDescriptor fd) {
        super(fd);
    }
}
