/*
 * Checks that isSourceAlbum compares an id against the source bucket id in the fragment's
 * arguments. A matching id is the source and cannot be the paste target, and any other id is not.
 * With empty arguments, no id counts as the source.
 */
package com.huawei.gallery.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Photos are not pasted into the album they come from.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ListAlbumPasteFragmentTest {
    @Test
    public void theSourceAlbumCannotBeTheTarget() {
        ListAlbumPasteFragment fragment = new ListAlbumPasteFragment();
        Bundle args = new Bundle();
        // The source bucket id that isSourceAlbum compares against below.
        args.putString(ListAlbumPasteFragment.KEY_SOURCE_RELATIVE_BUCKET_ID, "12345");
        args.putInt(ListAlbumPasteFragment.KEY_PASTE_STATE, 2);
        fragment.setArguments(args);

        assertTrue(fragment.isSourceAlbum("12345"));
        assertFalse(fragment.isSourceAlbum("67890"));
    }

    @Test
    public void withoutASourceEveryAlbumMayBeTheTarget() {
        ListAlbumPasteFragment fragment = new ListAlbumPasteFragment();
        // An empty bundle has no source id, so any album may be the target.
        fragment.setArguments(new Bundle());
        assertFalse(fragment.isSourceAlbum("12345"));
    }
}
