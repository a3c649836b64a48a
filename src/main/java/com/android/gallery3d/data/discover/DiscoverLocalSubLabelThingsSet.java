/*
 * Builds the list of sub-label albums for the "things" discover view. reloadMediaSet queries the
 * sub_label column from ImageCollectionFile.URI, with video sub labels merged in through the
 * selection. It joins every value into one comma-delimited string and counts each entry of
 * SUBLABEL_ARRAY in it. For each label found, it reloads the child set whose path is named by that
 * number, and keeps the set only if it holds at least SUBLABEL_SET_THRESHOLD items. WATCH_URIS are
 * handed to the base class at construction.
 */
package com.android.gallery3d.data.discover;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.android.gallery3d.R;
import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.classify.ImageCollectionFile;
import com.huawei.gallery.media.GalleryMedia;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DiscoverLocalSubLabelThingsSet extends DiscoverLocalClassifySetBase {
    public static final int SUBLABEL_SET_THRESHOLD = 5;
    /**
     * Every value here also appears in SUBLABEL_ARRAY.
     */
    public static final int[] CARDBAG_ARRAY = {4, 5, 6};
    /**
     * The order of this array fixes the order of the albums returned by reloadMediaSet.
     */
    private static final int[] SUBLABEL_ARRAY = new int[]{113, 52, 25, 40, 42, 47, 53, 55, 59, 105,
            107, 62, 69, 117, 108, 63, 4, 5, 6, 97,
            68, 14,
            112, 11, 102};
    private static final Uri[] WATCH_URIS = {
            ImageCollectionFile.URI,
            GalleryMedia.URI,
            MediaStore.Files.getContentUri("external"),
    };
    private static final String TAG = LogTags.getLocalClassifyTag("DiscoverLocalSubLabelThingsSet");
    /**
     * Filled once by the static block below with the single string "102".
     */
    static final HashSet<String> VIDEO_HIDDEN_SUB_LABEL_SET = new HashSet();
    // Closes the provider's WHERE clause so that the sub labels of videos are merged in with a UNION
    private static final String SUB_LABEL_SELECTION = "sub_label != 'NULL') group by ( sub_label) UNION SELECT sub_label AS sub_label FROM t_video_semantic_analysis WHERE (sub_label != 'NULL') group by ( sub_label ";

    static {
        VIDEO_HIDDEN_SUB_LABEL_SET.add(String.valueOf(102));
    }

    public DiscoverLocalSubLabelThingsSet(Path path, GalleryApp application) {
        super(path, application, WATCH_URIS);
    }

    // Counts how often each shown sub label appears in the comma separated list
    private void getSubLabelCount(String subLabelMix, int[] subLabelCount) {
        for (int i = 0; i < SUBLABEL_ARRAY.length; i++) {
            // Commas on both sides stop a short label matching inside a longer one, so ",5," does
            // not match within ",105," or ",52,".
            Pattern p = Pattern.compile("," + SUBLABEL_ARRAY[i] + ",");
            Matcher m = p.matcher(subLabelMix);
            int count = 0;
            while (m.find()) {
                count++;
            }
            subLabelCount[i] = count;
        }
    }

    /**
     * Linear scan of SUBLABEL_ARRAY; 67 is rejected before the scan.
     */
    public static boolean isBelongToShowSubLabel(int subLabel) {
        if (subLabel == 67) {
            return false;
        }
        for (int num : SUBLABEL_ARRAY) {
            if (subLabel == num) {
                return true;
            }
        }
        return false;
    }

    /**
     * Synchronized so concurrent reloads don't interleave; it passes the sync-state change flag to
     * the base reload and returns the resulting data version.
     */
    public synchronized long reload() {
        reload(isDataSyncStateChanged(), "DiscoverLocalSubLabelThingsSet");
        return this.mDataVersion;
    }

    public ArrayList<MediaSet> reloadMediaSet() {
        int i = 0;
        TraceControllerUtils.beginSection("SubLabelThingsSet reloadAlbums ");
        ArrayList<MediaSet> albums = new ArrayList(10);
        Cursor cursor = null;
        try {
            cursor = this.mApplication.getAndroidContext().getContentResolver().query(ImageCollectionFile.URI,
                    new String[]{"sub_label"}, SUB_LABEL_SELECTION, null, null);
            if (cursor == null) {
                TraceControllerUtils.endSection();
                return albums;
            }
            // The leading comma gives the first label its opening delimiter; each row then gets a
            // trailing one, so rows "5,52" and "105," become ",5,52,105,".
            StringBuffer sb = new StringBuffer(",");
            int[] labelCount = new int[SUBLABEL_ARRAY.length];
            while (cursor.moveToNext()) {
                String sublabel = cursor.getString(0);
                if (!(TextUtils.isEmpty(sublabel) || sublabel.endsWith(","))) {
                    sublabel = sublabel + ",";
                }
                sb.append(sublabel);
            }
            getSubLabelCount(sb.toString(), labelCount);
            // Walks SUBLABEL_ARRAY by index and returns the collected albums once every label has
            // been checked.
            while (true) {
                int index = i;
                if (index >= SUBLABEL_ARRAY.length) {
                    TraceControllerUtils.endSection();
                    return albums;
                }
                int labelDescription = SUBLABEL_ARRAY[index];
                if (labelCount[index] > 0) {
                    // The child path segment is the label number itself, e.g. "52"; an absent set
                    // is skipped.
                    MediaSet mSet = this.mManager.getMediaSet(
                            this.mPath.getChild(String.valueOf(labelDescription))).orElse(null);
                    if (mSet != null) {
                        // Reloaded first so the item count checked next is current.
                        mSet.reload();
                        if (mSet.getMediaItemCount() >= SUBLABEL_SET_THRESHOLD) {
                            albums.add(mSet);
                        }
                    }
                }
                i = index + 1;
            }
        } catch (SecurityException e) {
            GalleryLog.warning(TAG, "load DiscoverLocalSubLabelThingsSet album failed.");
            TraceControllerUtils.endSection();
            return albums;
        } finally {
            // Runs on every exit path, including the early returns above.
            Utils.closeSilently(cursor);
        }
    }

    public String getName() {
        return this.mApplication.getResources().getString(R.string.set_label_things);
    }

    public static int[] getSubLabelArray() {
        // Returns a copy so callers cannot change the shared array.
        return SUBLABEL_ARRAY.clone();
    }
}
