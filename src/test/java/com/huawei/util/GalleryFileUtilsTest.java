/*
 * Checks GalleryFileUtils against real files in a TemporaryFolder, which the rule creates and
 * deletes around each test. The files use the project's own File type, built from the temporary
 * paths. createDirIfNeed returns an Optional and puts a .nomedia marker only into a folder it had
 * to create. getFileTitle and getFileSizeString are plain string functions. deleteDir removes a
 * tree of nested folders and files.
 */
package com.huawei.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.huawei.gallery.util.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * The file helpers the other parts call: folders the media scanner skips, titles, sizes and
 * deleting a folder tree.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryFileUtilsTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void aNewFolderIsHiddenFromTheScannerAndAnExistingOneIsLeftAsItIs() throws Exception {
        // Neither level exists yet, so the parent folder has to be created as well.
        File created = new File(mFolder.getRoot().getPath(), "cache/thumbs");
        assertEquals(created, GalleryFileUtils.createDirIfNeed(created).get());
        assertTrue(new File(created, ".nomedia").isFile());

        File existing = new File(mFolder.newFolder("existing").getPath());
        GalleryFileUtils.createDirIfNeed(existing);
        assertFalse(new File(existing, ".nomedia").exists());
        // A null folder gives an empty Optional rather than an exception.
        assertFalse(GalleryFileUtils.createDirIfNeed(null).isPresent());
    }

    @Test
    public void titlesDropTheFolderAndTheLastExtensionAndSizesUseBinaryUnits() {
        assertEquals("photo", GalleryFileUtils.getFileTitle("/a/b/photo.jpg"));
        // Only the last extension goes; a name that starts with a dot keeps its whole name.
        assertEquals("archive.tar", GalleryFileUtils.getFileTitle("/a/archive.tar.gz"));
        assertEquals(".nomedia", GalleryFileUtils.getFileTitle("/a/.nomedia"));
        // 1023 stays in bytes; 1536 is 1.5 times 1024 and prints as 1.5 KB; 5 times 1024 squared
        // prints as 5.0 MB, with one decimal place.
        assertEquals("1023 B", GalleryFileUtils.getFileSizeString(1023));
        assertEquals("1.5 KB", GalleryFileUtils.getFileSizeString(1536));
        assertEquals("5.0 MB", GalleryFileUtils.getFileSizeString(5L * 1024 * 1024));
    }

    @Test
    public void deletingAFolderRemovesEverythingBelowIt() throws Exception {
        File root = new File(mFolder.newFolder("album").getPath());
        assertTrue(new File(root, "sub").mkdir());
        assertTrue(new File(root, "sub/a.jpg").createNewFile());
        assertTrue(new File(root, "b.jpg").createNewFile());

        assertTrue(GalleryFileUtils.deleteDir(root));
        assertFalse(root.exists());
        // A null folder returns false rather than throwing.
        assertFalse(GalleryFileUtils.deleteDir(null));
    }
}
