package com.huawei.gallery.fullclone.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.android.gallery3d.util.GalleryUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The old phone of a phone clone answers the new phone's query with what it sends, once the new
 * phone has said which clone version it supports; before that, or for an unsupported version, it
 * offers nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class FullCloneDataProviderTest {
    private static final Uri CLONE = Uri.parse("content://com.huawei.gallery.fullclone.provider.FullCloneDataProvider");

    private ContentResolver mResolver;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        GalleryUtils.initialize(context);
        mResolver = context.getContentResolver();
    }

    @After
    public void tearDown() {
        mResolver.call(CLONE, "backup_complete", "backup", null);
    }

    @Test
    public void oldPhoneOffersItsDataToASupportedNewPhone() {
        assertTrue(mResolver.call(CLONE, "backup_query", "backup", null).isEmpty());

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
        startBackup("0");
        assertTrue(mResolver.call(CLONE, "backup_query", "backup", null).isEmpty());
    }

    private void startBackup(String newPhoneVersion) {
        Bundle ability = new Bundle();
        ability.putString("version", newPhoneVersion);
        Bundle extras = new Bundle();
        extras.putBundle("new_phone_ability_info", ability);
        mResolver.call(CLONE, "backup_start", "backup", extras);
    }
}
