/*
 * Drives the album list on the upload settings screen: each real album row has an upload switch,
 * and the leading virtual rows hold an upload-all switch, cloud and HDC sync entries, a
 * share-album sync switch and a tab that chooses the sync target. Switch changes are not written
 * at once. They are buffered in four maps plus an upload-all flag, and mIsFromSmartStoreSync
 * decides whether they apply to the cloud column or the HDC column. On pause, or when the target
 * tab changes, updateAllOperations writes the buffered changes to the album table on a background
 * thread and cancels upload tasks. resume resets the upload-all flag before new interaction
 * starts.
 */
package com.huawei.gallery.app;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.album.GalleryEntityAlbum;
import com.android.gallery3d.data.album.VirtualCloudSyncAlbum;
import com.android.gallery3d.data.album.VirtualDividerAlbum;
import com.android.gallery3d.data.album.VirtualFunctionalAlbum;
import com.android.gallery3d.data.album.VirtualGalleryOrHDCAlbum;
import com.android.gallery3d.data.album.VirtualGallerySyncHDCAlbum;
import com.android.gallery3d.data.album.VirtualPhotoShareSyncAlbum;
import com.android.gallery3d.data.album.VirtualUploadAlbum;
import com.android.gallery3d.data.albumset.ComboAlbumSet;
import com.android.gallery3d.data.albumset.GalleryUploadAlbumSet;
import com.android.gallery3d.util.ConstantUtils;
import com.android.gallery3d.util.GalleryDataUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.android.hwalbumfilter.GarbageAlbum;
import com.huawei.gallery.feature.galleryvision.utils.JavaMapUtils;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.HdcSyncUtils;
import com.huawei.gallery.media.MediaSyncerService;
import com.huawei.gallery.photoshare.GalleryAlbumCache;
import com.huawei.gallery.photoshare.cloudsdk.ClearCloudDataService;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSdkHelper;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSyncHelper;
import com.huawei.gallery.photoshare.cloudsdk.ThumbDownloadHelper;
import com.huawei.gallery.photoshare.homestorage.HdcSdkProxy;
import com.huawei.gallery.photoshare.utils.PhotoAlbumUploadHelper;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.recycle.utils.HideUtils;
import com.huawei.gallery.ui.bubbletips.BubbleTipsPopupWindow;
import com.huawei.gallery.util.FontScaleUtils;
import com.huawei.gallery.util.UIUtils;
import com.huawei.photos.R;
import com.huawei.uikit.hwsubtab.widget.HwSubTab;
import com.huawei.uikit.hwsubtab.widget.HwSubTabListener;
import com.huawei.uikit.phone.hwsubtab.widget.HwSubTabWidget;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Extends the hidden-album adapter with buffered upload-status editing; the maps below are keyed
 * by relative bucket id as a string, and each real album sits in at most one pending map at a
 * time.
 */
public class ListSetAlbumUploadDataAdapter extends ListSetAlbumHiddenDataAdapter {

    /**
     * Define Tag.
     */
    static final String TAG = LogTags.getAppTag("ListSetAlbumUploadDataAdapter");

    /**
     * Represent there dose not operation album upload switch, use status before changed.
     */
    private static final int NOT_OPERATION = 0;

    /**
     * Represent album always upload, when open upload all album switch button.
     */
    private static final int UPLOAD_ALL = 1;

    /**
     * Represent no album disable upload, when close upload all album switch button.
     */
    private static final int DISABLE_UPLOAD_ALL = 2;

    /**
     * Batch threshold for updateAllEntityAlbum: a batch is flushed only when the map grows past
     * 64, so full batches hold 65 albums, for example the 65th put gives size 65 > 64 and triggers
     * a write.
     */
    private static final int CACHE_SIZE = 64;

    /**
     * Initial capacity for every concurrent map created in this class.
     */
    private static final int MAP_SIZE = 16;

    /**
     * Sentinel passed to setTextAndVisibility in place of a string resource id to hide the view
     * instead of setting text.
     */
    private static final int RESID_GONE = -1;

    /**
     * Map mUploadAlbumList to store the albums whose upload switch has been turned on.
     */
    private Map<String, ContentValues> mUploadAlbumList = new ConcurrentHashMap<>(MAP_SIZE);

    /**
     * Map mDisableUploadAlbumList to store the album need to close album auto-upload feature.
     */
    private Map<String, ContentValues> mDisableUploadAlbumList = new ConcurrentHashMap<>(MAP_SIZE);

    /**
     * Albums shown with upload on according to their original upload status, recorded before any change.
     */
    private Map<String, String> mOriUploadAlbumList = new ConcurrentHashMap<>(MAP_SIZE);

    /**
     * Albums shown with upload off according to their original status, recorded at bind time while
     * no upload-all operation is active; the value is the album's lPath.
     */
    private Map<String, String> mOriDisableUploadAlbumList = new ConcurrentHashMap<>(MAP_SIZE);

    /**
     * Bucket ids of albums whose switch was turned on while their cloud and HDC upload states
     * differ; pause reads it to decide whether to set the SmartLife dialog preference.
     */
    private Map<Integer, Boolean> mLinkToSmartLifeMap = new ConcurrentHashMap<>(MAP_SIZE);

    /**
     * When false, the cloud sync row shows an on/off summary and opens login on tap instead of a
     * switch.
     */
    private boolean mIsSupportCloudSetting = false;

    /**
     * Selects the target for every switch edit and write: true means HDC (hdcUploadStatus), false
     * means cloud (uploadStatus).
     */
    private boolean mIsFromSmartStoreSync = false;

    /**
     * Copy of mIsFromSmartStoreSync taken after a tab selection; the cloud-setting listener
     * switches back to it when both cloud and HDC end up open.
     */
    boolean mIsCurrentSelectedTab = false;

    /**
     * Positions of special albums, read from the first virtual row and used for grouped
     * backgrounds and corner types.
     */
    private List<Integer> mSplitIndexList;

    private Bundle mData;

    private BubbleTipsPopupWindow mBubblePopupWindow;

    private BubbleTipsListener mTipsListener;

    // Switch button mUploadAllFlag trigger keep the original state(NOT_OPERATION). Once switch button
    // has been clicked by user, Flag represents click switch button operation(UPLOAD_ALL or
    // DISABLE_UPLOAD_ALL).
    private int mUploadAllFlag = NOT_OPERATION;

    /**
     * Number of leading virtual rows, refreshed by getSplitAlbums; zero until a background has
     * been processed, which makes updateVirtualStyle a no-op.
     */
    private int mVirtualCount = 0;

    /**
     * Number of real albums; when the pending-on count plus the original-on count reaches it, the
     * upload-all flag is set.
     */
    private int mActualCount = 0;

    /**
     * Receives clicks on "Learn more" in the bubble tips; the argument is true for the HDC tip and
     * false for the cloud tip.
     */
    public interface BubbleTipsListener {
        void onLearnMore(boolean isHDCTips);
    }

    /**
     * Stores the bundle and tips listener and derives the cloud-setting support and the initial
     * sync target.
     */
    public ListSetAlbumUploadDataAdapter(Activity activity, AlbumSetDataLoader source, ListView listView,
            Bundle data, BubbleTipsListener tipsListener) {
        super(activity, source, listView);
        mData = data;
        mTipsListener = tipsListener;
        if (mData != null) {
            // A missing key means cloud setting is supported; a present key takes its stored
            // value.
            mIsSupportCloudSetting = !mData.containsKey("key-support-cloud-setting") ||
                    mData.getBoolean("key-support-cloud-setting", false);
        }
        // The field is still false at construction, so the initial target is always taken from the
        // combined cloud/HDC status: a status of 11 starts on the HDC target, and the selected tab
        // mirrors it.
        if (!mIsFromSmartStoreSync) {
            /*lint -e{641}*/
            mIsFromSmartStoreSync = (PhotoShareUtils.isCloudAndHDCStatus() == 11);
            mIsCurrentSelectedTab = mIsFromSmartStoreSync;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        return view;
    }

    /**
     * Bumps the data version of each virtual functional row among the first mVirtualCount
     * positions, then fakes a change on the upload album set so the loader redraws those rows.
     */
    final void updateVirtualStyle() {
        if (mVirtualCount <= 0) {
            return;
        }

        for (int i = 0; i < mVirtualCount; i++) {
            MediaSet mediaSet = mSource.getMediaSet(i);
            if (mediaSet instanceof VirtualFunctionalAlbum) {
                mediaSet.updateDataVersion();
            }
        }
        notifyContentChange();
    }

    /**
     * Only virtual functional rows are changed: divider rows hide their divider line and pin the
     * upload view to backHeight, and the other virtual rows wrap their content.
     */
    private void processViewHeight(int position, View view, int backHeight) {
        MediaSet mediaSet = mSource.getMediaSet(position);
        if (!(mediaSet instanceof VirtualFunctionalAlbum)) {
            return;
        }
        View divider = view.findViewById(R.id.album_set_divider);
        View uploadView = view.findViewById(R.id.gallery_upload_view);
        if (divider == null || uploadView == null) {
            return;
        }

        ViewGroup.LayoutParams param = uploadView.getLayoutParams();
        if (mediaSet instanceof VirtualDividerAlbum) {
            divider.setVisibility(View.GONE);
            param.height = backHeight;
        } else {
            param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        uploadView.setLayoutParams(param);
    }

    @Override
    protected void processItemViewBackground(View view, int position) {

        int backHeight;
        // Virtual rows use a 56dp background height and real albums use 80dp.
        if (mSource.getMediaSet(position) instanceof VirtualFunctionalAlbum) {
            backHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.search_height_56dp);
        } else {
            backHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.listalbum_item_margin_80dp);
        }

        int titleHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.listalbum_item_margin_12dp);

        // Refreshes the split positions and the virtual and actual counts on every background
        // pass, so counts follow the current data before the param is built.
        getSplitAlbums();
        ViewConfigurationParam param = new ViewConfigurationParam.Builder().
                setView(view).setPosition(position)
                .setmPositionOfSpecialAlbumList(mSplitIndexList)
                .setHeight(backHeight)
                .setTitleHeight(titleHeight)
                .setAddPaddingForTitle(false).build();

        processViewBackgroundResourceAndPadding(param);

        // Passes the 12dp title height, so a divider row collapses to title height and not to the
        // background height chosen above.
        processViewHeight(position, view, titleHeight);
    }

    @Override
    protected UIUtils.CornerType getCornerType(ViewConfigurationParam param) {
        // The corner type depends on the position relative to the special-album split points and
        // the total row count.
        return UIUtils.getCornerType(param.getPosition(), param.getPositionOfSpecialAlbumList(), getCount());
    }

    @Override
    protected View getItemDividerView(View view, int index) {
        // Virtual rows show the sync divider and real albums show the normal divider; the unused
        // one is hidden so a recycled view never shows both.
        View cloudDivider = view.findViewById(R.id.list_item_line_sync);
        View othreDivider = view.findViewById(R.id.list_item_line);
        if (mSource.getMediaSet(index) instanceof VirtualFunctionalAlbum) {
            othreDivider.setVisibility(View.GONE);
            return cloudDivider;
        }
        cloudDivider.setVisibility(View.GONE);
        return othreDivider;
    }

    /**
     * Reads layout data only when row 0 is a virtual functional album; otherwise the previous
     * split list and counts are kept.
     */
    protected void getSplitAlbums() {
        MediaSet mediaSet = mSource.getMediaSet(0);
        if (mediaSet instanceof VirtualFunctionalAlbum) {
            VirtualFunctionalAlbum albumSet = (VirtualFunctionalAlbum) mediaSet;
            mSplitIndexList = albumSet.getmPositionOfSpecialAlbum();
            mVirtualCount = albumSet.getVirtualCount();
            mActualCount = albumSet.getActualCount();
        }
    }

    /**
     * Only a ComboAlbumSet source is walked, and fakeChange is called on each
     * GalleryUploadAlbumSet inside it; any other source is left alone.
     */
    private void notifyContentChange() {
        MediaSet mediaset = mSource.mSources;
        if (mediaset instanceof ComboAlbumSet) {
            for (MediaSet ms : ((ComboAlbumSet) mediaset).getMediaSets()) {
                if (ms instanceof GalleryUploadAlbumSet) {
                    ((GalleryUploadAlbumSet) ms).fakeChange();
                }
            }
        }
    }

    @Override
    protected /*lint -e{641}*/ int getListViewLayoutId() {
        // Uses the big-font layout once the font scale reaches its limit.
        return (FontScaleUtils.isScaleHitLimit(mContext) ? R.layout.list_upload_albumset_bigfont :
                R.layout.list_upload_albumset);
    }

    /**
     * set the switch show status based on whether need to enable mUploadAlbumList album automatic function and
     * close automatic uploading already opened Album Cred.
     *
     * @param isUploadAll indicate whether the switch button is open.
     * @param key Album id
     * @param album    Album bean
     */
    private void setSwitchBtbStatusWithUploaAllFlag(boolean isUploadAll, String key, GalleryEntityAlbum album) {

        // when dose not close or open "uploadAllSwitchBtn" switch button, need initialize
        // mOriUploadAlbumList/mOriDisableUploadAlbumList based on original uploadStatus value
        if (mUploadAllFlag != NOT_OPERATION) {
            // After upload-all has been toggled the originals are no longer recorded, because the
            // flag alone now defines the shown state.
            return;
        }
        // An album without an lPath is logged and not recorded.
        if (album != null && album.getLPath() == null) {
            GalleryLog.error(TAG, "setSwitchFlag with null path " + album.toLogString());
            return;
        }
        // Records the album as originally on or originally off, unless a pending change for the
        // same side already exists.
        if (isUploadAll) {
            if (!mUploadAlbumList.containsKey(key)) {
                mOriUploadAlbumList.put(key, album.getLPath());
            }
        } else {
            if (!mDisableUploadAlbumList.containsKey(key)) {
                mOriDisableUploadAlbumList.put(key, album.getLPath());
            }
        }
    }

    /**
     * Computes the checked state for one row from the pending maps, the upload-all flag and the
     * stored status, then binds a fresh listener for that media set.
     */
    @Override
    protected void setSwitchButtonStatus(MediaSet mediaSet, Switch switchSyncButton) {
        if (mediaSet == null || switchSyncButton == null) {
            return;
        }
        boolean isUploadAll = false;
        // Passes the current target to the media set before isUploaded is read.
        mediaSet.setmIsFromSmartStoreSync(mIsFromSmartStoreSync);

        boolean isAlbumBackup = mediaSet.isUploaded();
        if (mediaSet instanceof VirtualUploadAlbum) {
            // Evaluates as (flag-derived state AND no pending edits) OR (pending-on + original-on
            // == mActualCount). For example, with 5 albums, 2 pending on and 3 originally on, 2 +
            // 3 = 5 shows the row checked even when no flag is set.
            isUploadAll = isUpload(mUploadAllFlag, isAlbumBackup)
                    && (mUploadAlbumList.size() == 0 && mDisableUploadAlbumList.size() == 0) ||
                    (mUploadAlbumList.size() + mOriUploadAlbumList.size() == mActualCount);
        } else if (mediaSet instanceof VirtualCloudSyncAlbum) {
            // cloud sync nav will be changed by status of photo share switch in Setting
            isUploadAll = PhotoShareUtils.isCloudPhotoSwitchOpen();
        } else if (mediaSet instanceof VirtualGallerySyncHDCAlbum) {
            // The HDC sync row mirrors the smart-storage sync switch.
            isUploadAll = PhotoShareUtils.isSmartStoreSyncSwitchOpen();
        } else if (mediaSet instanceof VirtualPhotoShareSyncAlbum) {
            // share album sync nav will be changed by status of photo share switch in Setting
            isUploadAll = PhotoShareUtils.isCloudPhotoSwitchOpen() &&
                    PhotoShareUtils.isShareAlbumSyncOpen(mContext);
        } else if (!(mediaSet instanceof GalleryEntityAlbum)) {
            // An unknown media set shows its own uploaded state.
            GalleryLog.debug(TAG, "mediaSet not valid");
            isUploadAll = isAlbumBackup;
        } else {
            // albums are keyed by relative bucket id
            GalleryEntityAlbum album = (GalleryEntityAlbum) mediaSet;
            String key = String.valueOf(album.getRelativeBucketId());
            // A pending-on edit shows checked; a pending-off edit leaves it false; otherwise the
            // state comes from the flag or the stored status, and the original is recorded.
            if (mUploadAlbumList.containsKey(key)) {
                isUploadAll = true;
            } else if (!mDisableUploadAlbumList.containsKey(key)) {
                isUploadAll = isUpload(mUploadAllFlag, isAlbumBackup);
                setSwitchBtbStatusWithUploaAllFlag(isUploadAll, key, album);
                // An album shown on only because of upload-all, not by its stored status, is added
                // to the SmartLife map.
                if (isUploadAll && !isAlbumBackup) {
                    refreshLinkToSmartLifeMap(album, isUploadAll);
                }
            }
        }
        // The state changes only when it differs, and jumpDrawablesToCurrentState skips the toggle
        // animation on recycled rows.
        if (switchSyncButton.isChecked() != isUploadAll) {
            switchSyncButton.setChecked(isUploadAll);
            switchSyncButton.jumpDrawablesToCurrentState();
        }
        // A new listener is created per bind so the click acts on the media set currently shown in
        // this row.
        switchSyncButton.setOnCheckedChangeListener(createCheckedChangeListener(mediaSet));
        switchSyncButton.setOnClickListener(new MyOnClickListener());
        switchSyncButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected CompoundButton.OnCheckedChangeListener createCheckedChangeListener(MediaSet mediaSet) {
        // Routes a switch change by row type; real album edits and upload-all edits fall through
        // to the all-selected check and a list refresh, while the three sync rows return early.
        return (buttonView, isChecked) -> {
            try {
                if (mediaSet instanceof VirtualUploadAlbum) {
                    // The upload-all switch replaces individual edits: on sets UPLOAD_ALL, off
                    // sets DISABLE_UPLOAD_ALL and empties the SmartLife map, and both clear every
                    // pending and original map.
                    if (isChecked) {
                        // switch button will changed by status of sub album, open switch means upload all
                        // sub album.
                        mUploadAllFlag = UPLOAD_ALL;
                    } else {
                        // close switch button will changed by status of sub album, close switch means not
                        // upload all sub album.
                        mUploadAllFlag = DISABLE_UPLOAD_ALL;
                        // if have selected Cloud and HDC sync
                        // and actively close the switch of “ All albums ” ,need to hide the dialog.
                        mLinkToSmartLifeMap.clear();
                    }
                    // click upload switch will initialize upload operation
                    clear();
                } else if (mediaSet instanceof VirtualCloudSyncAlbum) {
                    // Cloud and HDC sync rows only open the settings dialog; their result arrives
                    // through mSettingListener.
                    onCloudSyncSwitchClick(false);
                    return;
                } else if (mediaSet instanceof VirtualGallerySyncHDCAlbum) {
                    onCloudSyncSwitchClick(true);
                    return;
                } else if (mediaSet instanceof VirtualPhotoShareSyncAlbum) {
                    // Share sync takes effect at once and needs no list refresh.
                    onShareSyncSwitchClick((VirtualPhotoShareSyncAlbum) mediaSet, isChecked);
                    return;
                } else if (mediaSet instanceof GalleryEntityAlbum) {
                    GalleryEntityAlbum album = (GalleryEntityAlbum) mediaSet;
                    // Moves the album between the pending maps, then adds it to or removes it from
                    // the SmartLife map.
                    onGalleryEntityAlbumClick(album, isChecked);
                    refreshLinkToSmartLifeMap(album, isChecked);
                } else {
                    GalleryLog.debug(TAG, "go to else branch");
                }
            } catch(Exception e) {
                // A failing branch is only logged, and execution continues to the all-selected
                // check below.
                GalleryLog.debug(TAG, "Not support openUpload or closeUpload Operation mediaSet "
                        + mediaSet.getName());
            }
            // if all sub album are selected, then upload switch is opening
            if (mUploadAlbumList.size() + mOriUploadAlbumList.size() == mActualCount) {
                mUploadAllFlag = UPLOAD_ALL;
                clear();
            }
            // The sync-all preference is written right away from the flag and pending-off map,
            // while status rows wait for pause or a tab switch.
            updateSyncAllFlag(mDisableUploadAlbumList, mUploadAllFlag, mIsFromSmartStoreSync);
            notifyDataSetChanged();
        };
    }

    /**
     * Checking on cancels a pending-off edit, or else drops the original-off record, then adds a
     * pending-on entry; unchecking does the mirror. For example, an originally-off album checked
     * and then unchecked ends with only a pending-off entry, which writes status 0 on pause.
     */
    private void onGalleryEntityAlbumClick(GalleryEntityAlbum album, boolean isChecked) {
        // albums are keyed by relative bucket id
        String key = String.valueOf(album.getRelativeBucketId());
        if (isChecked) {
            if (mDisableUploadAlbumList.containsKey(key)) {
                mDisableUploadAlbumList.remove(key);
            } else {
                mOriDisableUploadAlbumList.remove(key);
            }
            mUploadAlbumList.put(key, album.getValues());
            //report by opening sync album switch
            ReportToBigDataUtils.reportSyncAlbumOn(album, mIsFromSmartStoreSync);
        } else {
            if (mUploadAlbumList.containsKey(key)) {
                mUploadAlbumList.remove(key);
            } else {
                mOriUploadAlbumList.remove(key);
            }
            mDisableUploadAlbumList.put(key, album.getValues());
        }
    }

    /**
     * The tab row never shows a switch; when the combined status is 2 it shows two selectable sub
     * tabs, and otherwise a single label with the device name.
     */
    private void buildWithTabClick(ViewHolder holder) {
        if (holder == null) {
            return;
        }
        holder.switchSyncButton.setVisibility(View.GONE);
        /*lint -e{641}*/
        if (PhotoShareUtils.isCloudAndHDCStatus() == 2) {
            fillPhoneTab(holder);
        } else {
            holder.mTab.setVisibility(View.GONE);
            holder.mTabText.setText(PhotoShareUtils.getDeviceNameByCloudAndHdcIsOpen());
            holder.mTabText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Left tab is the cloud target and right tab the HDC target; existing sub tabs are removed
     * first so a rebind does not duplicate them, and the selected side follows
     * mIsFromSmartStoreSync.
     */
    private void fillPhoneTab(ViewHolder holder) {
        HwSubTab leftSubTab = holder.mTab.newSubTab(PhotoShareUtils.getDeviceNameBySwitch(false),
                mSubTabListener, null);
        leftSubTab.setSubTabId(R.id.sub_tab_left);
        HwSubTab rightSubTab = holder.mTab.newSubTab(PhotoShareUtils.getDeviceNameBySwitch(true),
                mSubTabListener, null);
        rightSubTab.setSubTabId(R.id.sub_tab_right);
        holder.mTab.removeAllSubTabs();
        holder.mTab.addSubTab(leftSubTab, !mIsFromSmartStoreSync);
        holder.mTab.addSubTab(rightSubTab, mIsFromSmartStoreSync);
        holder.mTab.setVisibility(View.VISIBLE);
        holder.mTabText.setVisibility(View.GONE);
    }

    /**
     * Maps a sub tab selection to a target switch: left selects cloud, right selects HDC, and both
     * refresh the list.
     */
    private class MyHwSubTabListener implements HwSubTabListener {

        public MyHwSubTabListener() {
        }

        @Override
        public void onSubTabReselected(HwSubTab hwSubTab,
                                       FragmentTransaction fragmentTransaction) {
            GalleryLog.doNothing();
        }

        @Override
        public void onSubTabSelected(HwSubTab hwSubTab,
                                     FragmentTransaction fragmentTransaction) {
            if (hwSubTab == null) {
                GalleryLog.error(TAG, "hwSubTab is null");
                return;
            }
            switch (hwSubTab.getSubTabId()) {
                case R.id.sub_tab_left:
                    onVirtualGalleryOrHDCAlbumClick(false, true);
                    break;
                case R.id.sub_tab_right:
                    onVirtualGalleryOrHDCAlbumClick(true, true);
                    break;
                default:
                    break;
            }
            // Remembers the target now in effect for the cloud-setting listener.
            mIsCurrentSelectedTab = mIsFromSmartStoreSync;
        }

        @Override
        public void onSubTabUnselected(HwSubTab hwSubTab,
                                       FragmentTransaction fragmentTransaction) {
            GalleryLog.doNothing();
        }
    }

    private HwSubTabListener mSubTabListener = new MyHwSubTabListener();

    /**
     * Copies the pending maps before flushing, because the caller clears the live maps right after
     * while the write runs on another thread.
     */
    final void updateAllOperationsByTab() {
        Map<String, ContentValues> uploadAlbumList = new ConcurrentHashMap<>(MAP_SIZE);
        uploadAlbumList.putAll(mUploadAlbumList);
        Map<String, ContentValues> disableUploadAlbumList = new ConcurrentHashMap<>(MAP_SIZE);
        disableUploadAlbumList.putAll(mDisableUploadAlbumList);
        updateAllOperations(uploadAlbumList, disableUploadAlbumList, mIsFromSmartStoreSync, mUploadAllFlag);
    }

    /**
     * Does nothing if the target is unchanged. Otherwise it flushes the current target's edits,
     * switches target, drops all buffered state and the upload-all flag, and retags the loaded
     * albums so they reload for the new target.
     */
    final void onVirtualGalleryOrHDCAlbumClick(boolean isHDCTab, boolean isRefresh) {

        if (mIsFromSmartStoreSync == isHDCTab) {
            return;
        }

        // Save the pending operations of the current tab before switching tabs.
        updateAllOperationsByTab();
        mIsFromSmartStoreSync = isHDCTab;

        clear();

        // reset the upload-all operation for the newly selected tab
        mUploadAllFlag = NOT_OPERATION;

        // Only albums within the loaded data window are retagged.
        int totalSize = mDataWindow.getSize();
        for (int i = 0; i < totalSize; i++) {
            MediaSet mediaSet = mSource.getMediaSet(i);
            if (mediaSet instanceof GalleryEntityAlbum) {
                GalleryEntityAlbum album = (GalleryEntityAlbum) mediaSet;
                album.setmIsFromSmartStoreSync(mIsFromSmartStoreSync);
                album.updateDataVersion();
            } else {
                GalleryLog.doNothing();
            }
        }

        if (isRefresh) {
            notifyContentChange();
        }
    }

    /**
     * Opens the cloud data setting dialog; isHdcTips selects the HDC variant.
     */
    private void onCloudSyncSwitchClick(boolean isHdcTips) {
        new CloudDataSettingDialog(mContext, mSettingListener, isHdcTips).setCloudDataDialog();
    }

    /**
     * Picks the sync target after the settings dialog changes data. For example, isHDC true and
     * isSet true give cloudForHdc false and hdcForCloud equal to the cloud switch: with the cloud
     * switch off only a flush happens, and with it on the target moves to cloud (!isSet is false).
     * With isHDC false, when both derived values are true the last selected tab is restored.
     */
    private CloudDataSettingDialog.CloudSettingListener mSettingListener =
            new CloudDataSettingDialog.CloudSettingListener() {
                @Override
                public void onSetDataFinish(boolean isHDC, boolean isSet) {
                    boolean isCloudOpenForHdc;
                    boolean isHdcOpenForCloud;
                    if (isSet) {
                        isCloudOpenForHdc = !isHDC;
                        isHdcOpenForCloud = PhotoShareUtils.isCloudPhotoSwitchOpen();
                    } else {
                        isCloudOpenForHdc = PhotoShareUtils.isSmartStoreSyncSwitchOpen();
                        isHdcOpenForCloud = !isHDC;
                    }

                    if (isHDC) {
                        if (!isCloudOpenForHdc && !isHdcOpenForCloud) {
                            updateAllOperationsByTab();
                        } else {
                            onVirtualGalleryOrHDCAlbumClick(!isSet, false);
                        }
                    } else {
                        if (isCloudOpenForHdc && isHdcOpenForCloud) {
                            onVirtualGalleryOrHDCAlbumClick(mIsCurrentSelectedTab, false);
                        } else {
                            onVirtualGalleryOrHDCAlbumClick(isSet, false);
                        }
                    }

                    // Resets the time-bucket media set after the target changes.
                    resetMediaSet();
                }

                private void resetMediaSet() {
                    Path path = Path.fromString("/gallery/album/timebucket");
                    MediaObject object = path.getObject();
                    if (object instanceof MediaSet) {
                        MediaSet mediaSetToReset = (MediaSet) object;
                        mediaSetToReset.reset();
                    }
                }

                // Refreshes the virtual rows once the dialog is gone.
                @Override
                public void onDialogDismiss() {
                    // update virtual albumset style
                    updateVirtualStyle();
                }
            };

    /**
     * Stores the share-album sync state on the album and in settings; turning it on starts a
     * forced share sync with reason 44, and turning it off starts the share data clearing service
     * and ends share thumbnail tasks.
     */
    private void onShareSyncSwitchClick(VirtualPhotoShareSyncAlbum shareSyncAlbum, boolean isChecked) {
        // set album sync state
        shareSyncAlbum.setPhotoShareSync(isChecked);
        PhotoShareUtils.updateShareAlbumSyncState(mContext, isChecked);
        GalleryLog.info(TAG, "set share album switch: " + isChecked);

        if (isChecked) {
            // start share album force sync
            CloudAlbumSyncHelper.getsInstance().startShareAlbumForceSync(44);
        } else {
            // clear share sync data when closed share sync switch
            Intent intent = new Intent("com.huawei.gallery.photoshare.action.SHARE_ALBUM_CLOSE");
            intent.setClass(mContext, ClearCloudDataService.class);
            /*lint -e{1057}*/
            ClearCloudDataService.getInstance().startAsyncService(intent);
            ThumbDownloadHelper.destroyShareTask();
        }
    }

    /**
     * Empties the four edit maps; the upload-all flag and the SmartLife map are left unchanged.
     */
    private void clear() {
        mUploadAlbumList.clear();
        mDisableUploadAlbumList.clear();
        mOriDisableUploadAlbumList.clear();
        mOriUploadAlbumList.clear();
    }

    /**
     * Holds the views of a virtual functional row; initViewHolder fills them.
     */
    static class ViewHolder extends ListSetAlbumHiddenDataAdapter.ViewHolder {
        private Switch switchSyncButton;
        private TextView mTitle;
        private ImageView mTitleInfo;
        private TextView mTips;
        private TextView mSummery;
        private ImageView mArrow;
        private HwSubTabWidget mTab;
        private TextView mTabText;
    }

    /**
     * Creates and tags a holder for an untagged view, or reuses the tagged holder of this type.
     */
    @Override
    protected Optional<ListSetAlbumHiddenDataAdapter.ViewHolder> getViewHolder(View view) {
        if (view == null) {
            GalleryLog.error(TAG, "convertView is null");
            return Optional.empty();
        }
        ViewHolder holder = null;
        if (view.getTag() == null) {
            holder = new ViewHolder();
            initViewHolder(view, holder);
            view.setTag(holder);
        } else if (view.getTag() instanceof ViewHolder) {
            holder = (ViewHolder) view.getTag();
        }
        return Optional.of(holder);
    }

    /**
     * Runs the base setup first; the cast assumes the holder was created by getViewHolder here.
     */
    @Override
    protected void initViewHolder(View convertView, ListSetAlbumHiddenDataAdapter.ViewHolder inHolder) {
        if (convertView == null || inHolder == null) {
            GalleryLog.error(TAG, "input is null");
            return;
        }
        super.initViewHolder(convertView, inHolder);
        ViewHolder holder = (ViewHolder) inHolder;
        holder.switchSyncButton = (Switch) convertView.findViewById(R.id.switchSyncButton);
        holder.mTitle = (TextView) convertView.findViewById(R.id.title);
        holder.mTitleInfo = (ImageView) convertView.findViewById(R.id.title_info);
        holder.mTips = (TextView) convertView.findViewById(R.id.title_tips);
        holder.mSummery = (TextView) convertView.findViewById(R.id.summary);
        holder.mArrow = (ImageView) convertView.findViewById(R.id.arrow);
        holder.mTab = (HwSubTabWidget) convertView.findViewById(R.id.subTab_layout);
        holder.mTabText = (TextView) convertView.findViewById(R.id.subTab_layout_text);
    }

    /**
     * Applies the base virtual-row layout, then the type-specific title, tips and switch.
     */
    @Override
    protected void addVirtualFunctionalAlbumSetLayout(ListSetAlbumHiddenDataAdapter.ViewHolder inHolder,
                                                      MediaSet mediaSet) {
        if (inHolder == null || mediaSet == null) {
            GalleryLog.error(TAG, "input is null");
            return;
        }
        ViewHolder holder = (ViewHolder) inHolder;
        super.addVirtualFunctionalAlbumSetLayout(holder, mediaSet);
        initFunctionLayout(holder, mediaSet);
        GalleryLog.debug(TAG, "isUploaded=" + mediaSet.isUploaded());
    }

    /**
     * A RESID_GONE id hides the view; any other id sets its string and shows it.
     */
    private void setTextAndVisibility(TextView view, /*lint -e{578}*/int resId) {
        if (view == null) {
            return;
        }
        if (resId == RESID_GONE) {
            view.setVisibility(View.GONE);
        } else  {
            view.setText(mContext.getString(resId));
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets recycled state first, then configures by row type. The unsupported cloud row and the
     * tab row return before switch binding; the divider row hides its divider and still binds a
     * switch.
     */
    private void initFunctionLayout(ViewHolder holder, MediaSet mediaSet) {
        if (holder.mTitle == null || holder.mTips == null) {
            GalleryLog.error(TAG, "fail to get title");
            return;
        }
        setSummary(holder, false);
        // Detaching before setSwitchButtonStatus changes the checked state keeps the previous
        // row's listener from firing on a recycled view.
        holder.switchSyncButton.setOnCheckedChangeListener(null);
        holder.mTab.setVisibility(View.GONE);
        holder.mTabText.setVisibility(View.GONE);
        holder.mTitleInfo.setVisibility(View.GONE);

        if (mediaSet instanceof VirtualCloudSyncAlbum) {
            setTextAndVisibility(holder.mTitle, R.string.gallery_sync_cloud);
            setTextAndVisibility(holder.mTips, R.string.camera_default_open_tips);
            setSummary(holder, !mIsSupportCloudSetting);
            if (!mIsSupportCloudSetting) {
                holder.switchSyncButton.setVisibility(View.GONE);
                holder.albumSetDivider.setOnClickListener(view -> PhotoShareUtils.login(mContext));
                return;
            } else {
                holder.mTitleInfo.setVisibility(View.VISIBLE);
                holder.mTitleInfo.setOnClickListener(view -> showBubbleTips(false, holder));
            }
        } else if (mediaSet instanceof VirtualGallerySyncHDCAlbum) {
            setTextAndVisibility(holder.mTitle, R.string.gallery_sync_hdc);
            setTextAndVisibility(holder.mTips, R.string.camera_default_open_tips);
            holder.mTitleInfo.setVisibility(View.VISIBLE);
            holder.mTitleInfo.setOnClickListener(view -> showBubbleTips(true, holder));
        } else if (mediaSet instanceof VirtualGalleryOrHDCAlbum) {
            /*lint -e{641}*/
            setTextAndVisibility(holder.mTitle, RESID_GONE);
            /*lint -e{641}*/
            setTextAndVisibility(holder.mTips, RESID_GONE);
            buildWithTabClick(holder);
            return;
        } else if (mediaSet instanceof VirtualPhotoShareSyncAlbum) {
            setTextAndVisibility(holder.mTitle, R.string.list_album_set_share_album);
            setTextAndVisibility(holder.mTips, R.string.share_album_tips);
        } else if (mediaSet instanceof VirtualUploadAlbum) {
            setTextAndVisibility(holder.mTitle, R.string.list_sync_all_album);
            /*lint -e{641}*/
            setTextAndVisibility(holder.mTips, RESID_GONE);
        } else if (mediaSet instanceof VirtualDividerAlbum) {
            holder.albumSetDivider.setVisibility(View.GONE);
        } else {
            GalleryLog.info(TAG, "unknown mediaSet \uff1a" + mediaSet.getClass());
        }
        setSwitchButtonStatus(mediaSet, holder.switchSyncButton);
    }

    /**
     * Keeps at most one bubble: any open bubble is dismissed before a new one is built, and "Learn
     * more" forwards to the tips listener and dismisses it too.
     */
    private void showBubbleTips(boolean isHDCTips, ViewHolder holder) {
        if (mBubblePopupWindow != null) {
            mBubblePopupWindow.dismiss();
        }
        if (holder.mTitleInfo == null || holder.itemView == null || mContext == null) {
            return;
        }
        View.OnClickListener learnMoreListener = view -> {
            if (mTipsListener != null) {
                mTipsListener.onLearnMore(isHDCTips);
            }
            if (mBubblePopupWindow != null) {
                mBubblePopupWindow.dismiss();
            }
        };
        String target = isHDCTips ? GalleryUtils.getString(R.string.list_only_smart_storage) :
                GalleryUtils.getString(R.string.gallery_cloud);
        // The tip text is one template filled with either the smart-storage name or the cloud
        // name.
        String tips = mContext.getResources().getString(R.string.virtual_hdc_sync_album_tips, target);

        mBubblePopupWindow = new BubbleTipsPopupWindow.Builder(mContext)
                .setAlpha(1.0F)
                .setTips(tips)
                .setArrowStartLocation(1)
                .setNegativeButton(mContext.getString(R.string.search_learn_more), learnMoreListener)
                .create();
        mBubblePopupWindow.show(holder.mTitleInfo, holder.itemView);
    }

    /**
     * When shown, the summary reads on (index 0) or off (index 1) from the cloud photo switch,
     * together with the arrow; otherwise both are hidden.
     */
    private void setSummary(ViewHolder holder, boolean show) {
        TextView summary = holder.mSummery;
        ImageView imageView = holder.mArrow;
        if (summary == null || imageView == null) {
            return;
        }
        if (show) {
            summary.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
            String[] summerys = {mContext.getString(R.string.switch_state_on),
                    mContext.getString(R.string.switch_state_off)};
            int index = PhotoShareUtils.isCloudPhotoSwitchOpen() ? 0 : 1;
            summary.setText(summerys[index]);
        } else {
            summary.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * The listener is detached before unchecking so clearing a row does not record an edit.
     */
    @Override
    protected void clearLayoutInfo(ListSetAlbumHiddenDataAdapter.ViewHolder inHolder) {
        super.clearLayoutInfo(inHolder);
        if (inHolder instanceof ViewHolder) {
            ViewHolder holder = (ViewHolder) inHolder;
            holder.switchSyncButton.setOnCheckedChangeListener(null);
            holder.switchSyncButton.setChecked(false);
        }
    }

    /**
     * The upload-all flag restarts at NOT_OPERATION; the edit maps are not cleared here.
     */
    @Override
    public void resume() {
        super.resume();
        mUploadAllFlag = NOT_OPERATION;
    }

    /**
     * Writes the buffered edits and sets the SmartLife preference before the base pause runs.
     */
    @Override
    public void pause() {
        updateAllOperations(mUploadAlbumList, mDisableUploadAlbumList, mIsFromSmartStoreSync, mUploadAllFlag);
        ifShowDialogToSmartLife();
        super.pause();
    }

    /**
     * A bubble anchored to the old layout is dismissed.
     */
    @Override
    public void configurationChanged() {
        if (mBubblePopupWindow != null) {
            mBubblePopupWindow.dismiss();
        }
    }

    /**
     * Turning on records the album only when its cloud and HDC upload states differ; turning off
     * always removes it.
     */
    private void refreshLinkToSmartLifeMap(GalleryEntityAlbum album, boolean isChecked) {
        //when actively turn on the switch of "Add to HDC & Cloud", need Pop-up the disclaimer
        if (isChecked) {
            boolean isUpload = album.isUploadStatusOpen();
            boolean isHDCUpload = album.isHDCUploadStatusOpen();
            if(isUpload != isHDCUpload){
                mLinkToSmartLifeMap.put(album.getBucketId(), true);
            }
        }else{
            mLinkToSmartLifeMap.remove(album.getBucketId());
        }
    }

    /**
     * Sets the preference only when the combined status is 2 and at least one entry is true.
     */
    private void ifShowDialogToSmartLife(){
        if (mLinkToSmartLifeMap == null || mLinkToSmartLifeMap.isEmpty()) {
            return;
        }
        if (PhotoShareUtils.isCloudAndHDCStatus() == /*lint -e{641}*/2) {
            //whether there is a choice to synchronize the albums to SmartLife or not
            for (Boolean isLinkToSmartLife : mLinkToSmartLifeMap.values()) {
                if (isLinkToSmartLife) {
                    //set key "showDialogToSmartLife" so the SmartLife dialog pops up next time
                    SharePreferenceUtils.putBoolean(mContext, "showDialogToSmartLife", true);
                    break;
                }
            }
        }
    }

    /**
     * Returns early when there is no flag and no edit. Otherwise one background thread applies, in
     * order: a bulk status write, the per-album exceptions, task cancellation and the sync-all
     * flag.
     */
    private void updateAllOperations(Map<String, ContentValues> uploadAlbumList,
                                     Map<String, ContentValues> disableUploadAlbumList,
                                     boolean isFromHDCUpload, int uploadAllFlag) {
        if (uploadAllFlag == NOT_OPERATION && uploadAlbumList.isEmpty() && disableUploadAlbumList.isEmpty()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                GalleryLog.debug(TAG, "uploadAllFlag is :" + uploadAllFlag + ""
                        + "|uploadAlbumList is :" + uploadAlbumList.toString()
                        + "|mDisableUploadAlbumList is :" + disableUploadAlbumList.toString());

                // The bulk write to 1 runs before the pending-off albums are set to 0, so the
                // exceptions override it; only those excepted albums have their tasks cancelled.
                if (uploadAllFlag == UPLOAD_ALL) {
                    updateAllEntityAlbum(1, isFromHDCUpload);
                    updateUploadStatus(0, disableUploadAlbumList, isFromHDCUpload);
                    cancelTaskByDisableUploadList(disableUploadAlbumList, isFromHDCUpload);
                } else if (uploadAllFlag == DISABLE_UPLOAD_ALL) {
                    // All albums go to 0, then pending-on albums return to 1, and cloud tasks of
                    // every loaded album outside that list are cancelled.
                    updateAllEntityAlbum(0, isFromHDCUpload);
                    updateUploadStatus(1, uploadAlbumList, isFromHDCUpload);
                    cancelTaskExcludeUploadList(uploadAlbumList, isFromHDCUpload);
                } else {
                    // Without upload-all only the individual edits are written: offs first, then
                    // ons.
                    updateUploadStatus(0, disableUploadAlbumList, isFromHDCUpload);
                    updateUploadStatus(1, uploadAlbumList, isFromHDCUpload);
                    cancelTaskByDisableUploadList(disableUploadAlbumList, isFromHDCUpload);
                }
                updateSyncAllFlag(disableUploadAlbumList, uploadAllFlag, isFromHDCUpload);
            }
        }).start();
    }

    /**
     * Sync-all is 1 only when the flag is UPLOAD_ALL and nothing is pending off. For example,
     * UPLOAD_ALL with one album turned off gives 0; the value goes to the HDC or the cloud setting
     * by target.
     */
    final void updateSyncAllFlag(Map<String, ContentValues> disableUploadAlbumList, int uploadAllFlag,
                                 boolean isFromHDCUpload) {
        int syncAll = (uploadAllFlag == UPLOAD_ALL && disableUploadAlbumList.isEmpty()) ? 1 : 0;
        if (isFromHDCUpload) {
            PhotoAlbumUploadHelper.getInstance().setHdcSyncAll(syncAll, false);
        } else {
            PhotoAlbumUploadHelper.getInstance().setSyncAll(syncAll, false);
        }
    }

    /**
     * The HDC target ignores the map and starts an HDC sync with reason 55 plus the media syncer
     * service. The cloud target cancels the upload task of each album by lPath, and a non-zero
     * result is only logged.
     */
    final void cancelTaskByDisableUploadList(Map<String, ContentValues> disableUploadAlbumList,
                                             boolean isFromHDCUpload) {
        if (isFromHDCUpload) {
            HdcSdkProxy.getInstance().startSync(55, true);
            MediaSyncerService.getInstance().startAsyncService(new Intent(mContext.getApplicationContext(),
                    MediaSyncerService.class));
        } else {
            for (Map.Entry<String, ContentValues> entry : disableUploadAlbumList.entrySet()) {
                String lAlbumPath = entry.getValue().getAsString("lPath");
                int result = CloudAlbumSdkHelper.cancelUploadTask(lAlbumPath);
                if (result != 0) {
                    GalleryLog.error(TAG, "cancelUploadTask" + " fail" + " albumId:"
                            + entry.getKey() + ";" + "result:" + result);
                }
            }
        }
    }

    /**
     * Queries albums outside the camera and hidden buckets whose status column for this target
     * differs from uploadStatus, skips local garbage albums and, when enabling HDC, empty-show
     * albums with no media, then writes the rest in batches.
     */
    final void updateAllEntityAlbum(int uploadStatus, boolean isFromHDCUpload) {
        String uploadType = isFromHDCUpload ? "hdcUploadStatus" : "uploadStatus";
        // Matches albums outside the camera and hidden buckets, not marked dirty 4, whose status
        // differs from the target or whose status column is NULL.
        String selection = "relativeBucketId NOT IN ("
                + GalleryUtils.getBucketId(ConstantUtils.CAMERA_PATH) + ","
                + HideUtils.GALLERY_HIDE_RELATIVE_BUCKET_ID + ")"
                + " AND " + "(dirty != 4)"
                + " AND (" + uploadType + " != ?"
                + " OR " + uploadType + " IS NULL)";
        // The target status is bound as the only query argument.
        String[] selectionArgs = new String[]{String.valueOf(uploadStatus)};
        List<GalleryAlbum> galleryAlbums = GalleryAlbum.query(selection, selectionArgs, null);
        Map<String, ContentValues> uploadAllAlbum = new ConcurrentHashMap<>(MAP_SIZE);

        for (GalleryAlbum galleryAlbum : galleryAlbums) {
            ContentValues values = galleryAlbum.getValues();
            // Local albums (cloud 0) that the garbage filter recognizes are skipped.
            if (values.getAsInteger("cloud") == 0
                    && GarbageAlbum.getInstance().isGaryAlbum(values.getAsString("lPath"))) {
                String albumId = values.getAsString("albumId");
                GalleryLog.info(TAG, "garbage album:" + albumId);
                continue;
            }

            // empty show album do not need update when enabling HDC upload
            if (uploadStatus == 1 && isFromHDCUpload
                    && galleryAlbum.getEmptyShow() == 1) {
                // Timed only for the debug log below.
                long startTime = System.currentTimeMillis();
                if (isEmptyAlbum(values.getAsString("relativeBucketId"))) {
                    String bucketId = values.getAsString("albumId");
                    GalleryLog.debug(TAG, "album is empty show:" + bucketId + " cost time:"
                            + (System.currentTimeMillis() - startTime));
                    continue;
                }
            }

            uploadAllAlbum.put(values.getAsString("relativeBucketId"), values);
            // Flushes a batch and reuses the map once it passes CACHE_SIZE.
            if (uploadAllAlbum.size() > CACHE_SIZE) {
                updateUploadStatus(uploadStatus, uploadAllAlbum, isFromHDCUpload);
                uploadAllAlbum.clear();
            }
        }
        // Writes the remainder smaller than a full batch.
        if (uploadAllAlbum.size() > 0) {
            updateUploadStatus(uploadStatus, uploadAllAlbum, isFromHDCUpload);
            uploadAllAlbum.clear();
        }
    }

    /**
     * An empty id counts as empty; otherwise the album is empty when the count of media types 1
     * and 3 on mounted storage for that relative bucket is zero or less.
     */
    private boolean isEmptyAlbum(String bucketId) {
        if (TextUtils.isEmpty(bucketId)) {
            return true;
        } else {
            String selection = "media_type IN (1,3) AND relative_bucket_id =? AND "
                    + GalleryDataUtils.getExcludeUnMountStorageString();
            String[] selectionArgs = new String[]{bucketId};
            return GalleryDatabaseUtils.queryCount(GalleryMedia.URI, selection, selectionArgs) <= 0;
        }
    }

    /**
     * Cloud target only: walks the loaded albums in the data window and cancels the upload task of
     * each one not pending on.
     */
    final void cancelTaskExcludeUploadList(Map<String, ContentValues> uploadAlbumList, boolean isFromHDCUpload) {
        if (isFromHDCUpload) {
            return;
        }
        int totalSize = mDataWindow.getSize();
        for (int i = 0; i < totalSize; i++) {
            MediaSet mediaSet = mSource.getMediaSet(i);
            if (!(mediaSet instanceof GalleryEntityAlbum)) {
                continue;
            }
            GalleryEntityAlbum albumItem = (GalleryEntityAlbum) mediaSet;

            // albums are keyed by relative bucket id
            String key = String.valueOf(albumItem.getRelativeBucketId());
            if (uploadAlbumList.containsKey(key)) {
                continue;
            } else {
                String lAlbumPath = albumItem.getLPath();
                int result = CloudAlbumSdkHelper.cancelUploadTask(lAlbumPath);
                if (result != 0) {
                    GalleryLog.error(TAG, "cancelUploadTask" + " fail" + " albumId:" + key + ";" + "result:"
                            + result);
                }
            }
        }
    }

    /**
     * Batch update upload status.
     *
     * @param status    upload status
     * @param albumList album map set
     * @param isHDC     if from HDC
     */
    public static void updateUploadStatus(int status, Map<String, ContentValues> albumList, boolean isHDC) {
        // Static helper: an empty map is logged and skipped. HDC sets hdcUploadStatus, plus hdc=1
        // when enabling, and syncs the media library and cache; cloud sets uploadStatus and
        // updates the cache. The same values are then written to every row with a listed relative
        // bucket id, excluding dirty 4.
        if (JavaMapUtils.isEmpty(albumList)) {
            GalleryLog.debug(TAG, "updateUploadStatus with empty albumMap");
            return;
        }
        ContentValues values = new ContentValues();
        if (isHDC) {
            values.put("hdcUploadStatus", status);
            if (status == 1) {
                values.put("hdc", 1);
            }
            HdcSyncUtils.syncAlbumsToMediaLibrary(albumList, status);
            GalleryAlbumCache.getInstance().setHdcUpload(albumList.keySet(), status);
        } else {
            values.put("uploadStatus", status);
            GalleryAlbumCache.getInstance().setCloudUpload(albumList.keySet(), status);
        }
        String selection = GalleryAlbum.getRelativeBucketIdWhereClause(albumList.keySet());
        selection += " AND (dirty != 4)";
        int updateCount = GalleryAlbum.update(values, selection, null);
        GalleryLog.debug(TAG, "updateUploadStatus result = " + updateCount);
    }

    /**
     * setting current upload status.
     *
     * @param operateFlag   operate upload all button flag
     * @param isAlbumBackup upload cloud
     */
    private boolean isUpload(int operateFlag /*lint -e{578}*/, boolean isAlbumBackup) {
        // An explicit upload-all choice overrides the album's stored backup state, which is used
        // only when no choice was made.
        if (operateFlag == UPLOAD_ALL) {
            return true;
        } else if (operateFlag == DISABLE_UPLOAD_ALL) {
            return false;
        } else {
            return isAlbumBackup;
        }
    }
}
