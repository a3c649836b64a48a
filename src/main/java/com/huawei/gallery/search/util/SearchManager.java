/*
 * A process-wide singleton that launches search work on AsyncTasks and keeps weak references to
 * the tasks it started. startGetSearchIndex runs an IndexLoader's beginLoad on the thread pool
 * executor. startRealTimeSearch runs a tag lookup through AsyncTask.execute. When a task finishes,
 * it calls its listener on the main thread. Then, if the manager is still reachable through the
 * task's own weak reference, the task removes its entry from the matching list.
 */
package com.huawei.gallery.search.util;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.model.RealTimeSearchParam;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.model.RealTimeSearchTagLoader;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.model.SuggestTagData;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.model.TagSearchHistory;
import com.huawei.gallery.search.model.SearchParam;
import com.huawei.gallery.search.service.IndexLoader;
import com.huawei.gallery.util.ListUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SearchManager {
	private static final String TAG = LogTags
			.getSearchTag(SearchManager.class.getSimpleName());
	private static SearchManager sInstance;
	private ArrayList<WeakReference<RealTimeSearchTask>> mTaskRefs = new ArrayList<WeakReference<RealTimeSearchTask>>();
	private ArrayList<WeakReference<GetSearchIndexTask>> mIndexTaskRefs = new ArrayList<WeakReference<GetSearchIndexTask>>();
	private ArrayList<WeakReference<Object>> mQueryItemTaskRefs = new ArrayList<WeakReference<Object>>();
	/**
	 * Created lazily under the class lock, so concurrent first calls share one instance.
	 */
	public static synchronized SearchManager getInstance() {
		if (sInstance == null) {
			sInstance = new SearchManager();
		}
		return sInstance;
	}
	
	public void startGetSearchIndex(SearchParam param,
			GetSearchIndexListener listener, IndexLoader indexLoader) {
		GetSearchIndexTask task = new GetSearchIndexTask(listener, this,
				indexLoader);
		// Recorded before execution so that onPostExecute can find and remove it.
		mIndexTaskRefs.add(new WeakReference<GetSearchIndexTask>(task));
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new SearchParam[] { param });
	}

	public static class GetSearchIndexTask extends
			AsyncTask<SearchParam, Void, Integer> {

		private GetSearchIndexListener mListener;
		private WeakReference<SearchManager> mManagerRef;
		private IndexLoader mIndexLoader;

		public GetSearchIndexTask(GetSearchIndexListener completeListener,
				SearchManager manager, IndexLoader indexLoader) {
			mListener = completeListener;
			mManagerRef = new WeakReference<SearchManager>(manager);
			mIndexLoader = indexLoader;
		}

		@Override
		protected Integer doInBackground(SearchParam... params) {
			// The result is always 0; completion is reported through the listener, not through the
			// count.
			int loadCnt = 0;
			if (mIndexLoader == null) {
				GalleryLog.d(TAG, "GetSearchIndexTask invalid indexLoader.");
				return loadCnt;
			}
			// doInBackground finishes only when beginLoad returns.
			mIndexLoader.beginLoad();
			return loadCnt;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Runs on the main thread after doInBackground; the listener is notified before the
			// task leaves the manager's list.
			if (mListener != null) {
				mListener.onGetSearchIndexDone();
			}
			SearchManager manager = mManagerRef.get();
			if (manager != null) {
				manager.removeTask(this);
			}
		}
	}

	/**
	 * 搜索监听者
	 */
	public interface GetSearchIndexListener {
		void onGetSearchIndexDone();
	}
	public void startRealTimeSearch(GalleryContext context,
			RealTimeSearchTagLoader tagProvider, RealTimeSearchParam param,
			TagSearchListener listener, TagSearchHistory history,
			boolean isKeyWordSearch) {
		// A null context returns without starting a task or calling the listener.
		if (context == null) {
			GalleryLog.e(TAG, "context is null");
			return;
		}
		RealTimeSearchTask task = new RealTimeSearchTask(
				context.getAndroidContext(), tagProvider, listener, this,
				history, isKeyWordSearch);
		mTaskRefs.add(new WeakReference<RealTimeSearchTask>(task));
		// execute uses AsyncTask's default serial executor, unlike the thread pool used for index
		// tasks.
		task.execute(new RealTimeSearchParam[] { param });
	}

	private void removeTask(GetSearchIndexTask getSearchIndexTask) {
		if (getSearchIndexTask == null) {
			return;
		}
		// Scans every entry and keeps the last index whose referent is this task, then removes
		// that single entry.
		int foundTaskIndex = -1;
		WeakReference<GetSearchIndexTask> taskRef = null;
		int count = mIndexTaskRefs.size();
		for (int index = 0; index < count; index++) {
			taskRef = mIndexTaskRefs.get(index);
			if (taskRef != null && getSearchIndexTask == taskRef.get()) {
				foundTaskIndex = index;
			}
		}
		if (foundTaskIndex >= 0) {
			mIndexTaskRefs.remove(foundTaskIndex);
		}
	}

	/**
	 * Same lookup as the index-task overload, over the real-time task list.
	 */
	private void removeTask(RealTimeSearchTask task) {
		GalleryLog.i(TAG, "removeTask ");
		if (task == null) {
			return;
		}
		int foundTaskIndex = -1;
		WeakReference<RealTimeSearchTask> taskRef = null;
		int count = mTaskRefs.size();
		for (int index = 0; index < count; index++) {
			taskRef = mTaskRefs.get(index);
			if (taskRef != null && task == taskRef.get()) {
				foundTaskIndex = index;
			}
		}
		if (foundTaskIndex >= 0) {
			mTaskRefs.remove(foundTaskIndex);
		}
	}

	/**
	 * 异步实时搜索task
	 *
	 */
	public static class RealTimeSearchTask extends
			AsyncTask<RealTimeSearchParam, Void, List<SuggestTagData>> {
		private RealTimeSearchTagLoader mTagLoader;
		private RealTimeSearchParam mParam;
		private TagSearchListener mListener;
		private WeakReference<SearchManager> mManagerRef;
		private TagSearchHistory mHistory;
		private boolean mSearchAll;

		public RealTimeSearchTask(Context context,
				RealTimeSearchTagLoader tagProvider,
				TagSearchListener listener, SearchManager manager,
				TagSearchHistory history, boolean isKeyWordSearch) {
			mTagLoader = tagProvider;
			mListener = listener;
			mManagerRef = new WeakReference<SearchManager>(manager);
			mHistory = history;
			mSearchAll = isKeyWordSearch;
		}

		@Override
		protected List<SuggestTagData> doInBackground(
				RealTimeSearchParam... params) {
			// A task cancelled before it starts returns null without touching the loader.
			if (isCancelled()) {
				GalleryLog.d(TAG, "doInBackground is cancelled.");
				return null;
			}

			// Only the first parameter is used; it is kept so that onPostExecute can hand it back
			// to the listener.
			mParam = params[0];
			List<SuggestTagData> result = null;
			// The loader runs only when a history object exists and either it holds history or
			// extra entries or the search text is non-empty. Otherwise the listener receives null.
			// mSearchAll carries the isKeyWordSearch flag given at start.
			if (mHistory != null
					&& (!ListUtil.isEmpty(mHistory.getSearchHistoryList())
							|| !ListUtil.isEmpty(mHistory
									.getExtraSearchList()) || !TextUtils
								.isEmpty(mParam.getSearchText()))) {
				result = mTagLoader.getSearchResult(mParam, mHistory,
						mSearchAll);
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<SuggestTagData> result) {
			// A cancelled task skips the callback but still removes itself from the manager.
			if (!isCancelled() && mListener != null) {
				mListener.onTagSearchDone(mParam, result);
			}
			SearchManager manager = mManagerRef.get();
			if (manager != null) {
				manager.removeTask(this);
			}
		}
	}
	
	public interface TagSearchListener {
		void onTagSearchDone(RealTimeSearchParam param,
				List<SuggestTagData> result);
	}
}
