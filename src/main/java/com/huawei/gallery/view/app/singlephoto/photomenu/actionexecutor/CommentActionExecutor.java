/*
 * Edits the comment of the photo being shown. doAction checks the context and the facade's comment
 * info, asks PhotoActionUtils to download the item first when it exists only in the cloud, and
 * then opens a GalleryCustEditor dialog filled with the current comment. When the text changes,
 * the comment info and facade are updated on the calling thread, and a new background thread
 * writes the comment to the file, updates the media database, the HDC store and the photo widgets,
 * and recomputes the MD5. The editor reference held in mEditor is shared with
 * onConfigurationChanged, which resizes the dialog while it is open.
 */
package com.huawei.gallery.view.app.singlephoto.photomenu.actionexecutor;

import android.content.ContentValues;
import android.content.Context;

import com.android.gallery3d.data.GalleryMediaItem;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.image.GalleryImage;
import com.android.gallery3d.data.image.LocalImage;
import com.android.gallery3d.gadget.FaCardInfoNotify;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.android.gallery3d.util.media.MediaScannerClient;
import com.huawei.gallery.data.CommentHelper;
import com.huawei.gallery.data.CommentInfo;
import com.huawei.gallery.feature.search.SearchFeatureUtils;
import com.huawei.gallery.feature.search.SearchFeatureWrapper;
import com.huawei.gallery.media.CalcMd5Service;
import com.huawei.gallery.media.GalleryMediaUtils;
import com.huawei.gallery.media.HdcMenuOperationManager;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSyncHelper;
import com.huawei.gallery.photoshare.utils.PhotoShareDataUtils;
import com.huawei.gallery.ui.GalleryCustEditor;
import com.huawei.gallery.util.File;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.view.app.singlephoto.SinglePhotoBrowseFacade;
import com.huawei.gallery.view.app.singlephoto.photomenu.ActionType;
import com.huawei.gallery.view.app.singlephoto.photomenu.PhotoActionUtils;
import com.huawei.gallery.view.app.singlephoto.photomenu.actioncontext.ActionContext;

public class CommentActionExecutor implements ActionExecutor {
    private static final String TAG = "CommentActionExecutor";

    /**
     * Set when the dialog opens and cleared once a changed text is saved, so
     * onConfigurationChanged only acts during an edit.
     */
    GalleryCustEditor mEditor;

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public boolean doAction(final ActionContext actionContext) {
        // A null context, or null comment info from the facade, returns false and shows nothing.
        if (actionContext == null) {
            return false;
        }
        // The facade is called without a null check, so a context built without one throws here.
        final SinglePhotoBrowseFacade actionFacade = actionContext.getActionFacade();
        final CommentInfo commentInfo = actionFacade.getCommentInfo();
        if (commentInfo == null) {
            return false;
        }
        final MediaItem actionItem = actionContext.getActionItem();
        final Context itemContext = actionContext.getContext();
        // True is returned once the work is handed over, whether or not the download or the editor
        // later happens.
        PhotoActionUtils.checkDownloadAndDoAction(itemContext, actionItem,
                new PhotoActionUtils.CheckDownloadAndDoActionCallback() {
                    @Override
                    public boolean needDownload() {
                        // Only cloud-only items must be downloaded before their comment is edited.
                        return actionItem instanceof GalleryMediaItem
                                && (actionItem.isContainCloud() || actionItem.isContainHdc())
                                        && actionItem.isOnlyCloudItem();
                    }

                    @Override
                    public void doAction() {
                        showCommonEditor(itemContext, commentInfo, actionFacade, actionItem);
                    }
                });
        return true;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPhotoChange(ActionContext actionContext) {

    }

    final void showCommonEditor(final Context context, final CommentInfo info,
            final SinglePhotoBrowseFacade facade, final MediaItem item) {
        // The original text is captured once, so each change is compared against the text shown
        // when the dialog opened.
        String content = info.getContent();
        final String lastText = content;
        mEditor = new GalleryCustEditor(context, lastText, new GalleryCustEditor.EditorController() {
            @Override
            public int getSizeLimit() {
                return info.getContentSizeLimit();
            }

            @Override
            public void onTextChanged(final String text) {
                // An unchanged text writes nothing; when the original comment was null, any text
                // is saved.
                if (lastText != null && lastText.equals(text)) {
                    GalleryLog.debug(TAG, "text is same with old.");
                    return;
                }
                // The in-memory info and facade are updated before the thread starts, so the
                // screen shows the new comment at once.
                info.setContent(text);
                facade.updateUserCommentInfo(text);
                // writeComment runs before updateDataBase, so the file size read there comes after
                // the comment write; the MD5 is computed last.
                new Thread(() -> {
                    CommentHelper.writeComment(item, info);
                    updateDataBase(context, item, text);
                    HdcMenuOperationManager.getInstance().updateUserComment(
                            GalleryUtils.getContext(), item, text);
                    notifyPhotoInfoUpdate(item);
                    CalcMd5Service.calcSingleFile(item.getFilePath());
                }).start();
                // Clearing it here stops later configuration changes from touching the closed
                // editor.
                mEditor = null;
                SearchFeatureWrapper searchFeatureWrapper = SearchFeatureWrapper
                        .getInstanceInAppProcess(context);
                // The search index entry is keyed by the id of the facade's current item.
                searchFeatureWrapper.updateComment(context, String
                        .valueOf(facade.getCurrentItem().getId()), text);
                ReportToBigDataUtils.reportForCommentAction(item, 105);
            }
        }, false, false);
        // Sizes the dialog window as soon as it is created.
        mEditor.updateDialogWindowSize();
    }

    /**
     * Only GalleryImage items notify the widget cards, with updateCommentInfo set to true; any
     * other item is logged as an error.
     */
    final void notifyPhotoInfoUpdate(MediaItem item) {
        if (item instanceof GalleryImage) {
            ContentValues values = new ContentValues();
            values.put("updateCommentInfo", true);
            GalleryImage image = (GalleryImage) item;
            FaCardInfoNotify.updatePhotos("",
                    image.getLocalMediaId(), image.getUniqueId(), values);
        } else {
            GalleryLog.error(TAG, "current photo is not instance of GalleryImage.");
        }
    }

    @Override
    public void onConfigurationChanged() {
        // Only while an edit is open, the window size and the bottom margin are reapplied to match
        // the navigation bar height.
        if (mEditor != null) {
            mEditor.updateDialogWindowSize();
            mEditor.setEditLayoutMargin(LayoutHelper.getNavigationBarHeight());
        }
    }

    @Override
    public ActionType getProcessAction() {
        return ActionType.EDIT_COMMENT;
    }

    /**
     * Builds one row of new values for the item and writes it either through the cloud re-upload
     * path or straight into the media table.
     */
    final void updateDataBase(Context context, MediaItem item, String description) {
        // A null item is logged and skipped.
        if (item == null) {
            GalleryLog.error(TAG, "fail to get currentPhoto while update description");
            return;
        }
        boolean isLocalImage = (item instanceof LocalImage);
        // Items with a local file are scanned again through MediaScannerClient.
        if (isLocalImage || item.isContainLocal()) {
            new MediaScannerClient(context, new File(item.getFilePath()), null);
        }
        ContentValues values = new ContentValues();
        values.put("description", description);
        // Marks the row for the search index with the current time.
        SearchFeatureUtils.putSearchDataStatus(values, System.currentTimeMillis());
        File file = new File(item.getFilePath());
        // The size is updated only when the file exists, so a cloud-only item keeps its old size.
        if (file.exists()) {
            values.put("_size", file.length());
        }
        // A cloud item whose dirty value is 0 gets 2; any other dirty value is left as it is.
        if ((item instanceof GalleryMediaItem) && item.isContainCloud()) {
            GalleryMediaItem mediaItem = (GalleryMediaItem) item;
            if (mediaItem.getDirty() == 0) {
                values.put("dirty", 2);
            }
        }
        // Items with both local and cloud copies go through the re-upload update and start an
        // album sync with 14; everything else updates by local_media_id for a LocalImage, for
        // example id 42 gives "local_media_id=?" with {"42"}, or by _id otherwise.
        if (item.isContainCloud() && !item.isOnlyCloudItem()) {
            PhotoShareDataUtils.updateReUploadMediaItem(GalleryUtils.getContext()
                    .getContentResolver(), values, item.getId());
            CloudAlbumSyncHelper.getsInstance().startGeneralAlbumSync(14);
        } else {
            GalleryMediaUtils.update(values, isLocalImage ? "local_media_id=?" : "_id=?",
                    new String[] { String.valueOf(item.getId()) });
        }
    }
}
