/*
 * Supplies the discover feature's concrete pieces: a fresh DiscoverFragment, the activity classes
 * for the people, photo share, tag album set and more-album screens, and classify file operations
 * for single and multiple selections. It also starts the group photo service and returns portrait
 * and group tag names. Each method creates or forwards directly and keeps no state between calls.
 */
package com.huawei.gallery.featureimpl;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.ui.SelectionManager;
import com.huawei.gallery.app.ImmersionFragment;
import com.huawei.gallery.app.PeopleDetailAlbumActivity;
import com.huawei.gallery.app.PhotoShareAlbumActivity;
import com.huawei.gallery.data.GroupPhotoService;
import com.huawei.gallery.feature.discover.IDiscoverFeature;
import com.huawei.gallery.photoshare.ui.DiscoverFragment;
import com.huawei.gallery.photoshare.ui.DiscoverMoreAlbumActivity;
import com.huawei.gallery.photoshare.ui.PhotoShareTagAlbumSetActivity;
import com.huawei.gallery.photoshare.utils.LocalFaceSetOperation;
import com.huawei.gallery.photoshare.utils.MultiLocalClassifyFileOperation;
import com.huawei.gallery.photoshare.utils.SingleLocalClassifyFileOperation;

import java.util.List;
import java.util.Optional;

public class DiscoverFeatureImpl implements IDiscoverFeature {

    @Override
    public Optional<ImmersionFragment> createDiscoverMainFragment() {
        // Each call returns a new fragment, so callers must not expect the same instance twice.
        return Optional.of(new DiscoverFragment());
    }

    @Override
    public Optional<Class> getPeopleDetailAlbumActivityClass() {
        // Every class getter here returns a present Optional and never an empty one.
        return Optional.of(PeopleDetailAlbumActivity.class);
    }

    @Override
    public Optional<Class> getPhotoShareAlbumActivityClass() {
        return Optional.of(PhotoShareAlbumActivity.class);
    }

    @Override
    public Optional<Class> getPhotoShareTagAlbumSetActivityClass() {
        return Optional.of(PhotoShareTagAlbumSetActivity.class);
    }

    @Override
    public Optional<Class> getDiscoverMoreAlbumActivityClass() {
        return Optional.of(DiscoverMoreAlbumActivity.class);
    }

    @Override
    public MultiLocalClassifyFileOperation createMultiClassifyOperation(GalleryContext context,
            SelectionManager multiSelectionManager, Handler uiHandler, int opcode) {
        // Arguments pass through unchanged. Here opcode comes last, but it is second in
        // createSingleClassifyOperation, so callers must match each order.
        return new MultiLocalClassifyFileOperation(context, multiSelectionManager, uiHandler,
                opcode);
    }

    @Override
    public SingleLocalClassifyFileOperation createSingleClassifyOperation(GalleryContext context,
            int opcode, Handler uiHandler, MediaItem mediaItem) {
        return new SingleLocalClassifyFileOperation(context, opcode, uiHandler, mediaItem);
    }

    @Override
    public void startGroupPhotoService(Context context) {
        // Builds an explicit Intent naming GroupPhotoService and passes it to the shared
        // instance's startAsyncService rather than to Context.startService.
        GroupPhotoService.getInstance().startAsyncService(
                new Intent(context, GroupPhotoService.class));
    }

    @Override
    public List<String> getAllPortraitTagName(GalleryApp application) {
        // Both tag name lookups delegate straight to LocalFaceSetOperation with the same
        // application object.
        return LocalFaceSetOperation.getAllPortraitTagName(application);
    }

    @Override
    public List<String> getAllGroupTagName(GalleryApp application) {
        return LocalFaceSetOperation.getAllGroupTagName(application);
    }
}
