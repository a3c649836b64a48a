/*
 * Decides how a paste treats a target file that may already exist locally or in the cloud or hdc
 * libraries, by comparing the source and target exist-state bytes held in a PasteWorker.ItemState.
 * getPastePolicy first calls parseItemState, which rebuilds the shared mItemStateRecorder of
 * bit-contains and exact-equality flags, and only then reads it through the private handlers, so
 * those handlers depend on a parse having run first. Results come back two ways: an int policy
 * code, -1 when nothing special applies, and boolean markers put into the caller's Bundle.
 * Subclasses implement checkSameFileExistence to compute a state byte for the file matching a
 * destination path.
 */
package com.android.gallery3d.data.mediaitem.syncswitch;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.mediaitem.state.MediaItemLocalState;
import com.android.gallery3d.data.mediaitem.state.MediaItemRemoteState;
import com.android.gallery3d.data.mediaitem.state.MediaItemStateHelper;
import com.android.gallery3d.data.mediaitem.state.MediaItemStater;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.PasteWorker;
import com.huawei.gallery.util.commonutils.BundleUtils;

public abstract class BaseSyncSwitchStater {

    private static final String TAG = LogTags.getAppTag("BaseSyncSwitchStater");
    /**
     * Set by parseItemState and read by getPastePolicy and the handlers it calls; null until the
     * first parse.
     */
    private ItemTransitStateRecorder mItemStateRecorder;

    /**
     * Check if target paste action exist before do delete and copy.
     * @return the strategy for paste action
     */
    public int getPastePolicy(int pasteType, MediaItem srcItem, Bundle data,
            PasteWorker.ItemState itemState, PasteWorker.PasteEventHandler handler) {
        // Without an item state nothing can be compared, so the default policy -1 is returned.
        if (itemState == null) {
            return -1;
        }
        // Must precede every recorder read below; it replaces any recorder left from an earlier
        // item.
        parseItemState(itemState);
        boolean isDestSameName = mItemStateRecorder.isSameNameDiffFile;
        // Checked first: a target carrying the 0x80 flag is resolved by checkSameNameExist alone,
        // so the later exact-equality tests only ever see target states without that flag.
        if (isDestSameName) {
            return checkSameNameExist(itemState);
        }
        boolean isDestExist = mItemStateRecorder.isTargetFileExist;
        // True when source and target share a library: cloud with cloud, hdc with hdc, or local
        // with local; e.g. source 0x03 and target 0x01 match on the local bit.
        if (isDestExist) {
            return handleTargetFileExist(pasteType, srcItem, data, itemState, handler);
        }
        boolean isOriginContainLocal = mItemStateRecorder.isOriginalContainLocal;
        boolean isDestContainRemote = mItemStateRecorder.isTargetContainCloud
                || mItemStateRecorder.isTargetContainHdc;
        // Reached only when no library is shared, e.g. source 0x01 and target 0x02; the target
        // state is the one handed on for the hidden-album bit checks.
        if (isOriginContainLocal && isDestContainRemote) {
            handleOriginLocalTargetRemote(itemState.getTargetState(), data, pasteType);
            return -1;
        }
        boolean isOriginContainRemote = mItemStateRecorder.isOriginalContainCloud
                || mItemStateRecorder.isOriginalContainHdc;
        boolean isDestContainAny = mItemStateRecorder.isTargetContainAny;
        // E.g. source 0x02 and target 0x01 marks cloud records for merging into the local file,
        // yet the policy stays -1.
        if (isOriginContainRemote && isDestContainAny) {
            handleMergeRemoteToLocal(itemState.getOriginalState(), data);
        }
        return -1;
    }

    private int handleTargetFileExist(int pasteType, MediaItem srcItem, Bundle data,
            PasteWorker.ItemState itemState, PasteWorker.PasteEventHandler handler) {
        // A missing hideFlag reads as 0.
        int hideFlag = BundleUtils.getInt(data, "hideFlag", 0);
        // All four conditions must hold to return 2: paste type other than 1, hideFlag other than
        // 2, a non-null source item, and notifyEventSameNameFile returning false.
        if (pasteType != 1
                && hideFlag != 2
                && srcItem != null
                && !PasteWorker.notifyEventSameNameFile(1,
                srcItem.getName(), data, handler)) {
            return 2;
        }
        // && binds tighter than ||, so this is (cloud+local source and local-only target) or
        // (hdc+local source and local-only target), all exact byte comparisons, e.g. source 0x03
        // with target 0x01.
        if (mItemStateRecorder.isOriginalCloudLocalState && mItemStateRecorder.isTargetLocalState
                || mItemStateRecorder.isOriginalHdcLocalState
                && mItemStateRecorder.isTargetLocalState) {
            // case cloud(local) and local
            handleMergeRemoteToLocal(itemState.getOriginalState(), data);
            return -1;
        } else if (mItemStateRecorder.isOriginalCloudLocalState
                && mItemStateRecorder.isTargetCloudState
                || mItemStateRecorder.isOriginalHdcLocalState
                && mItemStateRecorder.isTargetHdcState) {
            // case cloud(local) and cloud or local and cloud
            handleOriginLocalTargetRemote(data);
            // Same Bundle marking as the fallback below; only the returned policy differs, -1 here
            // against 0 there.
            return -1;
        }
        // case not the above cases and target file exist
        handleOriginLocalTargetRemote(data);
        // Any other shared-library pair, e.g. source 0x02 and target 0x03, ends with policy 0
        // after the same marking.
        return 0;
    }

    /**
     * Mark the remote records to be merged into the local file.
     */
    private void handleMergeRemoteToLocal(byte originState, Bundle data) {
        // Markers live in the caller's Bundle, so without one there is nothing to record.
        if (data == null) {
            return;
        }
        // Prepare to merge the local file with cloud item records.
        if (MediaItemStater.isContainRemoteState(originState, MediaItemStater.RemoteType.CLOUD)) {
            data.putBoolean("key-merge-cloud-to-local", true);
        }
        // Prepare to merge the local file with hdc item records.
        if (MediaItemStater.isContainRemoteState(originState, MediaItemStater.RemoteType.HDC)) {
            data.putBoolean("key-merge-hdc-to-local", true);
        }
    }

    /**
     * Mark hidden item updates, then handle the source file by paste state.
     */
    private void handleOriginLocalTargetRemote(byte srcState, Bundle data, int pasteType) {
        if (data == null) {
            return;
        }
        // The hidden-album branch needs paste type 1 and a target path containing
        // /Pictures/hiddenAlbum; otherwise only the paste-state marking below applies.
        String targetGalleryPath = BundleUtils.getString(data, "key-same-paste-target");
        // handle hidden item's sync switch status
        if (pasteType == 1 && !TextUtils.isEmpty(targetGalleryPath)
                && targetGalleryPath.contains("/Pictures/hiddenAlbum")) {
            // Flags follow the bits of the passed state: 0x02 sets the cloud key, 0x04 the hdc
            // key, 0x06 both.
            if (MediaItemStater.isContainRemoteState(srcState, MediaItemStater.RemoteType.CLOUD)) {
                data.putBoolean("update-cloud-hidden-item", true);
            }
            if (MediaItemStater.isContainRemoteState(srcState, MediaItemStater.RemoteType.HDC)) {
                data.putBoolean("update-hdc-hidden-item", true);
            }
        }
        // Runs whether or not the hidden-album keys were set.
        handleOriginLocalTargetRemote(data);
    }

    /**
     * Mark the source file for self delete or skip copy, by the current paste state.
     */
    private void handleOriginLocalTargetRemote(Bundle data) {
        if (data == null) {
            return;
        }
        // The DataManager holding the current paste state is reached through the application
        // context; any missing link leaves the Bundle untouched.
        Context context = GalleryUtils.getContext();
        if (!(context instanceof GalleryApp)) {
            return;
        }
        DataManager dm = ((GalleryApp) context).getDataManager();
        if (dm == null) {
            return;
        }
        // Paste state 2 adds key-self-delete and 1 adds key-skip-copy; any other value adds
        // neither.
        if (dm.getCurrentPasteState() == 2) {
            data.putBoolean("key-self-delete", true);
        }
        if (dm.getCurrentPasteState() == 1) {
            data.putBoolean("key-skip-copy", true);
        }
    }

    /**
     * Check whether the target holds a same-name different file in any library.
     */
    private int checkSameNameExist(PasteWorker.ItemState itemState) {
        // Each test ORs 0x80 into a single-library state, so it passes only when the target holds
        // both the flag and that library's bit; e.g. 0x82 passes the cloud test.
        MediaItemStateHelper targetHelper = new MediaItemStateHelper(itemState.getTargetState());
        boolean isDestHasCloud = targetHelper.isContainState(MediaItemStater.
                markSameNameDiffFileLabel(new MediaItemRemoteState(MediaItemStater.RemoteType.CLOUD).getState()));
        boolean isDestHasHdc = targetHelper.isContainState(MediaItemStater.
                markSameNameDiffFileLabel(new MediaItemRemoteState(MediaItemStater.RemoteType.HDC).getState()));
        boolean isDestHasRemote = isDestHasCloud || isDestHasHdc;
        boolean isDestHasLocal = targetHelper.isContainState(
                MediaItemStater.markSameNameDiffFileLabel(new MediaItemLocalState().getState()));
        boolean isDestHasAny = isDestHasRemote || isDestHasLocal;
        // 15 when any library bit accompanies the flag; a lone 0x80 gives -1.
        return isDestHasAny ? 15 : -1;
    }

    /**
     * Turns the two state bytes into named flags: the Contain fields test single bits, while the
     * ...State fields compare whole bytes, so 0x03 contains local but is not the local state.
     */
    private void parseItemState(PasteWorker.ItemState itemState) {
        GalleryLog.info(TAG, "target exists, local state: " + itemState.getOriginalState()
                + ", target state: " + itemState.getTargetState());
        MediaItemStateHelper originHelper = new MediaItemStateHelper(itemState.getOriginalState());
        MediaItemStateHelper targetHelper = new MediaItemStateHelper(itemState.getTargetState());
        // A fresh recorder on every call, so flags from a previous item never carry over.
        mItemStateRecorder = new ItemTransitStateRecorder();

        mItemStateRecorder.isOriginalContainCloud = originHelper
                .isContainAnyRemote(MediaItemStater.RemoteType.CLOUD);
        mItemStateRecorder.isOriginalContainHdc = originHelper.isContainAnyRemote(MediaItemStater.RemoteType.HDC);
        mItemStateRecorder.isOriginalContainLocal = originHelper.isContainLocal();

        mItemStateRecorder.isTargetContainCloud = targetHelper
                .isContainAnyRemote(MediaItemStater.RemoteType.CLOUD);
        mItemStateRecorder.isTargetContainHdc = targetHelper.isContainAnyRemote(MediaItemStater.RemoteType.HDC);
        mItemStateRecorder.isTargetContainLocal = targetHelper.isContainLocal();
        mItemStateRecorder.isTargetContainAny = mItemStateRecorder.isTargetContainCloud
                || mItemStateRecorder.isTargetContainHdc || mItemStateRecorder.isTargetContainLocal;

        // The target counts as existing when source and target hold the same remote bit, or both
        // hold the local bit.
        mItemStateRecorder.isAllContainRemote = mItemStateRecorder.isOriginalContainCloud
                && mItemStateRecorder.isTargetContainCloud
                || mItemStateRecorder.isOriginalContainHdc
                && mItemStateRecorder.isTargetContainHdc;
        mItemStateRecorder.isAllContainLocal = mItemStateRecorder.isOriginalContainLocal
                && mItemStateRecorder.isTargetContainLocal;
        mItemStateRecorder.isTargetFileExist = mItemStateRecorder.isAllContainRemote
                || mItemStateRecorder.isAllContainLocal;

        // Exact matches only: 0x03 for cloud+local and 0x05 for hdc+local; an extra bit, e.g.
        // 0x07, fails both.
        mItemStateRecorder.isOriginalCloudLocalState = originHelper
                .isEqualsRemoteLocalState(MediaItemStater.RemoteType.CLOUD);
        mItemStateRecorder.isOriginalHdcLocalState = originHelper
                .isEqualsRemoteLocalState(MediaItemStater.RemoteType.HDC);
        mItemStateRecorder.isTargetLocalState = targetHelper.isEqualsLocalState();
        mItemStateRecorder.isTargetCloudState = targetHelper
                .isEqualsRemoteState(MediaItemStater.RemoteType.CLOUD);
        mItemStateRecorder.isTargetHdcState = targetHelper
                .isEqualsRemoteState(MediaItemStater.RemoteType.HDC);

        // Only the 0x80 bit is tested here; the library bits beside it are read later by
        // checkSameNameExist.
        mItemStateRecorder.isSameNameDiffFile = targetHelper.isSameNameDiffFile();
    }

    /**
     * Implementations return the exist-state byte of the file matching dstPath and may write extra
     * keys into data.
     */
    public abstract byte checkSameFileExistence(String dstPath, ContentValues value, Bundle data);

    /**
     * Snapshot of booleans derived from one source/target pair; every field is assigned in
     * parseItemState.
     */
    private static class ItemTransitStateRecorder {
        boolean isOriginalContainCloud;
        boolean isOriginalContainHdc;
        boolean isOriginalContainLocal;
        boolean isTargetContainCloud;
        boolean isTargetContainHdc;
        boolean isTargetContainLocal;
        boolean isTargetContainAny;
        boolean isAllContainRemote;
        boolean isAllContainLocal;
        boolean isTargetFileExist;
        boolean isOriginalCloudLocalState;
        boolean isOriginalHdcLocalState;
        boolean isTargetLocalState;
        boolean isTargetCloudState;
        boolean isTargetHdcState;
        boolean isSameNameDiffFile;
    }

}
