/*
 * Carries out classify-album actions on selected media: creating a tag, moving items into another
 * tag, moving them out, hiding and deleting. The move entry methods store the selection from
 * getSelectedPath and the tag name or id, then call sendMoveOutMessage. The matching do* method
 * later reads those fields, so it must run after its entry method. hideFile sends a delete message
 * and runs doHide on the thread pool itself, while deleteFile only stores the selection. Face data
 * reaches UserOperation as two maps built from the same paths, one keyed by media hash and one by
 * tag. Hiding and deleting first recycle every gallery row that shares each item's hash, then run
 * doMove.
 */
package com.huawei.gallery.photoshare.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.GalleryMediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.datainterface.IFaceItem;
import com.android.gallery3d.data.image.GalleryImage;
import com.android.gallery3d.data.image.GroupPhotoImage;
import com.android.gallery3d.data.photoshare.PhotoShareMediaItem;
import com.android.gallery3d.ui.MenuExecutor;
import com.android.gallery3d.ui.SelectionManager;
import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ThreadPool;
import com.huawei.gallery.classify.UserOperation;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.recycle.utils.RecycleUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public abstract class BaseLocalClassifyFileOperation extends ClassifyFileOperation {
    static final int DELETE_CLOUD_SUCCEED = 0;
    static final int DELETE_PROGRESS_COMPLETE = 1;
    private static final int INDEX_ID = 0;
    private static final int INDEX_LOCAL_MEDIA_ID = 1;
    /**
     * Column order must stay _id then local_media_id, because findLocalMediaIdAndGalleryMediaId
     * reads columns 0 and 1 by position.
     */
    private static final String[] QUERY_IDS_PROJECTION = new String[]{"_id", "local_media_id"};
    static final String TAG = LogTags.getLocalClassifyTag("BaseLocalClassifyFileOperation");
    private GalleryContext mContext;
    private GalleryApp mGalleryApp;
    /**
     * Set by doMove when the first selected item is a GroupPhotoImage; nothing here sets it back
     * to false, so it stays true for later doMove calls on the same instance.
     */
    private boolean mIsGroupImage = false;
    private String mNewTagName;
    /**
     * doMove compares this with 22 to pick the path that only removes items from the classify set.
     */
    private int mSourceType;
    /**
     * Written by the entry methods and read by the do* methods; null until an entry method has
     * run.
     */
    protected List<Path> mSelectedPaths;
    private MediaSet mSourceMediaSet;
    private String mTargetTagId;
    protected Handler mHandler;
    private UserOperation mUserOperation;
    private MenuExecutor mMenuExecutor;

    public abstract List<Path> getSelectedPath();

    protected abstract void sendDeleteMessage(int what, int arg);

    protected abstract void sendMoveOutMessage(int what, int arg);

    /**
     * With a null context the constructor returns early and every field stays null, so any later
     * call on the instance fails.
     */
    public BaseLocalClassifyFileOperation(GalleryContext context, int sourceType, Handler deleteHandler) {
        if (context == null) {
            GalleryLog.debug(TAG, "context is null");
            return;
        }
        this.mContext = context;
        this.mGalleryApp = context.getGalleryApplication();
        this.mUserOperation = new UserOperation(this.mGalleryApp.getContentResolver(), this.mGalleryApp.getAndroidContext());
        this.mSourceType = sourceType;
        this.mHandler = deleteHandler;
        this.mMenuExecutor = new MenuExecutor(context, new SelectionManager(context, false));
    }

    public void createNewTag(String newTagName) {
        this.mNewTagName = newTagName;
        this.mSelectedPaths = getSelectedPath();
        // Only signals here; the tag work happens in doCreateNewTag, which reads mNewTagName and
        // mSelectedPaths.
        sendMoveOutMessage(0, 0);
    }

    public void doCreateNewTag() {
        // Faces keyed by hash go into the newly named group first, then the tag-keyed map moves
        // the photos.
        this.mUserOperation.moveInNewGroup(getFaceInfo(this.mSelectedPaths), this.mNewTagName);
        this.mUserOperation.movePhotos(getFaceGroupInfo(this.mSelectedPaths));
    }

    public void moveToOtherTag(String id) {
        this.mTargetTagId = id;
        this.mSelectedPaths = getSelectedPath();
        sendMoveOutMessage(0, 0);
    }

    public void doMoveToOtherTag() {
        this.mUserOperation.moveIn(getFaceInfo(this.mSelectedPaths), this.mTargetTagId);
    }

    public void moveOutFromClassify() {
        this.mSelectedPaths = getSelectedPath();
        sendMoveOutMessage(0, 0);
    }

    public void doMove() {
        GalleryLog.debug(TAG, "do move operation. source type : " + this.mSourceType + ", group image: " + this.mIsGroupImage);
        // Source type 22 only removes items from the classify set and skips both UserOperation
        // move calls.
        if (this.mSourceType == 22) {
            removeFromLocalClassify(this.mSelectedPaths);
            return;
        }
        // Only the first selected item decides group-photo mode, so a mixed selection follows that
        // item's type; an empty selection leaves the flag as it was.
        if (this.mSelectedPaths.size() > 0) {
            Optional<?> galleryMediaItem = this.mContext.getDataManager().getMediaObject(this.mSelectedPaths.get(0));
            if (((MediaObject) galleryMediaItem.orElse(null)) instanceof GroupPhotoImage) {
                this.mIsGroupImage = true;
            }
        }
        this.mUserOperation.movePhotosForGroupImage(getFaceGroupInfo(this.mSelectedPaths), this.mIsGroupImage);
        this.mUserOperation.moveOutForGroupPhoto(getFaceInfo(this.mSelectedPaths), this.mIsGroupImage, isChecked());
    }

    public void deleteFile() {
        // Only stores the selection; no message is sent, so doDelete must be called separately.
        this.mSelectedPaths = getSelectedPath();
    }

    public void hideFile() {
        this.mSelectedPaths = getSelectedPath();
        // The delete message with arg 1 is sent before the hide job is even submitted, so it does
        // not mark the hide as finished.
        sendDeleteMessage(0, 1);
        this.mContext.getThreadPool().submit(new BaseJob<Optional<Object>>() {
            public Optional<Object> run(ThreadPool.JobContext jc) {
                // A null JobContext skips the hide entirely.
                if (jc == null) {
                    GalleryLog.debug(BaseLocalClassifyFileOperation.TAG, "JobContext is null");
                    return Optional.empty();
                }
                BaseLocalClassifyFileOperation.this.doHide();
                return Optional.empty();
            }

            public String workContent() {
                return "hideJob";
            }
        }, null);
    }

    public void doHide() {
        Bundle bundle = new Bundle();
        // The hide flag, paste state and hidden-album target path go in the bundle that
        // RecycleUtils receives for each matching gallery row.
        bundle.putInt("hideFlag", 1);
        bundle.putInt("key-pastestate", 2);
        bundle.putString("key-targetpath", "/Pictures/hiddenAlbum");
        deleteOrHideLocalClassifyPhoto(this.mSelectedPaths, bundle);
        doMove();
    }

    public void doDelete() {
        Bundle bundle = new Bundle();
        // Unlike doHide, this bundle carries recycleFlag 2 and the current isChecked value, with
        // no target path.
        bundle.putInt("recycleFlag", 2);
        bundle.putInt("key-pastestate", 2);
        bundle.putBoolean("IS_CHECKED", isChecked());
        deleteOrHideLocalClassifyPhoto(this.mSelectedPaths, bundle);
        doMove();
    }

    public void setSourceMediaSet(MediaSet mediaSet) {
        this.mSourceMediaSet = mediaSet;
    }

    /**
     * Stops at the first GalleryMediaItem that may not be removed, so later paths are left alone.
     * For example, with paths A, B and C, isChecked false, and a unique id only on B, A is removed
     * while B and C are not.
     */
    private void removeFromLocalClassify(List<Path> selectedPaths) {
        Iterator it = selectedPaths.iterator();
        while (it.hasNext()) {
            Path path = (Path) it.next();
            DataManager dataManager = this.mContext.getDataManager();
            Optional mediaObject = dataManager.getMediaObject(path);
            // Paths with no media object, and objects that are not GalleryMediaItem, are skipped.
            if (mediaObject.isPresent()) {
                MediaObject mediaItem = (MediaObject) mediaObject.get();
                if (mediaItem instanceof GalleryMediaItem) {
                    GalleryMediaItem galleryMediaItem = (GalleryMediaItem) mediaItem;
                    if (isChecked() || TextUtils.isEmpty(galleryMediaItem.getUniqueId())) {
                        this.mUserOperation.deleteClassify(galleryMediaItem, this.mSourceMediaSet);
                    } else {
                        GalleryLog.debug(TAG, "mIsChecked:" + isChecked() + " and the mediaItem uniqueId is not empy");
                        return;
                    }
                }
                continue;
            }
        }
    }

    /**
     * Builds a map keyed by media hash, so a later item with the same hash replaces an earlier
     * one. Items that are both IFaceItem and GalleryMediaItem are checked before GroupPhotoImage;
     * anything else is logged and left out.
     */
    private Map<String, FaceWithOperation> getFaceInfo(List<Path> selectedPaths) {
        Map<String, FaceWithOperation> faceWithOperationList = new HashMap();
        Iterator it = selectedPaths.iterator();
        while (it.hasNext()) {
            Path path = (Path) it.next();
            DataManager dataManager = this.mContext.getDataManager();
            Optional<MediaObject> mediaObject = dataManager.getMediaObject(path);
            if (mediaObject.isPresent()) {
                MediaObject mediaObjectItem = mediaObject.get();
                FaceWithOperation item;
                if ((mediaObjectItem instanceof IFaceItem) && (mediaObjectItem instanceof GalleryMediaItem)) {
                    IFaceItem faceItem = (IFaceItem) mediaObjectItem;
                    GalleryMediaItem galleryMediaItem = (GalleryMediaItem) mediaObjectItem;
                    item = new FaceWithOperation(galleryMediaItem);
                    item.setGroupTag(faceItem.getGroupTag());
                    faceWithOperationList.put(galleryMediaItem.getHash(), item);
                } else if (mediaObjectItem instanceof GroupPhotoImage) {
                    GroupPhotoImage galleryGroupPhotoItem = (GroupPhotoImage) mediaObjectItem;
                    item = new FaceWithOperation(galleryGroupPhotoItem);
                    item.setGroupTag(galleryGroupPhotoItem.getTagString());
                    faceWithOperationList.put(galleryGroupPhotoItem.getHash(), item);
                } else {
                    GalleryLog.debug(TAG, "getFaceInfo nothing");
                }
            }
        }
        return faceWithOperationList;
    }

    /**
     * Handles the same item types as getFaceInfo but keys faces by tag id and group photos by tag
     * string. Selected items that share a tag therefore collapse into one entry, the last one
     * processed.
     */
    private Map<String, FaceWithOperation> getFaceGroupInfo(List<Path> selectedPaths) {
        Map<String, FaceWithOperation> faceWithOperationList = new HashMap();
        DataManager dataManager = this.mContext.getDataManager();
        int size = selectedPaths.size();
        for (int index = 0; index < size; index++) {
            Optional mediaObject = dataManager.getMediaObject(selectedPaths.get(index));
            MediaObject item = (MediaObject) mediaObject.orElse(null);
            if (item != null) {
                FaceWithOperation operation;
                if ((item instanceof IFaceItem) && (item instanceof GalleryMediaItem)) {
                    IFaceItem faceItem = (IFaceItem) item;
                    operation = new FaceWithOperation((GalleryMediaItem) item);
                    operation.setGroupTag(faceItem.getGroupTag());
                    faceWithOperationList.put(faceItem.getTagId(), operation);
                } else if (item instanceof GroupPhotoImage) {
                    GroupPhotoImage galleryGroupPhotoItem = (GroupPhotoImage) item;
                    operation = new FaceWithOperation(galleryGroupPhotoItem);
                    operation.setGroupTag(galleryGroupPhotoItem.getTagString());
                    faceWithOperationList.put(galleryGroupPhotoItem.getTagString(), operation);
                } else {
                    GalleryLog.doNothing();
                }
            }
        }
        return faceWithOperationList;
    }

    /**
     * Does nothing if either argument is null. For a GalleryMediaItem, every gallery row with the
     * same hash is recycled, not just the selected one. For example, if rows with _id 5 and 9
     * share the hash, RecycleUtils gets child paths 5 and 9 of GalleryImage.IMAGE_PATH. PhotoShare
     * items are deleted directly, without using the bundle.
     */
    protected void deleteOrHideLocalClassifyPhoto(List<Path> selectedPaths, Bundle bundle) {
        if (selectedPaths != null && bundle != null) {
            DataManager dataManager = this.mContext.getDataManager();
            int size = selectedPaths.size();
            for (int index = 0; index < size; index++) {
                Optional mediaObject = dataManager.getMediaObject(selectedPaths.get(index));
                MediaObject item = (MediaObject) mediaObject.orElse(null);
                if (item != null) {
                    if (item instanceof GalleryMediaItem) {
                        GalleryMediaItem galleryMediaItem = (GalleryMediaItem) item;
                        List<Integer> localIdList = new ArrayList();
                        List<Integer> galleryIdList = new ArrayList();
                        findLocalMediaIdAndGalleryMediaId(galleryMediaItem.getHash(), localIdList, galleryIdList);
                        int size1 = galleryIdList.size();
                        for (int index1 = 0; index1 < size1; index1++) {
                            RecycleUtils.recyclePhotoItem(dataManager, bundle, GalleryImage.IMAGE_PATH.getChild(galleryIdList.get(index1).intValue()), this.mMenuExecutor);
                        }
                    } else if (item instanceof PhotoShareMediaItem) {
                        ((PhotoShareMediaItem) item).deletePhotoShareFile();
                    } else {
                        GalleryLog.warning(TAG, "invalid delete media type");
                    }
                }
            }
        }
    }

    // Collects the gallery ids (_id) and local media ids of all rows sharing the given hash.
    private void findLocalMediaIdAndGalleryMediaId(String hash, List<Integer> localIdList, List<Integer> galleryIdList) {
        Cursor cursor = null;
        ContentResolver contentResolver = this.mContext.getGalleryApplication().getContentResolver();
        try {
            cursor = contentResolver.query(GalleryMedia.URI, QUERY_IDS_PROJECTION, "hash=?", new String[]{hash}, null);
            if (cursor == null) {
                GalleryLog.verbose(TAG, "findLocalMediaIdAndGalleryMediaId query cursor is null");
                return;
            }
            while (cursor.moveToNext()) {
                int galleryId = cursor.getInt(0);
                int localId = cursor.getInt(1);
                // A -1 in either column keeps that value out of its list, so the two lists can
                // differ in length and are not aligned by index.
                if (galleryId != -1) {
                    galleryIdList.add(Integer.valueOf(galleryId));
                }
                if (localId != -1) {
                    localIdList.add(Integer.valueOf(localId));
                }
            }
        } catch (SQLiteException e) {
            GalleryLog.error(TAG, "findLocalMediaIdAndGalleryMediaId SQLiteException, hash = " + hash);
        } finally {
            // Runs on every exit, including the early return for a null cursor.
            Utils.closeSilently(cursor);
        }
    }
}
