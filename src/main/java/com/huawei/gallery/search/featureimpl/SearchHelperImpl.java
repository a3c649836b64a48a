/*
 * Copies search state from a bundle into a search-result album. Only a SearchResultTimeBucketAlbum
 * is changed: it receives the SearchData serialized under "search-data" and the real-time flag.
 * Any other media set is left alone, and a null bundle causes no error.
 */
package com.huawei.gallery.search.featureimpl;

import android.os.Bundle;

import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.SearchResultTimeBucketAlbum;
import com.huawei.gallery.feature.search.ISearchHelper;
import com.huawei.gallery.search.util.SearchData;

public class SearchHelperImpl implements ISearchHelper {
    @Override
    public void updateMediaSet(MediaSet mediaSet, Bundle data) {
        boolean isUseSearchData = false;
        if (data != null) {
            isUseSearchData = data.getBoolean("real_time_search_using_search_data", false);
        }

        if (mediaSet instanceof SearchResultTimeBucketAlbum) {
            // A missing bundle or entry yields a new, empty SearchData, so setSearchData never
            // receives null.
            SearchData searchData = data == null ? null : (SearchData) data.getSerializable("search-data");
            if (searchData == null) {
                searchData = new SearchData();
            }

            ((SearchResultTimeBucketAlbum)mediaSet).setSearchData(searchData,isUseSearchData);
        }
    }
}
