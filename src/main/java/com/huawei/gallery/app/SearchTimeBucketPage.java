package com.huawei.gallery.app;

import com.huawei.gallery.app.timebucket.TimeBucketFragment;

/**
 * The search result album by its days: the search feature opens it (by name) for a search word,
 * with the result album's media path and search data, from search (key_is_from_search).
 */
public class SearchTimeBucketPage extends GalleryActivity {
    @Override
    protected AbstractGalleryFragment createContent() {
        return new TimeBucketFragment();
    }
}
