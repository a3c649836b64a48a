/*
 * A gallery row is inserted for a temporary file, CalcMd5Service is asked to hash that one file,
 * and the row's hash column is polled until it equals an MD5 computed here. All database access
 * goes through onWorker. waitUntil is needed because the hash is written asynchronously. tearDown
 * stops the singleton service, so its worker does not carry into the next test.
 */
package com.huawei.gallery.media;

import static com.android.gallery3d.app.TestGallery.onWorker;
import static com.android.gallery3d.app.TestGallery.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

/**
 * A file handed to the MD5 service gets the hash of its content in the gallery database, which
 * the cloud sync compares files by.
 */
@RunWith(RobolectricTestRunner.class)
public class CalcMd5ServiceTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private ContentResolver mResolver;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        mResolver = context.getContentResolver();
    }

    @After
    public void tearDown() {
        CalcMd5Service.getInstance().stopAsyncService();
    }

    @Test
    public void fileGetsTheHashOfItsContent() throws Exception {
        File photo = mFolder.newFile("IMG_0002.jpg");
        // The content does not have to be a real JPEG, because only its bytes are hashed.
        Files.write(photo.toPath(), "not really a photo".getBytes(StandardCharsets.UTF_8));
        ContentValues values = new ContentValues();
        // The row is found later by its _data path, so this path must equal the one given to
        // calcSingleFile.
        values.put("_data", photo.getPath());
        values.put("media_type", 1);
        values.put("_size", photo.length());
        values.put("local_media_id", 5);
        assertNotNull(onWorker(() -> mResolver.insert(GalleryMedia.URI, values)));

        CalcMd5Service.calcSingleFile(photo.getPath());

        // BigInteger(1, …) reads the digest as positive, and %032x pads it to 32 hex digits. For
        // example, a digest that begins 0x0a gives "0a…" rather than "a…".
        String expected = String.format("%032x", new BigInteger(1,
                MessageDigest.getInstance("MD5").digest(Files.readAllBytes(photo.toPath()))));
        waitUntil(() -> expected.equals(hash(photo)));
        // The hash is read again after the wait, so a failure shows the actual value.
        assertEquals(expected, hash(photo));
    }

    /**
     * Returns null when no row has this path.
     */
    private String hash(File photo) throws Exception {
        return onWorker(() -> {
            try (Cursor cursor = mResolver.query(GalleryMedia.URI, new String[]{"hash"}, "_data = ?",
                    new String[]{photo.getPath()}, null)) {
                return cursor.moveToFirst() ? cursor.getString(0) : null;
            }
        });
    }
}
