/*
 * Pins down GalleryUtils' helpers with fixed inputs: splitting display names, case-blind bucket
 * ids, location validity, unique album names, file name rules, little-endian byte conversion,
 * array joining and the distributed uri flag. Only the file name test needs a Context, which it
 * takes from the Robolectric application. The other tests call static methods with no setup.
 */
package com.android.gallery3d.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;

/**
 * The rules of names, buckets, locations and byte order that media jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GalleryUtilsTest {
    @Test
    public void displayNamesSplitIntoTitleAndSuffix() {
        // The title stops at the last dot, so "IMG_1.edit.jpg" keeps ".edit". The boolean argument
        // chooses whether the suffix keeps its dot.
        assertEquals("IMG_1.edit", GalleryUtils.getTitleFromDisplayName("IMG_1.edit.jpg"));
        assertEquals(".jpg", GalleryUtils.getSuffixFromDisplayName("IMG_1.edit.jpg", true));
        assertEquals("jpg", GalleryUtils.getSuffixFromDisplayName("IMG_1.edit.jpg", false));
        // The dot in the directory name a.b is not a suffix. A name with no dot after its last
        // slash has an empty suffix.
        assertEquals("", GalleryUtils.getSuffixFromDisplayName("/sdcard/a.b/noext", true));
        // A name whose only dot is its first character keeps the whole name as its title.
        assertEquals(".hidden", GalleryUtils.getTitleFromDisplayName(".hidden"));
        assertEquals("c.png", GalleryUtils.getDisplayNameFromPath("/a/b/c.png"));
    }

    @Test
    public void bucketIdIgnoresCase() {
        // Both spellings give the same id, and getBucketIdByString returns that id as decimal
        // text.
        assertEquals(GalleryUtils.getBucketId("/DCIM/Camera"), GalleryUtils.getBucketId("/dcim/camera"));
        assertEquals(String.valueOf(GalleryUtils.getBucketId("/DCIM/Camera")),
                GalleryUtils.getBucketIdByString("/dcim/camera"));
    }

    @Test
    public void onlyRealCoordinatesAreLocations() {
        assertTrue(GalleryUtils.isValidLocation(31.2, 121.5));
        // (0, 0) counts as no location. A latitude of 91 and a NaN value are both out of range.
        assertFalse(GalleryUtils.isValidLocation(0d, 0d));
        assertFalse(GalleryUtils.isValidLocation(91d, 10d));
        assertFalse(GalleryUtils.isValidLocation(Double.NaN, 10d));
    }

    @Test
    public void albumNamesAreMadeUnique() {
        HashSet<String> used = new HashSet<>(Arrays.asList("Trip", "Trip (1)"));
        // "Trip" and "Trip (1)" are both taken, so numbering goes on to (2).
        assertEquals("Trip (2)", GalleryUtils.getDefaultAlbumName("Trip", used, null));
        // When the third argument equals the name, "Home" is numbered even though it is not in the
        // used set. With a different third argument, "Home" comes back unchanged.
        assertEquals("Home (1)", GalleryUtils.getDefaultAlbumName("Home", used, "Home"));
        assertEquals("Home", GalleryUtils.getDefaultAlbumName("Home", used, "Trip"));
    }

    @Test
    public void fileNamesFollowTheFileSystemRules() {
        Context context = RuntimeEnvironment.getApplication();
        // Letters, digits and spaces pass. A slash, a name of blanks only, ".." and a
        // 300-character name are all rejected.
        assertTrue(GalleryUtils.isFileNameValid(context, "Holiday 2024"));
        assertFalse(GalleryUtils.isFileNameValid(context, "a/b"));
        assertFalse(GalleryUtils.isFileNameValid(context, "   "));
        assertFalse(GalleryUtils.isFileNameValid(context, ".."));
        char[] longName = new char[300];
        Arrays.fill(longName, 'x');
        assertFalse(GalleryUtils.isFileNameValid(context, new String(longName)));
    }

    @Test
    public void littleEndianBytesRoundTrip() {
        // 0x01020304 is written lowest byte first, giving 4, 3, 2, 1. Reading four bytes from
        // offset 0 restores the original value.
        byte[] bytes = GalleryUtils.getLittleEndianBytes(0x01020304);
        assertArrayEquals(new byte[] {4, 3, 2, 1}, bytes);
        assertEquals(0x01020304, GalleryUtils.littleEdianByteArrayToInt(bytes, 0, 4));
    }

    @Test
    public void arraysCombineKeepsOrderAndToleratesNull() {
        assertArrayEquals(new String[] {"a", "b", "c"},
                GalleryUtils.arraysCombine(new String[] {"a"}, new String[] {"b", "c"}));
        // A null first array is treated as empty.
        assertArrayEquals(new String[] {"b"}, GalleryUtils.arraysCombine(null, new String[] {"b"}));
    }

    @Test
    public void distributedUrisCarryTheFlag() {
        // Only a uri carrying distribute_flag=1 counts as distributed. A plain file uri and the
        // opaque mailto uri, which has no query, both give false.
        assertTrue(GalleryUtils.isDistributeUri(Uri.parse("file:///a.jpg?distribute_flag=1&path=/a.jpg")));
        assertFalse(GalleryUtils.isDistributeUri(Uri.parse("file:///a.jpg")));
        assertFalse(GalleryUtils.isDistributeUri(Uri.parse("mailto:someone@example.com")));
    }
}
