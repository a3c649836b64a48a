/*
 * Stand-in for the media library's photo data engine (ohos.media.medialibrary.engine.PhotoData):
 * change observers are registered on the media store.
 */

package ohos.media.medialibrary.engine;

import android.content.ContentResolver;

import ohos.media.medialibrary.adapter.AContext;
import ohos.media.medialibrary.adapter.changeNotice.MediaObserver;
import ohos.media.medialibrary.common.data.MediaChangeType;

/**
 * Registers media change observers.
 */
public final class PhotoData {
    private static volatile PhotoData instance;

    private final ContentResolver resolver;

    private PhotoData(AContext context) {
        resolver = context.getContext().getContentResolver();
    }

    public static PhotoData getInstance(AContext context) {
        if (instance == null) {
            synchronized (PhotoData.class) {
                if (instance == null) {
                    instance = new PhotoData(context);
                }
            }
        }
        return instance;
    }

    public void registerChangeObserver(MediaChangeType type, MediaObserver observer) {
        resolver.registerContentObserver(type.getUri(), true, observer);
    }

    public void unregisterChangeObserver(MediaObserver observer) {
        resolver.unregisterContentObserver(observer);
    }
}
