/*
 * Loads an image from a content or file Uri into a mutable bitmap sized for the editor. The
 * Uri-based getEditorBitmap first reads only the bounds and picks a sample size against a capped
 * pixel budget. It then decodes and applies an orientation, taken from the media item's rotation
 * or else from MediaStore and then EXIF, and passes the result to the Bitmap-based
 * getEditorBitmap. That method scales the bitmap down to the pixel budget and to a 4096-pixel long
 * side. Orientation values follow the EXIF orientation tag (1 to 8), and orientBitmap turns one
 * into a Matrix.
 */
package com.huawei.gallery.editor.cache;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.android.gallery3d.common.BitmapUtils;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.utils.DecodeUtils;
import com.android.gallery3d.exif.ExifInterface;
import com.android.gallery3d.util.ContextedUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.photos.R;
import com.huawei.util.SystemPropertiesManager;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;
import java.util.OptionalInt;

public final class ImageLoader {
    public static final String JPEG_MIME_TYPE = "image/jpeg";
    public static final String PNG_MIME_TYPE = "image/png";
    /**
     * The ORI_ values are the EXIF orientation tag values, so a tag read by parseExif can be used
     * directly.
     */
    public static final int ORI_NORMAL = 1;
    public static final int ORI_FLIP_HOR = 2;
    public static final int ORI_ROTATE_180 = 3;
    public static final int ORI_FLIP_VERT = 4;
    public static final int ORI_TRANSPOSE = 5;
    public static final int ORI_ROTATE_90 = 6;
    public static final int ORI_TRANSVERSE = 7;
    public static final int ORI_ROTATE_270 = 8;
    private static final String LOGTAG = LogTags.getEditorTag("ImageLoader");
    /**
     * Upper bound on the editor's pixel count, applied in getScreenSize however large the display
     * is.
     */
    private static final int MAX_EDITOR_SCREEN_SIZE = 2073600;
    private static final int PRECONCATS_SPECIFIED_SCALE = -1;
    private static final int ROTATE_90_DEGREES = 90;
    private static final int ROTATE_180_DEGREES = 180;
    private static final int ROTATE_270_DEGREES = 270;
    /**
     * Long-side limit the editor scaling tries to keep both dimensions under.
     */
    private static final int MAX_TEXTURE_SIZE = 4096;
    /**
     * Largest source side accepted on lite products; other products read the limit from a resource
     * instead.
     */
    private static final int MAX_EDIT_LENGTH = 11000;
    /**
     * Divisor used to put the rotation pivot at the centre of the (possibly swapped) dimensions.
     */
    private static final float SCALE = 2.0f;

    private ImageLoader() {
    }

    public static String getMimeType(Uri uri) {
        String uriStr = uri.toString();
        String extension = MimeTypeMap.getFileExtensionFromUrl(uriStr);
        return extension != null ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) : null;
    }

    /**
     * MediaStore is tried first, and the first row's ORIENTATION column decides the result even
     * when it maps to normal. EXIF is read only when no row is found or the query throws. Every
     * later failure ends in ORI_NORMAL, but null arguments throw before any try block.
     */
    public static int getMetadataOrientation(Context context, Uri uri) {
        if (uri == null || context == null) {
            throw new IllegalArgumentException("bad argument to getOrientation");
        }

        // try to get the orientation from the MediaStore data
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                return decodeOritation(cursor);
            }
        } catch (SecurityException e) {
            GalleryLog.noPermissionForMediaProviderLog(LOGTAG);
        } catch (SQLiteException e) {
            GalleryLog.debug(LOGTAG, "SQLiteException");
        } catch (IllegalArgumentException e) {
            GalleryLog.debug(LOGTAG, "IllegalArgumentException");
        } catch (IllegalStateException e) {
            GalleryLog.debug(LOGTAG, "IllegalStateException");
        } finally {
            Utils.closeSilently(cursor);
        }

        ExifInterface exif = new ExifInterface();
        InputStream in = null;
        try {
            // For file Uris, only names whose extension maps to JPEG have their EXIF read; any
            // other extension returns ORI_NORMAL at once.
            if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                if (!JPEG_MIME_TYPE.equals(getMimeType(uri))) {
                    return ORI_NORMAL;
                }
                exif.readExif(uri.getPath());
            } else {
                in = context.getContentResolver().openInputStream(uri);
                exif.readExif(in);
            }
            return parseExif(exif);
        } catch (FileNotFoundException e) {
            GalleryLog.error(LOGTAG, "Failed to read EXIF orientation for wrong fileInfo");
        } catch (IOException e) {
            GalleryLog.error(LOGTAG, "Failed to read EXIF orientation.");
        } catch (Throwable e) {
            GalleryLog.error(LOGTAG, "fail to operate exif.");
        } finally {
            Utils.closeSilently(in);
        }
        return ORI_NORMAL;
    }

    /**
     * Maps the degrees in column 0 to an ORI_ value; 0 and any other angle give ORI_NORMAL.
     */
    private static int decodeOritation(Cursor cursor) {
        switch (cursor.getInt(0)) {
            case ROTATE_90_DEGREES:
                return ORI_ROTATE_90;
            case ROTATE_180_DEGREES:
                return ORI_ROTATE_180;
            case ROTATE_270_DEGREES:
                return ORI_ROTATE_270;
            default:
                return ORI_NORMAL;
        }
    }

    /**
     * A missing tag or a value outside 1 to 8 both give ORI_NORMAL.
     */
    private static int parseExif(ExifInterface exif) {
        int orientation = ORI_NORMAL;
        OptionalInt tag = exif.getTagIntValue(ExifInterface.TAG_ORIENTATION);
        if (tag.isPresent()) {
            orientation = tag.getAsInt();
            switch (orientation) {
                case ORI_NORMAL:
                case ORI_FLIP_HOR:
                case ORI_ROTATE_180:
                case ORI_FLIP_VERT:
                case ORI_TRANSPOSE:
                case ORI_ROTATE_90:
                case ORI_TRANSVERSE:
                case ORI_ROTATE_270:
                    return orientation;
                default:
                    break;
            }
        }
        return ORI_NORMAL;
    }

    /**
     * Display pixel count, capped; for example 1080 by 2340 is 2,527,200, which is cut to
     * 2,073,600.
     */
    private static int getScreenSize() {
        return Math.min(GalleryUtils.getWidthPixels() * GalleryUtils.getHeightPixels(),
                MAX_EDITOR_SCREEN_SIZE);
    }

    /**
     * Get editor bitmap.
     *
     * @param uri The uri
     * @param context The context
     * @param mediaItem The media item
     * @return The bitmap object
     */
    public synchronized static Optional<Bitmap> getEditorBitmap(Uri uri, Context context, MediaItem mediaItem) {
        if (uri == null || context == null) {
            return Optional.empty();
        }

        ParcelFileDescriptor pfd = null;
        try {
            BitmapFactory.Options options = BitmapUtils.getDefaultOptions();
            // First pass reads only the image bounds so the sample size can be picked before any
            // pixels are allocated.
            options.inJustDecodeBounds = true;
            pfd = context.getContentResolver().openFileDescriptor(uri, "r");
            if (pfd == null) {
                return Optional.empty();
            }
            FileDescriptor fd = pfd.getFileDescriptor();
            options.outHeight = 101102;
            BitmapFactory.decodeFileDescriptor(fd, null, options);
            int width = options.outWidth;
            int height = options.outHeight;
            int screenSize = getScreenSize();
            // For example a 4000 by 3000 image is 12,000,000 pixels, so the ratio is
            // sqrt(2,073,600 / 12,000,000), about 0.416, which is handed to
            // computeSampleSizeLarger. Images at or under the budget keep the default sample size.
            int targetPixels = width * height;
            if (targetPixels > screenSize) {
                float ratio = (float) Math.sqrt(((float) screenSize) / targetPixels);
                options.inSampleSize = BitmapUtils.computeSampleSizeLarger(ratio);
            }
            options.inJustDecodeBounds = false;
            options.inMutable = true;
            options.outHeight = 101102;
            Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fd, null, options);
            Bitmap bitmapTmp = null;
            // A media item with file info supplies its rotation in degrees; otherwise the Uri is
            // checked through MediaStore and EXIF.
            if (mediaItem != null && mediaItem.getFileInfo() != null) {
                bitmapTmp = orientBitmap(bitmap, getMetadataOrientation(mediaItem.getRotation()), false);
            } else {
                bitmapTmp = orientBitmap(bitmap, getMetadataOrientation(context, uri), false);
            }
            // orientBitmap returns the same object for ORI_NORMAL, so the source is recycled only
            // when a new bitmap was made.
            if (bitmapTmp != bitmap) {
                bitmap.recycle();
            }
            // If the scaling pass gives empty (for example a zero dimension), the oriented bitmap
            // is used as it is.
            return Optional.ofNullable(DecodeUtils.ensureGLCompatibleBitmap(getEditorBitmap(bitmapTmp, context)
                    .orElse(bitmapTmp)));
        } catch (FileNotFoundException e) {
            GalleryLog.error(LOGTAG, "BitmapFactory.decodeFileDescriptor failed for wrong fileInfo");
        } catch (Exception e) {
            GalleryLog.error(LOGTAG, "BitmapFactory.decodeFileDescriptor failed " + uri + ".");
        } finally {
            // The descriptor is closed only after both decode passes, which read from the same
            // descriptor.
            if (pfd != null) {
                try {
                    pfd.close();
                } catch (Exception e) {
                    GalleryLog.error(LOGTAG, "Exception");
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Get the editor bitmap.
     *
     * @param bmp The original bitmap
     * @param context The context
     * @return The bitmap object
     */
    public static Optional<Bitmap> getEditorBitmap(Bitmap bmp, Context context) {
        if (bmp == null) {
            GalleryLog.error(LOGTAG, "getEditorBitmap: input bitmap is null");
            return Optional.empty();
        }
        int screenSize = getScreenSize();
        int size = bmp.getWidth() * bmp.getHeight();
        float scale = (float) Math.sqrt(((float) screenSize) / size);
        int width = (int) (bmp.getWidth() * scale);
        int height = (int) (bmp.getHeight() * scale);
        // An extreme aspect ratio can round one side to zero, such as 4,000,000 by 1 with a scale
        // of about 0.72; such input gives empty.
        if (width == 0 || height == 0) {
            return Optional.empty();
        }
        int maxLength = MAX_EDIT_LENGTH;
        if (!SystemPropertiesManager.getInstance().isLiteProduct()) {
            if (context == null) {
                GalleryLog.error(LOGTAG, "getEditorBitmap: context is null");
                return Optional.empty();
            }
            maxLength = context.getResources().getInteger(R.integer.max_screenshot);
        }
        // When the budget-scaled size still has a side above 4096, a source side longer than
        // maxLength only triggers a toast and keeps the budget scale. Otherwise the scale is
        // recomputed so the long side lands near 4096.
        if (width > MAX_TEXTURE_SIZE || height > MAX_TEXTURE_SIZE) {
            if (maxLength < bmp.getWidth() || maxLength < bmp.getHeight()) {
                ContextedUtils.showToastQuickly(context, R.string.edit_large_pitcure_error, Toast.LENGTH_SHORT);
            } else {
                int maxLengthT = Math.max(width, height);
                float maxLengthTmp = scale;
                if (SystemPropertiesManager.getInstance().isLiteProduct()) {
                    maxLengthTmp = Float.valueOf(MAX_TEXTURE_SIZE) * scale;
                } else {
                    maxLengthTmp = Float.valueOf(MAX_TEXTURE_SIZE) * scale;
                }
                // Since maxLengthT is the long side times scale, this reduces to about 4096 / long
                // side. For example 10000 by 150 gives a scale near 0.41, which yields about 4096
                // by 61.
                scale = maxLengthTmp / maxLengthT;
                width = (int) (bmp.getWidth() * scale);
                height = (int) (bmp.getHeight() * scale);
            }
        }
        if (scale < 1.0f) {
            Bitmap scaleBmp = Bitmap.createScaledBitmap(bmp, width, height, true);
            bmp.recycle();
            return Optional.ofNullable(scaleBmp);
        }
        return Optional.of(bmp);
    }

    /**
     * Returns null for a null input, and the same object for ORI_NORMAL or an unknown value unless
     * createNew asks for a copy. Every other case builds a new bitmap from the whole source
     * through the matrix.
     */
    public static Bitmap orientBitmap(Bitmap bmp, int orientation, boolean createNew) {
        Bitmap bitmap = null;
        if (bmp != null) {
            Matrix matrix = new Matrix();
            int width = bmp.getWidth();
            int height = bmp.getHeight();
            // The four quarter-turn orientations swap width and height before the pivot is
            // computed. For example a 400 by 300 bitmap rotated 90 uses the pivot (150, 200).
            if (orientation == ORI_ROTATE_90 || orientation == ORI_ROTATE_270
                    || orientation == ORI_TRANSPOSE || orientation == ORI_TRANSVERSE) {
                int temp = width;
                width = height;
                height = temp;
            }
            switch (orientation) {
                case ORI_FLIP_HOR:
                    matrix.preScale(-1.0f, 1.0f);
                    break;
                case ORI_ROTATE_180:
                    matrix.setRotate(ROTATE_180_DEGREES, width / SCALE, height / SCALE);
                    break;
                case ORI_FLIP_VERT:
                    matrix.preScale(1.0f, -1.0f);
                    break;
                case ORI_TRANSPOSE:
                    matrix.setRotate(ROTATE_90_DEGREES, width / SCALE, height / SCALE);
                    // preScale applies the vertical flip before the rotation, so a flip followed
                    // by a 90 degree turn gives the transpose; TRANSVERSE does the same with 270
                    // degrees.
                    matrix.preScale(1.0f, -1.0f);
                    break;
                case ORI_ROTATE_90:
                    matrix.setRotate(ROTATE_90_DEGREES, width / SCALE, height / SCALE);
                    break;
                case ORI_TRANSVERSE:
                    matrix.setRotate(ROTATE_270_DEGREES, width / SCALE, height / SCALE);
                    matrix.preScale(1.0f, -1.0f);
                    break;
                case ORI_ROTATE_270:
                    matrix.setRotate(ROTATE_270_DEGREES, width / SCALE, height / SCALE);
                    break;
                default:
                    // With createNew set, control falls through and an identity-matrix copy is
                    // made.
                    if (!createNew) {
                        return bmp;
                    }
            }
            bitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
                    bmp.getHeight(), matrix, true);
        }
        return bitmap;
    }

    /**
     * Only exactly 90, 180 or 270 degrees map to a rotation; any other value, such as -90 or 450,
     * gives ORI_NORMAL.
     */
    public static int getMetadataOrientation(int degrees) {
        switch (degrees) {
            case ROTATE_90_DEGREES:
                return ORI_ROTATE_90;
            case ROTATE_180_DEGREES:
                return ORI_ROTATE_180;
            case ROTATE_270_DEGREES:
                return ORI_ROTATE_270;
            default:
                return ORI_NORMAL;
        }
    }
}
