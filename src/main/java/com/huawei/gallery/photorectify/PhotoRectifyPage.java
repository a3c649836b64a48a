/*
 * Shows one photo's document border for editing, then straightens the picture and saves the result
 * as a new JPEG beside the photo. onCreateView builds the screen from a PhotoRectifyView plus the
 * bounds and menu views it supplies. onViewCreated then resolves the item, decodes its picture
 * into mBitmap, detects the border once and shows it. Menu clicks use that shared state: reset
 * returns to mDetectedBounds, and confirm trims along the dragged border and saves to a path
 * derived from mFilePath. When the item or the picture cannot be had, the host activity is
 * finished before any state is set, and mBitmap stays null.
 */
package com.huawei.gallery.photorectify;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.util.ContextedUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.AbstractGalleryFragment;
import com.huawei.gallery.feature.photorectify.IPhotoRectifyFeature;
import com.huawei.gallery.feature.photorectify.PhotoRectifyPolicy;
import com.huawei.gallery.photorectify.ui.PhotoRectifyMenu;
import com.huawei.gallery.util.SafeBundle;
import com.huawei.photos.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Locale;

/**
 * The rectify screen of one document photo (argument "media-item-path"): it shows the photo's
 * original picture (the one stored behind a rectified photo, else the photo itself) with the
 * detected document border. The user drags the border's corners; left resets them to the detected
 * border, right straightens the picture along the border and saves it beside the photo.
 */
public class PhotoRectifyPage extends AbstractGalleryFragment implements PhotoRectifyMenu.MenuClickListener {
    private static final String TAG = LogTags.getAppTag("PhotoRectifyPage");
    /**
     * Limit on the longer side after sampling; for example, 4000x3000 gets sample size 2 and
     * decodes at 2000x1500.
     */
    private static final int MAX_DECODE_SIZE = 2048;
    /**
     * Top of the 0 to 100 JPEG quality range of Bitmap.compress.
     */
    private static final int SAVE_QUALITY = 100;
    private static final String RECTIFY_SUFFIX = "_RECTIFY";

    private PhotoRectifyView mRectifyView;
    private Bitmap mBitmap;
    /**
     * Border found once in onViewCreated; kept so the reset button can return to it after the user
     * has dragged the corners.
     */
    private float[] mDetectedBounds;
    private String mFilePath;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout root = new RelativeLayout(getActivity());
        root.setBackgroundColor(Color.BLACK);
        mRectifyView = new PhotoRectifyView(getActivity(), root, false);
        root.addView(mRectifyView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // RelativeLayout draws its children in order, so the bounds and menu views added after the
        // rectify view appear on top of it.
        root.addView(mRectifyView.getDetectBoundsView());
        root.addView(mRectifyView.getRectifyMenuView());
        mRectifyView.setMenuClickListener(this);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GalleryContext galleryContext = getGalleryContext();
        Bundle data = getArguments();
        // Missing arguments or a missing key leave itemPath null, and the check below then ends
        // the page.
        String itemPath = data == null ? null : new SafeBundle(data).getString("media-item-path");
        MediaObject object = galleryContext == null || itemPath == null ? null
                : galleryContext.getDataManager().getMediaObject(itemPath).orElse(null);
        // Decoding and saving both need a real file, so any other object ends the page.
        if (!(object instanceof MediaItem) || ((MediaItem) object).getFilePath() == null) {
            GalleryLog.error(TAG, "no photo to rectify");
            finish();
            return;
        }
        mFilePath = ((MediaItem) object).getFilePath();
        // The picture is read from the byte offset RectifyUtils gives for this file, so that the
        // original picture is used.
        mBitmap = decodeOriginal(mFilePath, RectifyUtils.getRectifyOffset(mFilePath));
        if (mBitmap == null) {
            GalleryLog.error(TAG, "decode failed");
            finish();
            return;
        }
        // Detection must come before resetBounds, which reads mDetectedBounds.
        mDetectedBounds = getFeature().detectBorder(getActivity(), mBitmap);
        mRectifyView.updateBackGroundBitmap(mBitmap);
        // The view gets the size of the sampled bitmap, so the bounds it returns later are in the
        // same pixels that trim works on.
        mRectifyView.initImageData(mBitmap.getWidth(), mBitmap.getHeight(), 0);
        resetBounds();
    }

    /**
     * Decodes the picture that starts at offset in the file, scaled down to MAX_DECODE_SIZE.
     */
    private static Bitmap decodeOriginal(String filePath, int offset) {
        byte[] bytes;
        try (RandomAccessFile file = new RandomAccessFile(filePath, "r")) {
            // The whole tail of the file, from offset to the end, is held in memory before
            // decoding.
            bytes = new byte[(int) (file.length() - offset)];
            file.seek(offset);
            file.readFully(bytes);
        } catch (IOException e) {
            GalleryLog.error(TAG, "read failed: " + e.getClass().getSimpleName());
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Integer division doubles the sample size until the longer side fits; for example, 5000
        // gives 5000 then 2500, both above 2048, so sample size 4 and about 1250 pixels. When the
        // bounds pass fails, outWidth is -1, the loop does not run and the second decode returns
        // null.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_DECODE_SIZE) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    /**
     * One feature instance serves detecting the border, mapping it to pixels and trimming.
     */
    private static IPhotoRectifyFeature getFeature() {
        return PhotoRectifyPolicy.getPhotoRectifyFeatureInstance();
    }

    /**
     * The border is mapped to the bitmap's size, then to the float bounds the view edits; it runs
     * at start and on the reset button.
     */
    private void resetBounds() {
        int[] size = {mBitmap.getWidth(), mBitmap.getHeight()};
        mRectifyView.setRectifyBounds(RectifyUtils.getScanBoundF(size,
                getFeature().getRealBorder(mDetectedBounds, size[0], size[1])));
    }

    @Override
    public void onRectifyMenuClicked(int id) {
        // Clicks are ignored when onViewCreated ended early and left mBitmap null.
        if (mBitmap == null) {
            return;
        }
        if (id == R.id.left) {
            resetBounds();
        } else if (id == R.id.right) {
            // The corners the user dragged are read back from the view and mapped to a border in
            // bitmap pixels.
            int[] border = getFeature().getRealBorder(mRectifyView.getRectifyFBounds(), mBitmap.getWidth(),
                    mBitmap.getHeight());
            Bitmap result = getFeature().trim(getActivity(), mBitmap, border).orElse(null);
            // An empty trim result and a failed save both show the same toast and keep the page
            // open so the user can try again.
            if (result == null || !save(result)) {
                ContextedUtils.showToastQuickly(getActivity(), R.string.photo_rectify_failed, Toast.LENGTH_SHORT);
                return;
            }
            // RESULT_OK tells the calling activity that a new file was written.
            getActivity().setResult(Activity.RESULT_OK);
            finish();
        } else {
            GalleryLog.debug(TAG, "onRectifyMenuClicked: others " + id);
        }
    }

    /**
     * Writes the straightened picture as a new JPEG beside the photo and has the media store scan it.
     */
    private boolean save(Bitmap result) {
        File source = new File(mFilePath);
        String name = source.getName();
        int dot = name.lastIndexOf('.');
        // "IMG_1.jpg" gives "IMG_1"; a name with no dot, or with its only dot first as in ".x",
        // stays whole.
        String base = dot > 0 ? name.substring(0, dot) : name;
        // For example IMG_1_RECTIFY_<millis>.jpg, so repeated saves do not overwrite each other;
        // Locale.ROOT keeps the digits ASCII.
        File target = new File(source.getParentFile(), String.format(Locale.ROOT, "%s%s_%d.jpg", base, RECTIFY_SUFFIX,
                System.currentTimeMillis()));
        try (OutputStream out = new FileOutputStream(target)) {
            if (!result.compress(Bitmap.CompressFormat.JPEG, SAVE_QUALITY, out)) {
                return false;
            }
        } catch (IOException e) {
            GalleryLog.error(TAG, "save failed: " + e.getClass().getSimpleName());
            return false;
        }
        // The media store is asked to index the new file, and with no callback the scan is not
        // waited for.
        MediaScannerConnection.scanFile(getActivity(), new String[] {target.getAbsolutePath()}, null, null);
        GalleryLog.debug(TAG, "saved " + target.getName());
        return true;
    }

    private void finish() {
        // getActivity is null once the fragment is detached, so finishing is skipped then.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onDestroyView() {
        // The view is null if onCreateView never ran; it is released before the superclass tears
        // down the view.
        if (mRectifyView != null) {
            mRectifyView.destroy();
        }
        super.onDestroyView();
    }
}
