package com.huawei.watermark.wmutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;

/**
 * Files of the watermark module.
 */
public final class WMFileUtil {
    private static final String TAG = "WMFileUtil";

    private WMFileUtil() {
    }

    /**
     * The thumbnail image of a watermark: the named file in the watermark's directory, relative to
     * the app's files directory unless absolute; null when it is missing or can not be decoded.
     */
    public static Bitmap decodeWMThumbBitmap(Context context, String wmImagePath, String wmImageName) {
        File dir = new File(wmImagePath);
        if (!dir.isAbsolute()) {
            dir = new File(context.getFilesDir(), wmImagePath);
        }
        File image = new File(dir, wmImageName);
        if (!image.isFile()) {
            Log.w(TAG, "no thumbnail " + image.getName());
            return null;
        }
        return BitmapFactory.decodeFile(image.getPath());
    }
}
