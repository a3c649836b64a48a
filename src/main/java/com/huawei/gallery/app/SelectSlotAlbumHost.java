/*
 * Fragment page behind the picker in SelectSlotAlbumActivity, built on SlotAlbumHost. Once
 * inflated, it announces itself to the registered listener, which is how the activity reaches
 * getSelectionManager. After that, each selection change and limit hit goes to the superclass
 * first and then to the activity when it is a SelectSlotAlbumActivity. It also applies
 * mMaxSelectCount as the selection limit, splices new picks into the editor's existing list when
 * returning, and pads its layout for the status, action and navigation bars.
 */
package com.huawei.gallery.app;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.android.gallery3d.data.Path;
import com.android.gallery3d.ui.SelectionManager;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.huawei.util.ProductShape;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.MultiWindowStatusHolder;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.SelectionMode;
import com.huawei.gallery.util.LayoutHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Select photo and video main container.
 */
public class SelectSlotAlbumHost extends SlotAlbumHost {

    private static final String TAG = LogTags.getAppTag("SelectSlotAlbumHost");

    /**
     * Set by the activity in onCreate; inflation that finishes while it is still null announces
     * nothing.
     */
    private SlotAlbumPageCreatedListener mSlotAlbumPageCreatedListener;

    @Override
    protected void onInflateFinished() {
        if (mSlotAlbumPageCreatedListener != null) {
            mSlotAlbumPageCreatedListener.onSlotAlumPageCreated(this);
        }
    }

    public void setSlotAlbumPageCreatedListener(
            SlotAlbumPageCreatedListener slotAlbumPageCreatedListener){
        mSlotAlbumPageCreatedListener = slotAlbumPageCreatedListener;
    }

    @Override
    public SelectionManager getSelectionManager() {
        // Exposes the inherited selection manager, which the activity uses to toggle strip items.
        return mSelectionManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void createActionMode() {
        super.createActionMode();
        // The action bar's actions and the selection limit are set only when the current mode is a
        // SelectionMode.
        if (mActionBar.getCurrentMode() instanceof SelectionMode) {
            ((SelectionMode)mActionBar.getCurrentMode()).setBothAction(Action.NO, Action.NONE);
            if (mSelectionManager != null) {
                mSelectionManager.setLimitExceedNum(mMaxSelectCount);
            }
        }
    }

    @Override
    protected ArrayList<Uri> mergeSelectedListFromVideoEditor(ArrayList<Uri> selectUris) {
        try {
            List<String> videoEditSelectList = mData.getStringArrayList(
                    "video-edit-select-item-list");
            if (videoEditSelectList == null || videoEditSelectList.isEmpty()) {
                return selectUris;
            }
            int position = -1;
            if (mData.containsKey("video-edit-current-item-position")) {
                position = mData.getInt("video-edit-current-item-position");
            }
            // Insertion goes after the current item, clamped to the list. With 4 editor items and
            // current position 1, the picks go in at 2. Without the key, -1 becomes 0, the front.
            // A stored 9 becomes 10 and clamps to 4, the end.
            position++;
            if (position < 0) {
                position = 0;
            } else if (position > videoEditSelectList.size()) {
                position = videoEditSelectList.size();
            }
            List<Uri> videoEditUriList = VideoEditorJumper.fileUri2VideoEdit(videoEditSelectList.stream()
                    .map(uriStr -> Uri.parse("file://" + uriStr))
                    .collect(Collectors.toList()));
            videoEditUriList.addAll(position, selectUris);
            GalleryLog.d(TAG, "Insert position = " + position + " size = " +
                    videoEditUriList.size());
            // Callers need an ArrayList, so any other list type is copied.
            return videoEditUriList instanceof ArrayList ?
                    (ArrayList<Uri>) videoEditUriList :
                    new ArrayList<>(videoEditUriList);
        } catch (ArrayIndexOutOfBoundsException e) {
            // A bundle read failure falls back to just the new picks.
            return selectUris;
        }
    }

    @Override
    public void onSelectionChange(Path path, boolean selected) {
        super.onSelectionChange(path, selected);
        // Forwarding happens only while the fragment is attached to the picker activity.
        if (getActivity() != null && getActivity() instanceof SelectSlotAlbumActivity) {
            ((SelectSlotAlbumActivity) getActivity()).onSelectionChange(path, selected);
        }
    }

    @Override
    public void onSelectionLimitExceed() {
        super.onSelectionLimitExceed();
        if (getActivity() != null && getActivity() instanceof SelectSlotAlbumActivity) {
            ((SelectSlotAlbumActivity) getActivity()).onSelectionLimitExceed();
        }
    }

    @Override
    protected void setWindowPadding(int intrinsicWidth, View layout, int layoutWidth) {
        if (layout == null) {
            GalleryLog.e(TAG, "view is null");
            return;
        }
        boolean isPort = LayoutHelper.isPort();
        // Top padding is the status bar height, which is 0 in PC mode, plus the action bar height.
        int statusBarHeight = ProductShape.isPcMode(getActivity())
                ? 0 : LayoutHelper.getStatusBarHeight();
        int actionsBarHeight = mActionBar.getActionBarHeight();
        // Get the height of pad bottom navigation bar.
        int navigationHeight = LayoutHelper.getNavigationBarHeight();
        int mPaddingTop = statusBarHeight + actionsBarHeight;
        int mPaddingBottom;
        // Relative height of navigation bar
        int relativeNavigationHeight;
        // With no reported navigation height, the bottom padding is the GalleryUtils height only
        // on products that show the bar at the foot in tablet landscape while it is visible;
        // otherwise it is 0.
        if (navigationHeight == 0) {
            navigationHeight = GalleryUtils.getNavigationBarHeight(getContext());
            relativeNavigationHeight =
                    ProductShape.isShowNavBarFootWhenTabletProductLand(getContext())
                            && LayoutHelper.isNavigationBarShow() ? navigationHeight : 0;
            GalleryLog.d(TAG, "navigationBarHeight = " + navigationHeight +
                    ", relativeNavigationBarHeight = " + relativeNavigationHeight);
            mPaddingBottom = relativeNavigationHeight;
        } else {
            // With a reported height, the full height is used on default-landscape products, or in
            // portrait when not isInMultiMaintained; otherwise the bottom padding is 0.
            boolean condibion = LayoutHelper.isDefaultLandOrientationProduct() ||
                    (isPort && !MultiWindowStatusHolder.isInMultiMaintained());
            mPaddingBottom = condibion ? navigationHeight : 0;
        }
        layout.setPadding(0, mPaddingTop, 0, mPaddingBottom);
    }

    /**
     * An interface which defines the method for select create slotalbum page.
     */
    public interface SlotAlbumPageCreatedListener {

        /**
         * This method defines the behavior after slotalbum created.
         *
         * @param page A object of SelectSlotAlbumHost.
         */
        void onSlotAlumPageCreated(SelectSlotAlbumHost page);
    }
}
