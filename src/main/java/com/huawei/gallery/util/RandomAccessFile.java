/*
 * Opens files through ExternalStorageRandomAccessFile, adding a constructor that takes a path
 * string and wraps it in a File.
 */
package com.huawei.gallery.util;

import com.huawei.libcore.io.ExternalStorageRandomAccessFile;

import java.io.FileNotFoundException;

public class RandomAccessFile extends ExternalStorageRandomAccessFile {
    public RandomAccessFile(String filename, String mode) throws FileNotFoundException {
        super(new File(filename), mode);
    }

    public RandomAccessFile(File file, String mode) throws FileNotFoundException {
        super(file, mode);
    }
}
