/*
 * Static helpers for story album views. They set a placeholder cover, choose a text size that fits
 * a width, and pick one of two sizes depending on a stretch flag. They also give a title and its
 * count the same typeface, and open a story album detail screen from a clicked view.
 * getSuitableSize measures text through getDesiredWidth, and no state is shared between calls.
 */
package com.huawei.gallery.photoshare.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextPaint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.facebook.drawee.view.SimpleDraweeView;
import com.huawei.gallery.feature.story.StoryAlbumFeatureWrapper;
import com.huawei.photos.R;

import java.util.Arrays;

public class HighLightUtils {
    private static final int SIZE_ARRAY_VALID_LENGTH = 2;
    private static final String TAG = LogTags.getStoryTag("HighLightUtils");

    private HighLightUtils() {
        // prevent to init object
    }

    public static void setDefaultCover(SimpleDraweeView simpleDraweeView) {
        if (simpleDraweeView == null) {
            return;
        }

        simpleDraweeView.setScaleType(ImageView.ScaleType.CENTER);
        simpleDraweeView.setBackgroundResource(R.drawable.album_cover_background);
        simpleDraweeView.setImageResource(R.drawable.pic_gallery_album_empty_album_cover);
    }

    /**
     * Returns 0 if the view or the array is null.
     */
    public static float getSuitableSize(TextView textView, int[] sizeArray, int viewWidth) {
        if (textView == null || sizeArray == null) {
            return 0;
        }

        Typeface typeface = textView.getTypeface();
        CharSequence charSequence = textView.getText();

        // fall back to the last size when none fits
        int suitableSize = sizeArray[sizeArray.length - 1];
        // Sizes are tried in array order and the first whose measured width fits wins, so a
        // largest-first array yields the biggest fitting size. For example, with sizes {20, 16,
        // 12}, widths of 240 and 190 at the first two sizes, and a viewWidth of 200, the result is
        // 16.
        for (int size : sizeArray) {
            if (getDesiredWidth(charSequence, size, typeface) <= viewWidth) {
                suitableSize = size;
                break;
            }
        }
        return suitableSize;
    }

    public static float getUniformTextSize(int[] sizeArray, boolean isStretchStatus) {
        if (sizeArray == null || sizeArray.length != SIZE_ARRAY_VALID_LENGTH) {
            GalleryLog.error(TAG, "getUniformTextSize, invalid size array.");
            return 0;
        }

        // The sort reorders the caller's array in place. For {18, 14}, the stretch status returns
        // 14 and otherwise 18.
        Arrays.sort(sizeArray);
        return isStretchStatus ? sizeArray[0] : sizeArray[sizeArray.length - 1];
    }

    /**
     * Each call builds a fresh paint and measures the unwrapped single-line width of the whole
     * text, treating size as pixels.
     */
    private static float getDesiredWidth(CharSequence text, int size, Typeface typeface) {
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(size);
        textPaint.setTypeface(typeface);
        return Layout.getDesiredWidth(text, textPaint);
    }

    public static void setTypeface(Typeface typeface, TextView titleTextView,
            TextView numberTextView) {
        if (typeface == null) {
            return;
        }

        // If either view is missing, neither one is changed.
        if (titleTextView == null || numberTextView == null) {
            return;
        }

        titleTextView.setTypeface(typeface);
        // the data number's typeface is same as title.
        numberTextView.setTypeface(typeface);
    }

    public static void jumpToStoryAlbumDetail(String path, View view, String from,
            String clusterType) {
        if (path == null || path.isEmpty()) {
            GalleryLog.debug(TAG, "path is invalid, no clicked album");
            return;
        }

        if (view == null) {
            GalleryLog.debug(TAG, "view is null, no clicked album");
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("media-path", path);
        bundle.putBoolean("get-content", false);
        // The caller's from string becomes a key whose value is true.
        bundle.putBoolean(from, true);
        bundle.putString("cluster_type", clusterType);
        // The clicked view's context both locates the feature wrapper and starts the activity.
        Context albumContext = view.getContext();
        StoryAlbumFeatureWrapper.getInstanceInAppProcess(albumContext).startStoryAlbumActivity(
                albumContext, bundle);
    }
}
