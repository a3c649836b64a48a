/*
 * Wraps the auto-beauty helpers behind the feature interface: it creates the plugin manager, hands
 * out the three AutoBeautyState constants as plain enums, reads back bitmaps from an image file
 * and loads the slot icon. Each image method builds its own ParseImageFile and calls initFileData
 * before any read and closeFile after it, so no parser state is kept between calls.
 */
package com.huawei.gallery.autobeauty.featureimpl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.plugin.PhotoFragmentPlugin;
import com.huawei.gallery.autobeauty.AutoBeautyPluginManager;
import com.huawei.gallery.autobeauty.AutoBeautyState;
import com.huawei.gallery.autobeauty.ParseImageFile;
import com.huawei.gallery.feature.autobeauty.IAutoBeautyFeature;
import com.huawei.photos.R;

import java.util.Optional;

public class AutoBeautyFeatureImpl implements IAutoBeautyFeature {
    private static final String TAG = LogTags.getRefocusTag(AutoBeautyFeatureImpl.class.getSimpleName());

    public Optional<PhotoFragmentPlugin> loadAutoBeautyPluginManager(GalleryContext context) {
        return Optional.ofNullable(new AutoBeautyPluginManager(context));
    }

    public Optional<Enum> getNotParsedState() {
        return Optional.ofNullable(AutoBeautyState.NOT_PARSED);
    }

    public Optional<Enum> getFrontState() {
        return Optional.ofNullable(AutoBeautyState.FRONT);
    }

    public Optional<Enum> getBackState() {
        return Optional.ofNullable(AutoBeautyState.BACK);
    }

    /**
     * Parses the file only for the effects of initFileData and closes it again; nothing is
     * returned to the caller.
     */
    public void initFileData(String imagePath) {
        ParseImageFile parseImageFile = new ParseImageFile(imagePath);
        parseImageFile.initFileData();
        parseImageFile.closeFile();
    }

    public Optional<Bitmap> getBackBitmap(String imagePath, int id) {
        ParseImageFile parseImageFile = new ParseImageFile(imagePath);
        parseImageFile.initFileData();
        // The id is passed straight to the parser; a null result becomes an empty Optional.
        Bitmap backBitmap = parseImageFile.getBackBitmap(id);
        parseImageFile.closeFile();
        return Optional.ofNullable(backBitmap);
    }

    /**
     * Unlike getBackBitmap, the bytes are returned as the parser gives them, with no Optional
     * wrapper.
     */
    public byte[] getBackBitmapBytes(String imagePath) {
        ParseImageFile parseImageFile = new ParseImageFile(imagePath);
        parseImageFile.initFileData();
        byte[] backBitmapBytes = parseImageFile.getBackBitmapBytes();
        parseImageFile.closeFile();
        return backBitmapBytes;
    }

    public Optional<Drawable> getAutoBeautySlotIcon(Context context) {
        // A null context is logged and yields an empty Optional instead of a thrown exception.
        if (context != null) {
            return Optional.ofNullable(context.getDrawable(R.drawable.ic_ai_photography_normal_slot));
        }
        GalleryLog.error(TAG, "getAutoBeautySlotIcon context is null");
        return Optional.empty();
    }
}
