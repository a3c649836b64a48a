/*
 * Stand-in for the media library's change kinds (ohos.media.medialibrary.common.data
 * .MediaChangeType), each with the media store uri it watches.
 */

package ohos.media.medialibrary.common.data;

import android.net.Uri;
import android.provider.MediaStore;

/**
 * Kinds of media whose changes can be observed.
 */
public enum MediaChangeType {
    IMAGE(MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
    AUDIO(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI),
    VIDEO(MediaStore.Video.Media.EXTERNAL_CONTENT_URI),
    FILE(MediaStore.Files.getContentUri("external"));

    private final Uri uri;

    MediaChangeType(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
