/*
 * Runs face-album actions on the local gallery: merging people albums, removing faces or face
 * groups, and checking whether a proposed album name is already in use. Each operation reads
 * through the shared GalleryContext's DataManager or queries the GalleryFaceAlbum content URI, and
 * delegates the writes to UserOperation or ClassifyDataOperator. Name validation compares against
 * two name lists, one from single-face tags and one from group albums. merge, moveOut and
 * moveOutFromPeopleDetailPage are synchronized, so these writes do not interleave on one instance.
 */
package com.huawei.gallery.photoshare.utils;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.discover.DiscoverLocalCategoryFace;
import com.android.gallery3d.data.discover.DiscoverLocalCategoryGroupFace;
import com.android.gallery3d.ui.SelectionManager;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.classify.GalleryFaceAlbum;
import com.huawei.gallery.classify.UserOperation;
import com.huawei.gallery.feature.search.SearchFeatureWrapper;
import com.huawei.gallery.media.classifymerge.ClassifyDataOperator;
import com.huawei.photos.R;

import java.util.ArrayList;
import java.util.List;

public class LocalFaceSetOperation extends FaceSetOperation {
    /**
     * Matches group-album rows that still hold photos; getAllGroupTagName uses it without
     * selection arguments.
     */
    private static final String INVALID_TAG_GROUP_WHERE_CLAUSE = "photo_count > 0 AND album_type = 1";
    /**
     * Matches rows whose tag_id appears in merge_face with a tag_id other than the single bound
     * argument; getAllPortraitTagName binds "-3".
     */
    private static final String INVALID_TAG_WHERE_CLAUSE = "tag_id IN (SELECT tag_id FROM merge_face WHERE tag_id != ?) ";
    private static final String TAG = LogTags.getLocalClassifyTag("LocalFaceSetOperation");
    private GalleryContext mGalleryContext;
    private GalleryApp mGalleryApp;
    private Context mContext;
    /**
     * Default label shown for unnamed people; getSelectedAlbumName skips albums carrying it.
     */
    private String mUnnamed;
    private SelectionManager mSelectionManager;
    private UserOperation mUserOperation;

    /**
     * The constructor resolves the app, its Android context, the default label and a UserOperation
     * bound to the app's content resolver, so every later call relies on these being non-null.
     */
    public LocalFaceSetOperation(GalleryContext context, SelectionManager selectionManager) {
        mGalleryContext = context;
        mGalleryApp = mGalleryContext.getGalleryApplication();
        mContext = mGalleryApp.getAndroidContext();
        mUnnamed = mContext.getString(R.string.portrait_album_rename);
        mSelectionManager = selectionManager;
        mUserOperation = new UserOperation(mGalleryApp.getContentResolver(), mContext);
    }

    @Override
    public synchronized void merge(String tagName, List<Path> mergePaths) {
        // The merge itself is done by ClassifyDataOperator; this class only supplies the context
        // and the DataManager that resolves the merge paths.
        ClassifyDataOperator.merge(mContext, mGalleryContext.getDataManager(), mergePaths, tagName);
    }

    @Override
    public synchronized void moveOut(List<Path> moveOutPaths) {
        if (moveOutPaths == null) {
            return;
        }
        DataManager dataManager = mGalleryContext.getDataManager();
        // A path that resolves to no media set yields null, which moveOutFromPeopleDetailPage logs
        // and ignores because null fails both instanceof checks.
        for (Path tmpPath : moveOutPaths) {
            MediaSet mediaObject = dataManager.getMediaSet(tmpPath).orElse(null);
            moveOutFromPeopleDetailPage(mediaObject);
        }
    }

    /**
     * A single face is handled by its group id and a face group by its tag string; any other set
     * type, or null, is only logged.
     */
    public synchronized void moveOutFromPeopleDetailPage(MediaSet mediaObject) {
        if (mediaObject instanceof DiscoverLocalCategoryFace) {
            DiscoverLocalCategoryFace mediaSet = (DiscoverLocalCategoryFace) mediaObject;
            // Search status for the group is updated before its tag is deleted, while the group id
            // still refers to an existing tag.
            SearchFeatureWrapper.getInstanceInAppProcess(mContext).updateSearchStatusByGroupTag(mContext,
                    mediaSet.getGroupId());
            mUserOperation.deleteTag(mediaSet.getGroupId());
        } else if (mediaObject instanceof DiscoverLocalCategoryGroupFace) {
            DiscoverLocalCategoryGroupFace group = (DiscoverLocalCategoryGroupFace) mediaObject;
            mUserOperation.deleteGroupSetTag(group.getTagString());
        } else {
            GalleryLog.debug(TAG, "moveOutFromPeopleDetailPage do nothing");
        }
    }

    @Override
    public boolean checkNewTagNameValid(String paramString1, String paramString2) {
        if (paramString1 == null) {
            GalleryLog.debug(TAG, "fileName is null");
            return false;
        }
        String oldName = getNameByGroupId(paramString2);
        if (TextUtils.isEmpty(oldName)) {
            // 非编辑分组，判断新记录中是否存在同名记录
            return !getAllPortraitTagName().contains(paramString1) && !getAllGroupTagName().contains(paramString1);
        }

        // 编辑分组，新名称与原名称相同时视为无效
        if (paramString1.equals(oldName)) {
            return false;
        }

        // 如果新旧名称不同，判断非分组中是否存在同名，分组中是否存在同名记录
        return !getAllPortraitTagName().contains(paramString1) && !getAllGroupTagName().contains(paramString1);
    }

    /**
     * Returns the tag_name of the first matching row, or null when no row matches, the cursor is
     * null or the query throws SecurityException; checkNewTagNameValid treats null as a new,
     * unnamed group.
     */
    private String getNameByGroupId(String paramString) {
        Cursor cursor = null;
        String name = null;
        try {
            String[] columns = new String[]{"DISTINCT tag_name"};
            cursor = mGalleryApp.getContentResolver().query(GalleryFaceAlbum.URI, columns,
                    "group_tag=?", new String[]{paramString}, null);
            if (cursor != null && cursor.moveToNext()) {
                name = cursor.getString(0);
            }
        } catch (SecurityException securityException) {
            GalleryLog.warning(TAG, "load location album failed.");
        } finally {
            Utils.closeSilently(cursor);
        }
        return name;
    }

    @Override
    public List<String> getAllPortraitTagName() {
        return getAllPortraitTagName(mGalleryApp);
    }

    /**
     * Always returns a list, never null: empty when the app is null, the cursor is null or
     * permission is denied. DISTINCT keeps duplicate names out of the list.
     */
    public static List<String> getAllPortraitTagName(GalleryApp application) {
        List<String> nameList = new ArrayList<String>();
        if (application == null) {
            GalleryLog.debug(TAG, "galleryApp is null");
            return nameList;
        }
        Cursor cursor = null;
        try {
            String[] columns = new String[]{"DISTINCT tag_name"};
            cursor = application.getContentResolver().query(GalleryFaceAlbum.URI, columns, INVALID_TAG_WHERE_CLAUSE,
                    new String[]{"-3"}, null);
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    nameList.add(cursor.getString(0));
                }
            }
        } catch (SecurityException securityException) {
            GalleryLog.warning(TAG, "get local all tag name failed.");
        } finally {
            Utils.closeSilently(cursor);
        }
        return nameList;
    }

    @Override
    public List<String> getAllGroupTagName() {
        return getAllGroupTagName(mGalleryApp);
    }

    /**
     * Follows the same contract as getAllPortraitTagName, but lists the names of group albums that
     * hold at least one photo.
     */
    public static List<String> getAllGroupTagName(GalleryApp application) {
        List<String> nameList = new ArrayList<String>();
        if (application == null) {
            GalleryLog.debug(TAG, "galleryApp is null");
            return nameList;
        }
        Cursor cursor = null;
        try {
            String[] columns = new String[]{"DISTINCT tag_name"};
            cursor = application.getContentResolver().query(GalleryFaceAlbum.URI, columns, INVALID_TAG_GROUP_WHERE_CLAUSE, null,
                    null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    nameList.add(cursor.getString(0));
                }
            }
        } catch (SecurityException securityException) {
            GalleryLog.error(TAG, "get local all tag name failed.");
        } finally {
            Utils.closeSilently(cursor);
        }
        return nameList;
    }

    @Override
    public List<String> getSelectedAlbumName() {
        // Collects the names of the selected media sets, skipping any set whose name equals the
        // default label (ignoring case), so that placeholder never counts as a taken name. Paths
        // that do not resolve are skipped.
        List<Path> selectedPaths = mSelectionManager.getSelected(false);
        List<String> selectedNameList = new ArrayList<String>();
        DataManager dataManager = mGalleryContext.getDataManager();
        for (Path tmpPath : selectedPaths) {
            MediaSet mediaSet = dataManager.getMediaSet(tmpPath).orElse(null);
            if (mediaSet != null && !mUnnamed.equalsIgnoreCase(mediaSet.getName())) {
                selectedNameList.add(mediaSet.getName());
            }
        }
        return selectedNameList;
    }
}
