package com.android.gallery3d.data.album;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures another app hands the viewer by URI: the intent's data and clip URIs, in order,
 * each by the path the data manager finds for it.
 */
public class UriAlbum extends MediaSet {
    private final GalleryApp mApplication;
    private final List<Path> mItemPaths = new ArrayList<>();

    public UriAlbum(Path path, GalleryApp application) {
        super(path, nextVersionNumber());
        mApplication = application;
    }

    /**
     * Takes the URIs of the intent (its data, then its clip data) as the album's items.
     */
    public synchronized void initMediaItem(Intent intent) {
        if (intent == null) {
            return;
        }
        String type = intent.getType();
        addUri(intent.getData(), type);
        ClipData clipData = intent.getClipData();
        for (int i = 0; clipData != null && i < clipData.getItemCount(); i++) {
            addUri(clipData.getItemAt(i).getUri(), type);
        }
    }

    private void addUri(Uri uri, String type) {
        if (uri != null) {
            addItemPath(mApplication.getDataManager().findPathByUri(uri, type));
        }
    }

    /**
     * Adds the item of the path, unless it is in the album already.
     */
    public synchronized void addItemPath(Path path) {
        if (path != null && !mItemPaths.contains(path)) {
            mItemPaths.add(path);
            mDataVersion = nextVersionNumber();
        }
    }

    @Override
    public synchronized int getMediaItemCount() {
        return mItemPaths.size();
    }

    @Override
    public synchronized ArrayList<MediaItem> getMediaItem(int start, int count) {
        ArrayList<MediaItem> items = new ArrayList<>();
        for (int i = Math.max(0, start); i < mItemPaths.size() && items.size() < count; i++) {
            MediaObject object = mApplication.getDataManager().getMediaObject(mItemPaths.get(i)).orElse(null);
            if (object instanceof MediaItem) {
                items.add((MediaItem) object);
            }
        }
        return items;
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public boolean isLeafAlbum() {
        return true;
    }
}
