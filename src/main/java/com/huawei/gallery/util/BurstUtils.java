package com.huawei.gallery.util;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.Path;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Burst shots: the camera saves a burst as frames named PREFIX_BURSTnnn.JPG, one of which is also
 * saved as the cover PREFIX_BURSTnnn_COVER.JPG. The column is_hw_burst holds 0 for other files, 1
 * for a cover and 2 for a frame; lists show a burst by its cover only.
 */
public final class BurstUtils {
    public static final int BURST_NONE = 0;
    public static final int BURST_COVER = 1;
    public static final int BURST_FRAME = 2;

    /**
     * A burst cover's name (upper case); group 1 is the burst's name prefix, which all its frames
     * share, group 2 the number of the frame.
     */
    public static final Pattern BURST_PATTERN = Pattern.compile("([^/]*)_BURST(\\d{3})_COVER\\.JPG$");

    /**
     * A burst frame other than the cover, by name or path, with or without ".JPG" (upper case);
     * group 1 is the folder part of a path, group 2 the burst's name prefix, group 3 the number.
     */
    public static final Pattern BURST_PATTERN_OTHERS = Pattern.compile("^(.*/)?([^/]*)_BURST(\\d{3})(\\.JPG)?$");

    private static final Pattern COVER_PATTERN = Pattern.compile("^.+_BURST\\d{3}_COVER\\.JPG$");
    private static final Pattern FRAME_PATTERN = Pattern.compile("^.+_BURST\\d{3}\\.JPG$");

    private BurstUtils() {
    }

    /**
     * The is_hw_burst value for a file of this display name.
     */
    public static int getBurstType(String displayName) {
        if (displayName == null) {
            return BURST_NONE;
        }
        String name = displayName.toUpperCase(Locale.ROOT);
        if (COVER_PATTERN.matcher(name).matches()) {
            return BURST_COVER;
        }
        if (FRAME_PATTERN.matcher(name).matches()) {
            return BURST_FRAME;
        }
        return BURST_NONE;
    }

    /**
     * The selection of burst covers.
     */
    public static String getQueryBurstClause() {
        return "is_hw_burst = " + BURST_COVER;
    }

    /**
     * Selection that keeps every file except burst frames whose cover is among the files matching
     * coverWhere (null: anywhere); such frames are shown through their cover. A frame with no cover
     * stays. Placeholders in coverWhere keep their order after those before this clause.
     */
    public static String getExcludeBurstNotCoverInSet(String coverWhere) {
        String coverFilter = coverWhere == null || coverWhere.trim().isEmpty() ? "" : " AND (" + coverWhere + ")";
        return "(is_hw_burst = " + BURST_NONE + " OR is_hw_burst = " + BURST_COVER
                + " OR (is_hw_burst = " + BURST_FRAME
                + " AND bucket_id || substr(_display_name, 1, length(_display_name) - length('000.JPG'))"
                + " NOT IN (SELECT bucket_id || substr(_display_name, 1, length(_display_name) - length('000_COVER.JPG'))"
                + " FROM gallery_media WHERE is_hw_burst = " + BURST_COVER + coverFilter + ")))";
    }

    public static String getExcludeBurstNotCoverInSet() {
        return getExcludeBurstNotCoverInSet(null);
    }

    /**
     * The path an operation on this object acts on: the whole burst for a burst cover, otherwise
     * the given path.
     */
    public static Path getPathFromBurstCover(MediaObject mediaObject, Path path) {
        if (mediaObject instanceof MediaItem && ((MediaItem) mediaObject).isBurstCover()) {
            Path burstSetPath = ((MediaItem) mediaObject).getBurstSetPath();
            if (burstSetPath != null) {
                return burstSetPath;
            }
        }
        return path;
    }
}
