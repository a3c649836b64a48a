/*
 * Tests AlbumSetDataBackup's getInstance object. backup stores media objects, counts and versions
 * under a BackUpKey made of a path and an action. comeback copies them into arrays the caller
 * supplies and reports whether a matching backup was found. The field always holds the getInstance
 * result, so tearDown clears it after each test and no backup reaches another test's comeback.
 */
package com.huawei.gallery.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The album list keeps what it showed when it goes, and shows it again at once when it comes back
 * to the same albums (the same path and action), before it has read them again.
 * It runs under Robolectric: the backup logs through android.util.Log.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumSetDataBackupTest {
    private final AlbumSetDataBackup mBackup = AlbumSetDataBackup.getInstance();

    @After
    public void tearDown() {
        mBackup.clear();
    }

    private static AlbumSetDataBackup.BackupMediaObjectData objects(int size) {
        // Only the array lengths matter here; every entry is null.
        return new AlbumSetDataBackup.BackupMediaObjectData(new MediaSet[size], new MediaItem[size][]);
    }

    @Test
    public void comesBackUnderTheSameKey() {
        // The key is built again with equal strings for comeback, so a match depends on equal
        // values, not on the same key object.
        mBackup.backup(new AlbumSetDataBackup.BackUpKey("/gallery/album/all", "main"), objects(3),
                new AlbumSetDataBackup.BackupMediaCountData(new int[] {5, 6, 7}, new int[] {1, 0, 2}),
                new AlbumSetDataBackup.BackupMediaVersionData(new long[] {11, 12, 13}, new long[] {21, 22, 23}));

        // The output arrays start zero-filled, and comeback writes the stored values into them in
        // place.
        int[] totals = new int[3];
        int[] videos = new int[3];
        long[] itemVersions = new long[3];
        long[] setVersions = new long[3];
        boolean isBack = mBackup.comeback(new AlbumSetDataBackup.BackUpKey("/gallery/album/all", "main"), objects(3),
                new AlbumSetDataBackup.BackupMediaCountData(totals, videos),
                new AlbumSetDataBackup.BackupMediaVersionData(itemVersions, setVersions));

        // A matching key makes comeback return true and fill every output array with what was
        // backed up.
        assertTrue(isBack);
        assertArrayEquals(new int[] {5, 6, 7}, totals);
        assertArrayEquals(new int[] {1, 0, 2}, videos);
        assertArrayEquals(new long[] {11, 12, 13}, itemVersions);
        assertArrayEquals(new long[] {21, 22, 23}, setVersions);
    }

    @Test
    public void anotherListGetsNothing() {
        mBackup.backup(new AlbumSetDataBackup.BackUpKey("/gallery/album/all", "main"), objects(1),
                new AlbumSetDataBackup.BackupMediaCountData(new int[] {5}, new int[] {1}),
                new AlbumSetDataBackup.BackupMediaVersionData(new long[] {1}, new long[] {2}));

        int[] totals = new int[1];
        // A different path under the same action does not match the stored backup.
        assertFalse(mBackup.comeback(new AlbumSetDataBackup.BackUpKey("/gallery/album/other", "main"), objects(1),
                new AlbumSetDataBackup.BackupMediaCountData(totals, new int[1]),
                new AlbumSetDataBackup.BackupMediaVersionData(new long[1], new long[1])));
        // On a miss the output array is left as it was: still {0}, not the stored 5.
        assertArrayEquals(new int[] {0}, totals);
    }

    @Test
    public void aClearedBackupGivesNothing() {
        mBackup.backup(new AlbumSetDataBackup.BackUpKey("/a", "b"), objects(1),
                new AlbumSetDataBackup.BackupMediaCountData(new int[] {5}, new int[] {1}),
                new AlbumSetDataBackup.BackupMediaVersionData(new long[] {1}, new long[] {2}));
        // Clearing drops the stored backup, so the same key no longer finds anything.
        mBackup.clear();
        assertFalse(mBackup.comeback(new AlbumSetDataBackup.BackUpKey("/a", "b"), objects(1),
                new AlbumSetDataBackup.BackupMediaCountData(new int[1], new int[1]),
                new AlbumSetDataBackup.BackupMediaVersionData(new long[1], new long[1])));
    }
}
