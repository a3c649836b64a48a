/*
 * Every exchange with the clone provider goes through ContentResolver.call on one URI. The method
 * argument names the step, such as backup_start, backup_query or backup_recover_start, and the arg
 * string says which side is calling, backup or restore. The provider keeps state between calls. A
 * backup_start that carries the new phone's version decides what later backup_query calls return.
 * startBackup builds the nested bundle that carries that version, and tearDown ends each backup
 * with backup_complete.
 */
package com.huawei.gallery.fullclone.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The old phone of a phone clone answers the new phone's query with what it sends, once the new
 * phone has said which clone version it supports; before that, or for an unsupported version, it
 * offers nothing. The new phone permits the restore and tells where the old phone's data goes.
 */
@RunWith(RobolectricTestRunner.class)
public class FullCloneDataProviderTest {
    /**
     * Content URI whose authority routes every call in these tests to the clone provider.
     */
    private static final Uri CLONE = Uri.parse("content://com.huawei.gallery.fullclone.provider.FullCloneDataProvider");

    private ContentResolver mResolver;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        mResolver = context.getContentResolver();
    }

    @After
    public void tearDown() {
        // Ends the backup, so that a version accepted in one test does not carry into the next,
        // whose first query expects an empty bundle.
        mResolver.call(CLONE, "backup_complete", "backup", null);
    }

    @Test
    public void oldPhoneOffersItsDataToASupportedNewPhone() {
        // Before any backup_start, the query returns an empty bundle rather than null.
        assertTrue(mResolver.call(CLONE, "backup_query", "backup", null).isEmpty());

        // Version "2" counts as supported, so the answer holds the ability bundle, with
        // clone_support_ability set to 1, and both path lists.
        startBackup("2");
        Bundle answer = mResolver.call(CLONE, "backup_query", "backup", null);
        Bundle ability = answer.getBundle("extra_data");
        assertNotNull(ability);
        assertEquals(1, ability.getInt("clone_support_ability"));
        assertNotNull(answer.getStringArrayList("data_tar_file_path_list"));
        assertNotNull(answer.getStringArrayList("copyfile_path_list"));
    }

    @Test
    public void newPhoneWithoutAUsableVersionGetsNothing() {
        // Version "0" is not usable, and the query answers as if no backup had started.
        startBackup("0");
        assertTrue(mResolver.call(CLONE, "backup_query", "backup", null).isEmpty());
    }

    @Test
    public void newPhoneTakesTheOldPhonesDatabasesIntoItsCloneFolder() {
        Bundle start = mResolver.call(CLONE, "backup_start", "restore", null);
        // On the restore side, backup_start reports this phone's own clone version as the string
        // "1".
        assertEquals("1", start.getBundle("ability_info").getString("version"));

        Bundle sent = new Bundle();
        sent.putInt("version", 2);
        // Two paths are sent; only the databases path is expected to get a restore target.
        sent.putStringArrayList("data_tar_file_path_list",
                new ArrayList<>(Arrays.asList("com.huawei.photos/databases", "com.huawei.photos/unknown")));
        Bundle answer = mResolver.call(CLONE, "backup_recover_start", "restore", sent);
        assertTrue(answer.getBoolean("permit"));
        Bundle targets = answer.getBundle("data_tar_file_restore_path");
        assertEquals("com.huawei.photos/clone/databases", targets.getString("com.huawei.photos/databases"));
        // A size of 1 shows that the unknown path got no entry, not an empty or null one.
        assertEquals(1, targets.size());
    }

    /**
     * The version goes in as a string under version, inside the new_phone_ability_info bundle,
     * which is the shape backup_start reads here.
     */
    private void startBackup(String newPhoneVersion) {
        Bundle ability = new Bundle();
        ability.putString("version", newPhoneVersion);
        Bundle extras = new Bundle();
        extras.putBundle("new_phone_ability_info", ability);
        mResolver.call(CLONE, "backup_start", "backup", extras);
    }
}
