/*
 * Forwards editor calls from the feature interface to one BaseEditorView held in mEditorView.
 * createEditorView must run before the forwarding methods. Until then, and after
 * setEditorViewNull, each of those methods logs a debug line and returns a fallback (false, -1 or
 * nothing) instead of throwing. destroy tears the view down but keeps the reference, so only
 * setEditorViewNull makes the null guards apply again. Four methods never touch the view and
 * answer from static watermark, library and privacy helpers.
 */
package com.huawei.photos.feature.editor;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.widget.RelativeLayout;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.editor.app.IEditorCallerDelegate;
import com.huawei.gallery.editor.pipeline.EditorLoadLib;
import com.huawei.gallery.editor.ui.BaseEditorView;
import com.huawei.gallery.feature.editor.IEditorBundleFeature;
import com.huawei.gallery.util.MyPrinter;
import com.huawei.watermark.wmutil.WMCustomConfigurationUtil;

import privacy.PrivacyVersion;

public class EditorBundleFeatureImpl implements IEditorBundleFeature {
    private static final String TAG = LogTags.getAppTag("EditorProxy");
    private static final MyPrinter LOG = new MyPrinter(TAG);
    /**
     * The only state; every forwarding method checks it for null on each call, so it may be
     * replaced or cleared between calls.
     */
    private BaseEditorView mEditorView;

    /**
     * Replaces any view held before without calling destroy on it; the flag is passed unchanged to
     * BaseEditorView.createEditorView.
     */
    @Override
    public void createEditorView(IEditorCallerDelegate delegate, Activity activity, boolean mIsSimpleEditor) {
        this.mEditorView = BaseEditorView.createEditorView(delegate, activity, mIsSimpleEditor);
    }

    @Override
    public void setGalleryContext(GalleryContext mGalleryContext) {
        if (this.mEditorView == null) {
            LOG.d("EditorView is null, can not setGalleryContext !");
        } else {
            this.mEditorView.setGalleryContext(mGalleryContext);
        }
    }

    /**
     * Returns false when there is no view, so a false here cannot tell an absent view from a full
     * editor; isEditorViewNull tells the two apart.
     */
    @Override
    public boolean isSimpleEditor() {
        if (this.mEditorView != null) {
            return this.mEditorView.isSimpleEditor();
        }
        LOG.d("EditorView is null, can not isSimpleEditor !");
        return false;
    }

    @Override
    public boolean isScreenShots() {
        if (this.mEditorView != null) {
            return this.mEditorView.isScreenShots();
        }
        LOG.d("EditorView is null, can not isScreenShots !");
        return false;
    }

    @Override
    public void create() {
        if (this.mEditorView != null) {
            this.mEditorView.create();
        } else {
            LOG.d("EditorView is null, can not create !");
        }
    }

    @Override
    public void setParentLayout(RelativeLayout mRootLayout) {
        if (this.mEditorView == null) {
            LOG.d("EditorView is null, can not setParentLayout !");
        } else {
            this.mEditorView.setParentLayout(mRootLayout);
        }
    }

    /**
     * A false result either comes from the view itself or means no view was there to take the
     * source.
     */
    @Override
    public boolean setSource(MediaItem currentMedia, Bitmap scaledPreviewBitmap, int downFlag) {
        if (this.mEditorView != null) {
            return this.mEditorView.setSource(currentMedia, scaledPreviewBitmap, downFlag);
        }
        LOG.d("EditorView is null, can not setSource !");
        return false;
    }

    @Override
    public void onNavigationBarChange(int mLastNaviMode) {
        if (this.mEditorView != null) {
            this.mEditorView.onNavigationBarChange(mLastNaviMode);
        } else {
            LOG.d("EditorView is null, can not onNavigationBarChange !");
        }
    }

    @Override
    public void requestLayout() {
        if (this.mEditorView != null) {
            this.mEditorView.requestLayout();
        } else {
            LOG.d("EditorView is null, can not requestLayout !");
        }
    }

    /**
     * Returns -1 when there is no view, so callers comparing against visibility values must treat
     * that case on its own.
     */
    @Override
    public int getVisibility() {
        if (this.mEditorView != null) {
            return this.mEditorView.getVisibility();
        }
        LOG.d("EditorView is null, can not getVisibility !");
        return -1;
    }

    @Override
    public void onBackPressed() {
        if (this.mEditorView != null) {
            this.mEditorView.onBackPressed();
        } else {
            LOG.d("EditorView is null, can not onBackPressed !");
        }
    }

    @Override
    public void memoryRecycle() {
        if (this.mEditorView != null) {
            this.mEditorView.memoryRecycle();
        } else {
            LOG.d("EditorView is null, can not memoryRecycle !");
        }
    }

    /**
     * Only drops the reference and does not call destroy, so destroy has to run first if the view
     * must be torn down.
     */
    @Override
    public void setEditorViewNull() {
        this.mEditorView = null;
    }

    @Override
    public boolean isEditorViewNull() {
        return this.mEditorView == null;
    }

    /**
     * Answers from WMCustomConfigurationUtil alone, so it works whether or not a view exists; the
     * same holds for the next three methods.
     */
    @Override
    public boolean isWMCustomChineseZone() {
        return WMCustomConfigurationUtil.isChineseZone();
    }

    @Override
    public boolean isWMCustomROne() {
        return WMCustomConfigurationUtil.isROne();
    }

    /**
     * Reports the static EditorLoadLib.IS_SUPPORT_IMAGE_EDIT flag as it stands, with no loading
     * done here.
     */
    @Override
    public boolean isLoadBaseLibSuccess() {
        return EditorLoadLib.IS_SUPPORT_IMAGE_EDIT;
    }

    @Override
    public void updateWaterMarkPrivacyVersion(Context mContext) {
        PrivacyVersion.updatePrivacyVersion(mContext);
    }

    @Override
    public void setSourcePath(String mimeType) {
        if (this.mEditorView != null) {
            this.mEditorView.setSourcePath(mimeType);
        } else {
            LOG.d("EditorView is null, can not setSourcePath !");
        }
    }

    @Override
    public void setDefaultViewSize(int width, int height) {
        if (this.mEditorView != null) {
            this.mEditorView.setDefaultViewSize(width, height);
        } else {
            LOG.d("EditorView is null, can not setDefaultViewSize !");
        }
    }

    @Override
    public void onActionItemClick(Action mAction) {
        if (this.mEditorView != null) {
            this.mEditorView.onActionItemClick(mAction);
        } else {
            LOG.d("EditorView is null, can not onActionItemClick !");
        }
    }

    @Override
    public void enterEditor() {
        if (this.mEditorView != null) {
            this.mEditorView.enterEditor();
        } else {
            LOG.d("EditorView is null, can not enterEditor !");
        }
    }

    /**
     * With no view, the configuration change is skipped and not kept for a view created later.
     */
    @Override
    public void updateConfiguration(Configuration newConfiguration) {
        if (this.mEditorView != null) {
            this.mEditorView.updateConfiguration(newConfiguration);
        } else {
            LOG.d("EditorView is null, can not update configuration !");
        }
    }

    /**
     * Leaves mEditorView set after destroying it, so later forwarding calls still reach the
     * destroyed view until setEditorViewNull runs.
     */
    @Override
    public void destroy() {
        if (this.mEditorView != null) {
            this.mEditorView.destroy();
        } else {
            LOG.d("EditorView is null, can not destroy !");
        }
    }
}
