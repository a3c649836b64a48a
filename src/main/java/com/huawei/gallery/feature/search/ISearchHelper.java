/*
 * Single callback that receives a MediaSet and a Bundle through updateMediaSet.
 */
package com.huawei.gallery.feature.search;

import android.os.Bundle;

import com.android.gallery3d.data.MediaSet;

public interface ISearchHelper {
    void updateMediaSet(MediaSet mediaSet, Bundle bundle);
}
