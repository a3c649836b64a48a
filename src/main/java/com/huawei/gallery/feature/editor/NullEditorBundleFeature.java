/*
 * Answers every editor call with a fixed result, so callers keep working when the real editor
 * cannot be obtained. Lifecycle, layout and input methods do nothing. Every boolean query returns
 * false except isEditorViewNull, which returns true. getVisibility returns 0. resumeFromTheme is
 * not overridden, so the interface's default no-op applies.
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

/**
 * A empty implementation of IEditorBundleFeature, used when the real
 * implementation cannot be loaded.
 */
public class NullEditorBundleFeature implements IEditorBundleFeature {

    @Override
    public void setGalleryContext(GalleryContext context) {

    }

    @Override
    public void createEditorView(IEditorCallerDelegate photoPage, Activity activity,
                                 boolean isSimpleEditEntry) {
        return;
    }

    @Override
    public boolean setExtraParams(EditParams params) {
        // False tells the caller the parameters were not taken. EditorFeatureWrapper ignores this
        // value.
        return false;
    }

    @Override
    public void setDefaultViewSize(int width, int height) {
        return;
    }

    @Override
    public boolean isSimpleEditor() {
        return false;
    }

    @Override
    public boolean isScreenShots() {
        return false;
    }

    @Override
    public void create() {
        return;
    }

    @Override
    public void setParentLayout(RelativeLayout mEditorLayout) {
        return;
    }

    @Override
    public void onActionItemClick(Action item) {
        return;
    }

    @Override
    public boolean setSource(MediaItem item, Bitmap origBitmap, int bottomControlsMarginLevel) {
        // No source is accepted, and false is passed straight back through
        // EditorFeatureWrapper.setSource.
        return false;
    }

    @Override
    public void setSourcePath(String filePath) {
        return;
    }

    @Override
    public void resume() {
        return;
    }

    @Override
    public void pause() {
        return;
    }

    @Override
    public void destroy() {
        return;
    }

    @Override
    public void enterEditor() {
        return;
    }

    @Override
    public void onNavigationBarChange(int visibleNavigationBar) {
        return;
    }

    @Override
    public void requestLayout() {
        return;
    }

    @Override
    public int getVisibility() {
        // A constant 0; no view exists to read a visibility from.
        return 0;
    }

    @Override
    public void onBackPressed() {
        return;
    }

    @Override
    public void memoryRecycle() {
        return;
    }

    @Override
    public void setEditorViewNull() {
        return;
    }

    @Override
    public boolean isEditorViewNull() {
        // True matches createEditorView, which never builds a view here.
        return true;
    }

    @Override
    public boolean isWmCustomChineseZone() {
        return false;
    }

    @Override
    public boolean isWmCustomrOne() {
        return false;
    }

    @Override
    public boolean isLoadBaseLibSuccess() {
        // False lets callers see that the editor's base library is not available through this
        // object.
        return false;
    }

    @Override
    public void updateConfiguration(Configuration newConfig) {
        //do nothing
    }

    @Override
    public void updateWaterMarkPrivacyVersion(Context context) {
        //do nothing
    }
}
