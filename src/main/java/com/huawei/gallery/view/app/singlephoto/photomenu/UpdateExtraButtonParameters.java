/*
 * Bundles the plugin manager, click listener, action bar, context and media item into one
 * immutable object, so they can be passed together as a single argument when an extra action-bar
 * button is updated.
 */
package com.huawei.gallery.view.app.singlephoto.photomenu;

import android.content.Context;
import android.view.View;

import com.android.gallery3d.data.MediaItem;
import com.huawei.gallery.actionbar.GalleryActionBar;
import com.huawei.gallery.app.plugin.PhotoFragmentPluginManager;

public class UpdateExtraButtonParameters {
    private final PhotoFragmentPluginManager pluginManager;
    private final View.OnClickListener onClickListener;
    private final GalleryActionBar galleryActionBar;
    private final Context context;
    private final MediaItem mediaItem;

    /**
     * Stores each argument by reference as given, with no null checks; because the fields are
     * final, the getters always return these same references.
     */
    public UpdateExtraButtonParameters(final PhotoFragmentPluginManager pluginManager,
            final View.OnClickListener onClickListener,
            final GalleryActionBar galleryActionBar,
            final Context context,
            final MediaItem mediaItem) {
        this.pluginManager = pluginManager;
        this.onClickListener = onClickListener;
        this.galleryActionBar = galleryActionBar;
        this.context = context;
        this.mediaItem = mediaItem;
    }

    public PhotoFragmentPluginManager getPluginManager() {
        return pluginManager;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public GalleryActionBar getGalleryActionBar() {
        return galleryActionBar;
    }

    public Context getContext() {
        return context;
    }

    public MediaItem getMediaItem() {
        return mediaItem;
    }
}
