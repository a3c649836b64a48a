/*
 * Wraps a zero-filled NV21 frame in a heap buffer, decodes it to a bitmap twice, and checks that
 * both decodes succeed and that the buffer's position is left where it started.
 */
package com.huawei.hiai.vision.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;

/**
 * An NV21 frame handed to the vision detectors in a buffer.
 */
@RunWith(RobolectricTestRunner.class)
public class VisionImageTest {
    @Test
    public void bufferFrameDecodesEachTimeAndKeepsItsPosition() {
        // NV21 holds width*height luma bytes plus half as many chroma bytes, so a 4x2 frame needs
        // 4*2*3/2 = 12 bytes.
        ByteBuffer buffer = ByteBuffer.wrap(new byte[4 * 2 * 3 / 2]);
        VisionImage image = VisionImage.fromByteBuffer(buffer,
                new VisionImageMetadata.Builder().setWidth(4).setHeight(2).build());

        Bitmap first = image.getBitmap();
        Bitmap second = image.getBitmap();

        assertNotNull(first);
        assertNotNull(second);
        assertEquals(4, second.getWidth());
        // A decode that consumed the buffer would leave its position at 12, and the second decode
        // would find no bytes left to read.
        assertEquals(0, buffer.position());
    }
}
