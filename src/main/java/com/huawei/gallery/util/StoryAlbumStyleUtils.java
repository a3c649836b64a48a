/*
 * Stores and reads per-photo style records for story albums, and crops source bitmaps around
 * detected faces. Records live in a private preferences file under a caller-supplied key. The
 * current form is a Gson-serialized StyledPhotoInfoBean, but readers also accept a legacy
 * "key|left,top,right,bottom" string when the text does not parse as JSON. Rendered bitmaps are
 * read from key + ".png" under the app files directory. clipBitmapAndFace rotates the source, then
 * crops around faces or center-crops, and writes the face rectangles, in output-bitmap pixels,
 * back into the caller's array.
 */
package com.huawei.gallery.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.android.gallery3d.common.BitmapUtils;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.GalleryLog;
import com.facebook.common.util.HashCodeUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.huawei.gallery.editor.app.CropRectRecommendation;
import com.huawei.gallery.fresco.DisplayEngineProcessorUtils;
import com.huawei.photos.R;

import java.io.File;
import java.util.List;
import java.util.Optional;

public class StoryAlbumStyleUtils {
    private static final int BOTTOM_INDEX = 3;
    private static final String BOUND_SEPARATOR = ",";
    private static final int EDGE = 1440;
    private static final float HALF = 0.5f;
    private static final int HEIGHT = 1440;
    private static final String KEY_SEPARATOR = "|";
    private static final int LEFT_INDEX = 0;
    private static final int RIGHT_INDEX = 2;
    private static final String SAVED_BITMAP_EXT = ".png";
    private static final float SCALE = 0.75f;
    /**
     * The version current records are expected to carry; isStyleInfoVersionMatch treats any other
     * value as stale.
     */
    public static final int STYLED_INFO_VERSION = 4;
    private static final int STYLED_VERSION_DP = 2;
    private static final int STYLED_VERSION_PX = 0;
    private static final String STYLE_SP_NAME = "story_album_styles";
    private static final String TAG = "StoryAlbumStyleUtils";
    private static final int TOP_INDEX = 1;
    private static final int WIDTH = 1080;

    /**
     * Gson serializes these private fields by name, so renaming one means existing stored records
     * no longer fill it.
     */
    public static class StyledPhotoInfoBean {
        private RectF[] faces;
        private int version;
        private String key;
        private Rect bound;
        private int bgColor;
        private int shadowColor;

        /**
         * Index 0 of bgColorfulArray supplies bgColor and index 1 supplies shadowColor. A short or
         * null array leaves the missing colors at 0.
         */
        public StyledPhotoInfoBean(String key, Rect bound, int version, int[] bgColorfulArray) {
            this.version = 0;
            this.key = key;
            this.bound = bound;
            this.version = version;
            if (bgColorfulArray != null) {
                if (bgColorfulArray.length >= 1) {
                    this.bgColor = bgColorfulArray[0];
                }
                if (bgColorfulArray.length >= 2) {
                    this.shadowColor = bgColorfulArray[1];
                }
            }
        }

        public RectF[] getFaces() {
            // Returns a shallow copy: the array is new, but the RectF objects are shared.
            return this.faces == null ? null : this.faces.clone();
        }

        /**
         * A null argument is logged and keeps any faces set earlier.
         */
        public void setFaces(RectF[] faces) {
            if (faces == null) {
                GalleryLog.debug(StoryAlbumStyleUtils.TAG, "setFaces: faces is null");
            } else {
                this.faces = faces.clone();
            }
        }
    }

    private StoryAlbumStyleUtils() {
    }

    public static Optional<Bitmap> getBitmapFromCacheDir(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) {
            return Optional.empty();
        }
        // decodeFile yields null for a missing or undecodable file, which becomes an empty
        // Optional.
        return Optional.ofNullable(BitmapFactory.decodeFile(context.getFilesDir().getPath() + File.separator + "story_album_styles" + File.separator + key + SAVED_BITMAP_EXT));
    }

    public static boolean isBitmapFromCacheFileExist(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) {
            return false;
        }
        return new File(context.getFilesDir().getPath() + File.separator + "story_album_styles" + File.separator + key + SAVED_BITMAP_EXT).exists();
    }

    public static Optional<Rect> getPhotoBound(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) {
            return Optional.empty();
        }
        String saveInfoStr = getPhotoInfoString(context, key);
        if (TextUtils.isEmpty(saveInfoStr)) {
            return Optional.empty();
        }
        return getRect(context, key, saveInfoStr);
    }

    private static Optional<Rect> getRect(Context context, String key, String saveInfoStr) {
        Optional<StyledPhotoInfoBean> saveInfoBeanOptional = parseSaveInfoJson(saveInfoStr);
        if (saveInfoBeanOptional.isPresent()) {
            Rect rect = saveInfoBeanOptional.get().bound;
            // JSON records below version 2 give no bound. Records from version 2 up hold the bound
            // in dp, and it is converted to pixels with UIUtils.dp2Px.
            if (saveInfoBeanOptional.get().version < 2) {
                return Optional.empty();
            }
            if (rect != null) {
                return Optional.ofNullable(new Rect(UIUtils.dp2Px(context, rect.left), UIUtils.dp2Px(context, rect.top), UIUtils.dp2Px(context, rect.right), UIUtils.dp2Px(context, rect.bottom)));
            }
            return Optional.empty();
        }
        // Legacy form: the text after the first "|" holds the bounds in left, top, right, bottom
        // order and is used as pixels without conversion. For example, "k|0,10,200,310" gives
        // Rect(0, 10, 200, 310). Fields beyond the fourth are ignored.
        int separatorIndex = saveInfoStr.indexOf(KEY_SEPARATOR);
        // Also rejects a string that ends with the separator, since nothing follows it.
        if (separatorIndex < 0 || saveInfoStr.length() <= separatorIndex + 1) {
            return Optional.empty();
        }
        String boundStr = saveInfoStr.substring(separatorIndex + 1);
        if (TextUtils.isEmpty(boundStr)) {
            return Optional.empty();
        }
        Rect rect = new Rect();
        String[] boundArray = boundStr.split(BOUND_SEPARATOR);
        if (boundArray.length < 4) {
            return Optional.empty();
        }
        try {
            rect.left = Integer.parseInt(boundArray[LEFT_INDEX]);
            rect.top = Integer.parseInt(boundArray[TOP_INDEX]);
            rect.right = Integer.parseInt(boundArray[RIGHT_INDEX]);
            rect.bottom = Integer.parseInt(boundArray[BOTTOM_INDEX]);
            return Optional.ofNullable(rect);
        } catch (NumberFormatException e) {
            GalleryLog.warning(TAG, "getPhotoBound parseNumber " + key + " failed " + boundStr);
            return Optional.empty();
        }
    }

    public static String getPhotoKey(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) {
            return "";
        }
        String saveInfoStr = getPhotoInfoString(context, key);
        if (TextUtils.isEmpty(saveInfoStr)) {
            return "";
        }
        Optional<StyledPhotoInfoBean> saveInfoBeanOptional = parseSaveInfoJson(saveInfoStr);
        if (saveInfoBeanOptional.isPresent()) {
            return saveInfoBeanOptional.get().key;
        }
        int separatorIndex = saveInfoStr.indexOf(KEY_SEPARATOR);
        // A missing separator, or one at index 0, yields "", so an empty legacy key is never
        // returned as a substring.
        if (separatorIndex <= 0) {
            return "";
        }
        return saveInfoStr.substring(0, separatorIndex);
    }

    public static String getPhotoInfoString(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) {
            return "";
        }
        return context.getSharedPreferences(STYLE_SP_NAME, 0).getString(key, "");
    }

    private static Optional<StyledPhotoInfoBean> parseSaveInfoJson(String saveInfoStr) {
        // Any string that fails JSON parsing, including a legacy record, produces an empty
        // Optional here. Callers then fall back to legacy parsing or treat the record as absent.
        Gson gson = new Gson();
        try {
            return Optional.ofNullable(gson.fromJson(saveInfoStr, StyledPhotoInfoBean.class));
        } catch (JsonSyntaxException e) {
            GalleryLog.warning(TAG, "Json parse failed " + saveInfoStr);
            return Optional.empty();
        }
    }

    public static String genStyleHashKey(String filePath, String layoutName, String styleName) {
        // Equal path, layout and style names always produce the same decimal key, suitable as both
        // the preference key and the bitmap file name.
        return String.valueOf(HashCodeUtil.hashCode(filePath, layoutName, styleName));
    }

    public static int getStyleBgWidthPixel(Context context) {
        if (context == null) {
            return 0;
        }
        return context.getResources().getDimensionPixelSize(R.dimen.style_base_bg_width);
    }

    public static Optional<Bitmap> clipBitmapAndFace(MediaItem mediaItem, Bitmap source, List<RectF> faceList, RectF[] faces, float imageScale) {
        if (mediaItem == null || source == null) {
            return Optional.empty();
        }
        // Rotating first means the face fractions in faceList refer to the upright image.
        int rotation = mediaItem.getRotation();
        if (rotation != 0) {
            source = BitmapUtils.rotateBitmap(source, rotation, false);
        }
        int faceNum = 0;
        if (faceList != null) {
            faceNum = faceList.size();
        }
        // Without faces, the result comes from BitmapUtils.resizeAndCropCenter with (int)(1440 ×
        // imageScale) and 1440 as the target dimensions. For example, imageScale 0.75 gives 1080
        // and 1440.
        Bitmap bitmapScaled = faceNum > 0 ? clipBitmapForFaces(source, faceList, faces, imageScale).orElse(null) : BitmapUtils.resizeAndCropCenter(source, (int) (EDGE * imageScale), EDGE, false).orElse(null);
        // The same bitmap is passed as both source and destination.
        DisplayEngineProcessorUtils.processMicro(bitmapScaled, bitmapScaled, mediaItem);
        return Optional.ofNullable(bitmapScaled);
    }

    /**
     * faces must have exactly one slot per entry in faceListInSource. Each slot receives the
     * list's own RectF object, which is then scaled in place, so the caller's list entries are
     * changed too.
     */
    private static Optional<Bitmap> clipBitmapForFaces(Bitmap source, List<RectF> faceListInSource, RectF[] faces, float imageScale) {
        if (source == null) {
            GalleryLog.debug(TAG, "source bitmap is null");
            return Optional.empty();
        } else if (faces == null || faceListInSource == null || faces.length != faceListInSource.size()) {
            GalleryLog.debug(TAG, "no face exit in bitmap");
            return Optional.empty();
        } else {
            int width = source.getWidth();
            int height = source.getHeight();
            int len = faceListInSource.size();
            // LEFT_INDEX and TOP_INDEX act here only as 0 and 1: the loop start and step.
            int faceIndex = LEFT_INDEX;
            while (faceIndex < len) {
                faces[faceIndex] = faceListInSource.get(faceIndex);
                // Turns fractions into source pixels. For example, left 0.25 on a 4000-pixel-wide
                // bitmap becomes 1000.
                convertFacesByBitmapWidthAndHeight(faces[faceIndex], width, height);
                faceIndex += TOP_INDEX;
            }
            RectF cropRect = new CropRectRecommendation(faces).specifiedCrop(source, faces, imageScale, true);
            // The recommended crop is scaled the same way as the faces, so it is read as fractions
            // of the bitmap size.
            convertFacesByBitmapWidthAndHeight(cropRect, width, height);
            int length = faces.length;
            // Faces are shifted on copies so that, if createBitmap throws, faces still hold
            // source-pixel coordinates for resizeFace.
            RectF[] tempFaces = new RectF[length];
            faceIndex = LEFT_INDEX;
            while (faceIndex < length) {
                tempFaces[faceIndex] = new RectF(faces[faceIndex]);
                faceIndex += TOP_INDEX;
            }
            cropFace(tempFaces, cropRect);
            try {
                Bitmap output = Bitmap.createBitmap(source, (int) cropRect.left, (int) cropRect.top, (int) cropRect.width(), (int) cropRect.height());
                // Only after a successful crop are the crop-relative copies written back into the
                // caller's array.
                System.arraycopy(tempFaces, LEFT_INDEX, faces, LEFT_INDEX, length);
                return Optional.ofNullable(output);
            } catch (IllegalArgumentException e) {
                GalleryLog.warning(TAG, "Crop image with face error, msg: " + e.getMessage());
                resizeFace(faces, source.getWidth(), source.getHeight());
                // Fallback: a 1080x1440 center crop, with faces remapped by resizeFace to match
                // it.
                return BitmapUtils.resizeAndCropCenter(source, WIDTH, HEIGHT, false);
            }
        }
    }

    private static void resizeFace(RectF[] faces, int srcWidth, int srcHeight) {
        // A non-positive source width or height leaves the faces unchanged.
        if (srcWidth > 0 && srcHeight > 0) {
            // Scale to cover the target size, then shift by the centre-crop offset
            float scale = Math.max(((float) WIDTH) / ((float) srcWidth), ((float) HEIGHT) / ((float) srcHeight));
            // For a 2000x2000 source, scale = max(0.54, 0.72) = 0.72, which scales it to
            // 1440x1440. offsetX = (1440 - 1080) / 2 = 180 and offsetY = 0, so a face edge at x
            // 1000 moves to 720 - 180 = 540.
            float offsetX = (((float) srcWidth) * scale - WIDTH) * HALF;
            float offsetY = (((float) srcHeight) * scale - HEIGHT) * HALF;
            int faceIndex = LEFT_INDEX;
            while (faceIndex < faces.length) {
                RectF face = faces[faceIndex];
                face.left *= scale;
                face.top *= scale;
                face.right *= scale;
                face.bottom *= scale;
                face.offset(-offsetX, -offsetY);
                faceIndex += TOP_INDEX;
            }
        }
    }

    private static void cropFace(RectF[] faces, RectF cropRect) {
        int faceIndex = LEFT_INDEX;
        while (faceIndex < faces.length) {
            RectF face = faces[faceIndex];
            // Moves each face into crop coordinates. For example, a crop at left 500 turns a face
            // left edge at 700 into 200.
            face.left -= cropRect.left;
            face.top -= cropRect.top;
            face.right -= cropRect.left;
            face.bottom -= cropRect.top;
            faceIndex += TOP_INDEX;
        }
    }

    private static void convertFacesByBitmapWidthAndHeight(RectF faces, int width, int height) {
        faces.left *= (float) width;
        faces.top *= (float) height;
        faces.right *= (float) width;
        faces.bottom *= (float) height;
    }

    public static boolean isStyleInfoVersionMatch(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) {
            return false;
        }
        String saveInfoStr = getPhotoInfoString(context, key);
        if (TextUtils.isEmpty(saveInfoStr)) {
            return false;
        }
        Optional<StyledPhotoInfoBean> saveInfoBeanOptional = parseSaveInfoJson(saveInfoStr);
        // Only an exact match counts. Legacy strings and records with any other version return
        // false.
        if (saveInfoBeanOptional.isPresent() && saveInfoBeanOptional.get().version == STYLED_INFO_VERSION) {
            return true;
        }
        return false;
    }

    public static void saveStyledPhotoInfo(Context context, String key, StyledPhotoInfoBean infoBean) {
        // Saving is skipped silently unless the key, the bean's own key and its bound are all
        // present. The bean's version is stored as given, so it must equal STYLED_INFO_VERSION for
        // isStyleInfoVersionMatch to pass. apply writes asynchronously.
        if (context != null && !TextUtils.isEmpty(key) && infoBean != null && !TextUtils.isEmpty(infoBean.key) && infoBean.bound != null) {
            Gson gson = new Gson();
            context.getSharedPreferences(STYLE_SP_NAME, 0).edit().putString(key, gson.toJson(infoBean)).apply();
        }
    }
}
