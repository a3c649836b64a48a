/*
 * Keeps an on-disk Lucene index of gallery media in step with the media database, the device
 * language and hide, delete and storage events, implementing the IndexOperationStrategy calls.
 * initIndexStructure must run first to choose the index directory and remove older ones.
 * initAndCheck then opens the single IndexWriter that the update methods share; finishOneRound and
 * destroy close it and set it to null, and until it is reopened the update methods log and return.
 * Most operations follow one pattern: open a fresh IndexSearchManager to read the current
 * documents, rebuild each hit through IndexFieldCollection, write it back, commit, merge, close
 * the searcher and call ChangeNotifyReceiver.notifyChanges. Long loops work in batches of up to
 * 500 hits, pause every 50 items and between batches, and poll mIsForceStop so a stop request ends
 * them early.
 */
package com.huawei.gallery.search;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.BlackList;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.classify.ImageCollectionFile;
import com.huawei.gallery.data.CommentHelper;
import com.huawei.gallery.feature.search.ChangeNotifyReceiver;
import com.huawei.gallery.feature.search.SearchDateTimeUtils;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.media.GeoKnowledge;
import com.huawei.gallery.media.GeoServiceUtil;
import com.huawei.gallery.media.SearchIndex;
import com.huawei.gallery.media.database.SpecialFileList;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSyncHelper;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.search.model.IndexFieldCollection;
import com.huawei.gallery.search.model.IndexInfo;
import com.huawei.gallery.search.service.EmptyAnalyzer;
import com.huawei.gallery.search.service.IndexOperationStrategy;
import com.huawei.gallery.search.service.SearchTools;
import com.huawei.gallery.search.util.DbUtil;
import com.huawei.gallery.search.util.SearchUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.LogByteSizeMergePolicy;
import org.apache.lucene.index.LogMergePolicy;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.WildcardQuery;
import org.apache.lucene.store.AlreadyClosedException;
import org.apache.lucene.store.FSDirectory;

public class LocalIndexOperation implements IndexOperationStrategy {

    private static final String TAG = LogTags.getLocalSearchTag("LocalIndexOperation");

    /**
     * Index directories under the app files dir that initIndexStructure deletes on start. The live
     * index directory, index_v10.1.1, is not in this list, so it is kept.
     */
    private static final String[] OLD_INDEX_FILE = new String[]{"/index", "/index_v1.0",
            "/index_v2.0", "/index_v3.0", "/index_v4.0", "/index_v5.0",
            "/index_v6.0", "/index_v7.0", "/index_v8.0", "/index_v8.1",
            "/index_v8.2", "/index_v8.3", "/index_v8.4", "/index_v8.5",
            "/index_v8.6", "/index_v8.7", "/index_v8.8", "/index_v8.9",
            "/index_v9.0", "/index_v9.1", "/index_v9.1.0",
            "/index_v9.1.1", "/index_v9.1.2", "/index_v9.1.3",
            "/index_v9.1.4", "/index_v9.1.5", "/index_v9.1.6",
            "/index_v9.1.7", "/index_v10.0.0"
    };

    /**
     * Directory of the live index, set in initIndexStructure. It is null until then, and while it
     * is null createWritableIndex does nothing.
     */
    private File mGalleryIndexDir;

    /**
     * Writer shared by all operations. It is null before initAndCheck, after finishOneRound or
     * destroy, or when the directory could not be opened, and the update methods check for null
     * and return early.
     */
    private IndexWriter mIndexWriter;

    private Context mContext;

    /**
     * Persisted language and version record; updateLastLanguage compares its stored language with
     * the new one to decide whether to start the geo service.
     */
    private IndexInfo mIndexInfo;

    /**
     * Stop request flag polled at loop heads and per item. When it is set, some loops commit the
     * work done so far, and most return without calling notifyChanges.
     */
    private boolean mIsForceStop;

    /**
     * Language last fully applied by updateLocalLanguage in this instance. It starts empty, so the
     * first call runs a full pass unless the locale's language is itself empty.
     */
    private String mLastLanguage = "";

    public LocalIndexOperation(Context context) {
        mContext = context;
    }

    @Override
    public void setForceStop(boolean isStop) {
        mIsForceStop = isStop;
    }

    @Override
    public void initIndexStructure() {
        // Only the File handle is built here; the directory is created on disk later, in
        // initAndCheck.
        mGalleryIndexDir = new File(mContext.getFilesDir() + "/index_v10.1.1");
        mIndexInfo = new IndexInfo(mContext);
        File file = null;
        boolean isIndexFileExist = false;
        // Every listed older directory that exists is removed recursively; isIndexFileExist
        // records whether at least one was found.
        for (int i = 0; i < OLD_INDEX_FILE.length; i++) {
            file = new File(mContext.getFilesDir() + OLD_INDEX_FILE[i]);
            if (file.exists()) {
                isIndexFileExist = true;
                boolean result = deleteFile(file);
                GalleryLog.d(TAG, "Old index file delete status :" + result);
            }
        }
        // resetSearchStatus runs only when at least one older index was found and removed; with no
        // old index the stored status is left alone.
        if (isIndexFileExist) {
            resetSearchStatus(mContext);
        }
    }

    @Override
    public void initAndCheck() {
        GalleryLog.d(TAG, "start Searchservice: " + Thread.currentThread());
        // Creates the index directory if it is missing. The null check covers initAndCheck being
        // called before initIndexStructure.
        if (mGalleryIndexDir != null && !mGalleryIndexDir.exists()) {
            boolean result = mGalleryIndexDir.mkdirs();
            GalleryLog.d(TAG, "GalleryIndexDir mkdirs " + result);
        }
        // checkIndexFile must run before the writer opens. If the existing index cannot be read,
        // it deletes the directory and resets status, and the CREATE_OR_APPEND writer can then
        // start a new index there.
        checkIndexFile();

        createWritableIndex();
    }

    @Override
    public void updateShowHideAlbum(Intent intent) {
        // bucket-id is matched against relative_bucket_id. hide defaults to false, so a missing
        // extra is treated as a show request.
        String bucketId = intent.getStringExtra("bucket-id");
        boolean isHide = intent.getBooleanExtra("hide", false);
        GalleryLog.d(TAG, ((isHide == false) ? "show" : "hide") + " album ");
        IndexSearchManager manager = null;
        try {
            IndexFieldCollection fields = new IndexFieldCollection();
            BooleanQuery.Builder builder = new BooleanQuery.Builder();
            //bulid term query
            builder.add(new TermQuery(new Term("relative_bucket_id", bucketId)),
                    BooleanClause.Occur.MUST);
            // Selects documents in the opposite state: hiding looks for display_status 0 and
            // showing looks for display_status 1.
            int statusFilter = (isHide == true ? 0 : 1);
            builder.add(new TermQuery(new Term("display_status", String.valueOf(statusFilter))),
                    BooleanClause.Occur.MUST);
            BooleanQuery tokenQuery = builder.build();
            int total = 0;
            TopDocs topDocs = null;
            // Each pass reopens the searcher so it sees the last commit. The loop ends when a
            // fresh search has no hits, when the reader is null, on a stop request or when the
            // writer is null.
            while (true) {
                if (mIsForceStop) {
                    GalleryLog.e(TAG, "updateHideAlbum Search Service will stopped at while. ");
                    return;
                }
                // Closes the previous pass's manager before a new one is opened; the finally block
                // closes whichever one is left.
                if (null != manager) {
                    manager.close();
                }
                manager = new IndexSearchManager();
                manager.open();
                IndexSearcher reader = manager.getIndexSearcher();
                if (null == reader) {
                    GalleryLog.e(TAG, "cant do update because index reader is null");
                    break;
                }
                if (mIndexWriter == null) {
                    GalleryLog.e(TAG, "cant do update hide album because index writer is null");
                    return;
                }
                // At most 500 matching documents are handled per pass.
                topDocs = reader.search(tokenQuery, 500);
                if (null == topDocs || null == topDocs.scoreDocs || topDocs.scoreDocs.length <= 0) {
                    break;
                }
                GalleryLog.d(TAG, " batch size: " + topDocs.scoreDocs.length);
                for (ScoreDoc sDoc : topDocs.scoreDocs) {
                    Document document = reader.doc(sDoc.doc);
                    fields.fromDocument(document);
                    // Hiding always writes status 1. Showing recomputes the status from the file
                    // path, passing BLACK_LIST instead of DEFAULT when BlackList matches the path.
                    if (isHide) {
                        fields.setDispalyStatus("1");
                    } else {
                        String filePath = fields.getFilePath();
                        int fileFilterType = SpecialFileList.DEFAULT.getListType();
                        if (BlackList.getInstance().match(filePath)) {
                            fileFilterType = SpecialFileList.BLACK_LIST.getListType();
                        }
                        String status = SearchService.getDisplayStatus(fileFilterType, filePath);
                        fields.setDispalyStatus(status);
                    }
                    Document doc = new Document();
                    fields.toDocument(doc);
                    // updateDocument deletes any document with this id term and adds the rebuilt
                    // one, so each photo keeps a single document.
                    mIndexWriter.updateDocument(new Term("id", fields.getIdStorageField()), doc);
                }
                total += topDocs.scoreDocs.length;
                // Committing per batch lets the next pass's freshly opened searcher see the
                // rewritten documents.
                mIndexWriter.commit();
                mIndexWriter.maybeMerge();
            }
            GalleryLog.d(TAG, "updated count: " + total);
            // Listeners are notified once after all batches. They are not notified when the loop
            // returned early on a stop request or a null writer.
            ChangeNotifyReceiver.notifyChanges(mContext);
        } catch (Throwable e) {
            GalleryLog.e(TAG, "clear index error" + new Exception(e));
        } finally {
            if (null != manager) {
                manager.close();
            }
        }
    }

    @Override
    public void updateShowHideItem(Intent intent) {
    }

    @Override
    public void deleteIndex(Intent intent) {
        // A missing id extra defaults to 0 and is looked up like any other id.
        int id = intent.getIntExtra("id", 0);
        if (mIndexWriter == null) {
            GalleryLog.d(TAG, "cant do update hide album because index writer is null");
            return;
        }
        try {
            // deleteSingleFile commits its own changes and returns true only when a document was
            // found and deleted, so an unknown id causes no notification.
            boolean needNotify = deleteSingleFile(mIndexWriter, new Term("id", String.valueOf(id)));
            if (needNotify == true) {
                ChangeNotifyReceiver.notifyChanges(mContext);
            }
        } catch (Throwable e) {
            GalleryLog.e(TAG, "clear index error", new Exception(e));
        }
    }

    @Override
    public void deleteCloudIndex() {
        // Runs only with a writer and when cloud data is being cleared or the cloud photo switch
        // is closed. If the switch is open and no clear is in progress, cloud entries stay.
        if (mIndexWriter == null || (!CloudAlbumSyncHelper.getsInstance().getClearingCloudDataStatus()
                && PhotoShareUtils.isCloudPhotoSwitchOpen())) {
            GalleryLog.d(TAG, "cant do deleteCloudIndex because index writer is null or "
                    + "cloud switch open again");
            return;
        }
        try {
            // Removes every document whose relation_status term is "2"; that field is filled
            // through setRelationStatus in updateIndex.
            mIndexWriter.deleteDocuments(new Term("relation_status",
                    String.valueOf(2)));
            // Merging runs before the commit here, the reverse of most other methods, and the
            // commit persists both.
            mIndexWriter.maybeMerge();
            mIndexWriter.commit();
        } catch (IOException e) {
            GalleryLog.w(TAG, "cant do deleteCloudIndex because " + e.getMessage());
        }
        // Listeners are notified even when the delete threw an IOException.
        ChangeNotifyReceiver.notifyChanges(mContext);
    }

    @Override
    public void wait(Intent intent) {
    }

    @Override
    public void batchDeleteIndex(Intent intent) {
        ArrayList<Integer> idList = null;
        try {
            // An ArrayIndexOutOfBoundsException while reading the extra is logged and leaves
            // idList null, which the next check turns into an early return.
            idList = intent.getIntegerArrayListExtra("id_list");
        } catch (ArrayIndexOutOfBoundsException e) {
            GalleryLog.w(TAG, "ArrayIndexOutOfBoundsException:" + e.getMessage());
        }
        if (idList == null || mIndexWriter == null) {
            GalleryLog.d(TAG, "can't do update hide album because index writer is null");
            return;
        }
        try {
            boolean hasNeedToNoitifyChanges = false;
            int size = idList.size();
            // Each id goes through deleteSingleFile on its own, so each deletion, and any burst
            // neighbours it rewrites, is committed as it happens.
            for (int i = 0; i < size; i++) {
                if (mIsForceStop) {
                    GalleryLog.e(TAG, "batchDeleteIndex Search Service stopped at loop. ");
                    return;
                }
                // A null entry is skipped instead of ending the batch.
                if (idList.get(i) == null) {
                    GalleryLog.d(TAG, "delete Integer id is null, can not delete single file.");
                    continue;
                }
                boolean needNotify = deleteSingleFile(mIndexWriter,
                    new Term("id", idList.get(i).toString()));
                // The flag only moves from false to true, so a single successful deletion is
                // enough to notify after the loop.
                if (hasNeedToNoitifyChanges == false && needNotify == true) {
                    hasNeedToNoitifyChanges = true;
                }
            }
            // After the batch the writer is closed and reopened. If close throws, the catch logs
            // the failure, createWritableIndex is not reached, and no notification is sent.
            mIndexWriter.close();
            createWritableIndex();
            if (hasNeedToNoitifyChanges == true) {
                ChangeNotifyReceiver.notifyChanges(mContext);
            }
        } catch (Throwable e) {
            GalleryLog.e(TAG, "clear index error", new Exception(e));
        }
    }

    @Override
    public void updateSingleIndex(Intent data, int updateFrom) {
        // command falls back to updateFrom when the intent carries none. Value 4 replaces the
        // comment, 5 replaces the title and file path, and any other value rewrites the document
        // with its stored fields unchanged.
        int command = data.getIntExtra("command", updateFrom);
        String photoId = data.getStringExtra("id");
        String filePath = data.getStringExtra("file-path");
        if (mIndexWriter == null) {
            GalleryLog.e(TAG, "cant do update because index writer is null");
            return;
        }
        IndexSearchManager manager = null;
        try {
            manager = new IndexSearchManager();
            manager.open();
            IndexSearcher reader = manager.getIndexSearcher();
            if (null == reader) {
                GalleryLog.e(TAG, "cant do update because index reader is null");
                // Returning here still closes the manager through finally.
                return;
            }
            IndexFieldCollection fields = new IndexFieldCollection();
            Term indexTerm = new Term("id", photoId);
            Query query = new TermQuery(indexTerm);
            // Only the first hit for the id is read and rewritten.
            TopDocs topDocs = reader.search(query, 1);
            if (topDocs == null || topDocs.scoreDocs == null || topDocs.scoreDocs.length <= 0) {
                GalleryLog.e(TAG, "id:" + photoId + " not in index.");
                // An id that has no document is only logged; this method never adds a new
                // document.
                return;
            }
            GalleryLog.d(TAG, "record status:" + topDocs.scoreDocs.length + " records should be update.");
            Document document = reader.doc(topDocs.scoreDocs[0].doc);
            fields.fromDocument(document);
            switch (command) {
                case 4:
                    String comment = data.getStringExtra("new-content");
                    GalleryLog.d(TAG, "setComment:" + comment);
                    fields.setComment(comment);
                    break;
                case 5:
                    String title = data.getStringExtra("new-content");
                    GalleryLog.d(TAG, "setTitle:" + title);
                    fields.setTitle(title);
                    fields.setFilePath(filePath);
                    break;
                default:
                    break;
            }
            document = new Document();
            fields.setAllMixValue();
            fields.toDocument(document);
            // Replacing by the same id term keeps one document per photo; the commit that follows
            // makes the change visible to new searchers.
            mIndexWriter.updateDocument(indexTerm, document);
            mIndexWriter.commit();
            mIndexWriter.maybeMerge();
            ChangeNotifyReceiver.notifyChanges(mContext);
        } catch (Throwable e) {
            GalleryLog.e(TAG, "update error" + new Exception(e));
        } finally {
            if (null != manager) {
                manager.close();
            }
        }
    }

    @Override
    public void deleteInvalidOuterStorageIndex(Intent intent) {
        ArrayList<String> outerPathList = null;
        try {
            outerPathList = intent.getStringArrayListExtra("outer-path-list");
        } catch (IndexOutOfBoundsException e) {
            GalleryLog.e(TAG, "deleteInvalidOuterStorageIndex error");
            return;
        }
        if (outerPathList == null) {
            return;
        }
        BooleanQuery.Builder builder = new BooleanQuery.Builder();
        int otgDiskPathListSize = outerPathList.size();
        // Each outer storage path becomes a file_path wildcard *path*, joined with SHOULD, so a
        // document matches if its path contains any of them; for example, paths A and B give (*A*
        // OR *B*). An empty list builds a query with no clauses, which Lucene matches against no
        // document.
        for (int i = 0; i < otgDiskPathListSize; ++i) {
            WildcardQuery wildcardQuery =
                    new WildcardQuery(new Term("file_path",
                            '*' + outerPathList.get(i) + '*'));
            builder.add(wildcardQuery, BooleanClause.Occur.SHOULD);
        }
        BooleanQuery booleanQuery = builder.build();
        if (mIndexWriter == null) {
            GalleryLog.e(TAG, "cant deleteInvalidOuterStorageIndex because index writer is null");
            return;
        }
        try {
            // Deleting by query removes every matching document, not only the first hit.
            mIndexWriter.deleteDocuments(booleanQuery);
            mIndexWriter.commit();
            mIndexWriter.maybeMerge();
            ChangeNotifyReceiver.notifyChanges(mContext);
        } catch (Throwable e) {
            GalleryLog.e(TAG, "delete invalid outer storage index error" + e.toString());
        }
    }

    @Override
    public void clearInvalidIndex() {
        try {
            // A stop request before the first pass returns without querying the database.
            if (mIsForceStop) {
                GalleryLog.e(TAG, "clearInvalidIndex Search Service will stopped at beginning. ");
                return;
            }
            // Every pass reuses the same limit 0,500 URI, so each query asks for the first 500
            // rows of what remains.
            Uri searchUri = SearchIndex.URI.buildUpon().appendQueryParameter("limit", "0,500").build();
            // Ids whose index documents could not be deleted collect here and are passed to each
            // later queryDeletedBatch call.
            List<Integer> unChangedDeleteBatch = new ArrayList<>();
            int total = 0;
            do {
                // A pass also stops while GeoServiceUtil reports that media is syncing.
                if (mIsForceStop || GeoServiceUtil.isSyncingMedia(mContext.getContentResolver())) {
                    GalleryLog.d(TAG, "clearInvalidIndex, Search Service will stopped at batch ");
                    return;
                }
                List<Integer> batch = DbUtil.queryDeletedBatch(mContext, searchUri, unChangedDeleteBatch);
                if (mIndexWriter == null) {
                    GalleryLog.e(TAG, " cant clear invalid index because index writer is null");
                    return;
                }
                List<Integer> deleteBatch = new ArrayList<>();
                int size = batch.size();
                for (int i = 0; i < size; i++) {
                    if (mIsForceStop) {
                        GalleryLog.d(TAG, "clearInvalidIndex, Search Service will stopped at batch1 ");
                        // On a stop request in the middle of a batch, the deletes so far are
                        // committed, and then the database rows of the ids already removed are
                        // deleted before returning.
                        mIndexWriter.commit();
                        mIndexWriter.maybeMerge();
                        DbUtil.dbBatchDelete(mContext, deleteBatch, 500);
                        return;
                    }
                    Integer temp = batch.get(i);
                    String id = String.valueOf(temp);
                    // A -1 entry makes the method clear the whole index, delete every search index
                    // row and reset status, then return without looking at the rest of the batch
                    // or upgrading country names.
                    if (-1 == temp) {
                        GalleryLog.d(TAG, "cache is clear, delete all invalid index.");
                        mIndexWriter.deleteAll();
                        mIndexWriter.commit();
                        mIndexWriter.maybeMerge();
                        // clear db
                        mContext.getContentResolver().delete(SearchIndex.URI, null, null);
                        resetSearchStatus(mContext);
                        return;
                    }
                    // Ids that were deleted are queued for database deletion; the rest go to
                    // unChangedDeleteBatch.
                    if (deleteSingleFile(mIndexWriter, new Term("id", id))) {
                        deleteBatch.add(temp);
                    } else {
                        unChangedDeleteBatch.add(temp);
                    }
                    // i % 50 == 0 holds for i = 0, 50, 100 and so on, so a full batch of 500
                    // pauses 10 times, each with 2500L.
                    if (i % 50 == 0) {
                        Utils.sleepOnObjectForBatch(this, 2500L);
                    }
                }
                int batchCount = batch.size();
                total += batchCount;
                // The index is committed before dbBatchDelete, so database rows are removed only
                // after the matching index deletes are committed.
                mIndexWriter.commit();
                mIndexWriter.maybeMerge();
                DbUtil.dbBatchDelete(mContext, deleteBatch, 500);
                GalleryLog.d(TAG, "clear invalid index. batch count " + batchCount);
                ChangeNotifyReceiver.notifyChanges(mContext);
                // An empty batch still commits and notifies once before the loop ends.
                if (batch.isEmpty()) break;
            } while (true);
            GalleryLog.d(TAG, "clear invalid index, count: " + total);
            // Runs only after the loop has drained every batch; stored country names equal to
            // "null" are then rewritten.
            upgradeCountryName();
        } catch (Throwable e) {
            // Any failure ends the pass and is only logged; ids already deleted in a committed
            // batch stay deleted.
            GalleryLog.e(TAG, "clear index error" + e);
        }
    }

    @Override
    public void updateLocalLanguage() {
        Locale defaultLocale = Locale.getDefault();
        String localLanguage = defaultLocale.getLanguage();
        if (mIsForceStop) {
            GalleryLog.e(TAG, "updateLocalLanguage Search Service will stopped at beginning. ");
            return;
        }
        if (null == localLanguage) {
            GalleryLog.e(TAG, "local language is null, error. can't localize.");
            return;
        }
        // Skips the full pass when the language has not changed since this instance last completed
        // one.
        if (mLastLanguage.equals(localLanguage)) {
            GalleryLog.e(TAG, "local language doesn't change. no need localize.");
            return;
        }

        IndexFieldCollection fields = new IndexFieldCollection();
        BooleanQuery.Builder builder = new BooleanQuery.Builder();
        //bulid term query
        builder.add(new MatchAllDocsQuery(), BooleanClause.Occur.MUST);
        builder.add(new TermQuery(new Term("local_language", localLanguage)),
                BooleanClause.Occur.MUST_NOT);
        BooleanQuery tokenQuery = builder.build();
        GalleryLog.d(TAG, "updateLocalLanguage tokenQuery:"
                + (null == tokenQuery ? "null" : tokenQuery.toString()));
        IndexSearchManager manager = null;
        try {
            int total = 0;
            TopDocs topDocs;
            // Each pass opens a fresh searcher. Every processed document gets local_language set
            // to the current language, so it stops matching and the next search returns only the
            // remaining ones.
            while (!mIsForceStop && !GeoServiceUtil.isSyncingMedia(mContext.getContentResolver())) {
                manager = new IndexSearchManager();
                manager.open();
                IndexSearcher reader = manager.getIndexSearcher();
                if (null == reader) {
                    GalleryLog.d(TAG, "cant do update because index reader is null");
                    // A null reader is treated like an empty result, so control falls through to
                    // the code that records the language as applied.
                    topDocs = null;
                } else {
                    topDocs = reader.search(tokenQuery, 500);
                }
                if (null != topDocs && topDocs.scoreDocs.length > 0) {
                    GalleryLog.d(TAG, "topDocs count:" + topDocs.totalHits);
                    //get locationKeySb list of batch
                    List<String> locationKeyList = SearchService.getLocationKeys(topDocs, reader);
                    GalleryLog.d(TAG, "updateIndex , locationKeyList size is: " + locationKeyList.size());
                    Map<String, GeoKnowledge> geoInfos = SearchUtil
                            .buildLocationKey2Geoinfo(mContext, locationKeyList);
                    if (mIndexWriter == null) {
                        GalleryLog.e(TAG, "cant clear invalid index because index writer is null");
                        return;
                    }
                    int batchCount = topDocs.scoreDocs.length;
                    for (int i = 0; i < batchCount; i++) {
                        if (mIsForceStop) {
                            GalleryLog.d(TAG, "updateLocalLanguage, Search Service will stopped at loop. ");
                            return;
                        }
                        Document document = reader.doc(topDocs.scoreDocs[i].doc);
                        fields.fromDocument(document);
                        // Only documents already flagged with a local address get their localized
                        // address refreshed here.
                        if ("1".equals(fields.getHasLocalAddress())) {
                            updateLocalAddressAndLanguage(fields, localLanguage, defaultLocale, geoInfos);
                        }
                        // Set for every document, even when no address changed, so the document
                        // drops out of the MUST_NOT query.
                        fields.setLocalLanguage(localLanguage);

                        // The album name is recomputed for the new language from the stored bucket
                        // id, with 0 when it does not parse. A null result keeps the stored name.
                        String albumName = SearchService.getAlbumName(mContext, Utils.parseIntSafely(fields
                                .getBucketId(), 0), null);
                        if (albumName != null) {
                            fields.setAlbumName(albumName);
                        }

                        // The stored show date string is parsed back to a long, defaulting to 0
                        // when it does not parse, and used to rebuild the localized search date.
                        long lastModifyTime = Utils.parseLongSafely(fields.getShowStorageDate(), 0L);

                        String searchDate = SearchService.getLocalDate(mContext, lastModifyTime);
                        fields.setSearchDate(searchDate);

                        String hash = fields.getHash();
                        // People tags are rebuilt only for documents with a hash. Feature, name,
                        // type, relationship and people name are refreshed only when a tag type is
                        // already stored.
                        if (!TextUtils.isEmpty(hash)) {
                            int categoryId = ImageCollectionFile.getCategoryIdFormHash(
                                    hash, mContext.getContentResolver());
                            if (!TextUtils.isEmpty(fields.getTagType())) {
                                SearchService.TagPeople people =
                                        new SearchService.TagPeople(mContext, hash, categoryId);
                                fields.setTagFeature(people.getTagFeature());
                                fields.setTagName(people.getTagName());
                                fields.setTagType(people.getTagType());
                                fields.setRelationShip(people.getRelationShip());
                                fields.setPeopleName(people.getPeopleName());
                            }
                            fields.setTagId(SearchService.getTagIdString(SearchUtil.getTagIdList(mContext, hash)));
                            // For categories -10 and -21, the tag name and relationship come from
                            // getTagNameAndRelationShip and overwrite the values set just above.
                            if (categoryId == -10 || categoryId == -21) {
                                ArrayList<String> list = new ArrayList<String>(10);
                                ArrayList<String> listRelation = new ArrayList<String>(10);
                                SearchUtil.getTagNameAndRelationShip(hash, mContext,
                                        mContext.getContentResolver(), list, listRelation);
                                fields.setRelationShip(SearchService.getRelationShip(listRelation));
                                fields.setTagName(SearchService.getPeopleName(list));
                            }
                        }
                        fields.setAllMixValue();
                        Document doc = new Document();
                        fields.toDocument(doc);
                        // Deleting by id and then adding replaces the document; both take effect
                        // at the next commit.
                        mIndexWriter.deleteDocuments(new Term("id", fields.getIdStorageField()));
                        mIndexWriter.addDocument(doc);

                        // Pauses with 1000L on items 0, 50, 100 and so on of each batch.
                        if (i % 50 == 0) {
                            TraceControllerUtils.beginSection("SearchService.localize.sleep");
                            Utils.sleepOnObjectForBatch(this, 1000L);
                            TraceControllerUtils.endSection();
                        }
                    }
                    String batchCountString = String.valueOf(topDocs.scoreDocs.length);
                    total += topDocs.scoreDocs.length;
                    mIndexWriter.commit();
                    mIndexWriter.maybeMerge();
                    // The manager is closed and set to null after each batch, so the finally block
                    // does not close it a second time.
                    manager.close();
                    manager = null;
                    GalleryLog.d(TAG, "localized batch count: " + batchCountString);
                    ChangeNotifyReceiver.notifyChanges(mContext);
                    TraceControllerUtils.beginSection("SearchService.localize.sleep");
                    Utils.sleepOnObjectForBatch(this, 2500L);
                    TraceControllerUtils.endSection();
                    // Goes on to the next batch after the 2500L pause.
                    continue;
                }
                // Reached when a search returns nothing or the reader is null. The language is
                // stored in IndexInfo and cached in mLastLanguage so later calls skip the pass.
                GalleryLog.d(TAG, "total " + total + " changed local language to " + localLanguage);
                updateLastLanguage(localLanguage);
                mLastLanguage = localLanguage;
                return;//when topDocs is null, break from loop
            }
            // Reached when stopped or while media is syncing. mLastLanguage stays unchanged, so
            // the next call tries again.
            GalleryLog.d(TAG, "updateLocalLanguage, Search Service will stopped at update localanguage. ");
        } catch (Throwable e) {
            GalleryLog.e(TAG, "clear index error" + e);
        } finally {
            if (null != manager) {
                manager.close();
            }
        }
    }

    @Override
    public void updateIndex() {
        if (mIsForceStop) {
            GalleryLog.w(TAG, " updateIndex force stop.");
            return;
        }
        List<SearchService.MetaData> dataList;
        Locale defaultLocale = Locale.getDefault();
        String localLanguage = defaultLocale.getLanguage();
        //code for update local address.
        IndexSearchManager manager;
        // The pending job count is read once. The loop runs one pass per 500 jobs, rounded up; for
        // example, 1200 pending jobs give passes at offset 0, 500 and 1000.
        int totalJobCount = SearchService.queryMetaDataJobCount(mContext);
        GalleryLog.d(TAG, "updateIndex pending update count:" + totalJobCount);
        IndexFieldCollection item = null;
        try {
            int offset = 0;
            // Hidden buckets and the relative bucket to album name map are built once and reused
            // by every batch; geoInfos is replaced for each batch.
            Set<String> hiddenBuckets = GalleryAlbum.getExcludeHiddenBuckets();
            Map<String, String> bucketName = SearchUtil.buildRelativeBktId2AlbumName(mContext);
            Map<String, GeoKnowledge> geoInfos = new HashMap<String, GeoKnowledge>(10);
            while (offset < totalJobCount) {
                if (mIndexWriter == null) {
                    GalleryLog.d(TAG, "cant do analyze because index writer is null");
                    return;
                }
                GalleryLog.d(TAG, "batch: " + offset + "totalJobCount:" + totalJobCount +
                        " BATCH_SIZE:500  start to update index");
                if (mIsForceStop) {
                    GalleryLog.d(TAG, "updateIndex , Search Service will stopped at batch. ");
                    bucketName.clear();
                    return;
                }
                //query meta data batch by batch
                dataList = SearchService.queryMetaDataBatch(mContext, 0, 500);
                //get locationKeySb list of batch
                List<String> locationKeyList = new ArrayList<String>(10);
                int size = dataList.size();
                for (int i = 0; i < size; i++) {
                    SearchService.MetaData md = dataList.get(i);
                    String locationKey = String.valueOf(md.locationKey);
                    // Location keys are gathered without duplicates, so each key is looked up once
                    // per batch.
                    if (!locationKeyList.contains(locationKey)) {
                        locationKeyList.add(locationKey);
                    }
                }

                GalleryLog.d(TAG, "updateIndex , locationKeyList size is: " + locationKeyList.size());
                geoInfos.clear();
                geoInfos = SearchUtil.buildLocationKey2Geoinfo(mContext, locationKeyList);
                manager = new IndexSearchManager();
                manager.open();
                IndexSearcher reader = manager.getIndexSearcher();
                ArrayList<ContentProviderOperation> contentValuesList =
                        new ArrayList<ContentProviderOperation>(500);
                int count = dataList.size();
                for (int i = 0; i < count; i++) {
                    if (mIsForceStop) {
                        GalleryLog.d(TAG, "updateIndex , Search Service will stopped at batch1. ");
                        bucketName.clear();
                        // A stop request in mid-batch commits the index changes made so far and
                        // then applies the database operations gathered for them.
                        mIndexWriter.commit();
                        mIndexWriter.maybeMerge();
                        DbUtil.applyBatch(mContext, contentValuesList, 500);
                        return;
                    }
                    SearchService.MetaData metaData = dataList.get(i);
                    item = new IndexFieldCollection();

                    boolean isIndexExist = false;
                    int id = metaData.id;
                    //search record from wish index
                    Term indexTerm = new Term("id", String.valueOf(id));
                    Query query = new TermQuery(indexTerm);
                    // With a null reader every item counts as new, so it is added instead of
                    // updated.
                    if (reader != null) {
                        // Up to three hits are fetched, but only the first is read as the base for
                        // the update.
                        TopDocs topDocs = reader.search(query, 3);
                        if (topDocs != null && topDocs.scoreDocs.length > 0) {
                            isIndexExist = true;
                        }
                        if (isIndexExist) {
                            Document document = reader.doc(topDocs.scoreDocs[0].doc);
                            item.fromDocument(document);
                        }
                    }
                    // Values from the metadata row overwrite the stored ones field by field;
                    // fields that are not set here keep what the existing document had.
                    item.setIdStorageField(String.valueOf(id));
                    item.setTitle(metaData.title);
                    item.setDate(metaData.date);
                    //holidays
                    String holidayName = SearchDateTimeUtils.getHolidayStringByTime(mContext,
                            metaData.showDateTaken);
                    if (!TextUtils.isEmpty(holidayName)) {
                        item.setHoliday(holidayName);
                    }
                    SearchService.IndexTime indexTime = new SearchService.IndexTime(mContext, metaData.date);
                    item.setYear(indexTime.getYear());
                    item.setMonth(indexTime.getMonth());
                    item.setDate(indexTime.getDay());
                    item.setWeeks(indexTime.getWeek());
                    item.setFilePath(metaData.data);
                    //使用实时查询到的bucketName
                    String realBucketName = metaData.bucketDisplayName;
                    // The bucket display name from the metadata wins; the relative bucket map is
                    // used only when it is empty.
                    if (TextUtils.isEmpty(realBucketName)) {
                        realBucketName = bucketName.get(metaData.relativeBucketId);
                    }
                    String searchAlbumName = SearchService.getAlbumName(mContext, Utils
                            .parseIntSafely(metaData.bucketId, 0), realBucketName);
                    item.setAlbumName(searchAlbumName);
                    item.setMediaType(metaData.mediaType);
                    item.setShowDate(metaData.showDateTaken);
                    item.setShowStorageDate(String.valueOf(metaData.showDateTaken));
                    item.setBucketId(metaData.bucketId);
                    item.setRelativeBucketId(metaData.relativeBucketId);
                    item.setRelationStatus(metaData.localMediaId, metaData.uniqueId);
                    // Documents in hidden buckets always get status 1; the others take the status
                    // computed from their special file list type and path.
                    if (hiddenBuckets.contains(metaData.relativeBucketId)) {
                        item.setDispalyStatus("1");
                    } else {
                        String status = SearchService.getDisplayStatus(metaData.specialFileList, metaData.data);
                        item.setDispalyStatus(status);
                    }
                    // location gps
                    item.setLocationKey(metaData.locationKey);
                    // The English default address is recomputed when none is recorded, or when the
                    // country name is "null" or the six-space marker that setDefaultAddress leaves
                    // after a failed lookup.
                    if (!"1".equals(item.getHasDefaultAddress())
                            || "null".equals(item.getCountryName())
                            || "      ".equals(item.getCountryName())) {
                        // The flag is set from whether the key is valid, before the lookup;
                        // setDefaultAddress sets it to true again when it finds an entry.
                        item.setHasDefaultAddress((metaData.locationKey !=
                                INVALID_LOCATION_KEY));
                        setDefaultAddress(item, metaData.locationKey, geoInfos);
                    }
                    // The local-language address is refreshed for every row, new or existing.
                    updateLocalAddressAndLanguage(item, localLanguage, defaultLocale, geoInfos);
                    //Date abbraiation
                    String abbreviationDate = SearchTools.getAbbreviationDate(metaData.date);
                    item.setAbbreviationDate(abbreviationDate);
                    String searchDate = SearchService.getLocalDate(mContext, metaData.showDateTaken);
                    item.setSearchDate(searchDate);
                    item.setHash(metaData.hash);
                    // TagPeople fills the people fields from the hash and category. Its tag name
                    // is then extended with camera perception tags taken from the EXIF flag.
                    SearchService.TagPeople people =
                            new SearchService.TagPeople(mContext, metaData.hash, metaData.categoryId);
                    item.setTagFeature(people.getTagFeature());
                    item.setTagName(people.getTagName());
                    item.setTagType(people.getTagType());
                    item.setRelationShip(people.getRelationShip());
                    item.setPeopleName(people.getPeopleName());
                    item.setTagName(SearchService.appendPerceptionTag(
                            mContext, metaData.camExifFlag, metaData.camPerception, people.getTagName()));
                    item.setTagId(SearchService.getTagIdString(SearchUtil.getTagIdList(mContext, metaData.hash)));
                    // For categories -10 and -21, the relationship and tag name are replaced with
                    // the results of getTagNameAndRelationShip.
                    if (metaData.categoryId == -10
                            || metaData.categoryId == -21) {
                        ArrayList<String> list = new ArrayList<String>(10);
                        ArrayList<String> listRelation = new ArrayList<String>(10);
                        SearchUtil.getTagNameAndRelationShip(metaData.hash, mContext,
                                mContext.getContentResolver(), list, listRelation);
                        item.setRelationShip(SearchService.getRelationShip(listRelation));
                        item.setTagName(SearchService.getPeopleName(list));
                    }
                    // A comment is read only for MIME types that CommentHelper supports; otherwise
                    // the stored comment is kept.
                    if (CommentHelper.isSupportComment(metaData.mimeType)) {
                        item.setComment(CommentHelper.getComment(metaData.data, metaData.mDescription));
                    }
                    item.setOcrText(metaData.ocrText);
                    item.setAppName(metaData.appName);
                    item.setShootingMode(SearchService.getShootingMode(mContext,
                            metaData.uniqueId, metaData.mRectifyOffset,
                            metaData.mimeType, metaData.mSpecialFileType, metaData.mediaType));
                    item.setAllMixValue();
                    Document document = new Document();
                    item.toDocument(document);
                    // An existing document is replaced by id and its database row gets
                    // last_update_time set to searchDataStatus. A new document is added and gets a
                    // new search index row built from the metadata.
                    if (isIndexExist) {
                        mIndexWriter.updateDocument(new Term("id",
                                String.valueOf(id)), document);
                        ContentProviderOperation contentValue = ContentProviderOperation
                                .newUpdate(SearchIndex.URI)
                                .withSelection("_id = ?",
                                        new String[]{String.valueOf(metaData.id)})
                                .withValue("last_update_time", metaData.searchDataStatus)
                                .build();
                        contentValuesList.add(contentValue);
                    } else {
                        mIndexWriter.addDocument(document);
                        SearchIndex searchIndex = new SearchIndex(
                                metaData.id,
                                metaData.data,
                                metaData.locationKey,
                                metaData.searchDataStatus);
                        ContentProviderOperation.Builder builder = ContentProviderOperation
                                .newInsert(SearchIndex.URI);
                        builder.withValues(searchIndex.toContentValues());
                        contentValuesList.add(builder.build());
                    }
                    // Pauses with 1000L on items 0, 50, 100 and so on of each batch.
                    if (i % 50 == 0) {
                        TraceControllerUtils.beginSection("SearchService.updateIndex1.sleep");
                        Utils.sleepOnObjectForBatch(this, 1000L);
                        TraceControllerUtils.endSection();
                    }
                }
                GalleryLog.d(TAG, "update index,batch count " + dataList.size());
                // The batch is committed before the database operations are applied. If the commit
                // throws, applyBatch is skipped and those rows stay pending.
                mIndexWriter.commit();
                mIndexWriter.maybeMerge();
                manager.close();
                DbUtil.applyBatch(mContext, contentValuesList, 500);
                TraceControllerUtils.beginSection("SearchService.updateIndex.sleep");
                Utils.sleepOnObjectForBatch(this, 2500L);
                TraceControllerUtils.endSection();
                offset += 500;
            }
            // Second phase: documents that have an English address but no local one yet.
            IndexFieldCollection itemsDefaultLocation =
                    new IndexFieldCollection();
            // item points at the same collection, so the error log in the catch shows the document
            // being processed.
            item = itemsDefaultLocation;
            BooleanQuery.Builder builder = new BooleanQuery.Builder();
            //update field: locale country, admin area, locality and sub locality
            builder.add(new TermQuery(new Term("has_address", String.valueOf(1))),
                    BooleanClause.Occur.MUST);
            builder.add(new TermQuery(new Term("has_local_address", String.valueOf(1))),
                    BooleanClause.Occur.MUST_NOT);
            BooleanQuery tokenQuery = builder.build();
            GalleryLog.i(TAG, "local language  " + localLanguage);
            GalleryLog.i(TAG, "tokenQuery is  " + tokenQuery.toString());
            int total = 0;
            TopDocs topDocs;
            // Each processed document gets has_local_address set to true and stops matching, so
            // the loop ends when a search returns no hits.
            while (!mIsForceStop) {
                manager = new IndexSearchManager();
                manager.open();
                IndexSearcher reader = manager.getIndexSearcher();
                if (null == reader) {
                    GalleryLog.w(TAG, "recreate index reader failed. ");
                    return;
                }
                if (mIndexWriter == null) {
                    GalleryLog.e(TAG, "cant do analyze because index writer is null");
                    return;
                }
                topDocs = reader.search(tokenQuery, 500);
                // A null or empty result closes the searcher and returns, ending updateIndex
                // normally.
                if (null == topDocs) {
                    manager.close();
                    return;
                }
                if (topDocs.scoreDocs.length <= 0) {
                    manager.close();
                    return;
                }
                //get locationKeySb list of batch
                List<String> locationKeyList = SearchService.getLocationKeys(topDocs, reader);
                GalleryLog.d(TAG, "updateIndex , locationKeySb size is: " + locationKeyList.size());
                geoInfos.clear();
                geoInfos = SearchUtil.buildLocationKey2Geoinfo(mContext, locationKeyList);
                total += topDocs.scoreDocs.length;
                int length = topDocs.scoreDocs.length;
                for (int i = 0; i < length; i++) {
                    if (mIsForceStop) {
                        GalleryLog.w(TAG, "updateIndex , Search Service will stopped at batch3. ");
                        return;
                    }
                    Document document = reader.doc(topDocs.scoreDocs[i].doc);
                    itemsDefaultLocation.clearValues();
                    itemsDefaultLocation.fromDocument(document);

                    // A six-space country name marks a failed earlier lookup and triggers a new
                    // English lookup first.
                    if ("      ".equals(itemsDefaultLocation.getCountryName())) {
                        setDefaultAddress(itemsDefaultLocation, itemsDefaultLocation.getLocationKey(),
                                geoInfos);
                    }

                    GeoKnowledge geoKnowledge = null;

                    geoKnowledge = getGeoAddress(itemsDefaultLocation.getLocationKey(),
                            defaultLocale.getLanguage(), geoInfos);
                    // The flag is set even without a geo result; an empty local language then
                    // records that a lookup was tried.
                    itemsDefaultLocation.setHasLocalAddress(true);// empty string represents has searched but no result
                    if (geoKnowledge != null) {
                        itemsDefaultLocation.setLocalLanguage(localLanguage);//set local address
                        itemsDefaultLocation.setLocalCountryName(geoKnowledge.getCountry());
                        itemsDefaultLocation.setLocalAdminArea(geoKnowledge.getAdminArea());
                        itemsDefaultLocation.setLocalSubAdminArea(geoKnowledge.getSubAdminArea());
                        itemsDefaultLocation.setLocalLocality(geoKnowledge.getLocality());
                        itemsDefaultLocation.setLocalSubLocality(geoKnowledge.getSubLocality());
                        String subThoroughfare = geoKnowledge.getSubThoroughfare();
                        String thoroughfare = geoKnowledge.getThoroughfare();
                        //add thoroughfare and sub thoroughfare to one field
                        if (subThoroughfare != null && thoroughfare != null) {
                            thoroughfare = thoroughfare + subThoroughfare;
                        }
                        itemsDefaultLocation.setLocalThoroughfare(thoroughfare);
                        itemsDefaultLocation.setLocalSubThorgoughfare(geoKnowledge
                                .getSubThoroughfare());
                        itemsDefaultLocation.setLocalFeatureName(geoKnowledge.getFeatureName());
                    } else {
                        itemsDefaultLocation.setLocalLanguage("");
                    }
                    itemsDefaultLocation.setAllMixValue();
                    Document doc = new Document();
                    itemsDefaultLocation.toDocument(doc);
                    // update record with contry name and local address
                    BooleanQuery booleanQuery = SearchService.getSingleDeleteQuery(
                            "id", itemsDefaultLocation.getIdStorageField());
                    mIndexWriter.deleteDocuments(booleanQuery);
                    mIndexWriter.addDocument(doc);
                    // Pauses with 1000L on items 0, 50, 100 and so on of each batch.
                    int pieceNum = 50;
                    if (i % pieceNum == 0) {
                        TraceControllerUtils.beginSection("SearchService.updateIndex2.sleep");
                        Utils.sleepOnObjectForBatch(this, 1000L);
                        TraceControllerUtils.endSection();
                        GalleryLog.d(TAG, "update with local location.sleep ");
                    }
                }
                mIndexWriter.commit();
                mIndexWriter.maybeMerge();
                manager.close();
                GalleryLog.d(TAG, "update index batch ("
                        + total + ") with local language.");
            }
            // Reached only when a stop request ends the second phase.
            GalleryLog.w(TAG, "updateIndex , Search Service will stopped at batch2. ");
            bucketName.clear();
        } catch (Throwable e) {
            // Any failure ends the whole update; item names the collection being processed when it
            // happened.
            GalleryLog.d(TAG, "update index error, current item is: " + item + ". " + e);
        }
    }

    @Override
    public void finishOneRound() {
        // Closing the writer flushes pending changes and releases the index lock. The field is set
        // to null only when close succeeds.
        try {
            if (mIndexWriter != null) {
                mIndexWriter.close();
                mIndexWriter = null;
            }
        } catch (IOException | AlreadyClosedException e) {
            GalleryLog.e(TAG, " close IndexWsetAllMixValueriter failed:" + e.toString());
        }
    }

    @Override
    public void destroy() {
        // AlreadyClosedException is a subclass of IllegalStateException, so this catch also covers
        // a writer that is already closed. Otherwise it works like finishOneRound.
        try {
            if (mIndexWriter != null) {
                mIndexWriter.close();
                mIndexWriter = null;
            }
        } catch (IOException | IllegalStateException e) {
            GalleryLog.e(TAG, "indexWriter close failed " + e.toString());
        }
    }

    /**
     * Fills the default address fields from the English entry in geoInfos. When a valid key has no
     * entry, the country name becomes six spaces, the marker that updateIndex and
     * updateLocalAddressAndLanguage look for to retry. An invalid key with no entry leaves the
     * fields untouched.
     */
    private void setDefaultAddress(IndexFieldCollection addressFields, long key,
                                   Map<String, GeoKnowledge> geoInfos) {
        GeoKnowledge geoKnowledge = null;

        // Locale.ENGLISH.toString() is "en", so the lookup key for location 12345 is "12345,en".
        geoKnowledge = getGeoAddress(key, Locale.ENGLISH.toString(), geoInfos);

        if (geoKnowledge != null) {
            addressFields.setHasDefaultAddress(true);
            addressFields.setCountryName(geoKnowledge.getCountry());
            addressFields.setAdminArea(geoKnowledge.getAdminArea());
            addressFields.setSubAdminArea(geoKnowledge.getSubAdminArea());
            addressFields.setLocality(geoKnowledge.getLocality());
            addressFields.setSubLocality(geoKnowledge.getSubLocality());
            String subThoroughfare = geoKnowledge.getSubThoroughfare();
            String thoroughfare = geoKnowledge.getThoroughfare();
            //add thoroughfare and sub thoroughfare to one field
            if (thoroughfare != null && subThoroughfare != null) {
                thoroughfare = thoroughfare + subThoroughfare;
            }
            addressFields.setThoroughfare(thoroughfare);
            addressFields.setSubThorgoughfare(geoKnowledge.getSubThoroughfare());
            addressFields.setFeatureName(geoKnowledge.getFeatureName());
        } else if (key != INVALID_LOCATION_KEY) {
            addressFields.setCountryName("      ");
        }
    }

    /**
     * Looks up geoInfos by "locationKey,language"; for example, key 12345 with language "fr" gives
     * "12345,fr". It returns null for an empty language or for a null or empty map.
     */
    private GeoKnowledge getGeoAddress(long locationKey, final String language,
                                       Map<String, GeoKnowledge> geoInfos) {
        if (TextUtils.isEmpty(language) ||
                null == geoInfos || geoInfos.isEmpty()) {
            return null;
        }
        return geoInfos.get(String.valueOf(locationKey) + "," + language);
    }

    /**
     * Refreshes the local-language address fields; a six-space country marker first retries the
     * English address. Without an entry for the default locale's language, local_language becomes
     * empty and has_local_address is left as it was.
     */
    private void updateLocalAddressAndLanguage(IndexFieldCollection fields,
                                               String localLanguage, Locale defaultLocale,
                                               Map<String, GeoKnowledge> geoInfos) {

        if ("      ".equals(fields.getCountryName())) {
            setDefaultAddress(fields, fields.getLocationKey(), geoInfos);
        }

        GeoKnowledge geoKnowledge = null;

        // The lookup uses the default locale's language, while the stored language is the
        // localLanguage argument; both callers pass the same value for these.
        geoKnowledge = getGeoAddress(fields.getLocationKey(), defaultLocale.getLanguage(), geoInfos);

        if (geoKnowledge != null) {
            fields.setHasLocalAddress(true);
            fields.setLocalLanguage(localLanguage);//set local address
            fields.setLocalCountryName(geoKnowledge.getCountry());
            fields.setLocalAdminArea(geoKnowledge.getAdminArea());
            fields.setLocalSubAdminArea(geoKnowledge.getSubAdminArea());
            fields.setLocalLocality(geoKnowledge.getLocality());
            fields.setLocalSubLocality(geoKnowledge.getSubLocality());
            String subThoroughfare = geoKnowledge.getSubThoroughfare();
            String thoroughfare = geoKnowledge.getThoroughfare();
            //add thoroughfare and sub thoroughfare to one field
            if (subThoroughfare != null && thoroughfare != null) {
                thoroughfare = thoroughfare + subThoroughfare;
            }
            fields.setLocalThoroughfare(thoroughfare);
            fields.setLocalSubThorgoughfare(geoKnowledge.getSubThoroughfare());
            fields.setLocalFeatureName(geoKnowledge.getFeatureName());
        } else {
            fields.setLocalLanguage("");
        }
    }

    /**
     * Deletes the document matching term and commits. It returns false on a stop request, when no
     * searcher opens, or when the term has no document. If the deleted file's path gives a burst
     * id, the other documents in the same bucket whose path contains that id are rewritten with
     * the deleted document's display status, or with 1 when BlackList matches. The manager is
     * closed before each normal return and before a burst-phase IOException is rethrown.
     */
    private boolean deleteSingleFile(IndexWriter indexWriter, Term term) throws IOException {
        if (mIsForceStop) {
            GalleryLog.d(TAG, "deleteSingleFile, Search Service will stopped");
            return false;
        }
        IndexSearchManager manager = new IndexSearchManager();
        manager.open();
        IndexSearcher reader = manager.getIndexSearcher();
        if (reader == null) {
            GalleryLog.e(TAG, "cant do deleteSingleFile because indexSearcher is null");
            manager.close();
            return false;
        }
        IndexFieldCollection fields = new IndexFieldCollection();
        TopDocs topDocs = reader.search(new TermQuery(term), 1);
        if (isEmpty(topDocs)) {
            GalleryLog.e(TAG, term.text() + " not in index.");
            manager.close();
            return false;
        }
        Document document = reader.doc(topDocs.scoreDocs[0].doc);
        fields.fromDocument(document);
        // The values are saved before the delete because fields is reused for the burst documents.
        String singleFilePath = fields.getFilePath();
        String dispalyStatus = fields.getDispalyStatus();
        String bucketId = fields.getBucketId();
        String deletedId = fields.getIdStorageField();
        // The delete is only buffered; the commits below make it visible.
        indexWriter.deleteDocuments(term);
        String imageId = SearchService.getBurstId(singleFilePath);
        if (imageId == null) {
            // No burst id means there is nothing else to rewrite, so the delete is merged,
            // committed and reported as done.
            indexWriter.maybeMerge();
            indexWriter.commit();
            manager.close();
            return true;
        } else {
            int total = 0;
            //search all cover data of the burst
            BooleanQuery.Builder builder = new BooleanQuery.Builder();
            //bulid term query
            builder.add(new TermQuery(new Term("bucket_id", bucketId)), BooleanClause.Occur.MUST);
            // For burst id X, this matches any file_path containing X whose bucket_id equals the
            // deleted document's.
            builder.add(new WildcardQuery(new Term("file_path", '*' + imageId + '*')),
                    BooleanClause.Occur.MUST);
            BooleanQuery tokenQuery = builder.build();
            try {
                topDocs = reader.search(tokenQuery, 500);
                if (isEmpty(topDocs)) {
                    manager.close();
                    return true;
                }
                int batchCount = topDocs.scoreDocs.length;
                for (int i = 0; i < batchCount; i++) {
                    // A stop request mid-loop commits the rewrites done so far but returns false,
                    // so callers do not count it as a deletion.
                    if (mIsForceStop) {
                        GalleryLog.d(TAG, "deleteSingleFile, Search Service will stopped1");
                        indexWriter.commit();
                        manager.close();
                        return false;
                    }
                    document = reader.doc(topDocs.scoreDocs[i].doc);
                    fields.fromDocument(document);
                    // This searcher was opened before the delete, so it can still return the
                    // deleted document; that document is skipped by its id.
                    if (TextUtils.equals(deletedId, fields.getIdStorageField())) {
                        continue;
                    }
                    if (BlackList.getInstance().match(fields.getFilePath())) {
                        fields.setDispalyStatus("1");
                    } else {
                        fields.setDispalyStatus(dispalyStatus);
                    }
                    Document doc = new Document();
                    fields.toDocument(doc);
                    indexWriter.updateDocument(new Term("id", fields.getIdStorageField()), doc);
                }
                total += topDocs.scoreDocs.length;
                indexWriter.maybeMerge();
                indexWriter.commit();
                manager.close();
                GalleryLog.d(TAG, "(when delete cover) total update " + total);
                return true;
            } catch (IOException e) {
                manager.close();
                throw e;
            }
        }
    }

    /**
     * Treats a null result, a null hit array or zero hits alike as no match.
     */
    private boolean isEmpty(TopDocs docs) {
        return docs == null || docs.scoreDocs == null || docs.scoreDocs.length <= 0;
    }

    /**
     * Deletes a file, or a directory tree depth first, and returns true only when every delete
     * succeeded; a path that does not exist returns true. The non-short-circuit & keeps deleting
     * the remaining children after a failure.
     */
    private boolean deleteFile(File file) {
        boolean result = true;
        if (file.exists()) {
            if (file.isFile()) {
                result = result & file.delete();
            } else if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        boolean tempResult = deleteFile(files[i]);
                        result = result & tempResult;
                    }
                }
                result = result & file.delete();
            }
        }
        return result;
    }

    /**
     * Rewrites documents whose contry_name term is "null": with a default address the name becomes
     * the six-space marker, otherwise it becomes empty. Neither value matches the query, so each
     * committed batch shrinks the result until a search returns nothing.
     */
    private void upgradeCountryName() {
        IndexFieldCollection collection = new IndexFieldCollection();
        TermQuery tokenQuery = new TermQuery(new Term("contry_name", "null"));
        if (mIndexWriter == null) {
            GalleryLog.e(TAG, "cant do update country name because mIndexWriter is null");
            return;
        }
        try {
            while (!mIsForceStop) {
                IndexSearchManager manager = new IndexSearchManager();
                manager.open();
                IndexSearcher reader = manager.getIndexSearcher();
                GalleryLog.d(TAG, " createWritableIndex");
                if (null == reader) {
                    GalleryLog.w(TAG, "cant do update country name because index reader is null");
                    return;
                }
                // At most 500 documents are rewritten per pass, and each pass opens a new searcher
                // that sees the last commit.
                TopDocs topDocs = reader.search(tokenQuery, 500);
                if (null == topDocs || topDocs.scoreDocs.length <= 0) {
                    manager.close();
                    return;
                }
                int count = topDocs.scoreDocs.length;
                for (int i = 0; i < count; i++) {
                    Document document = reader.doc(topDocs.scoreDocs[i].doc);
                    collection.fromDocument(document);
                    if ("1".equals(collection.getHasDefaultAddress())) {
                        if ("null".equals(collection.getCountryName())) {
                            collection.setCountryName("      ");
                        }
                    } else {
                        collection.setCountryName("");
                    }
                    document = new Document();
                    collection.toDocument(document);
                    mIndexWriter.updateDocument(new Term("id", collection.getIdStorageField()), document);
                }

                mIndexWriter.commit();
                mIndexWriter.maybeMerge();
                manager.close();
                GalleryLog.d(TAG, " indexWriter close  ");
            }
            GalleryLog.d(TAG, "upgradeCountryName, Search Service will stopped at while. ");
        } catch (Throwable e) {
            GalleryLog.e(TAG, "update country index error" + e);
        }
    }

    /**
     * while language changed, install index info
     *
     * @param language after switch language
     */
    private void updateLastLanguage(String language) {
        if (mIndexInfo == null) {
            GalleryLog.d(TAG, "updateLastLanguage invalid index Info.");
            return;
        }
        GalleryLog.d(TAG, "Index info: version " + mIndexInfo.getVersion()
                + ", last language " + mIndexInfo.getLanguage());
        // if index last language is null or not the same to setting language, start geo service
        if (!language.equals(mIndexInfo.getLanguage())) {
            GalleryLog.d(TAG, "language changed. should start goe service");
            ChangeNotifyReceiver.startGeoService(mContext);
        }
        // The version is written as 1 after every completed language pass, whether or not the
        // language changed.
        mIndexInfo.setVersion(1);
        mIndexInfo.setLanguage(language);
    }

    /**
     * Tests whether the index can be read by opening a searcher. On failure it deletes
     * index_v10.1.1, resets status and returns false; otherwise it returns true.
     */
    private boolean checkIndexFile() {
        IndexSearchManager manager = new IndexSearchManager();
        manager.open();
        if (manager.getIndexSearcher() == null) {
            File file = new File(mContext.getFilesDir() + "/index_v10.1.1");
            if (file.exists()) {
                boolean result = deleteFile(file);
                GalleryLog.d(TAG, " index file deleted status :" + result);
            }
            resetSearchStatus(mContext);
            manager.close();
            return false;
        }
        manager.close();
        return true;
    }

    /**
     * Opens mIndexWriter over the index directory with EmptyAnalyzer, compound files and a
     * LogByteSizeMergePolicy with merge factor 10. If the directory cannot be opened, the writer
     * is set to null; if the IndexWriter constructor throws, the failure is only logged.
     */
    private void createWritableIndex() {
        if (mGalleryIndexDir == null) {
            GalleryLog.d(TAG, "createWritableIndex failed, no writable index!");
            return;
        }
        GalleryLog.d(TAG, " createWritableIndex start thread is:" + Thread.currentThread());
        FSDirectory tempDirectory = null;
        try {
            tempDirectory = FSDirectory.open(mGalleryIndexDir.toPath());
        } catch (IOException e) {
            GalleryLog.d(TAG, "createWritableIndex open index dir exception." + e.toString());
        }
        IndexWriterConfig config = new IndexWriterConfig(new EmptyAnalyzer());
        //设置分段存储
        config.setUseCompoundFile(true);
        //设置索引合并因子
        //多少个段文件合成一个段文件存储,默认为10,越大需要
        //越多的内存
        LogMergePolicy logMergePolicy = new LogByteSizeMergePolicy();
        logMergePolicy.setMergeFactor(10);
        config.setMergePolicy(logMergePolicy);

        // CREATE_OR_APPEND keeps the existing documents when an index is present and creates a new
        // index otherwise.
        config.setOpenMode(IndexWriterConfig.OpenMode.CREATE_OR_APPEND);
        try {
            if (tempDirectory == null) {
                GalleryLog.e(TAG, "mDirectory is null,can not create IndexWriter");
                mIndexWriter = null;
            } else {
                mIndexWriter = new IndexWriter(tempDirectory, config);
            }
        } catch (IOException | AlreadyClosedException e) {
            GalleryLog.e(TAG, " create IndexWriter failed" + e.toString());
            GalleryLog.e(TAG, " create IndexWriter failed" + Log.getStackTraceString(e));
        }
    }
}
