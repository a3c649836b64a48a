/*
 * Builds the "things" album list, with one DiscoverLocalSubLabelThings child for each id in
 * SUBLABEL_ARRAY that appears in image_collection and has at least 5 items. Loading follows the
 * base class flow: reloadMediaSet reads each distinct sub_label string, joins them into one string
 * and counts how often each id appears in it, framed by commas. Each matching child comes from the
 * DataManager under this set's path plus the id. The reload override also forces a load whenever
 * the cloud photo switch has changed since the previous reload.
 */
package com.android.gallery3d.data;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.TraceControllerUtils;
import com.fyusion.sdk.R;
import com.huawei.gallery.classify.ImageCollectionFile;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DiscoverLocalSubLabelThingsSet extends DiscoverLocalClassifySetBase {
    private static final String TAG = LogTags.getLocalClassifyTag("DiscoverLocalSubLabelThingsSet");

    private static final int[] SUBLABEL_ARRAY = {
            113, 52, 25, 40, 42, 47, 53, 55, 59, 105, 107, 62, 69, 117, 108, 63, 4,
            5, 6, 97, 68, 14, 112, 11, 102,
    };

    /**
     * Ids treated as one card bag group; the child set with id 1000 matches all of them.
     */
    public static final int[] CARDBAG_ARRAY = {4, 5, 6};

    private static final Uri[] WATCH_URIS = new Uri[] {
        ImageCollectionFile.URI,
        GalleryMedia.URI,
        MediaStore.Files.getContentUri("external"),
    };
    private boolean mIsCloudAutoUploadSwitchOpen = false;

    public DiscoverLocalSubLabelThingsSet(Path path, GalleryApp application) {
        super(path, application, WATCH_URIS);
    }

    private void getSubLabelCount(String sLabel, int[] countArray) {
        for (int i = 0; i < SUBLABEL_ARRAY.length; i++) {
            int count = 0;
            // Counts non-overlapping matches of the id framed by commas; the caller only checks
            // whether the count is above zero.
            Pattern p = Pattern.compile("," + SUBLABEL_ARRAY[i] + ",");
            Matcher m = p.matcher(sLabel);
            while (m.find()) {
                count++;
            }
            countArray[i] = count;
        }
    }

    public static boolean isBelongToShowSubLabel(int type) {
        // Only ids listed in SUBLABEL_ARRAY return true, and 67 is rejected before the search.
        if (type == 67) {
            return false;
        }
        boolean belongTo = false;
        for (int subType : SUBLABEL_ARRAY) {
            if (type == subType) {
                belongTo = true;
                break;
            }
        }
        return belongTo;
    }

    @Override
    public synchronized long reload() {
        boolean isSwitchOpen = false;
        // The field starts false, so the first reload with the switch on forces a load, and each
        // later change of the switch forces one too.
        if (mIsCloudAutoUploadSwitchOpen != PhotoShareUtils.isCloudPhotoSwitchOpen()) {
            isSwitchOpen = true;
            mIsCloudAutoUploadSwitchOpen = PhotoShareUtils.isCloudPhotoSwitchOpen();
        }
        reload(isSwitchOpen, "DiscoverLocalSubLabelThingsSet");
        return mDataVersion;
    }

    @Override
    public ArrayList<MediaSet> reloadMediaSet() {
        TraceControllerUtils.beginSection("SubLabelThingsSet reloadAlbums ");

        ArrayList<MediaSet> albumList = new ArrayList<MediaSet>(10);
        Cursor cursor = null;
        try {
            // The text after the closing parenthesis turns the provider's selection into a GROUP
            // BY on sub_label, so each distinct label string is returned once.
            String showClause = "sub_label != 'NULL') group by ( sub_label";
            cursor = mApplication.getAndroidContext().getContentResolver().query(
                    ImageCollectionFile.URI, new String[] {
                            "sub_label"
                    }, showClause, null, null);
            if (cursor != null) {
                // The leading comma lets the first id in the first row match the ",id," pattern.
                StringBuffer sLabelSb = new StringBuffer(",");
                int[] countArray = new int[SUBLABEL_ARRAY.length];
                while (cursor.moveToNext()) {
                    sLabelSb.append(cursor.getString(0));
                }
                getSubLabelCount(sLabelSb.toString(), countArray);
                for (int i = 0; i < SUBLABEL_ARRAY.length; i++) {
                    int subLabel = SUBLABEL_ARRAY[i];
                    if (countArray[i] > 0) {
                        Path path = mPath.getChild(String.valueOf(subLabel));
                        MediaSet mediaSet = mManager.getMediaSet(path);
                        if (mediaSet != null) {
                            // Reloads the child before reading its count, so the count matches the
                            // current data; children with fewer than 5 items are left out.
                            mediaSet.reload();
                            if (mediaSet.getMediaItemCount() >= 5) {
                                albumList.add(mediaSet);
                            }
                        }
                    }
                }
            }
        } catch (RuntimeException e) {
            GalleryLog.w(TAG, "load DiscoverLocalSubLabelThingsSet album failed.");
        } finally {
            Utils.closeSilently(cursor);
        }

        TraceControllerUtils.endSection();

        return albumList;
    }

    @Override
    public String getName() {
        return mApplication.getResources().getString(R.string.set_label_things);
    }

    public static int[] getSubLabelArray() {
        // Returns a copy, so callers cannot change the shared id table.
        return SUBLABEL_ARRAY.clone();
    }
}
