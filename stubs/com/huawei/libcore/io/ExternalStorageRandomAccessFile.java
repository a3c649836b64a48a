/*
 * Stand-in for the device framework's ExternalStorageRandomAccessFile (com.huawei.libcore.io):
 * random access to a file on external storage; here a java.io.RandomAccessFile.
 */

package com.huawei.libcore.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;

/**
 * Random access file on external storage.
 */
public class ExternalStorageRandomAccessFile extends RandomAccessFile {
    public ExternalStorageRandomAccessFile(File file, String mode) throws FileNotFoundException {
        super(file, mode);
    }
}
