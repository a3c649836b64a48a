package com.android.gallery3d.common;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Optional;

/**
 * A cache of byte blobs on disk, looked up by a 64-bit key. Each blob is one file, named by its key
 * in hex, in the cache's folder. Opening the cache keeps it within its limits of entries and bytes
 * by dropping the oldest blobs.
 */
public class BlobCache {
    private static final String TAG = LogTags.getAppTag("BlobCache");

    private final File mDir;

    /**
     * Opens (or creates) the cache in the given folder; a folder that can't be made throws.
     */
    public BlobCache(File dir, int maxEntries, int maxBytes) throws IOException {
        mDir = dir;
        if (!mDir.isDirectory() && !mDir.mkdirs()) {
            throw new IOException("cannot create cache folder " + dir.getName());
        }
        trim(maxEntries, maxBytes);
    }

    /**
     * Returns the blob stored under the key, or empty where there is none.
     */
    public Optional<byte[]> lookup(long key) throws IOException {
        File file = new File(mDir, Long.toHexString(key));
        if (!file.isFile()) {
            return Optional.empty();
        }
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int offset = 0;
            while (offset < data.length) {
                int read = in.read(data, offset, data.length - offset);
                if (read < 0) {
                    throw new IOException("blob shorter than its file");
                }
                offset += read;
            }
        }
        return Optional.of(data);
    }

    /**
     * Stores the blob under the key, replacing what was there.
     */
    public void insert(long key, byte[] data) throws IOException {
        try (FileOutputStream out = new FileOutputStream(new File(mDir, Long.toHexString(key)))) {
            out.write(data);
        }
    }

    private void trim(int maxEntries, long maxBytes) {
        File[] files = mDir.listFiles();
        if (files == null) {
            return;
        }
        // Newest first: what lies past the limits is the oldest.
        Arrays.sort(files, Comparator.comparingLong(File::lastModified).reversed());
        long bytes = 0;
        for (int i = 0; i < files.length; i++) {
            bytes += files[i].length();
            if ((i >= maxEntries || bytes > maxBytes) && !files[i].delete()) {
                GalleryLog.warning(TAG, "cannot drop old blob " + files[i].getName());
            }
        }
    }
}
