/*
 * Subclass of PeopleDetailAlbumActivity that adds no members and so behaves exactly like its
 * parent.
 */
package com.huawei.gallery.app;

public class FaPeopleDetailAlbumActivity extends PeopleDetailAlbumActivity {
}
