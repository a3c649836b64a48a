/*
 * Stand-in for the device framework's ExternalStorageFileOutputStream (com.huawei.libcore.io):
 * writes a file on external storage; here a java.io.FileOutputStream.
 */

package com.huawei.libcore.io;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * Output stream of an external storage file.
 */
public class ExternalStorageFileOutputStream extends FileOutputStream {
    public ExternalStorageFileOutputStream(File file) throws FileNotFoundException {
        super(file);
    }

    public ExternalStorageFileOutputStream(File file, boolean append) throws FileNotFoundException {
        super(file, append);
    }

    public ExternalStorageFileOutputStream(FileDescriptor fd) {
        super(fd);
    }
}
