/*
 * Runs voice-driven photo searches on background threads and reports how many items matched. A
 * single shared manager starts one of two AsyncTask kinds: one counts local matches through
 * LuceneHelper for a SearchParam query, the other rebuilds the shared TagSearchHistory from
 * SearchData and asks a distributed SearchSession for the hit count. Each task holds its listener
 * and only a weak reference to the manager. When a task finishes, it calls the listener unless it
 * was cancelled, then asks the manager to drop its entry from the matching list. Background
 * failures are logged and reported as zero hits.
 */
package com.huawei.gallery.search.util;

import android.content.Context;
import android.os.AsyncTask;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.distributedsearch.DistributedSearchHelper;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.model.SingleChipSearchInfo;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.model.TagSearchHistory;
import com.huawei.gallery.search.model.SearchParam;
import com.huawei.gallery.search.service.LuceneHelper;
import com.huawei.gallery.util.ListUtil;
import com.huawei.nb.searchmanager.client.SearchSession;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class VoiceSearchManger {
    private static final String TAG = LogTags.getSearchTag("VoiceSearchManger");
    public static interface SearchListener {
        void onSearchDone(SearchParam param, int hitCount);
    }

    private static VoiceSearchManger sInstance;

    /**
     * Holds weak references to local tasks that have been started, so this list never keeps a task
     * alive. Entries are added in startSearch and removed by removeTask from the task's
     * onPostExecute.
     */
    private ArrayList<WeakReference<SearchTask>> mTaskRefs = new ArrayList<WeakReference<SearchTask>>(10);

    private List<WeakReference<OdmfVoiceSearchTask>> mOdmfTaskRefs =
            new ArrayList<WeakReference<OdmfVoiceSearchTask>>(10);

    private VoiceSearchManger() {
    }

    /**
     * Creates the manager lazily on first use; synchronized so that concurrent first calls still
     * produce one instance.
     */
    public static synchronized VoiceSearchManger getInstance() {
        if (sInstance == null) {
            sInstance = new VoiceSearchManger();
        }
        return sInstance;
    }

    /**
     * The task is registered before execute so that removeTask can find it when onPostExecute
     * runs. Each call starts a new task and does not cancel earlier ones.
     */
    public void startSearch(Context context, SearchParam param, SearchListener listener) {
        SearchTask task = new SearchTask(context, listener, this);
        mTaskRefs.add(new WeakReference<SearchTask>(task));
        task.execute(param);
    }

    /**
     * Works like startSearch, but for the distributed search, with its own task list and listener
     * type.
     */
    public void startOdmfSearch(Context context, SearchData searchData, OdmfSearchListener listener) {
        OdmfVoiceSearchTask task = new OdmfVoiceSearchTask(context, listener, this);
        mOdmfTaskRefs.add(new WeakReference<OdmfVoiceSearchTask>(task));
        task.execute(searchData);
    }

    /**
     * Takes a SearchParam and produces the local hit count for its query.
     */
    public static class SearchTask extends AsyncTask<SearchParam, Void, Integer> {
        private Context mContext;
        private SearchListener mListener;
        private WeakReference<VoiceSearchManger> mManagerRef;
        private SearchParam mParam;

        public SearchTask(Context context, SearchListener listener, VoiceSearchManger manager) {
            mContext = context;
            mListener = listener;
            mManagerRef = new WeakReference<VoiceSearchManger>(manager);
        }

        @Override
        protected Integer doInBackground(SearchParam... params) {
            // A task cancelled before its work begins returns zero without querying the index.
            if (isCancelled()) {
                GalleryLog.i(TAG, "cancel the voice Search Task");
                return 0;
            }
            // Only the first argument is used; it is kept so that onPostExecute can pass it back
            // to the listener.
            mParam = params[0];
            try {
                return LuceneHelper.voiceSearch(mContext, mParam.getQuery());
            } catch (IOException e) {
                GalleryLog.w(TAG, "getSearchResult error..." + e.getMessage());
            } catch (Exception e) {
                GalleryLog.w(TAG, "getSearchResult Exception...");
            }
            // Every failure falls through to zero, so the listener cannot tell an error from an
            // empty result.
            return 0;
        }

        @Override
        protected void onPostExecute(Integer hitCount) {
            // Runs on the main thread; the listener is skipped if the task was cancelled while
            // running.
            if (!isCancelled() && mListener != null) {
                mListener.onSearchDone(mParam, hitCount);
            }
            // The manager is held only weakly, so cleanup is skipped once it is gone.
            VoiceSearchManger manager = mManagerRef.get();
            if (manager != null) {
                manager.removeTask(this);
            }
        }
    }

    private void removeTask(SearchTask task) {
        if (task == null) return;
        int index = -1;
        // Compares referents by identity and keeps the last match; cleared references return null
        // and never match. For example, removing B from [A, B, C] gives index 1 and leaves [A, C].
        for (int i = 0, n = mTaskRefs.size(); i < n; i++) {
            if (task == mTaskRefs.get(i).get()) index = i;
        }
        if (index >= 0) {
            mTaskRefs.remove(index);
        }
    }

    private void removeTask(OdmfVoiceSearchTask task) {
        if (task == null) return;
        int index = -1;
        for (int i = 0, n = mOdmfTaskRefs.size(); i < n; i++) {
            if (task == mOdmfTaskRefs.get(i).get()) index = i;
        }
        if (index >= 0) {
            mOdmfTaskRefs.remove(index);
        }
    }

    public interface OdmfSearchListener {
        void onSearchDone(SearchData searchData, int hitCount);
    }

    /**
     * Takes SearchData and produces the hit count from the distributed search session.
     */
    public static class OdmfVoiceSearchTask extends AsyncTask<SearchData, Void, Integer> {

        private Context mContext;
        private OdmfSearchListener mListener;
        private WeakReference<VoiceSearchManger> mManagerRef;
        private SearchData mSearchData;

        public OdmfVoiceSearchTask(Context context, OdmfSearchListener listener, VoiceSearchManger manager) {
            mContext = context;
            mListener = listener;
            mManagerRef = new WeakReference<VoiceSearchManger>(manager);
        }

        @Override
        protected Integer doInBackground(SearchData... params) {
            GalleryLog.d(TAG, "OdmfVoiceSearchTask doInBackground.");
            if (isCancelled()) {
                GalleryLog.d(TAG, "cancel the voice Search Task");
                return 0;
            }
            // Kept so that onPostExecute can return the same SearchData to the listener.
            mSearchData = params[0];
            try {
                // rebuild the tag history from the voice data, then count hits for the combined query
                TagSearchHistory.getInstance().clear();
                List<SingleChipSearchInfo> tagHistorys = SearchUtil.getTagHistoryFromVoice(mContext, mSearchData);
                int tagHistorySize = ListUtil.size(tagHistorys);
                for (int i = 0; i < tagHistorySize; i++) {
                    TagSearchHistory.getInstance().append(tagHistorys.get(i));
                }
                // The query is built from every chip appended above, so it combines all the tags
                // taken from the voice data.
                String query = TagSearchHistory.getInstance().getDistributedQuery();
                SearchSession session = DistributedSearchHelper.getInstance().getSearchSession();
                // With no session, zero is returned, the same value as a search with no matches.
                if (session == null) {
                    GalleryLog.d(TAG, "OdmfVoiceSearchTask no search session, check connection!");
                    return 0;
                }
                int hits = session.getSearchHitCount(query);
                // The session is released once the count has been read, before the result is
                // returned.
                DistributedSearchHelper.getInstance().endSearch(session);
                GalleryLog.d(TAG, "OdmfVoiceSearchTask hit count:" + hits);
                return hits;
            } catch (Exception e) {
                GalleryLog.w(TAG, "getSearchResult Exception...");
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer maxHits) {
            GalleryLog.d(TAG, "onPostExecute maxHits:" + maxHits);
            if (!isCancelled() && mListener != null) {
                GalleryLog.d(TAG, "onPostExecute onSearchDone.");
                mListener.onSearchDone(mSearchData, maxHits);
            }
            GalleryLog.d(TAG, "onPostExecute isCancelled:" + !isCancelled() + " listenerNotNull:" + (mListener != null));
            // As in the local task, the task removes its own entry only if the manager is still
            // reachable.
            VoiceSearchManger manager = mManagerRef.get();
            if (manager != null) {
                manager.removeTask(this);
            }
        }
    }
}
