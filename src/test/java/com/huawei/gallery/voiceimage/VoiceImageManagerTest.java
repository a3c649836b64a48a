package com.huawei.gallery.voiceimage;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A sound photo's sound starts after the JPEG's end-of-image marker; a file without one has no
 * sound.
 */
public class VoiceImageManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A photo cut off right after a marker in its scan data, as a failed save leaves it, has no
     * sound and the search ends.
     */
    @Test(timeout = 10000)
    public void aPhotoCutOffInItsScanHasNoSound() throws Exception {
        File photo = folder.newFile("cut.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Start of image, a scan header of length 2, scan data, then a marker and the file's end.
            out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xDA, 0, 2,
                0x12, 0x34, (byte) 0xFF, (byte) 0xC4});
        }
        assertEquals(-1L, VoiceImageManager.findSoundStart(photo.getPath()));
    }
}
