package com.android.gallery3d.data;

import android.net.Uri;

import com.android.gallery3d.util.exception.CreateMediaObjectException;

import java.util.ArrayList;
import java.util.Optional;

/**
 * Builds the media objects of the paths that start with its prefix, such as "gallery" for
 * "/gallery/image/item/12". The DataManager keeps one source per prefix and asks it for each path
 * that has no live object yet.
 */
public abstract class MediaSource {
    private final String mPrefix;

    protected MediaSource(String prefix) {
        mPrefix = prefix;
    }

    public String getPrefix() {
        return mPrefix;
    }

    /**
     * Creates the object for the path; empty when the path names nothing this source builds.
     */
    public abstract Optional<MediaObject> createMediaObject(Path path)
            throws CreateMediaObjectException;

    /**
     * Returns the path of the item that a content URI of this source shows, if there is one.
     */
    public Optional<Path> findPathByUri(Uri uri, String type) {
        return Optional.empty();
    }

    /**
     * Returns the path of the set an item belongs to by default, if there is one.
     */
    public Optional<Path> getDefaultSetOf(Path item) {
        return Optional.empty();
    }

    /**
     * Looks up the items of the given paths and hands each to the consumer together with the id
     * it came with. Sources that can query many items at once override this.
     */
    public void mapMediaItems(ArrayList<PathId> list, MediaSet.ItemConsumer consumer) {
        for (PathId pathId : list) {
            MediaObject object = pathId.getPath().getObject();
            if (object == null) {
                try {
                    object = createMediaObject(pathId.getPath()).orElse(null);
                } catch (CreateMediaObjectException e) {
                    object = null;
                }
            }
            if (object instanceof MediaItem) {
                consumer.consume(pathId.getId(), (MediaItem) object);
            }
        }
    }

    /**
     * A path together with the caller's id for it, such as its position in a list.
     */
    public static class PathId {
        private final Path mPath;
        private final int mId;

        public PathId(Path path, int id) {
            mPath = path;
            mId = id;
        }

        public Path getPath() {
            return mPath;
        }

        public int getId() {
            return mId;
        }
    }
}
