/*
 * Opens a file for reading through ExternalStorageFileInputStream from a path string, a File or a
 * descriptor; a string path is first wrapped in this package's File type.
 */
package com.huawei.gallery.util;

import com.huawei.libcore.io.ExternalStorageFileInputStream;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;

@SuppressWarnings("MCC004")
public class FileInputStream extends ExternalStorageFileInputStream {
    public FileInputStream(String path) throws FileNotFoundException {
        super(new File(path));
    }

    public FileInputStream(java.io.File path) throws FileNotFoundException {
        super(path);
    }

    public FileInputStream(FileDescriptor fd) {
        super(fd);
    }
}
