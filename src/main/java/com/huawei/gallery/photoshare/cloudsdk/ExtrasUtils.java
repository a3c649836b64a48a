package com.huawei.gallery.photoshare.cloudsdk;

import android.content.ContentValues;
import android.net.Uri;

import com.android.gallery3d.common.Utils;
import com.huawei.gallery.util.SafeBundle;

/**
 * Helpers that move values a database write cannot hold as-is into a SafeBundle kept beside the
 * write.
 */
public class ExtrasUtils {
    public static final String EXTRAS_KEY_INVALID_ORIENTATION = "key_invalid_orientation";

    private ExtrasUtils() {
    }

    // ONLY the db implementer knows what extras are needed, return the extras
    // needed to be saved aside.
    public static SafeBundle extractParams(ContentValues values) {
        SafeBundle extras = new SafeBundle();
        if (values == null || values.size() == 0) {
            return extras;
        }
        // We have to store the original value, as we can not deduce it from the
        // value inserted.
        if(values.containsKey("orientation")) {
            Integer orientation = values.getAsInteger("orientation");
            // Mutates the caller's values. An orientation of -1 is stored as 0, and the -1 is kept
            // in extras, because a stored 0 cannot be told apart from a real 0.
            if (orientation == -1) {
                values.put("orientation", 0);
                extras.putInt(ExtrasUtils.EXTRAS_KEY_INVALID_ORIENTATION, -1);
            }
        }

        return extras;
    }


    /**
     * bulk_insert is copied into extras only when the uri parameter is exactly "1". A missing or
     * any other value leaves extras untouched.
     */
    public static void extractParamsFromUri(Uri uri, SafeBundle extras) {

        if ((uri == null) || (extras == null)) {
            return;
        }

        final String BULK_INSERT_KEY = "bulk_insert";
        final String BULK_INSERT_VALUE = "1";

        String bulkInsert = Utils.getSafeUriParameter(uri, BULK_INSERT_KEY);

        if (BULK_INSERT_VALUE.equals(bulkInsert)) {
            extras.putString(BULK_INSERT_KEY, BULK_INSERT_VALUE);
        }
    }

}
