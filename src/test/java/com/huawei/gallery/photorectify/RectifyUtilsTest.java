/*
 * Checks three parts of the rectify helpers on their own. getRectifyOffset is tried on files
 * holding one or two JPEG streams. getScanBoundF turns pixel corners into fractions of the image
 * size. RectBounds is checked for its touch hit test and corner moves. Files come from a
 * TemporaryFolder rule, so each test gets fresh ones.
 */
package com.huawei.gallery.photorectify;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The rectify offset points at the original picture behind a rectified one; borders in pixels
 * become fractions; a touch finds the nearest corner, else inside or outside of the border.
 */
@RunWith(RobolectricTestRunner.class)
public class RectifyUtilsTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void offsetIsWhereTheSecondPictureStarts() throws Exception {
        // Each array is a minimal JPEG stream: the start marker FF D8, a few bytes, then the end
        // marker FF D9.
        byte[] first = {(byte) 0xFF, (byte) 0xD8, 1, 2, (byte) 0xFF, (byte) 0xD9};
        byte[] second = {(byte) 0xFF, (byte) 0xD8, 3, (byte) 0xFF, (byte) 0xD9};
        File both = mFolder.newFile("both.jpg");
        try (OutputStream out = new FileOutputStream(both)) {
            out.write(first);
            out.write(second);
        }
        File single = mFolder.newFile("single.jpg");
        try (OutputStream out = new FileOutputStream(single)) {
            out.write(first);
        }
        // Two streams back to back give the offset where the second starts, 6, the length of the
        // first; a single stream gives 0, and so does a missing file.
        assertEquals(first.length, RectifyUtils.getRectifyOffset(both.getPath()));
        assertEquals(0, RectifyUtils.getRectifyOffset(single.getPath()));
        assertEquals(0, RectifyUtils.getRectifyOffset(new File(mFolder.getRoot(), "missing.jpg").getPath()));
    }

    @Test
    public void borderInPixelsBecomesFractions() {
        // The size {200, 100} is width then height: x is divided by 200 and y by 100, so (50,50)
        // gives (0.25,0.5), (200,0) gives (1,0), (100,100) gives (0.5,1) and (0,25) gives
        // (0,0.25).
        assertArrayEquals(new float[] {0.25f, 0.5f, 1.0f, 0.0f, 0.5f, 1.0f, 0.0f, 0.25f},
                RectifyUtils.getScanBoundF(new int[] {200, 100}, new int[] {50, 50, 200, 0, 100, 100, 0, 25}), 0.0001f);
        // A width of 0 yields eight zeros.
        assertArrayEquals(new float[8], RectifyUtils.getScanBoundF(new int[] {0, 100}, new int[8]), 0.0f);
    }

    @Test
    public void touchFindsCornerInsideOrOutside() {
        RectBounds bounds = new RectBounds();
        bounds.set(new float[] {0.2f, 0.2f, 0.8f, 0.2f, 0.8f, 0.8f, 0.2f, 0.8f});
        // (0.78, 0.79) lies within the 0.05 tolerance of the right-bottom corner (0.8, 0.8), so
        // that corner is picked.
        assertEquals(RectBounds.TouchPos.RECT_POINT_RIGHT_BOTTOM, bounds.getTouchPos(0.78f, 0.79f, 0.05f));
        // The centre is inside the border and far from every corner.
        assertEquals(RectBounds.TouchPos.RECT_POINT_INNER, bounds.getTouchPos(0.5f, 0.5f, 0.05f));
        // An x of 0.9 lies right of the border's right edge at 0.8 and out of reach of every
        // corner.
        assertEquals(RectBounds.TouchPos.RECT_POINT_OUTER, bounds.getTouchPos(0.9f, 0.5f, 0.05f));
        // Moving the left-top corner to (0.1, 0.1) writes its x into index 0 of the bounds array.
        bounds.setPoint(RectBounds.TouchPos.RECT_POINT_LEFT_TOP, 0.1f, 0.1f);
        assertEquals(0.1f, bounds.getRectBounds()[0], 0.0f);
    }
}
