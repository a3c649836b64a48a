/*
 * Picks collage templates for a set of images and provides small helpers for the collage screens.
 * selectTemplate gets the simple and artistic template counts for the image count from
 * getTemplateCount, builds each template's sorted slot aspect ratios through getAreasRatio and
 * getCollagesLayout, and scores each one with cutValue to choose the best overall theme and the
 * best artistic theme. The other helpers fit the collage view to a target view, start the
 * material-selection and collage activities, download media and pass it to a view model,
 * interpolate or scale rectangles, rotate bitmaps, convert dp to pixels and sort media items by
 * aspect ratio. No state is shared apart from the log tag.
 */
package com.huawei.photos.feature.collages;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.ContextedUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.huawei.gallery.photoshare.download.ThirdPartyShareMediaDownloadHelper;
import com.huawei.photos.R;
import com.huawei.photos.feature.collages.layout.EightStraightLayout;
import com.huawei.photos.feature.collages.layout.FiveStraightLayout;
import com.huawei.photos.feature.collages.layout.FourStraightLayout;
import com.huawei.photos.feature.collages.layout.NineStraightLayout;
import com.huawei.photos.feature.collages.layout.SevenStraightLayout;
import com.huawei.photos.feature.collages.layout.SixStraightLayout;
import com.huawei.photos.feature.collages.layout.ThreeStraightLayout;
import com.huawei.photos.feature.collages.layout.TwoStraightLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * provide static common method for whole collage
 */
public class CollagesUtils {
    private static final String TAG = LogTags.getAppTag("CollagesUtils");

    /**
     * Returns (best theme id, best artistic theme id), with -1 in either slot when no template of
     * that kind gets a valid score. Theme ids run from 0 over the simple templates and then the
     * artistic ones. For 6 images getTemplateCount gives (7, 5), so ids 0–6 are simple and 7–11
     * are artistic. Counts outside 2–9 give (0, 0), so the loop never runs and (-1, -1) is
     * returned.
     */
    static Pair<Integer, Integer> selectTemplate(final List<Bitmap> bitmaps) {
        int size = bitmaps.size();
        // it is set the value bigger enough first
        float selectedCutValue = (float) size;
        int selectedThemeId = -1;
        float artSelectedCutValue = selectedCutValue;
        int artSelectedThemeId = -1;

        // get the template count, the first counter is the total size of simple templates, the second is the artistic
        Pair<Integer, Integer> templateCount = getTemplateCount(size);
        int totalThemes = templateCount.first + templateCount.second;
        for (Bitmap bitmap : bitmaps) {
            if (bitmap.getHeight() != 0) {
                GalleryLog.d(TAG, "bitmaps ratio: " + bitmap.getWidth() / (float) bitmap.getHeight());
            }
        }
        // Ties keep the lower theme id because only a strictly smaller score replaces the current
        // choice.
        for (int themeId = 0; themeId < totalThemes; ++themeId) {
            List<Float> areasRatio = getAreasRatio(size, themeId);
            GalleryLog.d(TAG, "themeId: " + themeId + ", areasRatio: " + areasRatio.toString());
            float cutValue = cutValue(areasRatio, bitmaps);
            if (cutValue == -1) {
                GalleryLog.d(TAG, "themeId: " + themeId + ", cutValue is invalid.");
                continue;
            }
            if (cutValue < selectedCutValue) {
                selectedThemeId = themeId;
                selectedCutValue = cutValue;
            }
            // themeId start at zero while template count start at one
            if (themeId > templateCount.first - 1 && cutValue < artSelectedCutValue) {
                artSelectedThemeId = themeId;
                artSelectedCutValue = cutValue;
            }
        }
        GalleryLog.d(TAG, "selectedThemeId: " + selectedThemeId + ", artSelectedThemeId: " + artSelectedThemeId);
        return new Pair<>(selectedThemeId, artSelectedThemeId);
    }

    // This is a way to measure the similarity between pictures and containers. And try to find out the minimum value.
    private static float cutValue(final List<Float> areaRatios, final List<Bitmap> bitmaps) {
        int size = areaRatios.size();
        float cutSum = 0;
        for (int index = 0; index < size; ++index) {
            if (bitmaps.get(index).getHeight() == 0) {
                GalleryLog.e(TAG, "Invalid pictures.");
                return -1;
            }
            float areaRatio = areaRatios.get(index);
            float bitmapRatio = bitmaps.get(index).getWidth() / (float) bitmaps.get(index).getHeight();
            if (areaRatio * bitmapRatio == 0) {
                GalleryLog.e(TAG, "Invalid areas or pictures.");
                return -1;
            }
            float cutValue = areaRatio > bitmapRatio
                    ? 1 - bitmapRatio / areaRatio
                    : 1 - areaRatio / bitmapRatio;
            cutSum += cutValue;
        }
        return cutSum;
    }

    // update CollagesView size by targetView
    static void updateCollagesView(CollagesView collagesView, View targetView, float layoutRatio) {
        int optWidth = targetView.getWidth();
        int optHeight = targetView.getHeight();
        if (optWidth * optHeight * layoutRatio == 0) {
            GalleryLog.d(TAG, "area is not ready.");
            return;
        }
        if (optWidth / (float) optHeight > layoutRatio) {
            optWidth = (int) (optHeight * layoutRatio);
        } else {
            optHeight = (int) (optWidth / layoutRatio);
        }
        ViewGroup.LayoutParams lp = collagesView.getLayoutParams();
        lp.width = optWidth;
        lp.height = optHeight;
        collagesView.setLayoutParams(lp);
    }

    /**
     * Only counts 2 to 9 have a layout. Any other count returns null, and callers must check for
     * it.
     */
    static CollagesLayout getCollagesLayout(int imageCount, int theme) {
        // get special CollagesLayout by imageCount and themeId
        switch (imageCount) {
            case 2:
                return new TwoStraightLayout(theme);
            case 3:
                return new ThreeStraightLayout(theme);
            case 4:
                return new FourStraightLayout(theme);
            case 5:
                return new FiveStraightLayout(theme);
            case 6:
                return new SixStraightLayout(theme);
            case 7:
                return new SevenStraightLayout(theme);
            case 8:
                return new EightStraightLayout(theme);
            case 9:
                return new NineStraightLayout(theme);
            default:
                GalleryLog.d(TAG, "invalid imageCount: " + imageCount);
                return null;
        }
    }

    static void sortMediaItemsByRatio(List<MediaItem> mediaItems) {
        mediaItems.sort(new MediaItemComparatorByRatio());
    }

    /**
     * Lays the template out in a box 100 units high whose width follows the layout's own ratio, so
     * each slot ratio comes out in proportion. A ratio of 0.75 gives a 75x100 box. Because the box
     * size is an int, the slot ratios pick up small rounding errors. An unsupported image count
     * gives an empty list.
     */
    static List<Float> getAreasRatio(int imageCount, int themeId) {
        CollagesLayout collagesLayout = getCollagesLayout(imageCount, themeId);
        if (collagesLayout == null) {
            GalleryLog.d(TAG, "invalid template");
            return new ArrayList<>();
        }
        float width = 100 * collagesLayout.getAreaRatio();
        collagesLayout.setOuterBounds(new Rect(0, 0, (int) width, 100));
        collagesLayout.layout();
        // sort areas by ratio
        collagesLayout.sortAreasByRatio();
        List<Float> areasRatio = new ArrayList<>(imageCount);
        for (Area area : collagesLayout.getAreas()) {
            areasRatio.add(area.getRatio());
        }
        return areasRatio;
    }

    static RectF getRecommendedRect(Bitmap bitmap, Float ratio, List<RectF> uncoveredAreas) {
        return new RectF();
    }

    /**
     * Returns without doing anything when activity or mediaItems is null. The completion callback
     * runs on whatever thread the download task uses.
     */
    public static void downloadCollageImages(Activity activity,
            final SelectMaterialViewModel viewModel, List<MediaItem> mediaItems) {
        if (activity == null || mediaItems == null) {
            return;
        }
        ThirdPartyShareMediaDownloadHelper.ThirdPartyDownTask task = new ThirdPartyShareMediaDownloadHelper.ThirdPartyDownTask(
                activity,
                mediaItems,
                new ThirdPartyShareMediaDownloadHelper(activity, 0, 3)){

            @Override
            public void doDownLoadFinishTask(Map<String, String> downloadedFileMap, boolean isValidTask) {
                if (isValidTask) {
                    ContextedUtils.showCustomLocationToastQuickly(
                            GalleryUtils.getContext(),
                            activity.getString(R.string.photoshare_download_fail_tips),
                            0, 0);
                } else {
                    if (downloadedFileMap == null) {
                        GalleryLog.d(TAG, "doDownLoadFinishTask downloadedFileMap is null.");
                        return;
                    }
                    // The list order follows the map's value iteration order, not the order of
                    // mediaItems.
                    ArrayList<String> filesPaths = new ArrayList<>(downloadedFileMap.values());
                    viewModel.applyAfterImagesDownloaded(filesPaths);
                }
            }
        };
        task.start();
    }

    /**
     * Returns (simple template count, artistic template count) for an image count. Each layout
     * class must accept theme ids up to the sum of the two counts minus one.
     */
    static Pair<Integer, Integer> getTemplateCount(int imageCount) {
        switch (imageCount) {
            case 2:
                return new Pair<>(6, 0);
            case 3:
            case 4:
                return new Pair<>(8, 0);
            case 5:
                return new Pair<>(6, 1);
            case 6:
                return new Pair<>(7, 5);
            case 7:
                return new Pair<>(5, 7);
            case 8:
                return new Pair<>(6, 7);
            case 9:
                return new Pair<>(6, 9);
            default:
                return new Pair<>(0, 0);
        }
    }

    /**
     * Equal values give 0, so (-1, -1) gives 0. Otherwise a second value of -1 gives the first
     * value, so (3, -1) gives 3. Any other pair gives first + 1, so (3, 9) gives 4.
     */
    static int selectPosition(Pair<Integer, Integer> templateCount) {
        return templateCount.first.equals(templateCount.second)
                ? 0 : (templateCount.second == -1 ? templateCount.first : templateCount.first + 1);
    }

    public static void startSelectMaterialActivity(Activity activity) {
        // The click is reported before the null check, so it is counted even when no activity can
        // be started.
        ReportToBigDataUtils.report(ReportToBigDataUtils.COLLAGES_MENU_CLICK_ID);
        if (activity == null) {
            GalleryLog.d(TAG, "startSelectMaterialActivity activity is null.");
            return;
        }
        Intent intent = new Intent(activity, SelectMaterialActivity.class);
        try {
            intent.setType("image/*");
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            GalleryLog.e(TAG, "start select material activity failed. " + e.getMessage());
        }
    }

    /**
     * selectItems must not be null, because copying it into an ArrayList throws on null. The
     * caller's onActivityResult sees request code 10, and the collage screen reads the paths under
     * "select-item-list".
     */
    public static void startCollagesActivity(Activity activity, List<String> selectItems) {
        if (activity == null) {
            GalleryLog.d(TAG, "startCollagesActivity activity is null.");
            return;
        }

        Bundle data = new Bundle();
        Intent intent = new Intent(activity, CollagesActivity.class);
        data.putStringArrayList("select-item-list", new ArrayList<>(selectItems));
        intent.putExtras(data);
        activity.startActivityForResult(intent, 10);
    }

    /**
     * Moves the centre and size from rectA to rectB in a straight line, so 0 gives rectA and 1
     * gives rectB, apart from rounding. Example: (0,0,100,100) to (100,100,300,300) at 0.5 gives
     * centre 125 and half-size 75, which is (50,50,200,200). The +0.5f rounds the right and bottom
     * edges, while the left and top edges are truncated.
     */
    static Rect translateRect(Rect rectA, Rect rectB, float percentage) {
        float centerXA = getValue(rectA.centerX(), rectB.centerX(), percentage);
        float centerYA = getValue(rectA.centerY(), rectB.centerY(), percentage);
        float widthA = getValue(rectA.width(), rectB.width(), percentage) * 0.5f;
        float heightA = getValue(rectA.height(), rectB.height(), percentage) * 0.5f;
        return new Rect((int) (centerXA - widthA), (int) (centerYA - heightA),
                (int) (centerXA + widthA + 0.5f), (int) (centerYA + heightA + 0.5f));
    }

    /**
     * Keeps the centre and truncates each half-extent. A 100x60 rect at scale 0.5 gives
     * half-extents 25 and 15, so the result is 50x30 around the same centre.
     */
    static Rect scaleRect(Rect rect, float scale) {
        int w = (int) (rect.width() * scale * 0.5f);
        int h = (int) (rect.height() * scale * 0.5f);
        int cx = rect.centerX();
        int cy = rect.centerY();
        return new Rect(cx - w, cy - h, cx + w, cy + h);
    }

    private static float getValue(int start, int end, float percentage) {
        return start + percentage * (end - start);
    }

    /**
     * When createBitmap returns a new bitmap, the input is recycled and must not be used again.
     * When it returns the input itself, for example for a 0-degree rotation of an immutable
     * bitmap, the input is kept.
     */
    public static Optional<Bitmap> rotateBitmap(Bitmap bitmap, int degree) {
        if (bitmap == null) {
            return Optional.empty();
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(degree);
        Bitmap resultBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        if (!resultBitmap.equals(bitmap)) {
            bitmap.recycle();
        }
        return Optional.of(resultBitmap);
    }

    public static int dp2Px(Context context, int dpValue) {
        if (context == null) {
            return 0;
        }
        // Rounds to the nearest pixel. At density 3.0, 16 dp gives 48 px.
        return Math.round(context.getResources().getDisplayMetrics().density * dpValue);
    }

    /**
     * Puts null items first, then items with zero height, then the rest in ascending width/height
     * order.
     */
    public static class MediaItemComparatorByRatio implements Serializable, Comparator<MediaItem> {
        private static final long serialVersionUID = 5008468222532353020L;

        @Override
        public int compare(MediaItem mediaItemA, MediaItem mediaItemB) {
            // Null items sort first, then items with zero heights.
            if (mediaItemA == null || mediaItemB == null) {
                GalleryLog.d(TAG, "MediaItemComparatorByRatio mediaItem is null.");
                return mediaItemA == mediaItemB ? 0 : (mediaItemA == null ? -1 : 1);
            }
            if (mediaItemA.getHeight() == 0 || mediaItemB.getHeight() == 0) {
                // Both zero gives 0. If only A has zero height, compare(false, true) gives -1, so
                // A comes first.
                return Boolean.compare(mediaItemB.getHeight() == 0, mediaItemA.getHeight() == 0);
            }
            float ratioA = mediaItemA.getWidth() / (float) mediaItemA.getHeight();
            float ratioB = mediaItemB.getWidth() / (float) mediaItemB.getHeight();
            return Float.compare(ratioA, ratioB);
        }
    }
}
