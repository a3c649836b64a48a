/*
 * Gives the gallery one entry point to the editor. Nearly every public method forwards to the
 * implementation returned by getBundleFeatureImplInstance. That implementation is resolved once
 * and cached in mEditorBundleFeature, and it is never reset, so a failed load is not retried for
 * the life of this wrapper. A few methods do their own work before forwarding. resumeFromTheme
 * filters activity results by request code and unpacks two extras. enterEditor passes EditParams
 * first and then opens the editor. isSupported answers from the base class's installed flag
 * without loading anything.
 */
package com.huawei.gallery.feature.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.graphics.Bitmap;
import android.widget.RelativeLayout;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.GalleryLog;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.editor.app.IEditorCallerDelegate;
import com.huawei.gallery.feature.BundleFeatureLoader;
import com.huawei.gallery.feature.BundleFeatureWrapper;
import com.huawei.gallery.feature.IBundleFeature;
import com.huawei.gallery.util.SafeIntent;

import java.util.Optional;

/**
 * Entry of editor feature.
 *
 * Calls are forwarded to the dynamically loaded bundle feature, which is
 * loaded on first use; if loading fails an empty implementation is used.
 */
public class EditorFeatureWrapper extends BundleFeatureWrapper {

    public static final String FEATURE_NAME = "Editor";
    private static final String TAG = "EditorFeatureWrapper";

    private static final String STICKER_TYPE_KEY = "subType";
    private static final String STICKER_HITOPID_KEY = "hitopId";
    /**
     * The only request code resumeFromTheme accepts; results carrying any other code are ignored
     * and reported as unhandled.
     */
    private static final int START_THEME_REQUESET_CODE = 0x2c7;

    /**
     * Null until the first forwarded call. After that it always holds either the loaded
     * implementation or a NullEditorBundleFeature.
     */
    private IEditorBundleFeature mEditorBundleFeature;

    public EditorFeatureWrapper(Context context) {
        super(context, FEATURE_NAME);
    }

    public void createEditorView(IEditorCallerDelegate photoPage, Activity activity,
                                 boolean isSimpleEditEntry) {
        getBundleFeatureImplInstance().createEditorView(photoPage, activity, isSimpleEditEntry);
    }

    public void setGalleryContext(GalleryContext context) {
        getBundleFeatureImplInstance().setGalleryContext(context);
    }

    public void setDefaultViewSize(int width, int height) {
        getBundleFeatureImplInstance().setDefaultViewSize(width, height);
    }

    public boolean isSimpleEditor() {
        return getBundleFeatureImplInstance().isSimpleEditor();
    }

    public boolean isScreenShots() {
        return getBundleFeatureImplInstance().isScreenShots();
    }

    public void create() {
        getBundleFeatureImplInstance().create();
    }

    public void setParentLayout(RelativeLayout layout) {
        getBundleFeatureImplInstance().setParentLayout(layout);
    }

    public void onActionItemClick(Action action) {
        getBundleFeatureImplInstance().onActionItemClick(action);
    }

    public boolean setSource(MediaItem item, Bitmap bitmap, int bottomControlsMarginLevel) {
        return getBundleFeatureImplInstance().setSource(item, bitmap, bottomControlsMarginLevel);
    }

    public void setSourcePath(String filePath){
        getBundleFeatureImplInstance().setSourcePath(filePath);
    }

    public void resume() {
        getBundleFeatureImplInstance().resume();
    }

    /**
     * Returns true only when data is non-null and retCode equals START_THEME_REQUESET_CODE. In
     * that case the sub type and id extras are read through SafeIntent and passed on as they come.
     */
    public boolean resumeFromTheme(int retCode, Intent data) {
        if ((data != null) && (retCode == START_THEME_REQUESET_CODE)) {
            SafeIntent intent = new SafeIntent(data);
            String hitopStyleThemeKey = intent.getStringExtra(STICKER_TYPE_KEY);
            String hitopId = intent.getStringExtra(STICKER_HITOPID_KEY);
            GalleryLog.debug(TAG, "resumeFromTheme subType " + hitopStyleThemeKey + "/" + "hitopid "
                    + hitopId);
            getBundleFeatureImplInstance().resumeFromTheme(hitopStyleThemeKey, hitopId);
            return true;
        }
        return false;
    }

    public void pause() {
        getBundleFeatureImplInstance().pause();
    }

    public void destroy() {
        getBundleFeatureImplInstance().destroy();
    }

    public void onNavigationBarChange(int visibleNavigationBar) {
        getBundleFeatureImplInstance().onNavigationBarChange(visibleNavigationBar);
    }

    /**
     * params must be non-null because its toString is called for the log. The parameters are
     * handed over before enterEditor so the implementation has them when it opens. The boolean
     * that setExtraParams returns is ignored.
     */
    public void enterEditor(EditParams params) {
        GalleryLog.debug(TAG, "getBundleFeatureImplInstance().setExtraParams：params="
                + params.toString());
        getBundleFeatureImplInstance().setExtraParams(params);
        getBundleFeatureImplInstance().enterEditor();
    }

    /**
     * Opens the editor on the photo being shown, as a first entry. The content type, uri and the
     * page's state go to the log line only: the editor reads its source from the photo page.
     */
    public void startEditor(String contentType, Uri contentUri, boolean isActive, boolean isScreenShots) {
        GalleryLog.debug(TAG, "startEditor type=" + contentType + " uri=" + contentUri + " active="
                + isActive + " screenShots=" + isScreenShots);
        // Only the first-entry flag is set, so the angle stays 0 and the source rect stays null.
        enterEditor(new EditParams().setFirstEnterEdit(true));
    }

    public void requestLayout() {
        getBundleFeatureImplInstance().requestLayout();
    }

    public int getVisibility() {
        return getBundleFeatureImplInstance().getVisibility();
    }

    public void onBackPressed() {
        getBundleFeatureImplInstance().onBackPressed();
    }

    public void memoryRecycle() {
        getBundleFeatureImplInstance().memoryRecycle();
    }

    public void setEditorViewNull() {
        getBundleFeatureImplInstance().setEditorViewNull();
    }

    public boolean isEditorViewNull() {
        return getBundleFeatureImplInstance().isEditorViewNull();
    }

    public boolean isWmCustomChineseZone() {
        return getBundleFeatureImplInstance().isWmCustomChineseZone();
    }

    public boolean isWmCustomrOne() {
        return getBundleFeatureImplInstance().isWmCustomrOne();
    }

    public boolean isLoadBaseLibSuccess() {
        return getBundleFeatureImplInstance().isLoadBaseLibSuccess();
    }

    public void updateConfiguration(Configuration newConfig) {
        getBundleFeatureImplInstance().updateConfiguration(newConfig);
    }

    /**
     * Reads the installed flag kept by the base class. It does not trigger loading, so it says
     * nothing about whether a real implementation was found.
     */
    @Override
    public boolean isSupported() {
        return mIsInstalled;
    }

    public static EditorFeatureWrapper getInstanceInAppProcess(Context context) {
        return BundleFeatureLoader.buildEditorFeatureWrapperWithAppContext(context);
    }

    /**
     * Synchronized so that concurrent first calls load the implementation only once. The return
     * type narrows the base method's type to the editor interface.
     */
    @Override
    protected synchronized IEditorBundleFeature getBundleFeatureImplInstance() {
        if (mEditorBundleFeature != null) {
            return mEditorBundleFeature;
        }
        Optional<IBundleFeature> feature = loadDynamicFeature(mHostContext,
                IEditorBundleFeature.CLASS_PATH);
        // instanceof is false for null, so an empty Optional falls to the null object just as an
        // object of the wrong type does.
        if (feature.orElse(null) instanceof IEditorBundleFeature) {
            mEditorBundleFeature = (IEditorBundleFeature) feature.orElse(null);
        } else {
            mEditorBundleFeature = new NullEditorBundleFeature();
        }
        return mEditorBundleFeature;
    }

    public void updateWaterMarkPrivacyVersion(Context context) {
        getBundleFeatureImplInstance().updateWaterMarkPrivacyVersion(context);
    }
}
