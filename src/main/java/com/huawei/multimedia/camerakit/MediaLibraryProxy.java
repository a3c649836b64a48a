package com.huawei.multimedia.camerakit;

import java.util.ArrayList;
import java.util.List;

/**
 * The media library client as the gallery's thumbnail store uses it: change listening and batch
 * thumbnail calls whose results list the keys that failed.
 */
public class MediaLibraryProxy {
    private final MediaLibraryClient client;

    MediaLibraryProxy(MediaLibraryClient client) {
        this.client = client;
    }

    /**
     * Connection state of the media library service.
     */
    public interface ConnectionCallback extends MediaLibraryClient.ServiceCallback {
    }

    public void registerChangeListener(String[] mediaTypes, MediaChangeListener listener) {
        client.registerChangeListener(mediaTypes, listener);
    }

    /**
     * Stores the thumbnails under their keys.
     */
    public List<ThumbnailFailure> putThumbnails(String[] keys, List<byte[]> thumbnails) {
        return wrap(client.putThumbnails2(keys, thumbnails));
    }

    public List<ThumbnailFailure> setReferences(String[] keys) {
        return wrap(client.setReferences(keys));
    }

    public List<ThumbnailFailure> deleteThumbnails(String[] keys) {
        return wrap(client.deleteThumbnails(keys));
    }

    public List<ThumbnailFailure> removeReferences(String[] keys) {
        return wrap(client.removeReferences(keys));
    }

    public android.os.ParcelFileDescriptor getThumbnail(String key) {
        return client.getThumbnail(key);
    }

    public boolean hasThumbnail(String key) {
        return client.hasThumbnail(key);
    }

    public List<String> getPathByThumbnailKey(String[] keys) {
        return client.getPathByThumbnailKey(keys);
    }

    private static List<ThumbnailFailure> wrap(List<ThumbnailResult> results) {
        List<ThumbnailFailure> wrapped = new ArrayList<>(results.size());
        for (ThumbnailResult result : results) {
            wrapped.add(new ThumbnailFailure(result));
        }
        return wrapped;
    }
}
