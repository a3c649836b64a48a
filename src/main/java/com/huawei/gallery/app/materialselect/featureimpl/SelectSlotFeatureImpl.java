/*
 * Lets an activity run slot-album selection processing without a selection screen. It builds a
 * SelectSlotAlbumModel from the bundle with no model listener and hands each applied path list to
 * its dataProcess.
 */
package com.huawei.gallery.app.materialselect.featureimpl;

import android.os.Bundle;

import com.android.gallery3d.data.Path;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.app.materialselect.model.SelectSlotAlbumModel;

import java.util.List;

public class SelectSlotFeatureImpl {
    private SelectSlotAlbumModel mSelectSlotAlbumModel;

    public SelectSlotFeatureImpl(AbstractGalleryActivity abstractGalleryActivity, Bundle bundle) {
        this.mSelectSlotAlbumModel = new SelectSlotAlbumModel(abstractGalleryActivity, null, bundle);
    }

    public void apply(List<Path> list) {
        this.mSelectSlotAlbumModel.dataProcess(list);
    }
}
