/*
 * Adapts the photo browser to pages opened from a card. The form name given at construction
 * decides the menu strategy, the tab opened by extra button 4, and the album page opened by
 * goAlbumGridPage. initializeData marks the user panel as hidden when the item path contains
 * "default_pic"; that flag removes the right action and keeps the action panel visibility opposite
 * to the bars. Back handling records whether the exit came from a gesture and gives the current
 * photo view a 400 ms exit delay.
 */
package com.huawei.gallery.view.app.singlephoto;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.android.gallery3d.data.GallerySource;
import com.android.gallery3d.data.discover.DiscoverLocalCategoryGroupFace;
import com.android.gallery3d.gadget.FAUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.MediaSetUtils;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.ActionBarStateBase;
import com.huawei.gallery.actionbar.DetailActionMode;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.app.PeopleDetailAlbumActivity;
import com.huawei.gallery.app.SlotAlbumActivity;
import com.huawei.gallery.app.plugin.PhotoExtraButton;
import com.huawei.gallery.contracts.PhotoBrowserContract;
import com.huawei.gallery.photoshare.utils.PhotoShareDataUtils;
import com.huawei.gallery.util.commonutils.BundleUtils;
import com.huawei.gallery.view.app.singlephoto.video.VideoPlayParam;
import com.huawei.photos.R;

public class FaDefaultPhotoBrowser extends PhotoBrowser {
    private static final String TAG = "FaDefaultPhotoBrowser";
    private static final String PORTRAIT_CARD_FORM_NAME = "PortraitCard";
    private static final long DELAY_RECOVERY_ROTATE_TIME = 400L;

    private final String mFormName;
    private boolean mIsUserPanelHidden = false;
    private boolean mIsGesturePullBack = false;

    public FaDefaultPhotoBrowser(AbstractGalleryActivity activity
            , PhotoBrowserContract.Model model
            , ViewGroup rootPane
            , String formName) {
        super(activity, model, rootPane);
        mFormName = formName;
        // Only the portrait card form gets the people-cluster menu; the boolean tells it whether
        // the media set is a discover face group.
        if (PORTRAIT_CARD_FORM_NAME.equals(mFormName)) {
            setMenuOperationStrategy(
                    new FaPeopleClusterMenuOperationStrategy(mActivity,
                            mMediaSet instanceof DiscoverLocalCategoryGroupFace));
        }
    }

    @Override
    protected void updateExtraButton() {
        super.updateExtraButton();
        // Nothing is changed unless parameters, an action bar and a detail-mode action bar are all
        // present.
        if (updateExtraButtonParameters == null
            || updateExtraButtonParameters.getGalleryActionBar() == null) {
            return;
        }
        ActionBarStateBase currentMode = updateExtraButtonParameters.getGalleryActionBar()
                .getCurrentMode();
        if (!(currentMode instanceof DetailActionMode)) {
            return;
        }
        DetailActionMode detailActionMode = (DetailActionMode) currentMode;
        // With the panel hidden there is no right action; otherwise extra button 4 becomes an
        // enter-gallery button that uses the shared click listener and shows only while the head
        // icon is visible.
        if (mIsUserPanelHidden) {
            detailActionMode.setRightAction(Action.NONE);
        } else {
            PhotoExtraButton button = detailActionMode.getExtraButton4();
            if (button == null) {
                return;
            }
            button.setOnClickListener(updateExtraButtonParameters.getOnClickListener());
            button.setImageResource(R.drawable.ic_gallery_info_goto_gallery);
            Resources source = updateExtraButtonParameters.getContext().getResources();
            String contentDescription = source.getString(R.string.enter_gallery);
            button.setContentDescription(contentDescription);
            button.setVisibility(detailActionMode.isHeadIconVisible() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onActionItemClicked(Action action) {
        super.onActionItemClicked(action);
        if (action == Action.PHOTOSHARE_DOWNLOAD) {
            photoShareDownLoadOrigin();
        }
    }

    @Override
    public void onClick(View v) {
        // Ignores null views, a disabled extra button and clicks that the interceptor consumes.
        if (v == null || !isExtraButtonEnable() || onInterceptActionItemClick(Action.NONE)) {
            return;
        }
        // Button 4 opens the discovery tab for the portrait card and the album tab for any other
        // form; all other ids go to the base handler.
        if (v.getId() == R.id.plugin_button4) {
            if (PORTRAIT_CARD_FORM_NAME.equals(mFormName)) {
                FAUtils.goToGalleryTab(mActivity,
                        "hwgallery.intent.action.GET_PHOTOSHARE_CONTENT", "discoveryTab");
            } else {
                FAUtils.goToGalleryTab(mActivity,
                        "android.intent.action.GET_ALBUM_CONTENT", "albumTab");
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void createActionBar(boolean needSetBackDrawable) {
        super.createActionBar(needSetBackDrawable);
        if (mIsUserPanelHidden) {
            mActionBar.setActionPanelVisible(false);
        }
    }

    @Override
    protected void initializeData(Bundle bundle) {
        super.initializeData(bundle);
        String path = BundleUtils.getString(bundle, "media-item-path");
        // A path containing "default_pic" means a default picture is shown, which hides the user
        // panel for the rest of the page.
        mIsUserPanelHidden = path.contains("default_pic");
    }

    @Override
    protected void hideBars(boolean animation) {
        // The panel is shown before the bars hide, and showBars hides it after they appear, so the
        // panel is visible only while the bars are not.
        if (mIsUserPanelHidden) {
            mActionBar.setActionPanelVisible(true);
        }
        super.hideBars(animation);
    }

    @Override
    protected void showBars(boolean animation) {
        super.showBars(animation);
        if (mIsUserPanelHidden) {
            mActionBar.setActionPanelVisible(false);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back is handled only while the activity is alive and not finishing; in that case a usage
        // event is reported first.
        if (mActivity != null && !mActivity.isFinishing()) {
            GalleryLog.debug(TAG, "onBackPressed mMediaSet = " + mMediaSet);
            ReportToBigDataUtils.report(641);
            return super.onBackPressed();
        } else {
            GalleryLog.error(TAG, "activity is null | activity is finishing.");
            return false;
        }
    }

    @Override
    public boolean onBackPressed(boolean switchAni, boolean gestureAni) {
        // Stored so that isGesturePullBack can tell callers how the page was left.
        mIsGesturePullBack = gestureAni;
        if (mSelectedFacade != null && mSelectedFacade.getPhotoView() != null) {
            mSelectedFacade.getPhotoView().setDelayExitTime(DELAY_RECOVERY_ROTATE_TIME);
        }
        return super.onBackPressed(switchAni, gestureAni);
    }

    @Override
    protected boolean isNeedDelay() {
        return false;
    }

    public boolean isGesturePullBack() {
        return mIsGesturePullBack;
    }

    /**
     * A default picture goes to the album tab. The portrait form opens the people album for this
     * media set, and any other form opens the album holding the current photo. Every opened page
     * is flagged as coming from a card and uses a fade transition.
     */
    public void goAlbumGridPage() {
        if (mMediaSet == null || mMediaSet.getPath() == null) {
            return;
        }
        if (FAUtils.isDefaultPicPath(mCurrentPhoto)) {
            FAUtils.goToGalleryTab(mActivity,
                    "android.intent.action.GET_ALBUM_CONTENT", "albumTab");
            return;
        }
        Bundle param = new Bundle();
        Intent albumIntent = new Intent();
        param.putBoolean("is_from_fa_card", true);
        if (PORTRAIT_CARD_FORM_NAME.equals(mFormName)) {
            param.putString("media-path", mMediaSet.getPath().toString());
            albumIntent.setClass(mActivity, PeopleDetailAlbumActivity.class);
        } else {
            param.putString("media-path", getLocalToGalleryAlbumPath());
            albumIntent.putExtra("change_album_cover_for_album_list", true);
            albumIntent.setClass(mActivity, SlotAlbumActivity.class);
        }
        albumIntent.putExtras(param);
        GalleryUtils.startActivityCatchSecurityEx(mActivity, albumIntent);
        mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Falls back to the media set path when there is no photo file. Otherwise it takes the bucket
     * id of the file's folder and builds a preferential or common album set path ending in "/"
     * plus that id.
     */
    private String getLocalToGalleryAlbumPath() {
        if (mCurrentPhoto == null || mCurrentPhoto.getFilePath() == null) {
            return mMediaSet.getPath().toString();
        }
        String relativePath = PhotoShareDataUtils.getRelativePath(mCurrentPhoto.getFilePath());
        int bucketId = GalleryUtils.getBucketId(relativePath);
        boolean isPreAlbum = MediaSetUtils.isPreferentialAlbum(String.valueOf(bucketId));
        if (isPreAlbum) {
            return GallerySource.encodeGalleryAlbumSet(
                    "/gallery/album/entity/preferential/*", 1) + "/" + bucketId;
        }
        return GallerySource.encodeGalleryAlbumSet(
                "/gallery/album/entity/common/*", 1) + "/" + bucketId;
    }

    @Override
    protected void handleHideDownloadBtn() {
        // Only logs, which leaves the download button in place on this page.
        GalleryLog.info(TAG, "FA photo browser not hide");
    }

    @Override
    public VideoPlayParam getVideoParam() {
        return super.getVideoParam().setGalleryScene(1);
    }
}
