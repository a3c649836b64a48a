/*
 * Static helpers behind the single-photo page's menu actions, each turning a user action on the
 * current MediaItem and its MediaSet into an activity launch, a media-data update or an analytics
 * report. Launch helpers fill a Bundle with string keys and start an activity, often for a result,
 * so the calling activity has to handle the matching request codes (300, 230, 201, 108).
 * getTargetAlbum reads a result intent's extras and applies the chosen kind through a
 * ClassifyFileOperation, which must get the current item before it acts. findTargetPathInAlbum and
 * getTargetPath decide, from the type of the browsed set, whether a path fits it and which path
 * tree a new content URI maps to. checkDownloadAndDoAction runs a callback's action either at once
 * or after a download of the item finishes.
 */
package com.huawei.gallery.view.app.singlephoto.photomenu;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.Toast;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.GalleryMediaItem;
import com.android.gallery3d.data.ListAlbumPreloadingData;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.album.GalleryCommonVirtualAlbum;
import com.android.gallery3d.data.album.GalleryEntityAlbum;
import com.android.gallery3d.data.album.LocalBucketAlbum;
import com.android.gallery3d.data.album.LocalCameraAlbum;
import com.android.gallery3d.data.album.PhotoShareAlbum;
import com.android.gallery3d.data.discover.DiscoverLocation;
import com.android.gallery3d.data.image.GalleryImage;
import com.android.gallery3d.data.image.LocalImage;
import com.android.gallery3d.data.photoshare.PhotoShareAlbumInfo;
import com.android.gallery3d.data.photoshare.PhotoShareMediaItem;
import com.android.gallery3d.data.video.GalleryVideo;
import com.android.gallery3d.data.video.LocalVideo;
import com.android.gallery3d.ui.MenuActionParams;
import com.android.gallery3d.ui.MenuExecutor;
import com.android.gallery3d.ui.MenuExecutorFactoryUtils;
import com.android.gallery3d.ui.SelectionManager;
import com.android.gallery3d.util.ConstantUtils;
import com.android.gallery3d.util.ContextedUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GallerySharePreferenceUtils;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.ReportToBigDataFromCamera;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.google.gson.JsonObject;
import com.huawei.android.content.IntentExEx;
import com.huawei.android.hicloud.album.service.vo.FileData;
import com.huawei.android.hicloud.album.service.vo.RiskInform;
import com.huawei.android.hicloud.album.service.vo.ShareAlbumData;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.app.GalleryMain;
import com.huawei.gallery.app.PasteActivity;
import com.huawei.gallery.app.SinglePhotoActivity;
import com.huawei.gallery.app.SlotAlbumActivity;
import com.huawei.gallery.barcode.BarcodeScanResultItem;
import com.huawei.gallery.editor.tools.MakeupUtils;
import com.huawei.gallery.feature.discover.DiscoverPolicy;
import com.huawei.gallery.feature.photorectify.PhotoRectifyPolicy;
import com.huawei.gallery.hwpartnerapp.HwPartnerStorageManager;
import com.huawei.gallery.media.GalleryShareFileInfo;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSdkHelper;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSyncHelper;
import com.huawei.gallery.photoshare.download.ThirdPartyShareMediaDownloadHelper;
import com.huawei.gallery.photoshare.utils.ClassifyFileOperation;
import com.huawei.gallery.photoshare.utils.NetworkUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.util.MnoteDetail;
import com.huawei.gallery.util.SafeBundle;
import com.huawei.gallery.util.SafeIntent;
import com.huawei.gallery.util.commonutils.Base32;
import com.huawei.gallery.util.datautils.MediaItemUtils;
import com.huawei.gallery.view.app.singlephoto.PhotoBrowser;
import com.huawei.gallery.view.app.singlephoto.video.VideoController;
import com.huawei.hitouch.HiTouchAgent;
import com.huawei.hitouch.PathToUriUtil;
import com.huawei.hitouch.database.AiResultBean;
import com.huawei.hitouch.database.HiTouchRecognizeImage;
import com.huawei.hitouch.database.RecognizeDbUtil;
import com.huawei.hitouch.litedetectionsdk.bean.SkillInfo;
import com.huawei.photos.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class PhotoActionUtils {
    public static final int MSG_SHOW_BARS = 204;

    /**
     * Fixed scene and label placed in every RiskInform that photoShareAccusation builds.
     */
    private static final int ACCUSATION_SCENE = 3;
    private static final String ACCUSATION_LABEL = "";
    /**
     * Value sent as "Num" with the hide-app report in reportToBigData.
     */
    private static final int HIDDEN_COUNT = 1;
    private static final String TAG = "PhotoActionUtils";
    // photo capture and taking share time limit 10s
    private static final int TAKE_PHOTO_SHARE_TIME_LIMIT = 10000;

    /**
     * No instances: every member is static, and the class holds no mutable state.
     */
    private PhotoActionUtils() {
    }

    /**
     * Opens the album grid on "/local/camera" with is-finish-when-no-items set to true, then
     * closes the caller; a null activity is only logged.
     */
    public static void handleCameraEmpty(Activity activity) {
        if (activity == null) {
            GalleryLog.error(TAG, "activity is null.");
            return;
        }
        Intent intent = new Intent(activity, SlotAlbumActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("media-path", "/local/camera");
        bundle.putBoolean("is-finish-when-no-items", true);
        intent.putExtras(bundle);
        GalleryUtils.startActivityCatchSecurityEx(activity, intent);
        Utils.safeFinishActivity(activity);
        // Passing 0 and 0 turns off the switch animation; it is called right after finish so it
        // applies to that closing.
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Returns false both when the package is absent and when the lookup throws a RuntimeException,
     * so callers can't tell the two apart.
     */
    public static boolean checkPackage(Context context, String appPackage) {
        boolean target = false;
        try {
            target = Utils.isPackagesExist(context, appPackage);
        } catch (RuntimeException ex) {
            GalleryLog.debug(TAG, "Package not found:" + ex.getMessage());
        }
        return target;
    }

    /**
     * Offline by the given network type nwT: shows a toast and stops, with no report. Online:
     * reports event 138 with the source page, then opens the album picker.
     */
    public static void onPhotoShareNotThisPerson(final Activity activity, MediaSet current, int nwT) {
        if (!NetworkUtils.isNetworkConnected(activity, nwT)) {
            ContextedUtils.showToastQuickly(activity, R.string.photoshare_toast_nonetwork,
                    Toast.LENGTH_SHORT);
            return;
        }
        JsonObject opDetail = new JsonObject();
        opDetail.addProperty("OperationFrom", "PhotoPage");
        ReportToBigDataUtils.report(138, opDetail.toString());
        chooseTargetAlbum(activity, current, nwT);
    }

    /**
     * Builds the picker's extras from the current set's path suffix; requestType picks between the
     * local people-album form and the photo-share exclude form of the path.
     */
    private static void chooseTargetAlbum(Activity activity, MediaSet current, int requestType) {
        Bundle extra = new Bundle();
        String tagId;
        // Types 21 and 25 use the suffix as the tag id as it stands and limit the picker to local
        // data.
        if (requestType == 21 || requestType == 25) {
            tagId = current.getPath().getSuffix();
            extra.putString("media-path", DataManager.getExcludePeopleAlbumSetPath(tagId, 1));
            extra.putBoolean("local-only", true);

        } else {
            String suffix = current.getPath().getSuffix();
            // Only a non-empty suffix is Base32-decoded; an empty one is passed on without
            // decoding.
            if (!TextUtils.isEmpty(suffix)) {
                tagId = Base32.decode(suffix);
            } else {
                tagId = suffix;
            }
            GalleryLog.debug(TAG, "chooseTargetAlbum path:" + suffix + ", excludeTagId:" + tagId);
            String tagPath = "/photoshare/exclude/*";
            // The "*" placeholder takes the decoded id, so a decoded id "12" yields
            // "/photoshare/exclude/12".
            extra.putString("media-path", tagPath.replace("*", tagId));
        }
        // Set in both branches, so the picker always gets the id of the tag being left.
        extra.putString("exclude-path", tagId);
        Intent intent = new Intent(activity, DiscoverPolicy.getDiscoverFeatureInstance()
                .getPhotoShareTagAlbumSetActivityClass().orElse(null));
        intent.putExtras(extra);
        // Request code 300 has to be handled in the caller's onActivityResult for the choice to
        // take effect.
        GalleryUtils.startActivityForResultCatchSecurityEx(activity, intent, 300);
    }

    /**
     * Starts document rectification on the item's path, with request code 230; a null item does
     * nothing.
     */
    public static void enterDocRectify(final Activity activity, final MediaItem mItem) {
        if (mItem == null) {
            return;
        }
        Bundle extra = new Bundle();
        extra.putString("media-item-path", mItem.getPath().toString());
        extra.putBoolean("is-secure-camera-album", false);
        PhotoRectifyPolicy.getPhotoRectifyFeatureInstance().startPhotoRectifyActivity(activity, extra, 230);
    }

    /**
     * Checks run in a fixed order: local bucket or camera set passes, the time-bucket set passes
     * only if it holds the path, other system albums pass, and any other set passes only when
     * replacement is allowed and isSupportReplace agrees.
     */
    public static boolean findTargetPathInAlbum(Path path, MediaSet current, String from,
            boolean isSupportReplace) {
        if (current == null) {
            return false;
        }
        if (isLocalSource(current)) {
            // for local source,just return true
            return true;
        } else {
            // This test must come before isSystemAlbum, which also accepts the time-bucket path
            // and would skip the index lookup.
            if (ConstantUtils.TIMEBUCKET_SOURCE_DATA_PATH.equals(current.getPath().toString())) {
                // A result of -1 from the lookup, searched from index 0, means the path is not in
                // the set.
                int index = current.getIndexOfItem(path, 0);
                return index != -1;
            } else if (isSystemAlbum(current)) {
                // system presort album,just return original item
                return true;
            } else {
                // isSupportReplace is not called when isSupportReplace is false, because the &&
                // stops evaluation early.
                return isSupportReplace && isSupportReplace(current, from);
            }
        }
    }

    /**
     * Accepts a caller path containing "/gallery/album/story", any DiscoverLocation set, or a
     * virtual album of type FAVORITE; every other set is rejected.
     */
    private static boolean isSupportReplace(MediaSet current, String from) {
        boolean isStoryAlbum = !TextUtils.isEmpty(from)
                && from.contains("/gallery/album/story");
        if (isStoryAlbum) {
            return true;
        }
        if (current instanceof DiscoverLocation) {
            // is from locationAlbum or locationAlbum sub set
            // album is not allow to change,skip checking
            return true;
        }
        // only check favorite，for TimeBucket/FilterAllAlbum，do not check
        return (current instanceof GalleryCommonVirtualAlbum) && (((GalleryCommonVirtualAlbum) current).getVirtualType() == ListAlbumPreloadingData.VirtualType.FAVORITE);
    }

    /**
     * Maps a content URI's numeric id to a Path. Local sets use uri under the local image or video
     * tree, partner items use uri under the partner tree, and other items use oriUri under the
     * gallery tree.
     */
    public static Path getTargetPath(MediaItem item, MediaSet current, Uri uri,
            Uri oriUri, boolean isVideo) {
        Path target = null;
        long id;
        if (isLocalSource(current)) {
            try {
                // parseId throws NumberFormatException for a non-numeric last segment and
                // UnsupportedOperationException for an opaque URI; both end with a null result.
                id = ContentUris.parseId(uri);
                Path parentPath;
                if (isVideo) {
                    parentPath = LocalVideo.ITEM_PATH;
                } else {
                    parentPath = LocalImage.ITEM_PATH;
                }
                // Example: a local camera set, isVideo false and uri ending in "/42" gives
                // LocalImage.ITEM_PATH's child 42.
                target = parentPath.getChild(id);
            } catch (NumberFormatException | UnsupportedOperationException ex) {
                GalleryLog.warning(TAG, ex.getMessage());
            }
        } else {
            try {
                if (HwPartnerStorageManager.getInstance().isHwPartnerData(item)) {
                    id = ContentUris.parseId(uri);
                    Path parentPath;
                    if (isVideo) {
                        parentPath = LocalVideo.ITEM_HWPARTNER_PATH;
                    } else {
                        parentPath = LocalImage.ITEM_HWPARTNER_PATH;
                    }
                    target = parentPath.getChild(id);
                } else {
                    // Non-partner items in non-local sets take the id from oriUri, not uri.
                    id = ContentUris.parseId(oriUri);
                    Path parentPath;
                    if (isVideo) {
                        parentPath = GalleryVideo.VIDEO_PATH;
                    } else {
                        parentPath = GalleryImage.IMAGE_PATH;
                    }
                    target = parentPath.getChild(id);
                }
            } catch (NumberFormatException | UnsupportedOperationException ex) {
                GalleryLog.warning(TAG, ex.getMessage());
            }
        }
        return target;
    }

    public static void startViewPicture(final Activity activity, final Uri uri) {
        if (activity == null || uri == null) {
            GalleryLog.warning(TAG, "startViewPicture activity or uri is null ");
            return;
        }
        Intent intent = new Intent(activity, SinglePhotoActivity.class);
        intent.setAction("android.intent.action.VIEW");
        intent.setDataAndType(uri, "image/*");
        IntentExEx.addHwFlags(intent, 16);
        GalleryUtils.startActivityCatchSecurityEx(activity, intent);
    }

    public static void startViewVideo(final Activity activity,
            final Uri uri) {
        if (activity == null || uri == null) {
            GalleryLog.warning(TAG, "startViewVideo activity or uri is null ");
            return;
        }
        Intent intent = new Intent(activity, SinglePhotoActivity.class);
        intent.setAction("android.intent.action.VIEW");
        intent.setDataAndType(uri, "video/*");
        IntentExEx.addHwFlags(intent, 16);
        GalleryUtils.startActivityCatchSecurityEx(activity, intent);
    }

    /**
     * Only the local bucket and camera album types count as local; findTargetPathInAlbum and
     * getTargetPath both branch on this test.
     */
    public static boolean isLocalSource(final MediaSet current) {
        return current instanceof LocalBucketAlbum
                || current instanceof LocalCameraAlbum;
    }

    /**
     * A virtual album counts only when its type is IMAGE or VIDEO, so a FAVORITE album falls
     * through to isSupportReplace. Other sets count when they are the time-bucket set or a
     * GalleryEntityAlbum.
     */
    private static boolean isSystemAlbum(MediaSet current) {
        if (current instanceof GalleryCommonVirtualAlbum) {
            GalleryCommonVirtualAlbum virtualAlbum = (GalleryCommonVirtualAlbum) current;
            ListAlbumPreloadingData.VirtualType type = virtualAlbum.getVirtualType();
            return type == ListAlbumPreloadingData.VirtualType.IMAGE
                    || type == ListAlbumPreloadingData.VirtualType.VIDEO;
        } else {
            return ConstantUtils.TIMEBUCKET_SOURCE_DATA_PATH.equals(current.getPath().toString())
                    || current instanceof GalleryEntityAlbum;
        }
    }

    /**
     * Returns silently on null data, operation, item or extras, and acts only on RESULT_OK.
     */
    public static void getTargetAlbum(int resultCode, Intent data,
            ClassifyFileOperation operation, MediaItem currentItem) {
        if (data == null) {
            return;
        }
        if (operation == null) {
            return;
        }
        if (currentItem == null) {
            return;
        }
        Bundle extra = new SafeIntent(data).getExtras();
        if (extra == null) {
            return;
        }
        SafeBundle dataSafeBundle = new SafeBundle(extra);

        if (resultCode == Activity.RESULT_OK) {
            int type = dataSafeBundle.getInt("result-kind");
            GalleryLog.debug(TAG, "target album result type is " + type);
            // The item has to be set before any of the operation calls below, which act on it.
            operation.setCurrentMediaItem(currentItem);
            JsonObject deleteDetail = new JsonObject();
            // Kind 3 creates a tag named by "tag-name", 1 moves to "target-tagID" and 2 removes
            // the item from the classification. Each reports event 193 with Num 1; any other kind
            // does nothing and sends no report.
            switch (type) {
            case 3:
                String tagName = dataSafeBundle.getString("tag-name");
                operation.createNewTag(tagName);
                deleteDetail.addProperty("NotThisPersonMoveTo", "CreateNewTag");
                deleteDetail.addProperty("Num", 1);
                deleteDetail.addProperty("Type", "PORTAIT");
                ReportToBigDataUtils.report(193, deleteDetail.toString());
                break;
            case 1:
                String tagId = dataSafeBundle.getString("target-tagID");
                operation.moveToOtherTag(tagId);
                deleteDetail.addProperty("NotThisPersonMoveTo", "MoveToOtherTag");
                deleteDetail.addProperty("Num", 1);
                deleteDetail.addProperty("Type", "PORTAIT");
                ReportToBigDataUtils.report(193, deleteDetail.toString());
                break;
            case 2:
                operation.moveOutFromClassify();
                deleteDetail.addProperty("NotThisPersonMoveTo", "DeletePic");
                deleteDetail.addProperty("Num", 1);
                deleteDetail.addProperty("Type", "PORTAIT");
                ReportToBigDataUtils.report(193, deleteDetail.toString());
                break;
            default:
                break;
            }
        }
    }

    /**
     * Restarts the gallery home as a fresh task with no page history, then finishes the caller.
     */
    public static void goToGallery(final Activity activity) {
        if (activity == null) {
            GalleryLog.error(TAG, "activity is null.");
            return;
        }
        Intent intent = new Intent(activity, GalleryMain.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("key-no-page-history", true);
        GalleryUtils.startActivityCatchSecurityEx(activity, intent);
        // Finishing 250 ms later lets the new task start before the caller closes. new Handler()
        // binds to the current thread's Looper, so this must run on a Looper thread such as the UI
        // thread.
        new Handler().postDelayed(() -> Utils.safeFinishActivity(activity),
                250L);
    }

    /**
     * True only when the item has a barcode result holding at least one entry.
     */
    public static boolean isContainBarcodeScanResult(MediaItem item) {
        if (item == null) {
            return false;
        }
        BarcodeScanResultItem barcodeScanResultItem = item.getBarcodeResult();
        if (barcodeScanResultItem == null) {
            return false;
        }
        Object[] scanResult = barcodeScanResultItem.getBarcodeScanResult();
        return scanResult.length != 0;
    }

    /**
     * Only HiTouchRecognizeImage items can qualify; the stored detect flag decides, and an item
     * with no stored bean gives false.
     */
    public static boolean isContainHasTextResult(MediaItem item) {
        if (item == null) {
            return false;
        }
        if (!(item instanceof HiTouchRecognizeImage)) {
            return false;
        }
        return RecognizeDbUtil.getResultBeanFromMediaItem(item).map(AiResultBean::isDetectResult)
                .orElse(false);
    }

    /**
     * When isFullSupport is true it only shows a toast. Otherwise it starts the intent built from
     * the item's content URI with request code 0, does nothing if no intent is built, and logs a
     * failed launch.
     */
    public static void jumpPituIfNeeded(final Activity activity, final MediaItem item,
            boolean isFullSupport) {
        if (activity == null || item == null) {
            GalleryLog.error(TAG, "input invalid.");
            return;
        }
        if (isFullSupport) {
            ContextedUtils.showToastQuickly(activity, R.string.makeup_toast, Toast.LENGTH_SHORT);
        } else {
            Intent intent =
                    MakeupUtils.buildPituIntent(activity.getApplicationContext(),
                            item.getContentUri().orElse(null)).orElse(null);
            if (intent == null) {
                return;
            }
            try {
                activity.startActivityForResult(intent, 0);
            } catch (Exception e) {
                GalleryLog.warning(TAG, "startActivity fail ");
            }
        }
    }

    // resolves the path of the copied video and checks that it can be loaded
    public static void moveToNewVideo(final AbstractGalleryActivity activity, final MediaItem item,
            Uri copyUri) {
        if (activity == null || item == null || copyUri == null) {
            GalleryLog.error(TAG, "input invalid.");
            return;
        }
        Path path;
        try {
            long videoId;
            // Partner items take the id from copyUri under the partner video tree; other items are
            // resolved by the DataManager as "video/mp4".
            if (HwPartnerStorageManager.getInstance().isHwPartnerData(item)) {
                videoId = ContentUris.parseId(copyUri);
                path = LocalVideo.ITEM_HWPARTNER_PATH.getChild(videoId);
            } else {
                path = activity.getDataManager().findPathByUri(copyUri,
                        "video/mp4");
            }
        } catch (NumberFormatException | UnsupportedOperationException ex) {
            GalleryLog.warning(TAG, "NumberFormatException: " + ex.getMessage());
            return;
        }
        // A failed load is only logged; the method returns nothing and changes no state.
        if (activity.getDataManager().getMediaObject(path).orElse(null) == null) {
            GalleryLog.debug(TAG, "can't get item for path:" + path);
        }
    }

    /**
     * Starts PasteActivity with the top set path, the source relative bucket id and the paste
     * state; null activity or set is only logged.
     */
    public static void onPaste(final AbstractGalleryActivity activity, MediaSet current,
            int pasteState) {
        if (activity == null || current == null) {
            GalleryLog.error(TAG, "input invalid.");
            return;
        }
        Bundle pasteEmptyData = new Bundle();
        String path = activity.getDataManager().getTopSetPath(134217728);
        pasteEmptyData.putString("media-path", path);
        // Stays empty unless the current set is a GalleryEntityAlbum, which supplies its relative
        // bucket id.
        String buckedIdRelative = "";
        if (current instanceof GalleryEntityAlbum) {
            buckedIdRelative = ((GalleryEntityAlbum) current).getRelativeBucketId();
        }
        pasteEmptyData.putString("key-source-relative-bucketid", buckedIdRelative);
        pasteEmptyData.putInt("key-pastestate", pasteState);
        Intent intent = new Intent();
        intent.setClass(activity, PasteActivity.class);
        intent.putExtras(pasteEmptyData);
        // startActivityForResult, PasteActivity need response After user's
        // selection.
        GalleryUtils.startActivityForResultCatchSecurityEx(activity, intent, 201);
    }

    /**
     * The content type that the editor opens the item as: its MIME type, or "image/*" when the
     * item has none.
     */
    public static String getContentType(MediaItem item) {
        String mimeType = item == null ? null : item.getMimeType();
        return TextUtils.isEmpty(mimeType) ? "image/*" : mimeType;
    }

    /**
     * Runs when copying or moving the browser's current photo to another album completes. A
     * result other than 1 (MenuMediaOperation's success) is a failure and is only logged. On success, with notifyChanged, the
     * browsed set is told that its content changed, so a photo moved out of it leaves the pages.
     */
    public static void afterPaste(int result, PhotoBrowser browser, MediaItem item, MediaSet set,
            Object data, boolean notifyChanged) {
        // The result is checked before the inputs, so a failure is logged even when the browser or
        // item is null.
        if (result != 1) {
            GalleryLog.warning(TAG, "paste failed: " + result);
            return;
        }
        if (browser == null || item == null) {
            GalleryLog.error(TAG, "input invalid.");
            return;
        }
        GalleryLog.debug(TAG, "paste done: " + item.getPath());
        // A null set skips the notification, and so does notifyChanged set to false.
        if (notifyChanged && set != null) {
            set.notifyContentChanged();
        }
    }

    /**
     * Marks the photo's row in the share file table with dirty 4, matched by share id and file
     * hash, then sends a content-change notice for that share and starts share-album sync 22.
     */
    public static void onPhotoShareDelete(MediaSet mTagSet, MediaItem mCurrentPhoto) {
        if (mTagSet != null && mCurrentPhoto != null) {
            ContentValues fileValue = new ContentValues();
            fileValue.put("dirty", 4);
            PhotoShareAlbumInfo albumInfo = null;
            try {
                // An UnsupportedOperationException is handled like a missing album info: the
                // method logs and returns.
                albumInfo = mTagSet.getAlbumInfo();
            } catch (UnsupportedOperationException ex) {
                // if ex maybe caused by selectedItem, just set info null, will
                // return null below
                albumInfo = null;
            }
            if (albumInfo == null) {
                GalleryLog.warning(TAG, "onPhotoShareDelete fail by null albumInfo");
                return;
            }
            ShareAlbumData shareData = albumInfo.getShareInfo();
            if (shareData == null) {
                GalleryLog.warning(TAG, "onPhotoShareDelete fail by null shareInfo");
                return;
            }
            String shareId = shareData.getShareId();
            String filterString = "shareId=? AND hash=?";
            // Precondition: mCurrentPhoto must be a PhotoShareMediaItem, or this cast throws
            // ClassCastException.
            String hash = ((PhotoShareMediaItem) mCurrentPhoto).getFileInfo()
                    .getHash();
            // The order of the values matches the "shareId=? AND hash=?" placeholders.
            String[] whereArgs = new String[] {
                    shareId,
                    hash
            };
            GalleryShareFileInfo.update(fileValue, filterString, whereArgs);
            PhotoShareUtils.notifyPhotoShareContentChange(1, shareId);
            CloudAlbumSyncHelper.getsInstance().startShareAlbumSync(22);
        } else {
            GalleryLog.error(TAG, "input invalid.");
        }
    }

    /**
     * After a network check, asks for confirmation. Only the positive button goes on; it reports
     * event 137, removes the photo from the classification and runs delayTask, which therefore
     * must not be null.
     */
    public static void onPhotoShareMove(final Activity activity, ClassifyFileOperation operation,
            MediaItem mCurrentPhoto, int nwT, Runnable delayTask) {
        if (!NetworkUtils.isNetworkConnected(activity, nwT)) {
            ContextedUtils.showToastQuickly(activity, R.string.photoshare_toast_nonetwork,
                    Toast.LENGTH_SHORT);
            return;
        }
        PhotoShareUtils.showDeleteTagFileAlertDialog(activity, (dialog, which) -> {
            if (which != DialogInterface.BUTTON_POSITIVE) {
                return;
            }
            JsonObject opDetail = new JsonObject();
            opDetail.addProperty("OperationFrom", "PhotoPage");
            ReportToBigDataUtils.report(137, opDetail.toString());
            // The item must be set before moveOutFromClassify, which acts on it.
            operation.setCurrentMediaItem(mCurrentPhoto);
            operation.moveOutFromClassify();
            GallerySharePreferenceUtils.setDeletedAllDeviceCheckBox(true);
            delayTask.run();
        });
    }

    /**
     * Reports capture details only for a photo whose date is under TAKE_PHOTO_SHARE_TIME_LIMIT
     * before now; null inputs are logged and ignored.
     */
    public static void photoBrowserReport(MediaItem current, MnoteDetail mnoteDetail, int type) {
        if (current == null || mnoteDetail == null) {
            GalleryLog.error(TAG, "input invalid.");
            return;
        }
        long dateInMs = current.getDateInMs();
        long currentTime = System.currentTimeMillis();
        // Example: taken at t and called at t+4000 ms, 4000 < 10000, so it reports. Called at
        // t+12000 ms, nothing happens.
        if (currentTime - dateInMs < TAKE_PHOTO_SHARE_TIME_LIMIT) {
            Object lightValue = current.getDetails().getDetail(109);
            SparseArray<Object> mnoteInfo = mnoteDetail.parseHashMapDatil(current.getFilePath());
            Object face = mnoteInfo.get(101);
            Object screen = mnoteInfo.get(100);
            Object captureMode = mnoteInfo.get(102);

            // Each missing detail becomes an empty string, so the JSON always holds all four keys.
            JsonObject jsonObj = new JsonObject();
            jsonObj.addProperty("lightValue", null == lightValue ? "" : lightValue
                    .toString());
            jsonObj.addProperty("face", null == face ? "" : face.toString());
            jsonObj.addProperty("screen", null == screen ? "" : screen
                    .toString());
            jsonObj.addProperty("captureMode", null == captureMode ? "" : captureMode
                    .toString());
            // Types 216 and 217 send the same four fields, with 217 using a second object of
            // identical content; any other type sends nothing.
            switch (type) {
            case 216:
                ReportToBigDataUtils.report(type, jsonObj.toString());
                break;
            case 217:
                JsonObject mnote = new JsonObject();
                mnote.addProperty("lightValue", null == lightValue ? ""
                        : lightValue.toString());
                mnote.addProperty("face", null == face ? "" : face.toString());
                mnote.addProperty("screen", null == screen ? "" : screen.toString());
                mnote.addProperty("captureMode", null == captureMode ? ""
                        : captureMode.toString());
                ReportToBigDataUtils.report(type, mnote.toString());
                break;
            default:
                break;
            }
        }
    }

    /**
     * viewId must not be null. Cases match Action ordinals, so reordering the Action constants
     * changes which branch runs.
     */
    public static void reportToBigData(Action viewId, MediaItem current, SelectionManager sm,
            boolean isDetailShow, boolean isFoldFull) {
        // cases are Action ordinals
        switch (viewId.ordinal()) {
        case 21:
            JsonObject detailItem = new JsonObject();
            detailItem.addProperty("DetailItem", "FromPhotoView");
            detailItem.addProperty("From", ReportToBigDataUtils.getMediaType(current));
            // halfFoldState is 0 when isFoldFull is true and 1 otherwise.
            detailItem.addProperty("halfFoldState", isFoldFull ? 0 : 1);
            // Reports event 99 while details are shown and 31 otherwise, with the same payload.
            if (isDetailShow) {
                ReportToBigDataUtils.report(99, detailItem.toString());
            } else {
                ReportToBigDataUtils.report(31, detailItem.toString());
            }
            break;
        case 133:
            JsonObject barcodeScanItem = new JsonObject();
            barcodeScanItem.addProperty("Item", "FromPhotoView");
            barcodeScanItem.addProperty("Num", 1);
            ReportToBigDataUtils.report(557, barcodeScanItem.toString());
            break;
        // Actions 130 and 131 both report event 455; only 131 adds a package and count payload.
        case 130:
            ReportToBigDataUtils.report(455);
            break;
        case 131:
            JsonObject appHide = new JsonObject();
            appHide.addProperty("Pkg", "HwPermissionManager");
            appHide.addProperty("Num", HIDDEN_COUNT);
            ReportToBigDataUtils.report(455, appHide.toString());
            break;
        case 132:
            ReportToBigDataUtils.report(457);
            break;
        case 101:
        case 102:
            ReportToBigDataUtils.reportForCommentAction(current, 61);
            break;
        // Any other action goes to the camera reporter along with the selection manager.
        default:
            ReportToBigDataFromCamera.reportAction("FromPhotoView", viewId, sm, current, isFoldFull);
        }
    }

    /**
     * A barcode result takes priority; without one, HiTouch is started, whether or not a text
     * result exists.
     */
    public static void onClickRecognizeItem(Activity activity, MediaItem currentItem) {
        if (isContainBarcodeScanResult(currentItem)) {
            onBarcodeInfoTouched(activity, currentItem);
        } else {
            startHiTouch(currentItem);
        }
    }

    /**
     * Only the first scan result is used, and it is launched only when it is an Intent; a null or
     * empty result returns early.
     */
    private static void onBarcodeInfoTouched(final Activity activity,
            final MediaItem currentMediaPhoto) {
        if (activity == null || currentMediaPhoto == null) {
            GalleryLog.error(TAG, "input invalid.");
            return;
        }
        Intent intent;
        // Declared outside the try so the catch block can inspect the URI of the intent that
        // failed to start.
        Uri uri = null;
        BarcodeScanResultItem barcodeScanResultItem = currentMediaPhoto.getBarcodeResult();
        if (barcodeScanResultItem == null) {
            return;
        }
        Object[] scanResult = barcodeScanResultItem.getBarcodeScanResult();
        if (scanResult.length == 0) {
            return;
        }
        try {
            Object firstResult = scanResult[0];
            if (firstResult instanceof Intent) {
                intent = (Intent) firstResult;
                uri = intent.getData();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            }
            // Event 62 is reported after a successful start, and also when the first result is not
            // an Intent.
            ReportToBigDataUtils.report(62);
        } catch (Exception e) {
            // A URI whose path or string contains "wxp" selects a different toast; a failure
            // before the URI was read leaves it null and gives the general toast.
            boolean isWeChatQrCode = false;
            if (uri != null && uri.getPath() != null && uri.getPath().contains("wxp")) {
                isWeChatQrCode = true;
            }
            if (uri != null && uri.toString() != null && uri.toString().contains("wxp")) {
                isWeChatQrCode = true;
            }
            if (isWeChatQrCode) {
                GalleryLog.error(TAG, "start WeChat QrcodeDetailActivity exception:");
                Toast.makeText(activity, activity.getString(R.string.not_support_weixin_qrcode),
                        Toast.LENGTH_SHORT).show();
            } else {
                GalleryLog.error(TAG, "start QrcodeDetailActivity exception:");
                Toast.makeText(activity, activity.getString(R.string.not_support_qrcode),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Does nothing for a null item or a missing file. Otherwise it passes a provider URI for the
     * file to HiTouch with an empty skill list, then reports event 5003.
     */
    private static void startHiTouch(MediaItem currentItem) {
        if (currentItem == null) {
            return;
        }
        if (!MediaItemUtils.isFileExist(currentItem)) {
            GalleryLog.error(TAG, "startHiTouch mediaItem path is not exist");
            return;
        }
        Uri imageUri = new PathToUriUtil()
                .getFileUriFromProvider(currentItem.getFilePath(), "hitouch", "com.huawei.hitouch").orElse(null);
        // When no provider URI is produced, null is passed in place of the URI string.
        HiTouchAgent.getInstance().jumpToHiTouch(imageUri != null ? imageUri.toString() : null, new SkillInfo(),
                Collections.emptyList());

        ReportToBigDataUtils.report(5003);
    }

    /**
     * Null arguments are logged and ignored. needDownload decides whether doAction runs now or
     * after startDownloadTask finishes.
     */
    public static void checkDownloadAndDoAction(Context context, MediaItem mediaItem,
            CheckDownloadAndDoActionCallback callback) {
        if (context == null || mediaItem == null || callback == null) {
            GalleryLog.debug(TAG, "start edit param is null");
            return;
        }
        if (callback.needDownload()) {
            startDownloadTask(context, mediaItem, callback);
        } else {
            callback.doAction();
        }
    }

    /**
     * Downloads just this one item; on failure a toast appears and doAction never runs, and on
     * success doAction runs from the task's finish hook.
     */
    private static void startDownloadTask(Context context, MediaItem mediaItem,
            CheckDownloadAndDoActionCallback callback) {
        ThirdPartyShareMediaDownloadHelper downloadHelper = new ThirdPartyShareMediaDownloadHelper(context,
                0, 3);
        new ThirdPartyShareMediaDownloadHelper.ThirdPartyDownTask(context,
                Collections.singletonList(mediaItem), downloadHelper) {
            @Override
            public void doDownLoadFinishTask(Map<String, String> hashUriMap, boolean isDownloadFail) {
                if (isDownloadFail) {
                    ContextedUtils.showToastQuickly(context, R.string.photoshare_download_fail_tips,
                            Toast.LENGTH_SHORT);
                    return;
                }
                callback.doAction();
            }
        }.start();
    }

    /**
     * Acts only on a PhotoShareAlbum with a non-null executor. It writes the file id and owner id
     * into data, using "" when either is missing, then starts the complaint action on the single
     * current path. currentItem and data must not be null.
     */
    public static void processAccusation(MenuExecutor mMenuExecutor, MediaSet current, Bundle data,
            MediaItem currentItem) {
        if (mMenuExecutor == null || current == null) {
            return;
        }
        if (!(current instanceof PhotoShareAlbum)) {
            return;
        }

        String currentFileId = Optional.ofNullable(currentItem.getFileInfo())
                .map(FileData::getFileId).orElse("");
        String currentOwnerId = Optional.ofNullable(current.getAlbumInfo())
                .map(PhotoShareAlbumInfo::getShareInfo).map(ShareAlbumData::getOwnerId).orElse("");

        data.putString("current_fileId", currentFileId);
        data.putString("current_ownerId", currentOwnerId);

        Path path = currentItem.getPath();
        ArrayList<Path> ids = new ArrayList<Path>();
        ids.add(path);

        mMenuExecutor.startAction(null, MenuExecutorFactoryUtils.Style.NORMAL_STYLE, ids, data,
                new MenuActionParams(R.id.action_complaint, R.string.complaint, 0, false, false));
    }

    /**
     * Reads the two keys that processAccusation wrote and sends one risk report. A null id reaches
     * RiskInform as null, and a non-zero SDK result is only logged.
     */
    public static void photoShareAccusation(Bundle data) {
        if (data == null) {
            GalleryLog.debug(TAG, "photoShareAccusation: data is null");
            return;
        }
        GalleryLog.debug(TAG, "accusation process start");
        String fileId = data.getString("current_fileId");
        String ownerId = data.getString("current_ownerId");

        RiskInform inform = new RiskInform(fileId, ownerId, ACCUSATION_LABEL,
                ACCUSATION_SCENE);
        List<RiskInform> risksList = new ArrayList<RiskInform>();
        risksList.add(inform);

        int result = CloudAlbumSdkHelper.reportRisks(risksList);
        if (result != 0) {
            GalleryLog.error(TAG, "reportRisks failed");
        }
    }
    /**
     * Null arguments return quietly. A cloud-only item is downloaded through VideoController and
     * no wallpaper screen opens. Otherwise the wallpaper editor is started with read access to the
     * item's content URI and request code 108.
     */
    public static void setAsDesktopWallpaper(Activity activity,
            MediaItem currentItem, PhotoBrowser photoBrowser) {
        if (currentItem == null) {
            return;
        }
        if (activity == null) {
            return;
        }
        if(photoBrowser == null ){
            return;
        }
        if (currentItem.isOnlyCloudItem()) {
            VideoController videoController = new VideoController(activity, photoBrowser);
            videoController.downloadVideoWhenAction(currentItem, R.string.download_video_when_edit,
                    false);
            return;
        }
        Uri uri = currentItem.getContentUri().orElse(null);
        Intent intent = new Intent(Intent.ACTION_SET_WALLPAPER, uri).addFlags(
                Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setComponent(new ComponentName("com.huawei.android.thememanager",
                "com.huawei.android.thememanager.wallpaper.WallpaperVideoEditActivity"));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        IntentExEx.addHwFlags(intent, 16);
        activity.startActivityForResult(intent, 108);
    }

    /**
     * needDownload is asked first; doAction runs either directly or only after a successful
     * download.
     */
    public interface CheckDownloadAndDoActionCallback {
        boolean needDownload();
        void doAction();
    }

    /**
     * needDownload expects a non-null item, since an unknown type calls getClass on it. doAction
     * here only logs an error, so a subclass has to override it for any work to happen.
     */
    public static class BaseCheckDownloadAndDoActionCallback implements CheckDownloadAndDoActionCallback {
        /**
         * The item whose cloud flags decide needDownload.
         */
        private MediaItem mCurrentPhoto;

        public BaseCheckDownloadAndDoActionCallback(MediaItem currentPhoto) {
            mCurrentPhoto = currentPhoto;
        }

        @Override
        public boolean needDownload() {
            // A GalleryMediaItem needs a download only when it is cloud-only and also carries the
            // cloud or hdc flag; a PhotoShareMediaItem needs one whenever it is cloud-only.
            if (mCurrentPhoto instanceof GalleryMediaItem) {
                return (mCurrentPhoto.isContainCloud() || mCurrentPhoto.isContainHdc())
                        && mCurrentPhoto.isOnlyCloudItem();
            }
            if (mCurrentPhoto instanceof PhotoShareMediaItem) {
                return mCurrentPhoto.isOnlyCloudItem();
            }
            GalleryLog.error("PhotoActionUtils", "wrong mediaItem for edit : "
                    + mCurrentPhoto.getClass());
            return false;
        }

        @Override
        public void doAction() {
            GalleryLog.error("PhotoActionUtils", "nothing to do in base check download");
        }
    }
}
