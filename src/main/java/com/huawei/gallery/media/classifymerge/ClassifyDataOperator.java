/*
 * Merges several people albums into one by rewriting rows of the face album table. merge resolves
 * the given paths to cluster-group media sets and orders them with TAG_COMPARATOR, keeping only
 * their group ids. The first id in that order becomes the target. mergeToLocalGroup then moves
 * each group's rows onto the target id and deletes multi-person rows that still name a merged-away
 * id. It then marks the target group's photos for search re-indexing and writes the target's
 * edited cover back.
 */
package com.huawei.gallery.media.classifymerge;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.datainterface.ClusterGroup;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.classify.GalleryFaceAlbum;
import com.huawei.gallery.feature.search.SearchFeatureUtils;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.photoshare.classify.GalleryFaceUtils;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ClassifyDataOperator {
    private static final MyPrinter LOG = new MyPrinter(LogTags.getMergeTag("ClassifyDataOperator"));
    /**
     * Values returned by TAG_COMPARATOR, which clamps every result to -1, 0 or 1.
     */
    public static final int COMPARATOR_EQUAL = 0;
    public static final int COMPARATOR_NEGATIVE_ONE = -1;
    public static final int COMPARATOR_POSITIVE_ONE = 1;

    private ClassifyDataOperator() {
    }

    /**
     * Returns without writing when context or paths is null, or when no path gives a cluster group
     * of album type 11; mergedName becomes the tag_name of every moved row.
     */
    public static void merge(Context context, DataManager dataManager, List<Path> paths,
            String mergedName) {
        if (context == null || paths == null) {
            LOG.w("no data need to merge.");
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        List<GroupInfo> infos = resolveGroupInfo(dataManager, paths);
        if (infos.isEmpty()) {
            LOG.w("no group need to merge.");
            return;
        }
        mergeToLocalGroup(resolver, mergedName, infos);
    }

    /**
     * infos must be non-empty; its first entry is the target, so a named group beats an unnamed
     * one and, among those, the group with most items keeps its id.
     */
    private static void mergeToLocalGroup(ContentResolver resolver, String mergeName,
            List<GroupInfo> infos) {
        String mergeId = infos.get(0).mGroupId;
        LOG.i("merge local groups to " + mergeId);
        ContentValues values = new ContentValues();
        values.put("group_tag", mergeId);
        values.put("tag_name", mergeName);
        values.put("user_operation", 1);
        values.put("dirty", 2);
        values.put("is_cloud", 1);

        // The target's own rows are updated too, so they also get the new name and flags.
        for (GroupInfo info : infos) {
            int count = GalleryDatabaseUtils.update(resolver, GalleryFaceAlbum.URI,
                    values, "group_tag=?",
                    new String[]{info.mGroupId});
            LOG.debugToDfs("PEOPLE_ALBUM",
                    "merge local groups id " + info.mGroupId + ", count " + count);
            // Skipping the target matters: its LIKE pattern would match every row just moved onto
            // mergeId and delete them.
            if (info.mGroupId.equals(mergeId)) {
                continue;
            }
            // This matches a group_tag that is this id or holds it between '|' (a group photo
            // album of several people), not one that only contains its digits.
            String whereClause = "'|' || group_tag || '|' like ?";
            // This relies on the update above having run first. A merged-away group's own rows
            // already carry mergeId, so '%|id|%' now only matches combined tags: merging 7 into 3
            // turns "7" into "3" and then deletes "2|7".
            int deleteCount = GalleryDatabaseUtils.delete(resolver, GalleryFaceAlbum.URI, whereClause,
                    new String[]{"%|" + info.mGroupId + "|%"});
            LOG.debugToDfs("PEOPLE_ALBUM", "delete " + deleteCount +
                    " record group tag like " + info.mGroupId);
        }
        // Runs after all rows point to mergeId, so the subquery reaches the photos of every merged
        // group.
        updateNewAlbumSearchStatus(resolver, mergeId);
        // When an edited portrait cover path exists for mergeId, it is written back for mergeId
        // with the flag isCoverUserOperation gives for that path.
        GalleryFaceUtils.getEditPortraitCoverInDatabase(resolver, mergeId)
                .ifPresent(path -> GalleryFaceUtils.setEditPortraitCoverInDatabase(resolver, mergeId,
                        path, GalleryFaceUtils.isCoverUserOperation(resolver, path)));
    }

    /**
     * Stamps search data status with the current time on gallery media rows whose hash belongs to
     * any tag_id that merge_tag links to mergeId.
     */
    private static void updateNewAlbumSearchStatus(ContentResolver resolver, String mergeId) {
        ContentValues values = new ContentValues();
        SearchFeatureUtils.putSearchDataStatus(values, System.currentTimeMillis());
        String whereClause = "hash" +
                " IN (SELECT DISTINCT hash FROM merge_tag" +
                " WHERE tag_id IN (SELECT DISTINCT tag_id FROM merge_tag" +
                " WHERE group_tag = ?))";
        GalleryDatabaseUtils.update(resolver, GalleryMedia.URI, values, whereClause, new String[]{mergeId});
    }

    /**
     * Paths without a media set are logged and skipped; the result keeps TAG_COMPARATOR's order
     * and may be empty, never null.
     */
    public static List<GroupInfo> resolveGroupInfo(DataManager dataManager, List<Path> paths) {
        List<MediaSet> mediaSets = new ArrayList<>(paths.size());
        for (Path path : paths) {
            MediaSet mediaSet = dataManager.getMediaSet(path).orElse(null);
            if (mediaSet == null) {
                LOG.w("media set is null " + path);
                continue;
            }
            mediaSets.add(mediaSet);
        }
        // Sorting before filtering decides which group the merge keeps as target.
        mediaSets.sort(TAG_COMPARATOR);
        List<GroupInfo> infos = new ArrayList<>(mediaSets.size());
        for (MediaSet mediaSet : mediaSets) {
            int albumType = mediaSet.getAlbumType();
            // only cluster groups of album type 11 are merged
            if (albumType != 11 || !(mediaSet instanceof ClusterGroup)) {
                continue;
            }
            infos.add(new GroupInfo(((ClusterGroup) mediaSet).getGroupId(), albumType));
        }
        return infos;
    }

    /**
     * Orders nulls last, then sets with a name before those with an empty or null name, then more
     * media items first, then names ascending. So "Ann" with 10 items precedes an unnamed set with
     * 50, and "Bob" with 30 precedes "Ann" with 10.
     */
    public static final Comparator<MediaSet> TAG_COMPARATOR = new Comparator<MediaSet>() {
        @Override
        public int compare(MediaSet tag1, MediaSet tag2) {
            if (tag1 == null || tag2 == null) {
                return tag1 == tag2 ? COMPARATOR_EQUAL : tag1 == null ? COMPARATOR_POSITIVE_ONE : COMPARATOR_NEGATIVE_ONE;
            }
            // The XOR holds when exactly one name is empty, so one of the two inner branches
            // always returns.
            if (TextUtils.isEmpty(tag1.getName()) ^ TextUtils.isEmpty(tag2.getName())) {
                if (TextUtils.isEmpty(tag1.getName())) {
                    return COMPARATOR_POSITIVE_ONE;
                }
                if (TextUtils.isEmpty(tag2.getName())) {
                    return COMPARATOR_NEGATIVE_ONE;
                }
            }
            if (tag1.getMediaItemCount() > tag2.getMediaItemCount()) {
                return COMPARATOR_NEGATIVE_ONE;
            }
            if (tag1.getMediaItemCount() < tag2.getMediaItemCount()) {
                return COMPARATOR_POSITIVE_ONE;
            }
            // Empty or null names compare as "", so two unnamed sets with equal counts are equal.
            String name1 = TextUtils.isEmpty(tag1.getName()) ? "" : tag1.getName();
            String name2 = TextUtils.isEmpty(tag2.getName()) ? "" : tag2.getName();
            int result = name1.compareTo(name2);
            return result < 0 ? COMPARATOR_NEGATIVE_ONE : result > 0 ? COMPARATOR_POSITIVE_ONE : COMPARATOR_EQUAL;
        }
    };

    /**
     * Group id and album type read from one ClusterGroup.
     */
    public static class GroupInfo {
        final String mGroupId;
        final int mAlbumType;

        GroupInfo(String id, int albumType) {
            mGroupId = id;
            mAlbumType = albumType;
        }

        public String getGroupId() {
            return mGroupId;
        }
    }
}
