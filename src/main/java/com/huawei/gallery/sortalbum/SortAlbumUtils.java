/*
 * Helpers for the album sorting screen: marking a cover view as an empty placeholder, spotting
 * paths with no local file, detecting a device language change against shared preferences, listing
 * the enabled auto-sort sections and treating small albums as empty.
 */
package com.huawei.gallery.sortalbum;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.huawei.photos.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SortAlbumUtils {

    public static final int DEF_POSITION_VALUE = -1;

    public static final int DEF_MIN_ELEMENT_SIZE = 3;

    public static final int DEF_IMAGELOADER_SIZE = 256;

    public static final int DATA_CACHE_SIZE = 1024;

    public static final int SORT_PATH = 0;

    public static final int DEFAULT_PATH = 1;

    /**
     * Of the view types, the drag callback lets only DRAG_VIEW_TYPE rows move, and it accepts
     * DRAG, CATEGORY and AUTO_SORT rows as drop targets.
     */
    public static final int TITLE_VIEW_TYPE = 0;

    public static final int DRAG_VIEW_TYPE = 1;

    public static final int CATEGORY_VIEW_TYPE = 2;

    public static final int AUTO_SORT_VIEW_TYPE = 3;

    public static final String ALBUM_SORT_LANGUAGE = "album_sort_language";

    private static final String TAG = LogTags.getAppTag("SortAlbumUtils");

    private SortAlbumUtils() {
    }

    public static void setEmptyViewAndViewTag(SimpleDraweeView simpleDraweeView) {
        if (simpleDraweeView == null) {
            GalleryLog.debug(TAG, "SimpleDraweeView is null");
            return;
        }
        simpleDraweeView.setImageResource(R.drawable.ic_public_album_empty_small_white);
        simpleDraweeView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setViewTag(simpleDraweeView, "");
    }

    public static boolean isNotExistFile(String path) {
        // A null or empty path, or one prefixed with cloud-, counts as having no local file.
        return TextUtils.isEmpty(path) || path.startsWith("cloud-");
    }

    public static void setViewTag(View view, String tag) {
        if (view == null) {
            GalleryLog.error(TAG, " setViewTag failed for null view");
            return;
        }
        view.setTag(R.id.id_tag_key, tag);
    }

    public static boolean isLanguageChanged(Context context) {
        if (context == null) {
            return false;
        }
        String storedLanguage =
                SharePreferenceUtils.getString(context, ALBUM_SORT_LANGUAGE, "");
        String locale = Locale.getDefault().getLanguage();
        // Only the language code is compared, so a region change alone, for example en-US to
        // en-GB, does not count as a change.
        if (!TextUtils.equals(storedLanguage, locale)) {
            GalleryLog.debug(TAG, "language changed, stored:" + storedLanguage + " local:"
                    + locale);
            return true;
        }
        return false;
    }

    public static List<Integer> getAutoSortTypeSection(Context context) {
        List<Integer> sortTypeSection = new ArrayList<>(16);
        int[] autoSortSectionKey = new int[]{
                0,
                3,
                4
        };
        for (int type : autoSortSectionKey) {
            // Each type reads the key album_sort_key_<type>, and only a stored value of exactly 1
            // enables it; a missing key defaults to 0. For example, with album_sort_key_3 set to 1
            // and the others unset, the result is [3]. Enabled types are kept in the order 0, 3,
            // 4.
            int isEnable =
                    SharePreferenceUtils.getInt(context, "album_sort_key_" + type, 0);
            if (isEnable == 1) {
                sortTypeSection.add(type);
            }
        }
        return sortTypeSection;
    }

    public static boolean isEmptyAlbum(int mediaItemCount) {
        // The bound is inclusive: a count of 3 is empty, and 4 is not.
        return mediaItemCount <= DEF_MIN_ELEMENT_SIZE;
    }
}
