/*
 * Colour-splash editing state built on the shared paint state. The constructor picks the splash
 * representation from the editor manager's splash list. getColor samples the pixel under a touch
 * point for the splash controller. Clicks on the action bar close the menu on NO and report usage
 * on OK, and then they always reach the base handler. Image comparison is turned on, and the
 * compare button can be brought to the front when the view is an EditorView.
 */
package com.huawei.gallery.editor.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.editor.filters.FilterRepresentation;
import com.huawei.gallery.editor.filters.FilterSplashRepresentation;
import com.huawei.gallery.editor.ui.BaseEditorView;
import com.huawei.gallery.editor.ui.BaseMosaicUIController;
import com.huawei.gallery.editor.ui.EditorView;
import com.huawei.gallery.editor.ui.SplashUIController;

import java.util.List;

public class SplashState extends BasePaintState implements SplashUIController.SplashListener{
    private static final String TAG = LogTags.getEditorTag("SplashState");

    private static final int S_TOAST_MARGING_BOTTOM_DP = 16;
    /**
     * A 16 dp toast bottom margin, converted to pixels once when the class loads.
     */
    private static final int TOAST_MARGING_BOTTOM = GalleryUtils
                                                       .dpToPixel(S_TOAST_MARGING_BOTTOM_DP);
    private SplashUIController mSplashUIController;

    public SplashState(Context context, ViewGroup parentLayout, BaseEditorView editorView) {
        super(context, parentLayout, editorView);
        List<FilterRepresentation> list = mEditorView.getEditorManager().getSplash();
        FilterRepresentation item = null;
        int count = list.size();
        // The whole list is scanned, so if there are several splash representations the last one
        // wins. If there are none, the inherited field is left unchanged.
        for(int i = 0;i < count;i ++){
            item = list.get(i);
            if(item instanceof FilterSplashRepresentation){
                mFilterMosaicRepresentation = (FilterSplashRepresentation) item;
            }
        }
    }

    @Override
    protected BaseMosaicUIController createBaseMosaicUIController() {
        mSplashUIController = new SplashUIController(mContext, mParentLayout, this,mEditorView);
        return mSplashUIController;
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public int getColor(int x, int y) {
        // Prefers the cached latest bitmap so the sample reflects current edits, and falls back to
        // the large original when there is no cache.
        Bitmap bitmap = getImage().getCacheLatestBitmap();
        if(null == bitmap){
            bitmap = getImage().getOriginalBitmapLarge();
        }
        // Returns 0 when there is no bitmap or no controller yet, or when the controller rejects
        // the point.
        int colorpalette = 0;
        if (null != bitmap && null != mSplashUIController) {
            // The pixel is read only for points the controller accepts, because Bitmap.getPixel
            // throws for coordinates outside the bitmap.
            if (mSplashUIController.isPointValid(x, y)) {
                colorpalette = bitmap.getPixel(x, y);
            }
        }
        return colorpalette;
    }

    @Override
    protected boolean enableComparison() {
        return true;
    }

    @Override
    public void bringCompareButtonFront() {
        // Not every BaseEditorView has a compare button, so the cast is guarded.
        if (mEditorView instanceof EditorView) {
            ((EditorView) mEditorView).bringCompareButtonFront();
        }
    }
    @Override
    protected int getActionNameId() {
        return -2079653642;
    }

    @Override
    public void onActionItemClick(Action action) {

        switch (action) {
            case NO:
                if(mSplashUIController != null){
                    mSplashUIController.closeMenu();
                }
                break;
            case OK:
                mSplashUIController.reportToBigdataOfSplashUsed();
                break;
            default:
                break;
        }

        // The base handler runs for every action, after the splash-specific step above.
        super.onActionItemClick(action);
    }
}
