/*
 * Sends selected gallery images to a dedicated print package as a multi-item share intent. Whether
 * that package can receive image shares is checked once through the package manager and cached in
 * static fields shared by all instances; printSelectedImage consults that check before building
 * the intent.
 */
package com.huawei.gallery.print;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;

import java.util.ArrayList;
import java.util.List;

public class PrintHelper implements PrintInterface {
    private static final String ACTION_PRINT = "Print";
    private static final String ACTION_TYPE = "ActionType";
    private static final String PRINT_PACKAGE_NAME = "com.huawei.printservice";
    private static final String TAG = PrintHelper.class.getSimpleName();
    /**
     * Shared by every instance, so once one query runs, later helpers reuse the cached result.
     */
    private static boolean sIsInitialized = false;
    private static boolean sIsSupportPrint = false;
    private Context mContext;

    public PrintHelper(Context context) {
        this.mContext = context;
    }

    /**
     * Looks for activities in the print package that accept a single image send; a null context
     * returns false without marking the status initialized, so a later call with a context still
     * runs the query.
     */
    private static boolean updateSupportPrintStatus(Context context) {
        if (context == null) {
            GalleryLog.debug(TAG, " context is null");
            return false;
        }
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("image/*");
        intent.setPackage(PRINT_PACKAGE_NAME);
        sIsSupportPrint = context.getPackageManager().queryIntentActivities(intent, 0).size() > 0;
        GalleryLog.debug(TAG, " isSupportPrint:" + sIsSupportPrint);
        sIsInitialized = true;
        return sIsSupportPrint;
    }

    public boolean isSupportPrint() {
        if (sIsInitialized) {
            return sIsSupportPrint;
        }
        return updateSupportPrintStatus(this.mContext);
    }

    @Override
    public void printSelectedImage(List<MediaItem> selectedItems) {
        // A null list or missing print support ends the call with only a debug log.
        if (selectedItems == null || !isSupportPrint()) {
            GalleryLog.debug(TAG, " printSelectedImage failed:" + sIsSupportPrint);
            return;
        }
        Intent intent = new Intent("android.intent.action.SEND_MULTIPLE");
        intent.setType("image/*");
        intent.setPackage(PRINT_PACKAGE_NAME);
        intent.putExtra(ACTION_TYPE, ACTION_PRINT);
        ArrayList<Uri> uris = new ArrayList<>();
        for (MediaItem item : selectedItems) {
            // An item without a content URI adds Uri.EMPTY, keeping one entry per selected item in
            // selection order.
            uris.add(item.getContentUri().orElse(Uri.EMPTY));
        }
        intent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris);
        intent.addFlags(1);
        GalleryUtils.startActivityCatchSecurityEx(this.mContext, intent);
    }
}
