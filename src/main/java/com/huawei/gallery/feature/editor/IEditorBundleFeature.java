/*
 * Lists every operation the wrapper forwards to the editor. It covers view creation and layout,
 * source setting, lifecycle calls, parameter passing and watermark queries. It also names the
 * implementation class for the loader.
 */
package com.huawei.gallery.feature.editor;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.widget.RelativeLayout;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.data.MediaItem;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.editor.app.IEditorCallerDelegate;
import com.huawei.gallery.feature.IBundleFeature;

/**
 * Interface of the editor feature implementation.
 */
public interface IEditorBundleFeature extends IBundleFeature {

    /**
     * Fully qualified name the wrapper passes to the loader. If that class is missing or does not
     * implement this interface, the null object is used.
     */
    String CLASS_PATH = "com.huawei.photos.feature.editor.EditorBundleFeatureImpl";

    void createEditorView(IEditorCallerDelegate photoPage, Activity activity, boolean isSimpleEditEntry);

    void setGalleryContext(GalleryContext context);

    void setDefaultViewSize(int width, int height);

    boolean isSimpleEditor();

    boolean isScreenShots();

    void create();

    void setParentLayout(RelativeLayout layout);

    void onActionItemClick(Action action);

    boolean setSource(MediaItem item, Bitmap bitmap, int bottomControlsMarginLevel);

    void setSourcePath(String filePath);

    void resume();

    /**
     * Default is a no-op, so implementations that do not handle theme results need not override
     * it.
     */
    default void resumeFromTheme(String key, String hitopId){
    };

    void pause();

    void destroy();

    void onNavigationBarChange(int visibleNavigationBar);

    /**
     * Returns a boolean that EditorFeatureWrapper.enterEditor discards.
     */
    boolean setExtraParams(EditParams params);

    void enterEditor();

    void requestLayout();

    int getVisibility();

    void onBackPressed();

    void memoryRecycle();

    void setEditorViewNull();

    boolean isEditorViewNull();

    boolean isWmCustomChineseZone();

    boolean isWmCustomrOne();

    boolean isLoadBaseLibSuccess();

    void updateWaterMarkPrivacyVersion(Context context);

    void updateConfiguration(Configuration newConfig);
}
