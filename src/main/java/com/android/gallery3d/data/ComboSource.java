package com.android.gallery3d.data;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.albumset.ComboAlbumSet;

import java.util.Optional;

/**
 * Sets made of other sets, under "/combo/{PATH,PATH,...}": the sub-sets of each named set in turn
 * (ComboAlbumSet). The albums tab lists its albums and the recycle bin so.
 */
public class ComboSource extends MediaSource {
    private static final int SEGMENT_COUNT = 2;
    private static final int SEQUENCE_INDEX = 1;

    private final GalleryApp mApplication;

    public ComboSource(GalleryApp application) {
        super("combo");
        mApplication = application;
    }

    @Override
    public Optional<MediaObject> createMediaObject(Path path) {
        String[] segments = path.split();
        if (segments.length != SEGMENT_COUNT) {
            return Optional.empty();
        }
        return Optional.of(new ComboAlbumSet(path, mApplication,
                mApplication.getDataManager().getMediaSetsFromString(segments[SEQUENCE_INDEX])));
    }
}
