/*
 * Checks BlobCache, which keeps one file per key in a directory. The test writes files named by
 * the key in hex and reads them back. When a BlobCache opens, it deletes the oldest files that go
 * past its limits. CacheManager hands out one shared cache per name, removes a directory of the
 * same name that carries another version suffix, and backs the byte store of ImageCacheService.
 */
package com.android.gallery3d.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.gallery3d.data.ImageCacheService;
import com.android.gallery3d.util.CacheManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The image blob cache: lookups by key, its limits and its versions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BlobCacheTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void lookupFindsAStoredBlobAndMissesAnUnknownKey() throws IOException {
        File dir = new File(mContext.getCacheDir(), "blobs");
        // Long.toHexString(0x1234L) gives the file name "1234", which is what lookup(0x1234L)
        // reads back.
        write(new File(dir, Long.toHexString(0x1234L)), new byte[] {1, 2, 3});
        BlobCache cache = new BlobCache(dir, 10, 1000);
        assertArrayEquals(new byte[] {1, 2, 3}, cache.lookup(0x1234L).get());
        // No file named "99" exists, so lookup gives an empty Optional instead of failing.
        assertFalse(cache.lookup(0x99L).isPresent());
    }

    @Test
    public void openingDropsTheOldestBlobsBeyondTheLimits() throws IOException {
        File dir = new File(mContext.getCacheDir(), "full");
        File old = new File(dir, "1");
        write(old, new byte[10]);
        // The modification times set the age order, so "1" (1000) counts as older than "2" (2000).
        old.setLastModified(1000L);
        File recent = new File(dir, "2");
        write(recent, new byte[10]);
        recent.setLastModified(2000L);
        // Opening the cache is enough to trim it: with the second argument at 1, only one of the
        // two 10-byte files survives, and it is the newer one.
        new BlobCache(dir, 1, 1000);
        assertFalse(old.exists());
        assertTrue(recent.exists());
    }

    @Test
    public void managerSharesOneCachePerNameAndDropsOldVersions() throws IOException {
        // Picks the external cache dir when there is one and the internal one otherwise. The ".19"
        // suffix differs from the version 20 that is passed to getCache below.
        File oldVersion = new File(mContext.getExternalCacheDir() != null ? mContext.getExternalCacheDir()
                : mContext.getCacheDir(), "blobcachetest.19");
        write(new File(oldVersion, "5"), new byte[1]);
        // A name of its own: the manager keeps the caches that earlier tests opened (imgcache).
        BlobCache cache = CacheManager.getCache(mContext, "blobcachetest", 100, 1000, 20);
        assertNotNull(cache);
        // A second request for the same name returns the same instance, so the directory is not
        // opened again.
        assertSame(cache, CacheManager.getCache(mContext, "blobcachetest", 100, 1000, 20));
        assertFalse(oldVersion.exists());

        // the thumbnail cache over it reads back what it stores
        ImageCacheService service = new ImageCacheService(mContext);
        service.putImageData(0x77L, new byte[] {4, 5});
        assertArrayEquals(new byte[] {4, 5}, service.getImageData(0x77L));
        // A key that was never stored reads back as an empty array, not null.
        assertArrayEquals(new byte[0], service.getImageData(0x78L));
    }

    private static void write(File file, byte[] data) throws IOException {
        // Creates the cache directory on the first write, since each test starts from a directory
        // that may not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }
}
