package com.android.gallery3d.data.video;

import android.net.Uri;

import java.util.Optional;

/**
 * Read-only accessors for a video item. Callers must handle an empty play URI.
 */
public interface IVideo {
    /**
     * @return item's file name
     */
    String getName();

    /**
     * @return item's display name
     */
    String getDisplayName();

    /**
     * @return item's file size
     */
    long getSize();

    /**
     * @return item's file path
     */
    String getFilePath();

    /**
     * @return item's duration in seconds
     */
    int getDurationInSec();

    /**
     * @return video uri
     */
    Optional<Uri> getPlayUri();
}
