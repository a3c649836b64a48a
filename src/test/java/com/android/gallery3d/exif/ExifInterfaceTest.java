/*
 * Checks how the gallery reads EXIF orientation from a small in-memory JPEG, both as degrees
 * through ExifHelper and as the raw tag through ExifInterface. It also checks how rotations map to
 * orientation values and back.
 */
package com.android.gallery3d.exif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.android.gallery3d.data.utils.ExifHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;

/**
 * The EXIF orientation of a JPEG as the gallery reads it, and the mapping between orientation
 * values and rotations.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExifInterfaceTest {
    /** A JPEG that holds only an APP1 EXIF block with one tag: orientation 6 (rotate 90). */
    private static final byte[] JPEG_ROTATED_90 = {
        (byte) 0xFF, (byte) 0xD8,
        (byte) 0xFF, (byte) 0xE1, 0x00, 0x22, 'E', 'x', 'i', 'f', 0x00, 0x00,
        'M', 'M', 0x00, 0x2A, 0x00, 0x00, 0x00, 0x08,
        0x00, 0x01,
        0x01, 0x12, 0x00, 0x03, 0x00, 0x00, 0x00, 0x01, 0x00, 0x06, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00,
        (byte) 0xFF, (byte) 0xD9
    };

    @Test
    public void orientationIsReadAsClockwiseDegrees() throws IOException {
        assertEquals(90, ExifHelper.getOrientation(JPEG_ROTATED_90));
        ExifInterface exif = new ExifInterface();
        exif.readExif(JPEG_ROTATED_90);
        assertEquals(6, exif.getTagIntValue(ExifInterface.TAG_ORIENTATION).getAsInt());
        // A tag the block does not hold comes back as an empty Optional.
        assertFalse(exif.getTag(ExifInterface.TAG_ISO_SPEED_RATINGS).isPresent());
        // Bytes that are not a JPEG give 0 rather than an exception.
        assertEquals(0, ExifHelper.getOrientation(new byte[] {1, 2, 3}));
    }

    @Test
    public void rotationsMapToOrientationValuesAndBack() {
        // Negative and out-of-range rotations still map: -90 gives 8, which reads back below as
        // 270, and 450 gives 6, the same value as 90.
        assertEquals(8, ExifInterface.getOrientationValueForRotation(-90));
        assertEquals(6, ExifInterface.getOrientationValueForRotation(450));
        assertEquals(3, ExifInterface.getOrientationValueForRotation(200));
        assertEquals(1, ExifInterface.getOrientationValueForRotation(0));
        assertEquals(270, ExifInterface.getRotationForOrientationValue((short) 8));
        // Value 2 maps to a rotation of 0 degrees.
        assertEquals(0, ExifInterface.getRotationForOrientationValue((short) 2));
        // getTrueTagKey reduces the tag constant to its 16-bit key as a short.
        assertEquals((short) 0x927C, ExifInterface.getTrueTagKey(ExifInterface.TAG_MAKER_NOTE));
    }
}
