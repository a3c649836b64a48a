/*
 * Output counterpart of this package's FileInputStream. It opens files for writing through
 * ExternalStorageFileOutputStream from a path string, a File or a descriptor, with an optional
 * append mode. String paths are wrapped in this package's File type before the super call.
 */
package com.huawei.gallery.util;

import com.huawei.libcore.io.ExternalStorageFileOutputStream;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;

@SuppressWarnings("MCC004")
public class FileOutputStream extends ExternalStorageFileOutputStream {
    public FileOutputStream(String path) throws FileNotFoundException {
        super(new File(path));
    }

    public FileOutputStream(String path, boolean append) throws FileNotFoundException {
        super(new File(path), append);
    }

    public FileOutputStream(java.io.File path) throws FileNotFoundException{
        super(path);
    }

    public FileOutputStream(java.io.File path, boolean append) throws FileNotFoundException {
        super(path, append);
    }

    public FileOutputStream(FileDescriptor fd) {
        super(fd);
    }
}
