/*
 * Maps a media set to a numeric source type. Album types with a fixed mapping return their number
 * directly, other sets are classified by their path prefix, and a null set or an unknown prefix
 * gives 0.
 */
package com.android.gallery3d.data.utils;

import com.android.gallery3d.data.MediaSet;


public final class DataSourceTypeUtils {
    /**
     * Album types 2, 3 and 7 all give 13. The prefix is read only for album types without a fixed
     * mapping.
     */
    public static int identifySourceType(final MediaSet mediaSet) {
        if (mediaSet == null) {
            return 0;
        }

        switch (mediaSet.getAlbumType()) {
            case 1:
                return 12;
            case 2:
            case 3:
            case 7:
                return 13;
            case 5:
                return 17;
            case 6:
                return 18;
            case 10:
                return 19;
            case 11:
                return 21;
            case 12:
                return 22;
            case 13:
                return 23;
            case 16:
                return 24;
            case 17:
                return 25;
            default:
                final String prefix = mediaSet.getPath().getPrefix();
                // Prefixes are compared ignoring case, so a prefix of "LOCAL" also returns 1.
                if ("picasa".equalsIgnoreCase(prefix)) {
                    return 2;
                }
                if ("mtp".equalsIgnoreCase(prefix)) {
                    return 3;
                }
                if ("local".equalsIgnoreCase(prefix)) {
                    return 1;
                }
                if ("virtual".equalsIgnoreCase(prefix)) {
                    return 16;
                }
                if ("gallery".equalsIgnoreCase(prefix)) {
                    return 20;
                }
                // Zero is also the result for a null set.
                return 0;
        }
    }
}
