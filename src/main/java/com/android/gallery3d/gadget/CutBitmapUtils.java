package com.android.gallery3d.gadget;

import android.content.res.Resources;
import android.graphics.Bitmap;

/**
 * This class is used to add corner for bitmap.
 */
public class CutBitmapUtils {
    /**
     * Only static methods; never instantiated.
     */
    private CutBitmapUtils() {
    }

    /**
     * Add corner for the input bitmap according to radius.
     * @param bitmap The input bitmap.
     * @param res The resources.
     * @param radius The radius of corner.
     * @return Bitmap with corner.
     */
    public static Bitmap getCornerBitmap(Bitmap bitmap, Resources res, int radius) throws Exception {
        // Hands the work to BitmapHelper; any exception it throws reaches the caller unchanged.
        return BitmapHelper.getCornerBitmap(bitmap, res, radius);
    }
}
