/*
 * Drives the gallery search screen, which has a main page of suggestion rows (time, people, place,
 * things) plus recent history, and a real-time search mode where the query is a row of chips plus
 * free-typed text. Chips live in the process-wide TagSearchHistory singleton; tag clicks, chip
 * deletion, voice intents and submits rebuild the chips with reloadChipValue while the text
 * listeners are detached, then call updateQueryText and startRealTimeSearch on
 * RealTimeSearchModule. Typed text is checked for results on a background HandlerThread after a
 * 200 ms debounce, and the outcome is posted back to the main handler. Suggestion rows fill in
 * when the index search completes (onGetSearchIndexDone) and the head data loader delivers album
 * sets (onMediaSetLoad), while distributed device and index changes trigger debounced, throttled
 * refreshes. A photo browser overlays the results and owns the action bar while it is working.
 */
package com.huawei.gallery.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.app.LoadingListener;
import com.android.gallery3d.common.ApiHelper;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.RealTimeSearchModule;
import com.android.gallery3d.ui.SearchListAdapter;
import com.android.gallery3d.util.ConstantUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.huawei.util.ProductShape;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.MultiWindowStatusHolder;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.fyusion.sdk.R;
import com.huawei.android.view.ExtDisplaySizeUtilEx;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.GalleryActionBar;
import com.huawei.gallery.actionbar.StatusNaviBarColorController;
import com.huawei.gallery.app.distributedsearch.DistributedSearchHelper;
import com.huawei.gallery.app.distributedsearch.model.DeviceInfo;
import com.huawei.gallery.app.distributedsearch.model.DistributedIndexLoader;
import com.huawei.gallery.app.distributedsearch.utils.DistributeSearchOutterUtil;
import com.huawei.gallery.app.distributedsearch.utils.DistributedSearchUtil;
import com.huawei.gallery.app.realtimesearch.QuickCheckListener;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.SearchSuggestionPostProcessAlgorithm;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.listeners.OverallProcessListener;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.listeners.PostProcessingAlgorithm;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.listeners.RealTimeTagSlotClickListener;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.model.ProcessedTagData;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.model.SearchDateTime;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.model.SingleChipSearchInfo;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.model.SuggestTagData;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.model.TagSearchHistory;
import com.huawei.gallery.feature.distributeshare.DistributeSharePolicy;
import com.huawei.gallery.feature.distributeshare.OnDeviceChangeListener;
import com.huawei.gallery.feature.search.ChipModeSearch;
import com.huawei.gallery.feature.search.DistributedGroupListener;
import com.huawei.gallery.feature.search.SearchFeatureWrapper;
import com.huawei.gallery.photoshare.DiscoverHeadDataLoader;
import com.huawei.gallery.photoshare.utils.AlbumSetSpec;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.presenter.ActivityResultDispatcher;
import com.huawei.gallery.presenter.RemotePhotoBrowser;
import com.huawei.gallery.search.IndexSearchManager;
import com.huawei.gallery.search.SearchService;
import com.huawei.gallery.search.model.LocalIndexLoader;
import com.huawei.gallery.search.model.SearchParam;
import com.huawei.gallery.search.service.IndexLoader;
import com.huawei.gallery.search.service.LuceneHelper;
import com.huawei.gallery.search.service.SearchSimilarKeyword;
import com.huawei.gallery.search.service.SearchTools;
import com.huawei.gallery.search.util.SearchCondition;
import com.huawei.gallery.search.util.SearchConstants;
import com.huawei.gallery.search.util.SearchData;
import com.huawei.gallery.search.util.SearchHistoryUtil;
import com.huawei.gallery.search.util.SearchManager;
import com.huawei.gallery.search.util.SearchUtil;
import com.huawei.gallery.search.util.TimeTrace;
import com.huawei.gallery.service.MediaMountReceiver;
import com.huawei.gallery.util.DateUtils;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.util.ListUtil;
import com.huawei.gallery.util.NotchScreenManager;
import com.huawei.gallery.util.ProductFeature;
import com.huawei.gallery.util.ResourceUtils;
import com.huawei.gallery.util.ScreenController;
import com.huawei.gallery.util.StringHelper;
import com.huawei.gallery.util.UIUtils;
import com.huawei.gallery.view.app.singlephoto.AbsPhotoBrowser;
import com.huawei.gallery.view.app.singlephoto.PhotoBrowser;
import com.huawei.hiai.nlu.service.INLPService;
import com.huawei.nb.searchmanager.client.connect.ServiceConnectCallback;
import com.huawei.nb.searchmanager.client.listener.IIndexChangeListener;
import com.huawei.nb.searchmanager.client.model.ChangedIndexContent;

import huawei.support.v13.widget.OverScrollDecoratorHelper;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.lucene.store.AlreadyClosedException;

/**
 * Implements the listener interfaces itself, so the chip search bar, suggestion adapters, the
 * real-time module, the loaders and the distributed search helper all call back into this one
 * activity. Several callbacks, such as onQuickCheckResult, onTagLoadingFinish and
 * onLoadingFinished, post their work to mHandler instead of touching views directly.
 */
public class SearchMainActivity extends AbstractGalleryActivity implements TextWatcher, View.OnClickListener,
        View.OnTouchListener, SearchView.OnQueryTextListener, LoadingListener, SearchSuggestionRecyclerDataAdapter
        .SuggestClickListener, SearchSuggestionTagDataAdapter.TagClickListener, QuickCheckListener,
        OverallProcessListener, PostProcessingAlgorithm, RealTimeTagSlotClickListener, DistributedGroupListener,
        DiscoverHeadDataLoader.MediaSetListener, SearchManager.GetSearchIndexListener,
        AbsPhotoBrowser.OnPhotoBrowserQuitListener, ServiceConnectCallback {
    private static final String TAG = LogTags.getSearchTag("SearchMainActivity");

    /**
     * Report payloads keyed by the main-tag id passed to onMainTagClicked: 8 time, 2 place, 1
     * people, 3 things. These are the same type values given to getSuggestionAdapter.
     * reportMainTagClickEvent sends event 320 only for these four keys.
     */
    private static final Map<Integer, String> REPORT_MAIN_TAG_MSG_MAP = new HashMap<Integer, String>() {
        {
            put(8, "{SystemAlbumType:1}");
            put(2, "{SystemAlbumType:2}");
            put(1, "{SystemAlbumType:3}");
            put(3, "{SystemAlbumType:4}");
        }
    };

    /**
     * Report payloads keyed by a suggestion's index field, used by onTagClick with event 562.
     * Fields of one kind share a payload, so every date field maps to the same value as the
     * grouped year. A field missing from the map sends no report at all.
     */
    private static final Map<String, String> REPORT_TAG_MSG_MAP = new HashMap<String, String>() {
        {
            put("group_year", "{SystemAlbumType:1}");
            put("group_month", "{SystemAlbumType:1}");
            put("day", "{SystemAlbumType:1}");
            put("d_year", "{SystemAlbumType:1}");
            put("d_month", "{SystemAlbumType:1}");
            put("d_day", "{SystemAlbumType:1}");

            put("local_locality_group", "{SystemAlbumType:2}");
            put("local_sub_locality_group", "{SystemAlbumType:2}");
            put("local_feature_name_group", "{SystemAlbumType:2}");
            put("local_thoroughfare_group", "{SystemAlbumType:2}");
            put("local_sub_thoroughfare_group", "{SystemAlbumType:2}");
            put("d_local_locality", "{SystemAlbumType:2}");
            put("d_local_sub_locality", "{SystemAlbumType:2}");
            put("d_local_feature_name", "{SystemAlbumType:2}");
            put("d_local_thoroughfare", "{SystemAlbumType:2}");
            put("d_local_sub_thoroughfare", "{SystemAlbumType:2}");

            put("people_name_group", "{SystemAlbumType:3}");
            put("d_people_name", "{SystemAlbumType:3}");

            put("tag_name_group", "{SystemAlbumType:4}");
            put("tag_type_group", "{SystemAlbumType:4}");
            put("d_tag_name", "{SystemAlbumType:4}");
            put("d_tag_type", "{SystemAlbumType:4}");

            put("group_holidy", "{SystemAlbumType:5}");
            put("d_holiday", "{SystemAlbumType:5}");

            put("group_ocr_text", "{SystemAlbumType:6}");
            put("d_ocr_text", "{SystemAlbumType:6}");

            put("group_shooting_mode", "{SystemAlbumType:7}");
            put("d_shooting_mode", "{SystemAlbumType:7}");
        }
    };

    /**
     * Snapshot of one pending quick check: the chip history, the typed keyword and who to notify.
     * onQueryTextChange replaces mLastJob with a new job on each edit, and QuickCheckHandler runs
     * whichever job is current when its delayed message fires, so only the latest text is checked.
     */
    private static class QuickCheckJob {
        private GalleryContext mGalleryContext;
        private TagSearchHistory mQuickHistory;
        private String mQuickSearchKeyWord;
        private QuickCheckListener mListener;

        /**
         * Empty job used as the initial mLastJob; with no listener, doQuickCheck only logs and
         * returns.
         */
        public QuickCheckJob() {
        }

        public QuickCheckJob(GalleryContext galleryContext, TagSearchHistory quickHistory, String quickSearchKeyWord,
                QuickCheckListener listener) {
            this.mGalleryContext = galleryContext;
            this.mQuickHistory = quickHistory;
            this.mQuickSearchKeyWord = quickSearchKeyWord;
            this.mListener = listener;
        }

        /**
         * Runs on the quick-check HandlerThread, not the UI thread, so the listener has to move
         * the result back itself; onQuickCheckResult does this through mHandler.
         */
        public void doQuickCheck() {
            if (this.mListener == null) {
                GalleryLog.d(SearchMainActivity.TAG, "Invalid listener for QuickCheckJob, nothing to do this time.");
                return;
            }
            TimeTrace trace = new TimeTrace(SearchMainActivity.TAG);
            trace.begin("doQuickCheck.hasSearchResult");
            boolean ret = hasSearchResult(this.mQuickHistory, this.mQuickSearchKeyWord);
            trace.end();
            this.mListener.onQuickCheckResult(this.mGalleryContext, this.mQuickSearchKeyWord, ret);
        }

        /**
         * Uses the distributed index when the device supports it, otherwise the local search
         * utility; both receive the same history and keyword, since the fields hold what the
         * constructor was given.
         */
        private boolean hasSearchResult(TagSearchHistory quickHistory, String searchKeyWord) {
            boolean isSupportHwSearch = DistributedSearchUtil
                    .isSupportHwSearch(this.mGalleryContext.getAndroidContext());
            if (isSupportHwSearch) {
                return DistributedSearchUtil.hasDistributedSearchResult(quickHistory, searchKeyWord);
            } else {
                return SearchUtil.hasSearchResult(this.mQuickHistory, this.mQuickSearchKeyWord);
            }
        }
    }

    /**
     * Clickable span attached to each chip in the search text. State 0 is an unselected chip and 1
     * a selected one; a first click selects a chip, and a second click on the selected chip
     * deletes it from TagSearchHistory.
     */
    private class ChipSpan extends ClickableSpan {
        private GalleryContext mGalleryContext;
        private int mCurrentState;

        ChipSpan(GalleryContext context, int currentState) {
            this.mGalleryContext = context;
            this.mCurrentState = currentState;
        }

        public void setCurrentState(int currentState) {
            this.mCurrentState = currentState;
        }

        public int getCurrentState() {
            return this.mCurrentState;
        }

        /**
         * getSpan both finds this chip's span and, as a side effect, stores the chip's text in
         * mToBeDeletedTag, which addTextChip uses to keep that chip selected when the chips are
         * rebuilt. If no span is found the state stays 0, so the click only rebuilds the chips.
         */
        @Override
        public void onClick(View widget) {
            GalleryLog.d(TAG, "ChipSpan onClick start");
            ChipSpan span = getSpan((EditText) widget);
            int currentState = 0;
            if (span != null) {
                currentState = span.getCurrentState();
            }
            // First click: mark the chip selected and rebuild the chips so the selection is drawn;
            // nothing is removed yet.
            if (currentState == 0) {
                if (span != null) {
                    span.setCurrentState(1);
                }
                addActionBarOriginals(mChipModeSearch);
                return;
            }
            // Second click: remove the chip by its display text and clear the marker before
            // rebuilding, otherwise addTextChip would keep selecting a chip that no longer exists.
            mTagSearchHistory.removeDisplayTagText(mToBeDeletedTag);
            mToBeDeletedTag = "";
            addActionBarOriginals(mChipModeSearch);

            // Deleting the last chip leaves real-time search entirely instead of running an empty
            // query.
            if (mTagSearchHistory.isEmpty()) {
                leaveRealTimeSearch();
                return;
            }

            // The remaining chips plus any typed text are turned into SearchData and the search is
            // rerun; the fourth argument is true only when no free text is typed.
            SearchData searchData = new SearchData();
            SearchUtil.initSearchData(mTagSearchHistory.getExtraSearchText(), mAnalyzeService, searchData,
                    mTagSearchHistory);
            mRealTimeSearchModule.updateQueryText(mGalleryContext, searchData, mTagSearchHistory, mTagSearchHistory
                    .getExtraSearchText());
            mRealTimeSearchModule.startRealTimeSearch(mGalleryContext, mTagSearchHistory, mTagSearchHistory
                            .getExtraSearchText(), TextUtils.isEmpty(mTagSearchHistory.getExtraSearchText()),
                    false);
            focusInputWindow();
        }

        /**
         * Locates this span in the EditText's spannable; start and end both 0 is treated as not
         * found. Only the first ChipSpan overlapping the range is returned.
         */
        private ChipSpan getSpan(EditText textView) {
            SpannableStringBuilder spannable = (SpannableStringBuilder) textView.getText();
            int start = spannable.getSpanStart(this);
            int end = spannable.getSpanEnd(this);
            if (start == 0 && end == 0) {
                GalleryLog.w(TAG, "not get delate chip!");
                return null;
            }
            mToBeDeletedTag = spannable.subSequence(start, end).toString();

            ChipSpan[] spans = spannable.getSpans(start, end, ChipSpan.class);
            if (spans == null || spans.length == 0) {
                GalleryLog.w(TAG, "empty chips");
                return null;
            }
            return spans[0];
        }
    }

    /**
     * Main-looper handler; message 0 is the deferred refresh scheduled by the two distributed
     * listeners. It also runs every Runnable posted through mHandler.
     */
    private class MainHandler extends Handler {
        private GalleryContext mGalleryContext;

        MainHandler(Looper looper, GalleryContext context) {
            super(looper);
            this.mGalleryContext = context;
        }

        @Override
        public void handleMessage(Message msg) {
            GalleryLog.d(TAG, "Process message id:" + msg.what);
            if (msg.what == 0) {
                refresh(this.mGalleryContext);
            }
        }
    }

    /**
     * Handler on mQuickCheckHandlerThread. onQueryTextChange sends what 0 through
     * sendEmptyMessageDelayed, whose arg1 is 0, so the arg1 check passes for those messages and
     * the current mLastJob runs off the UI thread.
     */
    private class QuickCheckHandler extends Handler {
        QuickCheckHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 != 0) {
                GalleryLog.d(SearchMainActivity.TAG, "QuickCheckHandler handleMessage invalid msg id:" + msg.arg1);
                return;
            }
            SearchMainActivity.this.mLastJob.doQuickCheck();
        }
    }

    /**
     * Horizontal spacing for the suggestion rows. Flag 1 puts mSpace before every item but the
     * first; flag 2 adds a triple edge margin at both ends of the row. The leading side is left in
     * left-to-right layouts and right in RTL layouts.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int mBottom;
        private int mScrollFlag;
        private int mSpace;

        public SpaceItemDecoration(int space, int bottom, int horizontalFlag) {
            this.mSpace = space;
            this.mBottom = bottom;
            this.mScrollFlag = horizontalFlag;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (outRect == null) {
                GalleryLog.e(TAG, "[getItemOffsets] Rect is null.");
                return;
            }
            if (parent == null) {
                GalleryLog.e(TAG, "[getItemOffsets] RecyclerView is null.");
                return;
            }
            // Every item gets mBottom below it whatever the flag.
            outRect.bottom = this.mBottom;
            boolean isLayoutRTL = GalleryUtils.isLayoutRTL();
            if (this.mScrollFlag == 1) {
                if (parent.getChildPosition(view) != 0) {
                    if (isLayoutRTL) {
                        outRect.right = this.mSpace;
                    } else {
                        outRect.left = this.mSpace;
                    }
                }
            } else if (this.mScrollFlag == 2) {
                // Worked example, flag 2, mSpace 8, left-to-right, four items: item 0 gets left
                // 24, items 1 and 2 left 8, item 3 left 8 and right 24. With a single item only
                // the first branch applies, so it gets the 24 leading margin and no trailing one.
                if (!isLayoutRTL) {
                    if (parent.getChildPosition(view) == 0) {
                        outRect.left = this.mSpace * 3;
                    } else if (parent.getChildPosition(view) != parent.getAdapter().getItemCount() - 1) {
                        outRect.left = this.mSpace;
                    } else {
                        outRect.left = this.mSpace;
                        outRect.right = this.mSpace * 3;
                    }
                } else if (parent.getChildPosition(view) == 0) {
                    outRect.right = this.mSpace * 3;
                } else if (parent.getChildPosition(view) != parent.getAdapter().getItemCount() - 1) {
                    outRect.right = this.mSpace;
                } else {
                    outRect.right = this.mSpace;
                    outRect.left = this.mSpace * 3;
                }
            }
        }
    }

    private class HorizontallyStationaryLinearLayoutManager extends LinearLayoutManager {
        HorizontallyStationaryLinearLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            // An IndexOutOfBoundsException thrown during layout is logged and swallowed instead of
            // crashing the activity.
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                GalleryLog.w(TAG, " onLayoutChildren error" + e.toString());
            }
        }

        @Override
        public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
            // Any horizontal scroll of a suggestion row hides the soft keyboard before the scroll
            // is applied.
            SearchMainActivity.this.hideSoftInput();
            return super.scrollHorizontallyBy(dx, recycler, state);
        }
    }

    /**
     * Sets the callback and connects to the distributed search helper; makeConnectWithDistribute
     * runs it on a new thread, and the helper reports back through onConnect or onDisconnect.
     */
    private static class DistributedConnectRunnable implements Runnable {
        private ServiceConnectCallback mCallBack;

        public DistributedConnectRunnable(ServiceConnectCallback callBackIn) {
            this.mCallBack = callBackIn;
        }

        @Override
        public void run() {
            DistributedSearchHelper.getInstance().setListener(this.mCallBack);
            DistributedSearchHelper.getInstance().connect();
        }
    }

    /**
     * Registered per group id by registerOdmfListener. Each change both schedules a trailing
     * refresh and, when the throttle allows, refreshes at once.
     */
    private class DistributeIndexChangeListener implements IIndexChangeListener {
        private GalleryContext mGalleryContext;
        private long mLastUpdateTime;

        public DistributeIndexChangeListener(GalleryContext galleryContext) {
            this.mGalleryContext = galleryContext;
        }

        public void onDataChanged(String groupId, ChangedIndexContent changedIndexContent) {
            // Clears everything pending on mHandler, including Runnables posted by other
            // callbacks, then schedules message 0 for 1000 ms later, so a burst of changes ends
            // with one deferred refresh.
            SearchMainActivity.this.mHandler.removeCallbacksAndMessages(null);
            SearchMainActivity.this.mHandler.sendEmptyMessageDelayed(0, 1000);

            // Immediate refreshes are throttled to one per 200 ms. Example: changes at 0, 100 and
            // 250 ms refresh at 0 and 250 ms (100 is within 200 of 0), plus the deferred refresh
            // at 1250 ms. mLastUpdateTime starts at 0, so the first change refreshes immediately.
            long currentTime = System.currentTimeMillis();
            if (currentTime - this.mLastUpdateTime > 200) {
                this.mLastUpdateTime = currentTime;
                SearchMainActivity.this.refresh(this.mGalleryContext);
            }
        }
    }

    /**
     * Same debounce and throttle as DistributeIndexChangeListener, but device changes are ignored
     * outside real-time search.
     */
    private class DistributeShareDeviceChangeListener implements OnDeviceChangeListener {
        private GalleryContext mGalleryContext;
        private long mLastUpdateTime;

        public DistributeShareDeviceChangeListener(GalleryContext galleryContext) {
            this.mGalleryContext = galleryContext;
        }

        public void onDeviceChanged() {
            if (!SearchMainActivity.this.mIsRealTimeSearch) {
                GalleryLog.d(TAG, "onDeviceChanged not in RealTimeSearch.");
                return;
            }
            SearchMainActivity.this.mHandler.removeCallbacksAndMessages(null);
            SearchMainActivity.this.mHandler.sendEmptyMessageDelayed(0, 1000);

            long currentTime = System.currentTimeMillis();
            if (currentTime - this.mLastUpdateTime > 200) {
                this.mLastUpdateTime = currentTime;
                SearchMainActivity.this.refresh(this.mGalleryContext);
            }
        }
    }

    /**
     * Place labels from the index loader, kept to decide history and empty-page visibility.
     */
    private List<String> mLocationItems = new ArrayList();
    /**
     * Devices online at the last group load; onGroupLoadingFinish diffs the next list against it
     * to find devices that went offline.
     */
    private List<DeviceInfo> mCurrentOnLineDevice;
    private View mActionBarOverLay;
    /**
     * Remote NLP service, null until the bound service connects and again after it disconnects;
     * callers pass it on even when null.
     */
    private INLPService mAnalyzeService;
    private ChipModeSearch mChipModeSearch;
    private TextView mClearButton;
    private ServiceConnection mConnection;
    private PhotoBrowser mCurrentPhotoBrowser;
    private DistributeShareDeviceChangeListener mDeviceChangeListener;
    private LinearLayout mEmptyAlbumLayout;
    private LinearLayout mEmptySuggestionAlbumLayout;
    private View mFooterView;
    private Handler mHandler;
    private View mHeadView;
    /**
     * Source of the suggestion lists, the holiday list and the index checks used by the
     * update*SuggestItem methods.
     */
    private IndexLoader mIndexLoader;
    /**
     * Index manager opened on entering real-time search and closed on leaving it or in onDestroy.
     */
    private IndexSearchManager mRealTimeSearchManager;
    /**
     * True between onConnect and onDisconnect; decides whether a new group id is registered
     * directly or starts a new connection, and whether onDestroy disconnects.
     */
    private boolean mIsDistributeConnect;
    /**
     * Merge string of the chip history seen by the last onGroupLoadingFinish; offline toasts are
     * shown only when the query has not changed since then.
     */
    private String mLastSearchTextCode;
    /**
     * Together with mLastText, captured by beforeTextChanged so afterTextChanged can restore text
     * and cursor when the new text is rejected.
     */
    private int mLastSelectionIndex;
    private String mLastText;
    private SearchListAdapter mMainSearchListAdapter;
    private ListView mMainSearchListView;
    private MediaMountReceiver mMediaMountReceiver;
    private View mNavigationBarBackground;
    /**
     * Dedicated thread and handler for quick checks, so keyword lookups do not block the UI
     * thread.
     */
    private HandlerThread mQuickCheckHandlerThread;
    private Handler mQuickHandler;
    private RealTimeSearchModule mRealTimeSearchModule;
    private ScreenController mScreenController;
    private SearchSuggestionTagDataAdapter mSearchHistoryItemAdapter;
    private RelativeLayout mSearchHistoryLayout;
    private SearchSuggestionRecyclerDataAdapter mSearchSuggestionPeopleDataAdapter;
    private SearchSuggestionRecyclerDataAdapter mSearchSuggestionPlaceDataAdapter;
    private SearchSuggestionRecyclerDataAdapter mSearchSuggestionThingsDataAdapter;
    private SearchSuggestionRecyclerDataAdapter mSearchSuggestionTimeDataAdapter;
    private View mSearchTopHeadView;
    private RelativeLayout mSuggestPeopleLayout;
    private RelativeLayout mSuggestPlaceLayout;
    private RelativeLayout mSuggestThingsLayout;
    private RelativeLayout mSuggestTimeLayout;
    private TagSearchHistory mTagSearchHistory;
    /**
     * Display text of the chip selected by a first ChipSpan click; empty or null when no chip is
     * selected.
     */
    private String mToBeDeletedTag;
    /**
     * Display strings of recent searches, newest first, capped at five by recordSearchHistory.
     */
    private ArrayList<String> mSearchHistoryStrList = new ArrayList(10);
    /**
     * Query state sent to the result activity by onMoreClick and startSearchResultActivity.
     */
    private SearchData mSearchData = new SearchData();
    private int mClickedItemPosition = -1;
    /**
     * Result of bindService; doUnbindService unbinds only when this is true.
     */
    private boolean mIsShouldUnbind = false;
    private DiscoverHeadDataLoader mHeadDataLoader = null;
    private List<String> mTimeTags = new ArrayList();
    private List<String> mThingsItems = new ArrayList();
    /**
     * The four index flags stay false until onGetSearchIndexDone; until then the
     * update*SuggestItem methods only log, so onMediaSetLoad can set adapter entries before the
     * index is ready. onDestroy resets them.
     */
    private boolean mIsGetSearchTimeIndexFlag = false;
    private boolean mIsGetPeopleIndexFlag = false;
    private boolean mIsGetLocationIndexFlag = false;
    private boolean mIsGetThingsIndexFlag = false;
    /**
     * True while chip search results are shown instead of the main suggestion page.
     */
    private boolean mIsRealTimeSearch = false;
    /**
     * Both start true, so a submit before any load finishes is swallowed by onQueryTextSubmit;
     * they are updated by the tag and slot load callbacks.
     */
    private boolean mIsTagLoadEmpty = true;
    private boolean mIsSlotLoadEmpty = true;
    /**
     * Set by beforeTextChanged when an edit inserts nothing; onQueryTextChange uses it to turn a
     * backspace on empty typed text into removal of the last chip.
     */
    private boolean mIsDeleteing = false;
    /**
     * Number of IndexSearchManager instances currently open, raised on a successful open and
     * lowered on close; logged in onDestroy.
     */
    private AtomicInteger mSearchManagerCount = new AtomicInteger(0);
    /**
     * Set when saved state restored any chips, so onResume redraws them in the search bar.
     */
    private boolean mIsSavedInstanceInit = false;
    /**
     * Latest quick-check job; written on the UI thread by onQueryTextChange and read on the
     * quick-check thread when the delayed message fires.
     */
    private QuickCheckJob mLastJob = new QuickCheckJob();
    private TimeTrace mTimeTrace = new TimeTrace(TAG);
    /**
     * Gates slot clicks, the photo-browser start Runnable and refresh; set in onResume and cleared
     * in onPause.
     */
    private volatile boolean mIsActive = false;
    private ActivityResultDispatcher mActivityResultDispatcher = new ActivityResultDispatcher();
    /**
     * Odmf index-change listeners keyed by group id so onDestroy can unregister each; a later
     * registration for the same group id replaces the map entry.
     */
    private Map<String, IIndexChangeListener> mOdmfDistributeRegister = new HashMap(2);

    /**
     * Distributed connection callback. Registers the device-change listener, an index-change
     * listener for the index group and, when one exists, for the login group, then requests the
     * search index with no SearchParam; the result arrives in onGetSearchIndexDone.
     */
    public void onConnect() {
        GalleryLog.d(TAG, "connected!");
        registerDistributeListeners();
        registerOdmfListener(DistributeSearchOutterUtil.getOdmfIndexGroupId());
        String loginGroupId = DistributeSearchOutterUtil.getLoginGroupId();
        if (!TextUtils.isEmpty(loginGroupId)) {
            registerOdmfListener(loginGroupId);
        }
        this.mIsDistributeConnect = true;
        SearchManager.getInstance().startGetSearchIndex(null, this, this.mIndexLoader);
    }

    /**
     * Marks the connection down and refreshes, which reruns the current query or re-requests the
     * index when the activity is active.
     */
    public void onDisconnect() {
        GalleryLog.d(TAG, "disconnect!");
        this.mIsDistributeConnect = false;
        refresh(this);
    }

    /**
     * A group id that arrives while connected gets its own listener at once; otherwise a new
     * connection is started, and onConnect then registers the index and login groups.
     */
    public void onDistributedGroupIdReceived(String groupId) {
        GalleryLog.d(TAG, "onDistributedGroupIdReceived groupId:" + groupId + " odmfConnected:" +
                this.mIsDistributeConnect);
        if (this.mIsDistributeConnect) {
            registerOdmfListener(groupId);
        } else {
            makeConnectWithDistribute();
        }
    }

    /**
     * Starts the distributed connection before super.onCreate, on its own thread, so it can
     * complete while the rest of setup runs. Order matters below: the real-time module must exist
     * before initPhotoBrowser reads its data loader, and TagSearchHistory is cleared before saved
     * chips are restored into it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        GalleryLog.d(TAG, "onCreate search main activity start load!");
        makeConnectWithDistribute();
        ProductFeature.setDisplaySideMode(this);
        super.onCreate(savedInstanceState);
        UIUtils.setStatusBarColor(getWindow(), getColor(R.color.default_statusbar_color));
        setContentView(-2096758779);
        this.mActionBarOverLay = findViewById(UIUtils.getAndroidId(this, "decor_content_parent"));
        createActionBar();

        initSuggestionAndHistoryView();
        updateNavigationBarBackGround();

        this.mEmptySuggestionAlbumLayout = (LinearLayout) findViewById(R.id.empty_album);
        updateEmptyLayout(this.mEmptySuggestionAlbumLayout);
        LuceneHelper.createIndexSearch();
        ((GalleryApp) getApplication()).getDataManager().notifyChange(ConstantUtils.RELOAD_URI_SEARCH_SUGGESTION);
        GalleryUtils.checkLayoutRTL(this);
        // Portrait sets the navigation bar color to 0, landscape uses the default status-bar
        // color; onConfigurationChanged and onPhotoBrowserQuit repeat this choice.
        if (LayoutHelper.isPort()) {
            UIUtils.setNavigationBarColor(getWindow(), 0);
        } else {
            UIUtils.setNavigationBarColor(getWindow(), UIUtils.getStatusBarColorDefault(this));
        }
        initRealtimeSearchModule();
        this.mTagSearchHistory = TagSearchHistory.getInstance();
        // The singleton can still hold chips from an earlier instance; it is cleared and then
        // refilled only from this activity's saved state.
        this.mTagSearchHistory.clear();
        this.mIsSavedInstanceInit = false;
        initTagSearchHistoryWithBundle(savedInstanceState);
        initPhotoBrowser();
        // mHandler must exist before any callback posts to it; real-time module callbacks and
        // quick-check results both go through it.
        this.mHandler = new MainHandler(Looper.getMainLooper(), this);
        this.mChipModeSearch.showSoftInputFromWindow(this, this.mChipModeSearch.getSearchText());

        // onDestroy drops this thread's pending messages and then calls quitSafely.
        this.mQuickCheckHandlerThread = new HandlerThread("QuickCheckHandlerThread.");
        this.mQuickCheckHandlerThread.start();
        this.mQuickHandler = new QuickCheckHandler(this.mQuickCheckHandlerThread.getLooper());

        // Chosen once per activity; distributed and local loaders feed the same suggestion rows.
        this.mIndexLoader = getIndexLoader();
        GalleryLog.d(TAG, "onCreate end");
        // Registers for group id updates; removed again in onDestroy.
        DistributeSharePolicy.getDistributeShareFeatureInstance().setDistributedGroupIdListener(this);
    }

    /**
     * The activity is passed as tag-click listener, duplicate-removal algorithm (its postProcess),
     * overall process listener and loading listener, so the module's results come back through
     * postProcess, onTagLoadingFinish and onLoadingFinished.
     */
    private void initRealtimeSearchModule() {
        this.mRealTimeSearchModule = new RealTimeSearchModule(this, this, R.id.realtime_search_module_container);
        this.mRealTimeSearchModule.setRealTimeTagClickListener(this);
        this.mRealTimeSearchModule.setDumplicateRemoveAlgorithm(this);
        this.mRealTimeSearchModule.setOverallProcessListener(this);
        this.mRealTimeSearchModule.setLoadingListener(this);
        // Dragging over the results hides the keyboard; returning false lets the module still
        // handle the touch.
        this.mRealTimeSearchModule.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent == null) {
                    GalleryLog.e(TAG, "[onTouch] motionEvent is null.");
                    return false;
                }
                if (motionEvent.getAction() == MotionEvent.ACTION_MOVE || motionEvent.getAction() == MotionEvent.ACTION_HOVER_MOVE) {
                    SearchMainActivity.this.hideSoftInput();
                }
                return false;
            }
        });
    }

    /**
     * Applies a voice query carried in the intent; it needs a non-empty media-path extra and a
     * SearchData under search-data. key_from_voice_search defaults to true when absent and is set
     * to false once applied.
     */
    private void voiceSearchProcess(Intent intent) {
        if (intent == null) {
            GalleryLog.d(TAG, "voiceSearchProcess invalid intent.");
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null || TextUtils.isEmpty(bundle.getString("media-path"))) {
            GalleryLog.d(TAG, "data is not invalid, finish!");
            return;
        }
        boolean isFromVoiceSearch = bundle.getBoolean("key_from_voice_search", true);
        SearchData searchData = null;
        Serializable voiceSearchData = bundle.getSerializable("search-data");
        if (voiceSearchData instanceof SearchData) {
            searchData = (SearchData) voiceSearchData;
        }
        GalleryLog.d(TAG, "fromVoiceSearch:" + isFromVoiceSearch + " searchData not null:" + (searchData != null));
        if (isFromVoiceSearch && searchData != null) {
            // The voice query replaces any current chips; each SingleChipSearchInfo derived from
            // the SearchData becomes a chip, then the chips are drawn and the search starts with
            // no typed text.
            int i;
            this.mTagSearchHistory.clear();
            List<SingleChipSearchInfo> initSearchTagFromVoice = SearchUtil.getTagHistoryFromVoice(
                    getApplicationContext(), searchData);
            int listSize = ListUtil.size(initSearchTagFromVoice);
            for (i = 0; i < listSize; i++) {
                this.mTagSearchHistory.append(initSearchTagFromVoice.get(i));
            }
            GalleryLog.d(TAG, "TagSearchHistory size:" + TagSearchHistory.getInstance().size());
            // Listeners are detached while the chips are rebuilt so the programmatic text change
            // does not re-enter onQueryTextChange.
            disableQueryTextListener();
            enterRealTimeSearch();
            reloadChipValue();

            SearchData initSearchData = new SearchData();
            // 200000 is the group document limit used for chip-driven searches here and in
            // onTagClick, onQueryTextSubmit and onQuickCheckResult.
            initSearchData.setGroupDocLimit(200000);
            this.mRealTimeSearchModule.updateQueryText(this, initSearchData, this.mTagSearchHistory, "");
            this.mRealTimeSearchModule.startRealTimeSearch(this, this.mTagSearchHistory, "", false, false);
            enableQueryTextListener();
            intent.putExtra("key_from_voice_search", false);
        }
    }

    /**
     * A suggestion tag clicked in real-time mode replaces the typed text with a chip for that tag
     * and reruns the search with chips only.
     */
    public void onTagClick(SuggestTagData suggestTagData) {
        if (suggestTagData == null || this.mChipModeSearch == null) {
            GalleryLog.d(TAG, "onTagClick invalid tagData or the actionbar.");
            return;
        }
        SearchData searchData;
        disableQueryTextListener();
        clearExtraSearchText();

        // Reports event 562 with the field's payload only when the field is in REPORT_TAG_MSG_MAP.
        if (REPORT_TAG_MSG_MAP.get(suggestTagData.getIndexField()) != null) {
            ReportToBigDataUtils.report(562, REPORT_TAG_MSG_MAP.get(suggestTagData.getIndexField()));
        }

        // OCR tags display the suggest word inserted into a format string resource, while the
        // searched word stays the raw suggest word and the chip is flagged as OCR text.
        if (suggestTagData.isOcr()) {
            addTagSearchText(String.format(getActivityContext().getResources().getString(-2096627236),
                    suggestTagData.getSuggestWord()), suggestTagData.getSuggestWord(), suggestTagData.getIndexField(),
                    true);
        } else {
            addTagSearchText(suggestTagData.getSuggestWord(), suggestTagData.getSuggestWord(), suggestTagData
                    .getIndexField(), false);
        }

        reloadChipValue();

        searchData = new SearchData();
        searchData.setGroupDocLimit(200000);
        this.mRealTimeSearchModule.updateQueryText(this, searchData, this.mTagSearchHistory, "");
        this.mRealTimeSearchModule.startRealTimeSearch(this, this.mTagSearchHistory, "", false, false);
        enableQueryTextListener();
        focusInputWindow();
    }

    /**
     * Opens the full result list for the current chips plus typed text, searched over the
     * mix_all_value field with up to 200000 results; startSearchResultActivity then sets its own
     * query field and group document limit.
     */
    public void onMoreClick() {
        if (this.mSearchData == null) {
            this.mSearchData = new SearchData();
        }
        String keyWord = assembleSearchText();

        SearchCondition condition = new SearchCondition(keyWord);
        this.mSearchData.setField("mix_all_value");
        this.mSearchData.setCondition(condition);
        this.mSearchData.updateMaxNum(200000);
        startSearchResultActivity(assembleSearchText(), false);
        ReportToBigDataUtils.report(564, "{From:1}");
    }

    /**
     * Opens results for one device only when distributed search is supported; the report payload
     * tells the local device (From:1) from a remote one (From:2).
     */
    public void onDistributeMoreClick(String deviceId, String deviceName) {
        if (DistributedSearchUtil.isSupportHwSearch(this)) {
            startDistributeSearchActivity(deviceId, deviceName);
            ReportToBigDataUtils.report(564, DistributeSearchOutterUtil.getLocalDeviceId().equals(deviceId) ?
                    "{From:1}" : "{From:2}");
        }
    }

    /**
     * Ignored while paused. The browser is pointed at the module's recycler view and position
     * converter before the enter animation, and is started only when the animation's Runnable runs
     * while the activity is still active and a browser exists.
     */
    public void onSlotClick(View imageView, final int position, final int slotIndex, boolean isSubItemClicked) {
        if (!this.mIsActive) {
            GalleryLog.d(TAG, "onItemClick, but mIsActive is false");
            return;
        }
        hideSoftInput();
        if (this.mCurrentPhotoBrowser != null && this.mRealTimeSearchModule != null) {
            this.mCurrentPhotoBrowser.setIsNeedGroupConvert(false);
            this.mCurrentPhotoBrowser.setCurrentRecyclerView(this.mRealTimeSearchModule.getRecyclerView());
            this.mCurrentPhotoBrowser.setPositionIndexConverter(this.mRealTimeSearchModule.getPositionIndexConverter());
            // position drives the enter animation, while slotIndex picks the media item and the
            // start bundle.
            this.mCurrentPhotoBrowser.startEnterAnimation(position, this.mRealTimeSearchModule.getMediaItem
                    (slotIndex), imageView, false, this.mRealTimeSearchModule.getCurrentScale(), new Runnable() {
                @Override
                public void run() {
                    if (SearchMainActivity.this.mCurrentPhotoBrowser == null || !SearchMainActivity.this.mIsActive) {
                        GalleryLog.d(TAG, "AbsPhotoBrowser do not start, mIsActive is " + SearchMainActivity.this
                                .mIsActive);
                    } else {
                        SearchMainActivity.this.mCurrentPhotoBrowser.start(slotIndex, SearchMainActivity.this
                                .packageBundle(slotIndex));
                    }
                }
            });
            // Passing true removes the action-bar overlay padding as if the browser were already
            // working.
            updateLayoutForSplitWindow(true);
        }
    }

    public void onCollapseClick() {
        hideSoftInput();
    }

    /**
     * Decodes feature bits: 4 clears the head background, 2 hides the action panel, 1 hides the
     * head bar, and any bit of 0x1500 makes the navigation bar overlay. Example: 288 from
     * getFeatureFlag has none of 4, 2, 1 set, so head background, panel and head bar stay default
     * and visible, and its 256 bit lies inside 0x1500, so the bar overlays.
     */
    public void requestFeature(int feature) {
        View decorView = getWindow().getDecorView();
        GalleryActionBar actionBar = getGalleryActionBar();
        if ((feature & 4) != 0) {
            actionBar.setHeadBackground(0);
        } else {
            actionBar.setHeadDefaultBackground();
        }
        actionBar.setActionPanelVisible((feature & 2) == 0);
        actionBar.setHeadBarVisible((feature & 1) == 0);
        if ((feature & 0x1500) != 0) {
            UIUtils.setNavigationBarIsOverlay(decorView, true);
        } else {
            UIUtils.setNavigationBarIsOverlay(decorView, false);
        }
    }

    /**
     * Builds the photo-browser start bundle only when the module, the media item at slotIndex and
     * its path are all non-null; otherwise returns null. isInvalidItem is true only when all three
     * are present.
     */
    private Bundle packageBundle(int slotIndex) {
        boolean isInvalidItem;
        if (this.mRealTimeSearchModule == null || this.mRealTimeSearchModule.getMediaItem(slotIndex) == null ||
                this.mRealTimeSearchModule.getMediaItem(slotIndex).getPath() == null) {
            isInvalidItem = false;
        } else {
            isInvalidItem = true;
        }
        if (isInvalidItem) {
            Bundle bundle = new Bundle();
            bundle.putInt("index-hint", slotIndex);
            bundle.putString("media-set-path", this.mRealTimeSearchModule.getMediaSetPath().toString());
            bundle.putString("media-item-path", this.mRealTimeSearchModule.getMediaItem(slotIndex).getPath()
                    .toString());
            bundle.putInt("media-count", this.mRealTimeSearchModule.getSlotSize());
            return bundle;
        }
        return null;
    }

    /**
     * A chip is drawn selected (state 1) when its text equals mToBeDeletedTag, or, when none is
     * pending, when it sits at index totalSize - 1. Example with three chips and no pending
     * deletion: index 2 gets state 1, indexes 0 and 1 state 0. reloadChipValue passes index ==
     * totalSize for the editable text chip, so that chip is selected only on a text match.
     */
    private void addTextChip(int index, int totalSize, ChipModeSearch chipModeSearch, String displayTag, boolean
            needEdit) {
        ChipSpan span;
        int selectState = 1;
        boolean needAddSpan = !TextUtils.isEmpty(this.mToBeDeletedTag) && displayTag.equals(this.mToBeDeletedTag);
        if (needAddSpan || (TextUtils.isEmpty(this.mToBeDeletedTag) && index == totalSize - 1)) {
            span = new ChipSpan(this, 1);
        } else {
            span = new ChipSpan(this, 0);
            selectState = 0;
        }

        // Texts recognised by SearchUtil.isTagId are shown as No_Name instead of the raw value.
        if (TextUtils.isEmpty(displayTag) || !SearchUtil.isTagId(displayTag)) {
            chipModeSearch.addTextChip(displayTag, span, selectState, needEdit);
        } else {
            chipModeSearch.addTextChip("No_Name", span, selectState, needEdit);
        }
    }

    /**
     * Recomputes padding for the empty page: top padding from the image and text views, right
     * padding equal to the navigation bar height in landscape. It always ends hidden; callers such
     * as updateEmptySuggestionAlbumLayout make it visible afterwards.
     */
    private void updateEmptyLayout(LinearLayout emptyAlbumLayout) {
        GalleryLog.d(TAG, "updateEmptyLayout start");
        if (emptyAlbumLayout != null) {
            int topPadding = UIUtils.computeEmptyAlbumLayoutTopPadding(emptyAlbumLayout,
                    emptyAlbumLayout.findViewById(R.id.no_picture_photo),
                    emptyAlbumLayout.findViewById(R.id.no_picture_name_horizon));
            int rightPadding = LayoutHelper.isPort() ? 0 : LayoutHelper.getNavigationBarHeight();
            emptyAlbumLayout.setPadding(0, topPadding, rightPadding, 0);
            emptyAlbumLayout.setGravity(1);
            emptyAlbumLayout.setVisibility(View.GONE);
        }
        GalleryLog.d(TAG, "updateEmptyLayout end");
    }

    /**
     * True while the photo browser is working; setWindowPadding then drops the left cut-out
     * padding.
     */
    private boolean useCutOutArea() {
        if (this.mCurrentPhotoBrowser != null && this.mCurrentPhotoBrowser.isWorking()) {
            GalleryLog.d(TAG, "the mInPhotoBrowseMode is true");
            return true;
        }
        return false;
    }

    /**
     * While the photo browser is working it owns the action bar. Otherwise the search bar enters
     * chip mode and this activity is attached as query listener, close-button click listener and
     * text watcher.
     */
    private void createActionBar() {
        if (this.mCurrentPhotoBrowser != null && this.mCurrentPhotoBrowser.isWorking()) {
            this.mCurrentPhotoBrowser.createActionBar();
            return;
        }
        GalleryActionBar actionbar = getGalleryActionBar();
        actionbar.setStatusNaviBarColorMode(StatusNaviBarColorController.MODE.NORMAL);
        requestFeature(getFeatureFlag());
        this.mChipModeSearch = actionbar.enterSearchChipMode(false);
        this.mChipModeSearch.show();
        this.mChipModeSearch.setQueryTextListener(this);
        this.mChipModeSearch.addCloseClickListener(this);
        this.mChipModeSearch.addTextWatcher(this);
    }

    /**
     * 256 in portrait and 288 (256 plus 32) in landscape; both keep the 256 bit that
     * requestFeature and setWindowPadding test.
     */
    protected int getFeatureFlag() {
        if (LayoutHelper.isPort()) {
            return 256;
        }
        return 288;
    }

    /**
     * Builds the main page: a ListView whose header holds the time, people, place, things and
     * history rows, plus the clear-history button and a footer sized to the navigation bar.
     */
    private void initSuggestionAndHistoryView() {
        GalleryLog.d(TAG, "initSuggestionAndHistoryView start");
        this.mMainSearchListView = (ListView) findViewById(R.id.search_listview);
        this.mMainSearchListView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent == null) {
                    GalleryLog.e(SearchMainActivity.TAG, "[onTouch] motionEvent is null.");
                    return false;
                }
                if (motionEvent.getAction() == MotionEvent.ACTION_MOVE || motionEvent.getAction() == MotionEvent.ACTION_HOVER_MOVE) {
                    SearchMainActivity.this.hideSoftInput();
                }
                return false;
            }
        });

        this.mSearchTopHeadView = findViewById(R.id.search_top_head_view);
        updateTopHeadViewLayoutParams();

        this.mMainSearchListAdapter = new SearchListAdapter(this);
        this.mMainSearchListView.setAdapter(this.mMainSearchListAdapter);

        this.mHeadView = View.inflate(this, -2096758771, null);
        this.mHeadView.setVisibility(View.VISIBLE);
        this.mMainSearchListView.addHeaderView(this.mHeadView);
        this.mMainSearchListView.setVisibility(View.VISIBLE);

        this.mClearButton = (TextView) this.mHeadView.findViewById(R.id.clean_search_button);
        this.mClearButton.setOnClickListener(this);
        paddingClearButton(LayoutHelper.isNavigationBarShow());

        this.mSuggestTimeLayout = (RelativeLayout) this.mHeadView.findViewById(R.id.suggest_time_layout);
        this.mSuggestPeopleLayout = (RelativeLayout) this.mHeadView.findViewById(R.id.suggest_people_layout);
        this.mSuggestPlaceLayout = (RelativeLayout) this.mHeadView.findViewById(R.id.suggest_place_layout);
        this.mSuggestThingsLayout = (RelativeLayout) this.mHeadView.findViewById(R.id.suggest_things_layout);
        this.mSearchHistoryLayout = (RelativeLayout) this.mHeadView.findViewById(R.id.search_history_layout);
        this.mFooterView = this.mHeadView.findViewById(R.id.view_bottom);
        updateFooterViewLayoutParams();

        this.mEmptyAlbumLayout = (LinearLayout) findViewById(R.id.empty_album_layout);

        setUpperCaseTitle(this.mSuggestTimeLayout, -2096889804, R.string.search_suggestion_time);
        setUpperCaseTitle(this.mSuggestPeopleLayout, -2096889814, R.string.photoshare_classify_people);
        setUpperCaseTitle(this.mSuggestPlaceLayout, -2096889811, R.string.location);
        setUpperCaseTitle(this.mSuggestThingsLayout, -2096889806, R.string.set_label_things);
        setUpperCaseTitle(this.mSearchHistoryLayout, -2096889821, -2096627229);

        RecyclerView mSuggestTimeList = (RecyclerView) this.mSuggestTimeLayout.findViewById(R.id.suggest_time_list);
        RecyclerView mSuggestPeopleList = (RecyclerView) this.mSuggestPeopleLayout.findViewById(R.id
                .suggest_people_list);
        RecyclerView mSuggestPlaceList = (RecyclerView) this.mSuggestPlaceLayout.findViewById(R.id.suggest_place_list);
        RecyclerView mSuggestThingsList = (RecyclerView) this.mSuggestThingsLayout.findViewById(R.id
                .suggest_things_list);
        RecyclerView mSearchHistoryItemList = (RecyclerView) this.mSearchHistoryLayout.findViewById(R.id
                .suggest_tag_list);

        ((SimpleItemAnimator) mSuggestTimeList.getItemAnimator()).setSupportsChangeAnimations(false);
        ((SimpleItemAnimator) mSuggestPeopleList.getItemAnimator()).setSupportsChangeAnimations(false);
        ((SimpleItemAnimator) mSuggestPlaceList.getItemAnimator()).setSupportsChangeAnimations(false);
        ((SimpleItemAnimator) mSuggestThingsList.getItemAnimator()).setSupportsChangeAnimations(false);

        // All rows start hidden; they appear only once index or history data shows they have
        // content.
        setSuggestionHolderVisibility(this.mSuggestTimeLayout, false);
        setSuggestionHolderVisibility(this.mSuggestPeopleLayout, false);
        setSuggestionHolderVisibility(this.mSuggestPlaceLayout, false);
        setSuggestionHolderVisibility(this.mSuggestThingsLayout, false);
        setSuggestionHolderVisibility(this.mSearchHistoryLayout, false);

        int count4Portrait;
        int mTimeColumnCount;
        // Full-display products read a different pair of column counts; the people row uses
        // count4Portrait, and time, place and things share mTimeColumnCount.
        if (ProductShape.isFullDisplay()) {
            count4Portrait = getResources().getInteger(-2096824315);
            mTimeColumnCount = getResources().getInteger(-2096824316);
        } else {
            count4Portrait = getResources().getInteger(-2096824318);
            mTimeColumnCount = getResources().getInteger(-2096824319);
        }

        // These type values match the tag ids that onMainTagClicked branches on.
        this.mSearchSuggestionTimeDataAdapter = getSuggestionAdapter(8, mTimeColumnCount);
        this.mSearchSuggestionPeopleDataAdapter = getSuggestionAdapter(1, count4Portrait);
        this.mSearchSuggestionPlaceDataAdapter = getSuggestionAdapter(2, mTimeColumnCount);
        this.mSearchSuggestionThingsDataAdapter = getSuggestionAdapter(3, mTimeColumnCount);
        this.mSearchHistoryItemAdapter = new SearchSuggestionTagDataAdapter(this.mSearchHistoryStrList, this, 1);
        this.mSearchHistoryItemAdapter.setTagClickListener(this);

        mSuggestTimeList.setAdapter(this.mSearchSuggestionTimeDataAdapter);
        mSuggestPeopleList.setAdapter(this.mSearchSuggestionPeopleDataAdapter);
        mSuggestPlaceList.setAdapter(this.mSearchSuggestionPlaceDataAdapter);
        mSuggestThingsList.setAdapter(this.mSearchSuggestionThingsDataAdapter);
        mSearchHistoryItemList.setAdapter(this.mSearchHistoryItemAdapter);

        // Touching a suggestion row hides the keyboard and reports through onTouch; the history
        // list gets a click listener instead.
        mSuggestTimeList.setOnTouchListener(this);
        mSuggestPeopleList.setOnTouchListener(this);
        mSuggestPlaceList.setOnTouchListener(this);
        mSuggestThingsList.setOnTouchListener(this);
        mSearchHistoryItemList.setOnClickListener(this);

        mSuggestTimeList.setOnClickListener(this);
        mSuggestPeopleList.setOnClickListener(this);
        mSuggestPlaceList.setOnClickListener(this);
        mSuggestThingsList.setOnClickListener(this);

        // History tags use flag 1 (a gap before each tag after the first, plus a bottom margin),
        // while one shared flag-2 decoration gives the four suggestion rows their edge margins.
        initSuggestionLayout(mSearchHistoryItemList, new SpaceItemDecoration(getResources().getDimensionPixelSize(R
                .dimen.search_suggestion_tag_gap), getResources().getDimensionPixelSize(R.dimen.switch_padding), 1));
        SpaceItemDecoration mSpaceItemDecoration = new  SpaceItemDecoration(UIUtils.getSystemDimen(this,
                33620187), 0, 2);
        initSuggestionLayout(mSuggestTimeList, mSpaceItemDecoration);
        // Each suggestion row gets the over-scroll effect; the history row does not.
        OverScrollDecoratorHelper.setUpOverScroll(mSuggestTimeList, 1);
        initSuggestionLayout(mSuggestPeopleList, mSpaceItemDecoration);
        OverScrollDecoratorHelper.setUpOverScroll(mSuggestPeopleList, 1);
        initSuggestionLayout(mSuggestPlaceList, mSpaceItemDecoration);
        OverScrollDecoratorHelper.setUpOverScroll(mSuggestPlaceList, 1);
        initSuggestionLayout(mSuggestThingsList, mSpaceItemDecoration);
        OverScrollDecoratorHelper.setUpOverScroll(mSuggestThingsList, 1);
        GalleryLog.d(TAG, "initSuggestionAndHistoryView end");
    }

    /**
     * Every suggestion adapter reports clicks back to this activity.
     */
    private SearchSuggestionRecyclerDataAdapter getSuggestionAdapter(int albumTagType, int columnCount) {
        SearchSuggestionRecyclerDataAdapter adapter = getSearchSuggestionAdapter(this, this, albumTagType, columnCount);
        adapter.setSuggestClickListener(this);
        return adapter;
    }

    /**
     * Created once; the browser shares the real-time module's data loader so it pages through the
     * same results. If it is already working, its action bar is built now. It is registered with
     * the result dispatcher so onActivityResult reaches it.
     */
    private void initPhotoBrowser() {
        if (this.mCurrentPhotoBrowser != null) {
            GalleryLog.d(TAG, "initPhotoBrowser is already inited.");
            return;
        }
        this.mCurrentPhotoBrowser = new RemotePhotoBrowser(this, this.mRealTimeSearchModule.getDataLoader(),
                (ViewGroup) findViewById(R.id.photobrowse_module_container));
        this.mCurrentPhotoBrowser.setOnPhotoBrowserQuitListener(this);
        if (this.mCurrentPhotoBrowser.isWorking()) {
            this.mCurrentPhotoBrowser.createActionBar();
        }
        this.mActivityResultDispatcher.register(this.mCurrentPhotoBrowser);
    }

    /**
     * Binds the NLP analysis service only when the AI search flag is on. A fresh ServiceConnection
     * is made on each call; called from onResume and paired with doUnbindService in onPause.
     */
    private void doBindService() {
        GalleryLog.d(TAG, "doBindService start");
        if (GalleryUtils.EMUI_SEARCH_AI_ENABLE) {
            this.mConnection = new ServiceConnection() {
                public void onServiceConnected(ComponentName className, IBinder service) {
                    Log.i(TAG, "MainActivity onServiceConnected...");
                    SearchMainActivity.this.mAnalyzeService = INLPService.Stub.asInterface(service);
                    Log.d(TAG, "initializeIntention end");
                }

                public void onServiceDisconnected(ComponentName className) {
                    SearchMainActivity.this.mAnalyzeService = null;
                }
            };
        } else {
            GalleryLog.d(TAG, "ro.feature.gallery.search_AI_enable is false or Language is not " + "zh,so do not " +
                    "need doUnbindService");
            return;
        }

        try {
            Intent service = new Intent();
            service.setAction("com.huawei.hiai.nlu.service.INLPService");
            service.setPackage("com.huawei.hiai");

            // Bound through the application context; a SecurityException is logged and leaves
            // mIsShouldUnbind as it was.
            this.mIsShouldUnbind = getApplicationContext().bindService(service, this.mConnection, Context
                    .BIND_AUTO_CREATE);
            GalleryLog.w(TAG, "call bind service: " + (this.mIsShouldUnbind ? "successed." : "failed."));
        } catch (SecurityException ex) {
            GalleryLog.e(TAG, "doBindService error:" + ex.toString());
        }
        GalleryLog.d(TAG, "doBindService end");
    }

    /**
     * Unbinds only after a successful bind, then clears the flag so a second pause does not unbind
     * again.
     */
    private void doUnbindService() {
        GalleryLog.d(TAG, "doUnbindService start");
        if (GalleryUtils.EMUI_SEARCH_AI_ENABLE) {
            try {
                if (this.mIsShouldUnbind && this.mConnection != null) {
                    getApplicationContext().unbindService(this.mConnection);
                    this.mIsShouldUnbind = false;
                }
            } catch (SecurityException e) {
                GalleryLog.e(TAG, "doBindService error:" + e.toString());
            }
        } else {
            GalleryLog.d(TAG, "ro.feature.gallery.search_AI_enable is false or Language is not " +
                    "zh,so do not need doUnbindService");
            return;
        }
        GalleryLog.d(TAG, "doUnbindService end");
    }

    /**
     * Tears down in this order: Lucene searcher, head loader, index flags, photo browser, index
     * manager, quick-check thread, then distributed listeners and the connection.
     */
    protected void onDestroy() {
        GalleryLog.d(TAG, "onCreate start");
        super.onDestroy();
        LuceneHelper.closeIndexSearcher();
        if (this.mHeadDataLoader != null) {
            this.mHeadDataLoader.destory();
        }
        this.mIsGetSearchTimeIndexFlag = false;
        this.mIsGetPeopleIndexFlag = false;
        this.mIsGetLocationIndexFlag = false;
        this.mIsGetThingsIndexFlag = false;
        if (this.mCurrentPhotoBrowser != null && this.mCurrentPhotoBrowser.isWorking()) {
            this.mCurrentPhotoBrowser.onDestroy();
        }
        // Balances the last initIndexManager, bringing mSearchManagerCount back down.
        closeIndexManager();
        // Pending quick checks are removed before the thread quits, so none still queued can run.
        if (this.mQuickHandler != null) {
            this.mQuickHandler.removeCallbacksAndMessages(null);
        }
        if (this.mQuickCheckHandlerThread != null) {
            this.mQuickCheckHandlerThread.quitSafely();
        }
        // Distributed listeners exist only after onConnect. They are removed even if the
        // connection has since dropped; only the disconnect needs a live connection.
        if (this.mDeviceChangeListener != null) {
            unRegisterDistributeListeners();
        }
        unRegisterOdmfListener();
        if (this.mIsDistributeConnect) {
            DistributedSearchHelper.getInstance().disconnect();
        }
        DistributeSharePolicy.getDistributeShareFeatureInstance().removeDistributedGroupIdListener();
        GalleryLog.d(TAG, "IndexManager count:" + this.mSearchManagerCount.get());
    }

    /**
     * Upper-cases the title with the default locale; a missing parent or title view is ignored.
     */
    private void setUpperCaseTitle(ViewGroup parent, int titleWidgetId, int titleResId) {
        if (parent == null) {
            return;
        }
        TextView titleView = (TextView) parent.findViewById(titleWidgetId);
        if (titleView == null) {
            return;
        }
        titleView.setText(getResources().getString(titleResId).toUpperCase(Locale.getDefault()));
    }

    /**
     * Each suggestion row scrolls horizontally through its own layout manager, which hides the
     * keyboard on scroll.
     */
    private void initSuggestionLayout(RecyclerView list, SpaceItemDecoration spaceItemDecoration) {
        HorizontallyStationaryLinearLayoutManager horizontallyStationaryLinearLayoutManager = new
                HorizontallyStationaryLinearLayoutManager(this);
        list.setLayoutManager(horizontallyStationaryLinearLayoutManager);
        horizontallyStationaryLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        list.addItemDecoration(spaceItemDecoration);
    }

    /**
     * Any touch on a suggestion row hides the keyboard and reports event 203. Returning false
     * leaves the touch to the RecyclerView so it still scrolls and clicks.
     */
    public boolean onTouch(View view, MotionEvent event) {
        if (view == null) {
            GalleryLog.e(TAG, "[onTouch] view is null.");
            return false;
        }
        ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), 0);
        ReportToBigDataUtils.report(203);
        return false;
    }

    /**
     * Stores the new intent so the next onResume's voiceSearchProcess reads it.
     */
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Reactivates the screen: binds the NLP service, starts recommendation loading, creates the
     * head data loader once and resumes it, reloads history from storage, resumes the real-time
     * module and a working photo browser, and redraws chips restored from saved state.
     */
    public void onResume() {
        GalleryLog.d(TAG, "onResume start");
        super.onResume();
        this.mIsActive = true;
        doBindService();
        updateLayoutForSplitWindow(false);
        if (ScreenController.isSetAllGalleryScreenBrightness()) {
            if (this.mScreenController == null) {
                this.mScreenController = new ScreenController(this);
            }
            this.mScreenController.onResume();
        }
        startRecommendationLoad();
        if (this.mHeadDataLoader == null) {
            this.mHeadDataLoader = new DiscoverHeadDataLoader(this,
                    ((GalleryApp) getApplication()).getDataManager(),
                    ((GalleryApp) getApplication()).getThreadPool(),
                    AlbumSetSpec.SEARCH_ALBUM_SPEC);
            this.mHeadDataLoader.setDataLoadListener(this);
        }
        this.mHeadDataLoader.resume();
        SearchSimilarKeyword.initSimilarSearchKeyword(this);
        loadSearchHistory();
        SearchService.startServiceDelay(this);
        updateEmptyLayout(this.mEmptySuggestionAlbumLayout);
        registerMediaMountReceiver();
        UIUtils.processStatusBarInPort(this);
        GalleryLog.d(TAG, "onResume end");
        if (this.mRealTimeSearchModule != null) {
            this.mRealTimeSearchModule.resume();
        }
        if (this.mCurrentPhotoBrowser != null && this.mCurrentPhotoBrowser.isWorking()) {
            this.mCurrentPhotoBrowser.onResume();
        }
        // Only when onCreate restored chips; listeners are detached so the redraw does not trigger
        // a new search.
        if (this.mIsSavedInstanceInit) {
            disableQueryTextListener();
            reloadChipValue();
            enableQueryTextListener();
            focusInputWindow();
        }
        paddingContentView();
        // Runs on every resume; a voice query in the current intent is applied only once.
        voiceSearchProcess(getIntent());
    }

    /**
     * Saves chips and typed-text chips as ArrayList copies so they are Serializable; empty lists
     * are skipped, which initTagSearchHistoryWithBundle reads as nothing to restore.
     */
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        List<SingleChipSearchInfo> saveSearchHistory = TagSearchHistory.getInstance().getSearchHistoryList();
        List<SingleChipSearchInfo> saveExtraHistoryList = TagSearchHistory.getInstance().getExtraSearchList();
        if (!ListUtil.isEmpty(saveSearchHistory)) {
            outState.putSerializable("save_search_history_key", new ArrayList(saveSearchHistory));
        }
        if (!ListUtil.isEmpty(saveExtraHistoryList)) {
            outState.putSerializable("save_search_extra_history_key", new ArrayList(saveExtraHistoryList));
        }
    }

    /**
     * Action bar items go to the photo browser whenever one exists.
     */
    public void onActionItemClicked(Action action) {
        if (this.mCurrentPhotoBrowser != null) {
            this.mCurrentPhotoBrowser.onActionItemClicked(action);
        }
    }

    /**
     * Registered in onResume and unregistered in onPause, both only with multi-user storage; the
     * receiver is created once and reused.
     */
    private void registerMediaMountReceiver() {
        if (ApiHelper.HAS_MULTI_USER_STORAGE) {
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction("android.intent.action.MEDIA_EJECT");
            iFilter.addDataScheme("file");
            if (this.mMediaMountReceiver == null) {
                this.mMediaMountReceiver = new MediaMountReceiver();
            }
            registerReceiver(this.mMediaMountReceiver, iFilter);
        }
    }

    private void unregisterMediaMountReceiver() {
        if (ApiHelper.HAS_MULTI_USER_STORAGE) {
            unregisterReceiver(this.mMediaMountReceiver);
        }
    }

    /**
     * Restores the search screen after the browser closes: status bar, normal bar colors, the chip
     * search bar rebuilt by createActionBar, redrawn chips, split-window padding, navigation bar
     * color by orientation and content padding.
     */
    public void onPhotoBrowserQuit() {
        GalleryLog.d(TAG, "onPhotoBrowserQuit");
        UIUtils.showStatusBar(this);
        if (this.mActionBar != null) {
            this.mActionBar.setStatusNaviBarColorMode(StatusNaviBarColorController.MODE.NORMAL);
        }
        createActionBar();
        disableQueryTextListener();
        reloadChipValue();
        enableQueryTextListener();
        updateLayoutForSplitWindow(false);
        UIUtils.processStatusBarInPort(this);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            UIUtils.setNavigationBarColor(getWindow(), 0);
        } else {
            UIUtils.setNavigationBarColor(getWindow(), UIUtils.getStatusBarColorDefault(this));
        }
        paddingContentView();
    }

    /**
     * Clearing mIsActive makes refresh, slot clicks and the browser-start Runnable do nothing
     * while paused.
     */
    public void onPause() {
        GalleryLog.d(TAG, "onPause start");
        super.onPause();
        this.mIsActive = false;
        doUnbindService();
        if (this.mScreenController != null) {
            this.mScreenController.onPause();
        }
        if (this.mHeadDataLoader != null) {
            this.mHeadDataLoader.pause();
        }
        unregisterMediaMountReceiver();
        if (this.mRealTimeSearchModule != null) {
            this.mRealTimeSearchModule.pause();
        }
        if (this.mCurrentPhotoBrowser != null && this.mCurrentPhotoBrowser.isWorking()) {
            this.mCurrentPhotoBrowser.onPause();
        }
        GalleryLog.d(TAG, "onPause end");
    }

    /**
     * Home behaves like back, so the photo browser gets the first chance to consume it; the call
     * then still falls through to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            GalleryLog.e(TAG, "[onOptionsItemSelected] MenuItem is null.");
            return false;
        }
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The photo browser consumes back while it is open; only otherwise does the activity handle
     * it.
     */
    public void onBackPressed() {
        if (this.mCurrentPhotoBrowser == null || !this.mCurrentPhotoBrowser.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * Commits the typed text: typed-text chips are merged into the permanent chip history and the
     * search is rerun with no free text. Returns false for empty text, and true without searching
     * while both the tag and slot loads are empty.
     */
    public boolean onQueryTextSubmit(String newText) {
        GalleryLog.d(TAG, "onQueryTextSubmit, newText is:" + newText);
        if (newText.isEmpty()) {
            GalleryLog.i(TAG, "empty newText for onQueryTextSubmit");
            return false;
        }

        if (this.mIsTagLoadEmpty && this.mIsSlotLoadEmpty) {
            GalleryLog.d(TAG, "onQueryTextSubmit tag and slot empty, no need to query.");
            return true;
        }

        // With no permanent chips yet, each typed-text chip is recorded to history before merging.
        if (this.mTagSearchHistory.isEmpty()) {
            List<SingleChipSearchInfo> extraHistroty = this.mTagSearchHistory.getExtraSearchList();
            if (!ListUtil.isEmpty(extraHistroty)) {
                int len = extraHistroty.size();
                for (int i = 0; i < len; i++) {
                    recordSearchHistory(extraHistroty.get(i));
                }
            }
        }

        disableQueryTextListener();
        this.mTagSearchHistory.mergeExtraToHistory();
        clearExtraSearchText();
        reloadChipValue();
        SearchData searchData = new SearchData();
        searchData.setGroupDocLimit(200000);
        this.mRealTimeSearchModule.updateQueryText(this, searchData, this.mTagSearchHistory, "");
        this.mRealTimeSearchModule.startRealTimeSearch(this, this.mTagSearchHistory, "", true, false);
        enableQueryTextListener();
        focusInputWindow();
        return true;
    }

    /**
     * Called on every edit of the search text. Empty text with no chips leaves real-time search;
     * text over 100 characters is ignored. Otherwise the screen enters real-time mode and either
     * reruns the search, schedules a quick check, or, for a backspace on empty typed text, removes
     * the last chip.
     */
    public boolean onQueryTextChange(String newText) {
        GalleryLog.d(TAG, "onQueryTextChange newText:" + newText);
        boolean noNeedContinue = TextUtils.isEmpty(newText) && this.mTagSearchHistory.isEmpty();
        if (noNeedContinue) {
            leaveRealTimeSearch();
            return false;
        }
        if (newText.length() > 100) {
            GalleryLog.i(TAG, "max search length reached");
            return false;
        }
        // enterRealTimeSearch closes and reopens the index manager on every accepted change.
        enterRealTimeSearch();
        SearchUtil.setTagID("");
        // The normal path runs unless this edit was a deletion and no typed text is left, which is
        // the chip-deletion case handled in the else branch.
        if (!(this.mIsDeleteing && TextUtils.isEmpty(TagSearchHistory.getInstance().getExtraSearchText()))) {
            this.mIsDeleteing = false;
            setAllSuggestionHoldersVisibility(false);
            this.mRealTimeSearchModule.show();
            // The trimmed text is filtered against the chips' external texts to get the free
            // keyword; an empty list is used when there is no history.
            String extraSearchKeyWord = newText.trim();
            List searchHistoryList = this.mTagSearchHistory != null ? this.mTagSearchHistory.getExternalTextHistory
                    () : StringHelper.getEmptyList();
            extraSearchKeyWord = StringHelper.filterSearchText(searchHistoryList, extraSearchKeyWord).trim();
            // Nothing left after filtering: drop any typed-text chips and rerun with chips only.
            if (TextUtils.isEmpty(extraSearchKeyWord)) {
                if (this.mTagSearchHistory != null) {
                    this.mTagSearchHistory.clearExtraSearchText();
                }
                SearchData searchData = new SearchData();
                this.mTimeTrace.begin("FinalInitSearchData");
                SearchUtil.initSearchData(this.mTagSearchHistory.getExtraSearchText(), this.mAnalyzeService,
                        searchData, this.mTagSearchHistory);
                this.mTimeTrace.end();
                this.mRealTimeSearchModule.updateQueryText(this, searchData, this.mTagSearchHistory,
                        this.mTagSearchHistory.getExtraSearchText());
                this.mRealTimeSearchModule.startRealTimeSearch(this, this.mTagSearchHistory, this.mTagSearchHistory
                        .getExtraSearchText(), TextUtils.isEmpty(this.mTagSearchHistory.getExtraSearchText()), false);
                GalleryLog.d(TAG, "onQueryTextChange query sth changed.");
            } else {
                // Debounce the quick check so only the latest input is checked.
                this.mQuickHandler.removeCallbacksAndMessages(null);
                this.mLastJob = new QuickCheckJob(this, this.mTagSearchHistory, extraSearchKeyWord, this);
                this.mQuickHandler.sendEmptyMessageDelayed(0, 200);
            }
        } else if (TextUtils.isEmpty(TagSearchHistory.getInstance().getExtraSearchText())) {
            this.mIsDeleteing = false;
            this.mTagSearchHistory.removeLastSearchHistory();
            disableQueryTextListener();
            reloadChipValue();
            enableQueryTextListener();
            focusInputWindow();
            if (this.mTagSearchHistory.isEmpty()) {
                leaveRealTimeSearch();
                return false;
            }

            SearchData searchData = new SearchData();
            this.mTimeTrace.begin("InitSearchData.");
            SearchUtil.initSearchData(this.mTagSearchHistory.getExtraSearchText(), this.mAnalyzeService, searchData,
                    this.mTagSearchHistory);
            this.mTimeTrace.end();
            this.mRealTimeSearchModule.updateQueryText(this, searchData, this.mTagSearchHistory, this
                    .mTagSearchHistory.getExtraSearchText());
            this.mRealTimeSearchModule.startRealTimeSearch(this, this.mTagSearchHistory, this.mTagSearchHistory
                    .getExtraSearchText(), TextUtils.isEmpty(this.mTagSearchHistory.getExtraSearchText()), false);
        }
        return false;
    }

    /**
     * Called on the quick-check thread; the work runs on the main thread via mHandler. If the
     * whole keyword has results it becomes one mix_all_value chip; otherwise it is split with
     * aiSplit, and an empty split falls back to that same single chip. needAISplit records which
     * branch ran and is passed to startRealTimeSearch.
     */
    public void onQuickCheckResult(final GalleryContext galleryContext, final String keyWord, final boolean exsit) {
        this.mHandler.post(new Runnable() {
            public void run() {
                boolean needAISplit;
                if (exsit) {
                    SingleChipSearchInfo info = new SingleChipSearchInfo(keyWord, keyWord, null, true, ListUtil
                            .createArrayList(new String[]{"mix_all_value"}));
                    if (SearchMainActivity.this.mTagSearchHistory != null) {
                        SearchMainActivity.this.mTagSearchHistory.updateExtraSearchChip(ListUtil.createArrayList(
                                new SingleChipSearchInfo[]{info}));
                    }
                    needAISplit = false;
                } else {
                    List splitInfoList = SearchUtil.aiSplit(SearchMainActivity.this.getActivityContext(), keyWord,
                            SearchMainActivity.this.mAnalyzeService);
                    if (ListUtil.isEmpty(splitInfoList)) {
                        SingleChipSearchInfo info = new SingleChipSearchInfo(keyWord, keyWord, null, true, ListUtil
                                .createArrayList(new String[]{"mix_all_value"}));
                        if (SearchMainActivity.this.mTagSearchHistory != null) {
                            SearchMainActivity.this.mTagSearchHistory.updateExtraSearchChip(ListUtil.createArrayList
                                    (new SingleChipSearchInfo[]{info}));
                        }
                    } else if (SearchMainActivity.this.mTagSearchHistory != null) {
                        SearchMainActivity.this.mTagSearchHistory.updateExtraSearchChip(splitInfoList);
                    }
                    needAISplit = true;
                }

                SearchData searchData = new SearchData();
                searchData.setGroupDocLimit(200000);
                SearchMainActivity.this.mRealTimeSearchModule.updateQueryText(galleryContext, searchData,
                        SearchMainActivity.this.mTagSearchHistory, SearchMainActivity.this.mTagSearchHistory
                                .getExtraSearchText());
                SearchMainActivity.this.mRealTimeSearchModule.startRealTimeSearch(galleryContext,
                        SearchMainActivity.this.mTagSearchHistory, SearchMainActivity.this.mTagSearchHistory
                                .getExtraSearchText(), TextUtils.isEmpty(SearchMainActivity.this.mTagSearchHistory
                                .getExtraSearchText()), needAISplit);
                GalleryLog.d(TAG, "onQueryTextChange query sth changed.");
            }
        });
    }

    /**
     * after == 0 means the edit inserts nothing, a pure deletion; a backspace over one character
     * gives count 1, after 0. The text and start index are saved for afterTextChanged.
     */
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        boolean isDeleting;
        if (after == 0) {
            isDeleting = true;
        } else {
            isDeleting = false;
        }
        this.mIsDeleteing = isDeleting;
        if (s != null) {
            this.mLastText = s.toString();
        } else {
            this.mLastText = "";
        }
        this.mLastSelectionIndex = start;
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Rejects text refused by isSearchNameValid by restoring the text and cursor saved in
     * beforeTextChanged. The watcher is removed around setText so the restore does not recurse
     * into this method; empty text is always accepted.
     */
    public void afterTextChanged(Editable s) {
        String afterText;
        if (s != null) {
            afterText = s.toString();
        } else {
            afterText = "";
        }
        if (!(TextUtils.isEmpty(afterText) || GalleryUtils.isSearchNameValid(this, afterText))) {
            this.mChipModeSearch.removeTextWatcher(this);
            this.mChipModeSearch.getSearchText().setText(this.mLastText);
            if (this.mLastSelectionIndex >= 0) {
                this.mChipModeSearch.getSearchText().setSelection(this.mLastSelectionIndex);
            }
            this.mChipModeSearch.addTextWatcher(this);
        }
    }

    /**
     * Duplicate-removal step run by the real-time module on tag suggestions. The list is edited in
     * place, iterating from the end so removals do not shift unvisited indexes: OCR suggestions
     * are dropped unless needShowOcrField, suggestions equal to a chip are dropped, remaining OCR
     * ones are collapsed, then SearchSuggestionPostProcessAlgorithm runs with the typed text and
     * the chips' fields.
     */
    public ProcessedTagData postProcess(List<SuggestTagData> suggestList) {
        // Returned only on the early exit, when there is no history or no suggestions; both halves
        // reference the same list.
        ProcessedTagData rawData = new ProcessedTagData(suggestList, suggestList);
        if (this.mTagSearchHistory == null || ListUtil.isEmpty(suggestList)) {
            GalleryLog.d(TAG, "postProcess no need, invalid input.");
            return rawData;
        }
        int ocrTextNumber = 0;
        // OCR suggestions are kept only when there are no chips and some text is typed, so the
        // merge below only finds OCR entries in that case.
        if (!needShowOcrField()) {
            for (int h = suggestList.size() - 1; h >= 0; h--) {
                if ("group_ocr_text".equals(suggestList.get(h).getIndexField())) {
                    suggestList.remove(h);
                }
            }
        }
        // A suggestion whose word equals any chip's external text is removed once; the inner loop
        // stops after the removal.
        for (int i = suggestList.size() - 1; i >= 0; i--) {
            for (int j = 0; j < this.mTagSearchHistory.size(); j++) {
                if (TextUtils.equals(suggestList.get(i).getSuggestWord(), this.mTagSearchHistory
                        .getExternalTextIn(j))) {
                    suggestList.remove(i);
                    break;
                }
            }
        }

        // Merge all OCR suggestions into a single entry for the current search text.
        for (int k = suggestList.size() - 1; k >= 0; k--) {
            if ("group_ocr_text".equals(suggestList.get(k).getIndexField())) {
                // Counts are summed and truncated to int. Example: two OCR suggestions with counts
                // 3 and 4 and typed text abc become one group_ocr_text suggestion for abc with
                // count 7.
                ocrTextNumber = (int) (ocrTextNumber + suggestList.get(k).getCount());
                suggestList.remove(k);
            }
        }

        if (ocrTextNumber > 0 && !TextUtils.isEmpty(this.mTagSearchHistory.getExtraSearchText())) {
            suggestList.add(new SuggestTagData(this.mTagSearchHistory.getExtraSearchText(), "group_ocr_text",
                    ocrTextNumber));
        }

        SearchSuggestionPostProcessAlgorithm algorithm = new SearchSuggestionPostProcessAlgorithm();
        ProcessedTagData suggestData = algorithm.postProcess(this.mTagSearchHistory.getExtraSearchText(), suggestList,
                ListUtil.convert2DListTo1DList(this.mTagSearchHistory.getTagFieldHistory()));
        GalleryLog.d(TAG, "End of post process.");
        return suggestData;
    }

    public void onLoadingStarted() {
    }

    /**
     * Runs on the main thread; the flag feeds checkIfShowEmptyLayout and onQueryTextSubmit. An
     * empty tag load does not notify the module, and the empty page is decided when the slot load
     * finishes.
     */
    public void onTagLoadingFinish(final boolean isEmpty) {
        this.mHandler.post(new Runnable() {
            public void run() {
                SearchMainActivity.this.mIsTagLoadEmpty = isEmpty;
                if (!isEmpty) {
                    SearchMainActivity.this.mRealTimeSearchModule.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Diffs the previous online device list against the new one to warn about devices that went
     * offline. A call while the stored list is empty only stores the new list.
     */
    public void onGroupLoadingFinish(List<DeviceInfo> currentOnLineDevice) {
        GalleryLog.d(TAG, "onGroupLoadingFinish");
        if (ListUtil.isEmpty(this.mCurrentOnLineDevice)) {
            GalleryLog.d(TAG, "onGroupLoadingFinish first init.");
            this.mCurrentOnLineDevice = currentOnLineDevice;
            return;
        }
        if (this.mIsRealTimeSearch) {
            String mergeString;
            if (this.mTagSearchHistory != null) {
                mergeString = this.mTagSearchHistory.getMergeString();
                // A changed merge string means a different query, so the new list is stored
                // without any toast; mLastSearchTextCode starts null.
                if (!TextUtils.equals(this.mLastSearchTextCode, mergeString)) {
                    GalleryLog.d(TAG, "onGroupLoadingFinish not same search, does not need tips.");
                    this.mCurrentOnLineDevice = currentOnLineDevice;
                    this.mLastSearchTextCode = mergeString;
                    return;
                }
            }
            int size;
            int i;
            List<DeviceInfo> offLineDevices = new ArrayList(ListUtil.size(this.mCurrentOnLineDevice));
            int currentSize = ListUtil.size(this.mCurrentOnLineDevice);
            // Example: previous [local, B, C] and new [local, C] give offline [B]. A null new list
            // marks nothing offline, since the condition then fails for every device.
            for (i = 0; i < currentSize; i++) {
                if (!(currentOnLineDevice == null || currentOnLineDevice.contains(this.mCurrentOnLineDevice
                        .get(i)))) {
                    offLineDevices.add(this.mCurrentOnLineDevice.get(i));
                }
            }
            this.mCurrentOnLineDevice = currentOnLineDevice;
            // Outside the browser, one toast per offline device, skipping the local device.
            if (this.mCurrentPhotoBrowser == null || !this.mCurrentPhotoBrowser.isWorking()) {
                GalleryLog.d(TAG, "onGroupLoadingFinish offline size:" + ListUtil.size(offLineDevices));
                size = ListUtil.size(offLineDevices);
                for (i = 0; i < size; i++) {
                    GalleryLog.d(TAG, "onGroupLoadingFinish offline name:" + offLineDevices.get(i)
                            .getDeviceName() + " id:" + offLineDevices.get(i).getDeviceId());
                    if (!DistributeSearchOutterUtil.getLocalDeviceId().equals(offLineDevices.get(i)
                            .getDeviceId())) {
                        Toast.makeText(this, String.format(getString(R.string.distribute_remote_device_disconnected),
                                offLineDevices.get(i).getDeviceName()), Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                // In the browser, the device of the photo being viewed decides: if it went offline
                // the browser is closed with a toast, and real-time search ends when no device is
                // online.
                GalleryLog.d(TAG, "onGroupLoadingFinish in photobrowser.");
                int currentIndex = this.mCurrentPhotoBrowser.getCurrentIndex();
                DeviceInfo currentDevice = this.mRealTimeSearchModule.getDeviceInfo(currentIndex);
                GalleryLog.d(TAG, "onGroupLoadingFinish currentDeviceId:" + currentDevice.getDeviceId() +
                        " currentDeviceName:" + currentDevice.getDeviceName());
                if (offLineDevices.contains(currentDevice)) {
                    this.mCurrentPhotoBrowser.onBackPressed();
                    Toast.makeText(this, String.format(getString(R.string.distribute_remote_device_disconnected),
                            currentDevice.getDeviceName()), Toast.LENGTH_SHORT).show();
                    if (ListUtil.isEmpty(this.mCurrentOnLineDevice)) {
                        leaveRealTimeSearch();
                        return;
                    }
                    return;
                }
                GalleryLog.d(TAG, "onGroupLoadingFinish current photo not in offline devices");
            }
        } else {
            // Outside real-time search the stored list is not updated.
            GalleryLog.d(TAG, "onGroupLoadingFinish not in real time search!");
        }
    }

    public void onVisibleRangeLoadFinished() {
    }

    /**
     * The empty flag comes from the module's slot count rather than the callback's argument, read
     * on the main thread.
     */
    public void onLoadingFinished(boolean empty) {
        this.mHandler.post(new Runnable() {
            public void run() {
                SearchMainActivity.this.mIsSlotLoadEmpty =
                        SearchMainActivity.this.mRealTimeSearchModule.getSlotSize() == 0;
                SearchMainActivity.this.checkIfShowEmptyLayout();
            }
        });
    }

    /**
     * The empty page needs both loads empty; otherwise it is hidden, the module shown again in
     * real-time mode, and the module refreshed.
     */
    private void checkIfShowEmptyLayout() {
        if (this.mEmptyAlbumLayout == null) {
            GalleryLog.d(TAG, "checkIfShowEmptyLayout failed, invalid empty album layout.");
            return;
        }
        GalleryLog.d(TAG, "checkIfShowEmptyLayout tagLoad:" + this.mIsTagLoadEmpty + " slotLoad:" + this
                .mIsSlotLoadEmpty);

        if (this.mIsTagLoadEmpty && this.mIsSlotLoadEmpty) {
            showRealTimeEmptyAlbumLayout();
            return;
        }
        this.mEmptyAlbumLayout.setVisibility(View.GONE);
        if (this.mIsRealTimeSearch) {
            this.mRealTimeSearchModule.show();
        }
        this.mRealTimeSearchModule.notifyDataSetChanged();
    }

    /**
     * Two buttons: the search bar's close button clears chips and leaves real-time search; the
     * clean-history button clears the history row, the in-memory list and the stored history.
     */
    public void onClick(View v) {
        GalleryLog.d(TAG, "onClick start");
        if (v == null) {
            GalleryLog.d(TAG, "onClick invalid view.");
            return;
        }
        int closeButtonId = this.mChipModeSearch != null ? this.mChipModeSearch.getCloseBtnId() : -1;
        if (v.getId() == closeButtonId) {
            GalleryLog.d(TAG, "click close search btn.");
            resetData();
            leaveRealTimeSearch();
        } else if (v.getId() == R.id.clean_search_button) {
            GalleryLog.d(TAG, "clean_search_button clicked");
            if (this.mSearchHistoryItemAdapter != null) {
                this.mSearchHistoryItemAdapter.clearData();
            }
            this.mSearchHistoryStrList.clear();
            setHistoryLayoutVisibility();
            if (this.mSearchHistoryLayout != null) {
                this.mSearchHistoryLayout.setVisibility(View.GONE);
            }
            SearchHistoryUtil.clearSearchHistory(this);
        }
    }

    /**
     * Clears chips with the query listener detached so the clearing does not call
     * onQueryTextChange, then empties the chip history.
     */
    private void resetData() {
        if (this.mChipModeSearch != null) {
            this.mChipModeSearch.setQueryTextListener(null);
            this.mChipModeSearch.clearChips();
            this.mChipModeSearch.refreshSearchTextScroll();
            this.mChipModeSearch.setQueryTextListener(this);
        }
        if (this.mTagSearchHistory != null) {
            this.mTagSearchHistory.clear();
        }
    }

    /**
     * Rebuilds the displayed chips from TagSearchHistory: one chip per history entry, then a final
     * editable chip carrying the typed text. Callers detach the text listeners around it.
     */
    private void reloadChipValue() {
        if (this.mChipModeSearch == null) {
            GalleryLog.d(TAG, "reloadChipValue Invalid chip mode search!");
            return;
        }

        this.mChipModeSearch.clearChips();
        GalleryLog.d(TAG, "reload chipSize:" + this.mTagSearchHistory.size());
        int chipSize = this.mTagSearchHistory.size();
        for (int index = 0; index < chipSize; index++) {
            addTextChip(index, chipSize, this.mChipModeSearch, this.mTagSearchHistory.getExternalTextIn(index), false);
        }
        addTextChip(this.mTagSearchHistory.size(), this.mTagSearchHistory.size(), this.mChipModeSearch,
                        this.mTagSearchHistory.getExtraSearchText(), true);
    }

    /**
     * Adds a chip only when text, suggest word and field are all non-empty, each trimmed. Only the
     * first chip of a search is written to history, since recording happens only while the history
     * is still empty.
     */
    private void addTagSearchText(String text, String suggestWord, String fieldName, boolean isOcrText) {
        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(suggestWord) && !TextUtils.isEmpty(fieldName)) {
            SingleChipSearchInfo info = new SingleChipSearchInfo(text.trim(), suggestWord.trim(), null, isOcrText,
                    ListUtil.createArrayList(new String[]{fieldName.trim()}));
            if (TagSearchHistory.getInstance().isEmpty()) {
                recordSearchHistory(info);
            }
            TagSearchHistory.getInstance().append(info);
        }
    }

    private void clearExtraSearchText() {
        this.mTagSearchHistory.clearExtraSearchText();
    }

    /**
     * Detaching both the query listener and the text watcher stops programmatic edits from being
     * treated as user input; enableQueryTextListener reattaches both.
     */
    private void disableQueryTextListener() {
        if (this.mChipModeSearch != null) {
            this.mChipModeSearch.setQueryTextListener(null);
            this.mChipModeSearch.removeTextWatcher(this);
        }
    }

    private void enableQueryTextListener() {
        if (this.mChipModeSearch != null) {
            this.mChipModeSearch.setQueryTextListener(this);
            this.mChipModeSearch.addTextWatcher(this);
        }
    }

    /**
     * Removes one status suffix from a history display string: the first of :0, :1, :2 found,
     * every occurrence of that one. Example: Beach:1 becomes Beach; a:0b:1 becomes ab:1.
     */
    private String replaceInvalidStr(String displayTagStr) {
        if (displayTagStr.contains(":0")) {
            return displayTagStr.replace(":0", "");
        } else if (displayTagStr.contains(":1")) {
            return displayTagStr.replace(":1", "");
        } else if (displayTagStr.contains(":2")) {
            return displayTagStr.replace(":2", "");
        } else {
            return displayTagStr;
        }
    }

    /**
     * Re-applies size-dependent settings after rotation or resize: window size, empty-page
     * padding, split-window padding, row column counts, bar colors, the module's layout, head
     * height, navigation bar background and content padding.
     */
    public void onConfigurationChanged(Configuration newConfiguration) {
        GalleryLog.w(TAG, "onConfigurationChanged start");
        super.onConfigurationChanged(newConfiguration);
        ProductShape.updateWindowSize(this);
        updateEmptyLayout(this.mEmptySuggestionAlbumLayout);
        updateLayoutForSplitWindow(false);
        updateSpanCountAndSearchAgain();
        if (this.mSearchHistoryItemAdapter != null) {
            this.mSearchHistoryItemAdapter.notifyDataSetChanged();
        }
        UIUtils.processStatusBarInPort(this);
        if (newConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            UIUtils.setNavigationBarColor(getWindow(), 0);
        } else {
            UIUtils.setNavigationBarColor(getWindow(), UIUtils.getStatusBarColorDefault(this));
        }
        if (this.mRealTimeSearchModule != null) {
            this.mRealTimeSearchModule.onConfigurationChanged(getActivityContext(), this.mIsRealTimeSearch);
        }
        updateTopHeadViewLayoutParams();
        updateNavigationBarBackGround();
        paddingContentView();
        paddingClearButton(LayoutHelper.isNavigationBarShow());
    }

    /**
     * The module is told the navigation bar is hidden in portrait whatever show says;
     * paddingClearButton also ignores show in portrait.
     */
    public void onNavigationBarChanged(boolean show, int height) {
        super.onNavigationBarChanged(show, height);
        boolean isPort = LayoutHelper.isPort();
        if (this.mRealTimeSearchModule != null) {
            this.mRealTimeSearchModule.onNavigationChanged(isPort ? false : show);
        }
        if (this.mClearButton != null) {
            paddingClearButton(show);
        }
    }

    /**
     * Updates the split-window state first, since updateTopHeadViewLayoutParams reads it.
     */
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        MultiWindowStatusHolder.updateMultiWindowMode(this);
        updateTopHeadViewLayoutParams();
        if (this.mRealTimeSearchModule != null) {
            this.mRealTimeSearchModule.onConfigurationChanged(this, this.mIsRealTimeSearch);
        }
    }

    /**
     * Head loader callback for one album set. Story and category sets are ignored, as are sets
     * with no media. For the four suggestion kinds the adapter entry is set and the matching
     * update runs; before onGetSearchIndexDone those updates return early, so only the entry is
     * stored.
     */
    public void onMediaSetLoad(DiscoverHeadDataLoader.AlbumSet entry) {
        GalleryLog.d(TAG, "onMediaSetLoad start thread:" + Thread.currentThread().toString());
        if (entry == null || DiscoverHeadDataLoader.DiscoverAlbumSet.STORY.equals(entry.entry)
                || DiscoverHeadDataLoader.DiscoverAlbumSet.CATEGORY.equals(entry.entry)) {
            return;
        }
        if (entry.getSubMediaCount() > 0) {
            // Shows the header only when it exists and is currently gone.
            if (!(this.mHeadView == null || this.mHeadView.getVisibility() != View.GONE)) {
                this.mHeadView.setVisibility(View.VISIBLE);
            }
            if (DiscoverHeadDataLoader.DiscoverAlbumSet.SEARCH_TIME.equals(entry.entry)) {
                // The time row is shown as soon as the set has loaded data, before the index-based
                // filtering in updateTimeSuggestItem.
                if (entry.getLoadedDataCount() > 0) {
                    setSuggestionViewVisibility(this.mSuggestTimeLayout, this.mSearchSuggestionTimeDataAdapter, true);
                }
                this.mSearchSuggestionTimeDataAdapter.setEntry(entry);
                this.mTimeTags = this.mSearchSuggestionTimeDataAdapter.getAlbumLabelList();
                updateMergeTimeSuggest();
            } else if (DiscoverHeadDataLoader.DiscoverAlbumSet.PEOPLE.equals(entry.entry)) {
                this.mSearchSuggestionPeopleDataAdapter.setEntry(entry);
                updatePeopleSuggestItem();
            } else if (DiscoverHeadDataLoader.DiscoverAlbumSet.PLACE.equals(entry.entry)) {
                this.mSearchSuggestionPlaceDataAdapter.setEntry(entry);
                updatePlaceSuggestItem();
            } else if (DiscoverHeadDataLoader.DiscoverAlbumSet.SEARCH_CATEGORY.equals(entry.entry)) {
                this.mSearchSuggestionThingsDataAdapter.setEntry(entry);
                updateThingsSuggestItem();
            } else {
                GalleryLog.w(TAG, "onMediaSetLoad end");
            }
            updateEmptySuggestionAlbumLayout();
        }
    }

    /**
     * When loading finishes and the history row is not yet visible, its visibility is recomputed.
     */
    public void onLoadFinished() {
        GalleryLog.d(TAG, "onLoadFinished start");
        if (this.mSearchHistoryLayout.getVisibility() != View.VISIBLE) {
            setHistoryLayoutVisibility();
        }
    }

    /**
     * The people row uses the portrait column count; time, place and things share the suggestion
     * count. The history adapter ignores the count and recomputes from window width.
     */
    private void updateSpanCountAndSearchAgain() {
        GalleryLog.w(TAG, "updateSpanCountAndSearchAgain start");
        updateSearchSuggestionDataAdapter(this.mSearchSuggestionPeopleDataAdapter, SearchConstants
                .getSuggestionPortraitItemCount(this));
        int suggestionItemCount = SearchConstants.getSearchSuggestionItemCount(this);
        updateSearchSuggestionDataAdapter(this.mSearchSuggestionTimeDataAdapter, suggestionItemCount);
        updateSearchSuggestionDataAdapter(this.mSearchSuggestionPlaceDataAdapter, suggestionItemCount);
        updateSearchSuggestionDataAdapter(this.mSearchSuggestionThingsDataAdapter, suggestionItemCount);
        updateSearchSuggestionDataAdapter(this.mSearchHistoryItemAdapter, suggestionItemCount);
    }

    private void updateSearchSuggestionDataAdapter(RecyclerView.Adapter adapter, int columnCount) {
        GalleryLog.d(TAG, "updateSearchSuggestionDataAdapter start");
        if (adapter == null) {
            GalleryLog.w(TAG, "updateSearchSuggestionDataAdapter adapter is null,so return");
        } else if (adapter instanceof SearchSuggestionTagDataAdapter) {
            ((SearchSuggestionTagDataAdapter) adapter).updateWindowWidth(this);
        } else if (adapter instanceof SearchSuggestionRecyclerDataAdapter) {
            ((SearchSuggestionRecyclerDataAdapter) adapter).updateItemColumnCount(columnCount);
        } else {
            GalleryLog.w(TAG, "adapter is not SearchSuggestionTagDataAdapter or " + "SearchSuggestionRecyclerDataAdapter");
        }
    }

    /**
     * Both the index path and the media-set path reach the time row through this method.
     */
    private void updateMergeTimeSuggest() {
        updateTimeSuggestItem();
    }

    /**
     * Builds the time row once the index is ready: up to two holiday labels first, then every time
     * tag still present in the index, reformatted for pt_PT and es_US. Blank tags are neither
     * checked nor removed.
     */
    private void updateTimeSuggestItem() {
        GalleryLog.d(TAG, "updateTimeSuggestItem start");
        if (this.mIsGetSearchTimeIndexFlag) {
            if (ListUtil.isEmpty(this.mTimeTags)) {
                GalleryLog.i(TAG, "return from updateTimeSuggestItem due to mTimeTags is empty");
                return;
            }

            String timeItem;

            ArrayList<String> toBeDelete = new ArrayList(10);
            List<String> holidayList = this.mIndexLoader.getHolidayList();
            CopyOnWriteArrayList<String> albumLabelList = new CopyOnWriteArrayList();
            int holidayCount = 0;

            SimpleDateFormat sdfPoint = new SimpleDateFormat("yyyy.MM");
            SimpleDateFormat sdfSlash = new SimpleDateFormat("MM/yyyy");
            int size = this.mTimeTags.size();
            for (int i = 0; i < size; i++) {
                if (TextUtils.isEmpty(this.mTimeTags.get(i))) {
                    timeItem = "";
                } else {
                    timeItem = this.mTimeTags.get(i).trim();
                }
                if (!TextUtils.isEmpty(timeItem)) {
                    boolean isHoliday;
                    StringBuilder logText = new StringBuilder().append("contain:");
                    if (ListUtil.isEmpty(holidayList) || !holidayList.contains(timeItem)) {
                        isHoliday = false;
                    } else {
                        isHoliday = true;
                    }
                    GalleryLog.d(TAG, logText.append(isHoliday).toString());
                    // At most two holidays are shown ahead of the time tags.
                    if (!(ListUtil.isEmpty(holidayList) || !holidayList.contains(timeItem) || ++holidayCount > 2)) {
                        // Example: holiday tags A, B, C in that order make holidayCount 1, 2, 3,
                        // so A and B are added and C is not. The counter only advances for tags in
                        // the holiday list, because the checks short-circuit.
                        albumLabelList.add(timeItem);
                    }
                    // Tags missing from the index are collected and removed after the loop, so the
                    // indexes used by set below stay valid during iteration.
                    boolean isTimeExistInIndex = this.mIndexLoader.isTimeExistInIndex(timeItem);
                    GalleryLog.d(TAG, "timeItem:" + timeItem + " exist:" + isTimeExistInIndex);
                    if (!isTimeExistInIndex) {
                        GalleryLog.d(TAG, "delete not exist item:" + timeItem);
                        toBeDelete.add(timeItem);
                    }
                    // The slash form is written into mTimeTags itself, so the adapter and later
                    // clicks see it; a parse failure formats the current date instead.
                    if (timeItem.matches("[1-9][0-9]{3}\\.[0-9]{1,2}") && isTimeExistInIndex
                            && ("pt_PT".equals(Locale.getDefault().toString()) || "es_US".equals(Locale
                            .getDefault().toString()))) {
                        Date dateDot = new Date();
                        try {
                            dateDot = sdfPoint.parse(timeItem);
                        } catch (Exception e) {
                            GalleryLog.w(TAG, " parse date exception e =");
                        }
                        this.mTimeTags.set(i, sdfSlash.format(dateDot));
                    }
                }
            }
            int toBeDeleteSize = toBeDelete.size();
            for (int deleteIndex = 0; deleteIndex < toBeDeleteSize; deleteIndex++) {
                GalleryLog.d(TAG, "toBeDelete index:" + deleteIndex + " value:" + toBeDelete.get(deleteIndex));
                // remove(Object) removes the first equal entry, so each collected value is removed
                // once.
                this.mTimeTags.remove(toBeDelete.get(deleteIndex));
            }
            for (String temp : this.mTimeTags) {
                albumLabelList.add(temp);
            }

            // The row is shown only if the adapter ends up with items; setSuggestionViewVisibility
            // still hides it during real-time search.
            this.mSearchSuggestionTimeDataAdapter.updateEntry(albumLabelList);
            boolean isNeedShow = this.mSearchSuggestionTimeDataAdapter.getItemCount() > 0;
            setSuggestionViewVisibility(this.mSuggestTimeLayout, this.mSearchSuggestionTimeDataAdapter, isNeedShow);
            GalleryLog.i(TAG, "onMediaSetLoad isNeedShow for search time category:" + isNeedShow);
            return;
        }
        GalleryLog.i(TAG, "return from updateTimeSuggestItem due to ge search time index not finished");
    }

    /**
     * People row from the index loader's tag ids, hidden when that list is empty; does nothing
     * until the people index flag is set.
     */
    private void updatePeopleSuggestItem() {
        GalleryLog.d(TAG, "updatePeopleSuggestItem start");
        if (this.mIsGetPeopleIndexFlag) {
            if (this.mIndexLoader.isTagIdListEmpty()) {
                GalleryLog.d(TAG, "onMediaSetLoad tag id list empty.");
                setSuggestionViewVisibility(this.mSuggestPeopleLayout, this.mSearchSuggestionPeopleDataAdapter, false);
                return;
            }
            this.mSearchSuggestionPeopleDataAdapter.updateEntry(this.mIndexLoader.getTagIdList());
            boolean isNeedShow = this.mSearchSuggestionPeopleDataAdapter.getItemCount() > 0;
            GalleryLog.d(TAG, "onMediaSetLoad isNeedShow for people category:" + isNeedShow);
            setSuggestionViewVisibility(this.mSuggestPeopleLayout, this.mSearchSuggestionPeopleDataAdapter,
                    isNeedShow);
            return;
        }
        GalleryLog.i(TAG, "return from updatePeopleSuggestItem due to get search tagid index not finished");
    }

    /**
     * Same pattern as the people row; the place list is also kept in mLocationItems for the
     * history and empty-page checks.
     */
    private void updatePlaceSuggestItem() {
        GalleryLog.d(TAG, "updatePlaceSuggestItem start");
        if (this.mIsGetLocationIndexFlag) {
            if (this.mIndexLoader.isLocationListEmpty()) {
                GalleryLog.d(TAG, "onMediaSetLoad location empty.");
                setSuggestionViewVisibility(this.mSuggestPlaceLayout, this.mSearchSuggestionPlaceDataAdapter, false);
                return;
            }
            this.mLocationItems = this.mIndexLoader.getLocationList();
            this.mSearchSuggestionPlaceDataAdapter.updateEntry(this.mLocationItems);
            boolean isNeedShow = this.mSearchSuggestionPlaceDataAdapter.getItemCount() > 0;
            GalleryLog.i(TAG, "onMediaSetLoad isNeedShow for Location category:" + isNeedShow);
            setSuggestionViewVisibility(this.mSuggestPlaceLayout, this.mSearchSuggestionPlaceDataAdapter, isNeedShow);
            return;
        }
        GalleryLog.i(TAG, "return from updatePlaceSuggestItem due to get search location index not finished");
    }

    /**
     * Same pattern; the things list is also kept in mThingsItems for the history and empty-page
     * checks.
     */
    private void updateThingsSuggestItem() {
        GalleryLog.d(TAG, "updateThingsSuggestItem start");
        if (this.mIsGetThingsIndexFlag) {
            if (this.mIndexLoader.isThingsListEmpty()) {
                GalleryLog.i(TAG, "onMediaSetLoad updateEntry empty things.");
                setSuggestionViewVisibility(this.mSuggestThingsLayout, this.mSearchSuggestionThingsDataAdapter, false);
                return;
            }
            this.mThingsItems = this.mIndexLoader.getThingsList();
            this.mSearchSuggestionThingsDataAdapter.updateEntry(this.mThingsItems);
            boolean isNeedShow = this.mSearchSuggestionThingsDataAdapter.getItemCount() > 0;
            GalleryLog.i(TAG, "onMediaSetLoad isNeedShow for things category:" + isNeedShow);
            setSuggestionViewVisibility(this.mSuggestThingsLayout, this.mSearchSuggestionThingsDataAdapter, isNeedShow);
            return;
        }
        GalleryLog.i(TAG, "return from updateThingsSuggestItem due to get search things index not finished");
    }

    /**
     * During real-time search every suggestion row is hidden whatever isNeedShow is. That check
     * comes before the null check, so layout must be non-null whenever real-time search is on.
     */
    private void setSuggestionViewVisibility(RelativeLayout layout, RecyclerView.Adapter adapter, boolean isNeedShow) {
        GalleryLog.d(TAG, "setSuggestionViewVisibility starting");
        if (this.mIsRealTimeSearch) {
            GalleryLog.d(TAG, "In RealTime Search, not showing.");
            layout.setVisibility(View.GONE);
            return;
        }
        if (layout == null || adapter == null) {
            GalleryLog.d(TAG, "setSuggestionViewVisibility layout or adapter is null,so return");
            return;
        }
        GalleryLog.i(TAG, "setSuggestionViewVisibility,layout is:" + layout + "adapter is:" + adapter +
                "visible is:" + isNeedShow);
        if (isNeedShow) {
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Turns a time suggestion into an inclusive start and end date, formatted with the en locale
     * so digits are ASCII before DateUtils.formatToOdmfDate converts them. Unrecognised text
     * returns an empty SearchDateTime.
     */
    private SearchDateTime getSearchDateTime(String timeItem) {
        SearchDateTime mSearchDateTime = new SearchDateTime();
        Locale defaultLocale = new Locale("en");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", defaultLocale);
        // Last year: January 1 to December 31 of the previous year. The day count is read while
        // the calendar is in January, 31, which is also December's length.
        if (ResourceUtils.getString(this, R.string.search_suggestion_timeitem_lastyear).equals(timeItem)) {
            Calendar calender = Calendar.getInstance();
            calender.add(Calendar.YEAR, -1);
            calender.set(calender.get(Calendar.YEAR), Calendar.JANUARY, 1);
            String startDate = sdf.format(calender.getTime());
            calender.set(calender.get(Calendar.YEAR), Calendar.DECEMBER, calender.getActualMaximum(Calendar.DAY_OF_MONTH));
            mSearchDateTime.setStartEndDate(DateUtils.formatToOdmfDate(startDate), DateUtils.formatToOdmfDate(sdf
                    .format(calender.getTime())));
        } else if (ResourceUtils.getString(this, R.string.search_suggestion_timeitem_thisyear).equals(timeItem)) {
            // This year: the same range for the current year; adding 0 years leaves the date
            // unchanged.
            Calendar calender = Calendar.getInstance();
            calender.add(Calendar.YEAR, 0);
            calender.set(calender.get(Calendar.YEAR), Calendar.JANUARY, 1);
            String startDate = sdf.format(calender.getTime());
            calender.set(calender.get(Calendar.YEAR), Calendar.DECEMBER, calender.getActualMaximum(Calendar.DAY_OF_MONTH));
            mSearchDateTime.setStartEndDate(DateUtils.formatToOdmfDate(startDate), DateUtils.formatToOdmfDate(sdf
                    .format(calender.getTime())));
        } else if (ResourceUtils.getString(this, R.string.search_suggestion_timeitem_lastmonth).equals(timeItem)) {
            // Last month: day 1 to the last day of the previous month, for example 1 to 30 when
            // that month has 30 days.
            Calendar calender = Calendar.getInstance();
            calender.add(Calendar.MONTH, -1);
            calender.set(Calendar.DAY_OF_MONTH, 1);
            String startDate = sdf.format(calender.getTime());
            calender.set(Calendar.DAY_OF_MONTH, calender.getActualMaximum(Calendar.DAY_OF_MONTH));
            mSearchDateTime.setStartEndDate(DateUtils.formatToOdmfDate(startDate), DateUtils.formatToOdmfDate(sdf
                    .format(calender.getTime())));
        } else if (ResourceUtils.getString(this, R.string.search_suggestion_timeitem_lastweek).equals(timeItem)) {
            // Last week: the start is the Monday of the week seven days back; the end is computed
            // after switching the calendar to Monday-first weeks.
            Calendar calender = Calendar.getInstance();
            calender.add(Calendar.DAY_OF_MONTH, -7);
            calender.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            String startDate = sdf.format(calender.getTime());
            calender.setFirstDayOfWeek(Calendar.MONDAY);
            calender.set(Calendar.DAY_OF_WEEK, calender.getFirstDayOfWeek() + 6);
            mSearchDateTime.setStartEndDate(DateUtils.formatToOdmfDate(startDate), DateUtils.formatToOdmfDate(sdf
                    .format(calender.getTime())));
        } else if (timeItem.matches("[1-9][0-9]{3}\\.[0-9]{1,2}")) {
            // A "yyyy.MM" tag uses the first and last day of the tag's own year and month.
            Calendar calender = Calendar.getInstance();
            // Month text is 1-based and Calendar months 0-based, so month 7 becomes index 6. The
            // end day is that month's actual maximum, so month 2 of a leap year ends on 29.
            String[] yearMonth = timeItem.split("\\.");
            calender.set(Integer.parseInt(yearMonth[0]), Integer.parseInt(yearMonth[1]) - 1, 1);
            String startDate = sdf.format(calender.getTime());
            calender.set(Calendar.DAY_OF_MONTH, calender.getActualMaximum(Calendar.DAY_OF_MONTH));
            mSearchDateTime.setStartEndDate(DateUtils.formatToOdmfDate(startDate), DateUtils.formatToOdmfDate(sdf
                    .format(calender.getTime())));
        }
        return mSearchDateTime;
    }

    /**
     * A tap on a main-page suggestion starts a fresh chip search: the history is cleared, the
     * click reported, real-time mode entered, and one chip added for the kind given by tagId (8
     * time, 1 people, 2 place, 3 things).
     */
    public void onMainTagClicked(String text, int position, int tagId) {
        GalleryLog.i(TAG, "click navigation item to start search, Keyword: " + text + ", position: " + position);
        TagSearchHistory.getInstance().clear();
        reportMainTagClickEvent(tagId);
        String timeStr;
        if (tagId == 8) {
            enterRealTimeSearch();
            // pt_PT and es_US show time tags as "MM/yyyy" (see updateTimeSuggestItem). The text is
            // parsed and turned back into "yyyy.MM"; on a parse failure the current date is used.
            if ("pt_PT".equals(Locale.getDefault().toString()) || "es_US".equals(Locale.getDefault().toString())) {
                SimpleDateFormat sdf = new SimpleDateFormat("MM/yyyy");
                Date dateDot = new Date();
                try {
                    dateDot = sdf.parse(text);
                } catch (ParseException parsee) {
                    GalleryLog.w(TAG, " parse date exception parsee:" + parsee.getClass().getName());
                } catch (Exception e) {
                    GalleryLog.w(TAG, " parse date exception e:" + e.getClass().getName());
                }
                timeStr = new SimpleDateFormat("yyyy.MM").format(dateDot);
            }
            else {
                timeStr = text;
            }
            SearchUtil.setTagID("");
            // A suggested time tag becomes a date chip with its computed range; any other time
            // text is treated as a holiday and searched by the holiday field.
            if (SearchTools.isSuggestTimeTag(this, timeStr)) {
                GalleryLog.i(TAG, "onTagClicked start\uff0cisSuggestTimeTag");
                SearchDateTime searchTimeNav = getSearchDateTime(timeStr);
                addChipInfo(new SingleChipSearchInfo(text, null, searchTimeNav, false, ListUtil.createArrayList
                        (new String[]{"date"})));
            } else {
                GalleryLog.d(TAG, "onTagClicked holiday clicked.");
                addChipInfo(new SingleChipSearchInfo(timeStr, timeStr, null, false, ListUtil.createArrayList
                        (new String[]{"holiday"})));
            }
            focusInputWindow();
        } else if (tagId == 1) {
            enterRealTimeSearch();
            // People chips show the portrait name, or a generic person string when unnamed, while
            // searching tag_id_group with the tag text.
            String portraitName = this.mSearchSuggestionPeopleDataAdapter.getPortraitName(position);
            String suggestWord = TextUtils.isEmpty(portraitName)
                    ? getResources().getString(R.string.discover_more_person) : portraitName;
            addChipInfo(new SingleChipSearchInfo(suggestWord, text, null, false, ListUtil.createArrayList
                    (new String[]{"tag_id_group"})));
            focusInputWindow();
        } else if (tagId == 2) {
            enterRealTimeSearch();
            addChipInfo(new SingleChipSearchInfo(text, text, null, false, ListUtil.createArrayList
                    (new String[]{"local_locality_group"})));
            focusInputWindow();
        } else if (tagId == 3) {
            enterRealTimeSearch();
            addChipInfo(new SingleChipSearchInfo(text, text, null, false, ListUtil.createArrayList
                    (new String[]{"tag_type_group"})));
            focusInputWindow();
        } else {
            GalleryLog.d(TAG, "onMainTagClicked invalid viewType:" + tagId);
        }
    }

    /**
     * History row click: the second argument selects the action and only 1 is handled; the third
     * is the index into the sorted stored history. An out-of-range index still focuses the input
     * and reports, but adds no chip.
     */
    public void onTagClicked(String displayTagStr, int tagPostion, int tagAdapterType) {
        GalleryLog.i(TAG, "click navigation item to start search, Keyword: " + displayTagStr + ", actionType: " + tagPostion + ", position: " + tagAdapterType);
        if (tagPostion == 1) {
            List<SingleChipSearchInfo> historyInfos = SearchHistoryUtil.getSearchHistoryBySort(this);
            if (!ListUtil.indexOutOfRange(historyInfos, tagAdapterType)) {
                enterRealTimeSearch();
                addChipInfo(historyInfos.get(tagAdapterType));
            }
            focusInputWindow();
            ReportToBigDataUtils.report(320, "{SystemAlbumType:5}");
        }
    }

    /**
     * Shows the history row only when history exists and it is not the case that time, place and
     * things all have items while people is empty. Example: history present, all three lists
     * filled, people empty: not shown. This method only ever sets the row visible, and does
     * nothing to it in real-time search; the clear button follows whether history is empty.
     */
    public void setHistoryLayoutVisibility() {
        boolean isTimeSuggestItemsEmpty;
        boolean isLocationItemsEmpty;
        boolean isThingsItemsEmpty;
        boolean hasEmptySuggestItems;
        boolean isSearchHistoryEmpty;
        boolean isPeopleSuggestEmpty;

        if (ListUtil.isEmpty(this.mTimeTags)) {
            isTimeSuggestItemsEmpty = true;
        } else {
            isTimeSuggestItemsEmpty = false;
        }
        if (ListUtil.isEmpty(this.mLocationItems)) {
            isLocationItemsEmpty = true;
        } else {
            isLocationItemsEmpty = false;
        }
        if (ListUtil.isEmpty(this.mThingsItems)) {
            isThingsItemsEmpty = true;
        } else {
            isThingsItemsEmpty = false;
        }
        if (isTimeSuggestItemsEmpty || isLocationItemsEmpty || isThingsItemsEmpty) {
            hasEmptySuggestItems = true;
        } else {
            hasEmptySuggestItems = false;
        }
        if (this.mSearchHistoryStrList.isEmpty()) {
            isSearchHistoryEmpty = true;
        } else {
            isSearchHistoryEmpty = false;
        }
        if (this.mIndexLoader.isTagIdListEmpty()) {
            isPeopleSuggestEmpty = true;
        } else {
            isPeopleSuggestEmpty = false;
        }
        boolean isSuggestItemsShow = isSearchHistoryEmpty || (!hasEmptySuggestItems && isPeopleSuggestEmpty) ? false :
                true;
        if (isSuggestItemsShow && !this.mIsRealTimeSearch) {
            GalleryLog.i(TAG, "setHistoryLayoutVisibility, isSuggestItemsShow is: " + isSuggestItemsShow + ", So we " +
                    "need to refresh");
            this.mSearchHistoryLayout.setVisibility(View.VISIBLE);
            this.mSearchHistoryItemAdapter.updateTags(this.mSearchHistoryStrList);
            this.mSearchHistoryItemAdapter.notifyDataSetChanged();
        }
        if (this.mClearButton != null) {
            this.mClearButton.setVisibility(ListUtil.isEmpty(this.mSearchHistoryStrList) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Shows the empty page, and hides the header, only when the time, people, place and things
     * lists are all empty; otherwise shows the header and hides the empty page. Needs both the
     * empty layout and the head loader.
     */
    private void updateEmptySuggestionAlbumLayout() {
        if (this.mEmptySuggestionAlbumLayout != null && this.mHeadDataLoader != null) {
            boolean isEmptyTimeSuggeestionList;
            boolean isEmptyPeopleSuggesstionList;
            boolean isEmptyLocationSuggestList;
            boolean isEmptyThingSuggestList;
            if (this.mTimeTags == null || this.mTimeTags.isEmpty()) {
                isEmptyTimeSuggeestionList = true;
            } else {
                isEmptyTimeSuggeestionList = false;
            }
            if (this.mIndexLoader.isTagIdListEmpty()) {
                isEmptyPeopleSuggesstionList = true;
            } else {
                isEmptyPeopleSuggesstionList = false;
            }
            if (this.mLocationItems == null || this.mLocationItems.isEmpty()) {
                isEmptyLocationSuggestList = true;
            } else {
                isEmptyLocationSuggestList = false;
            }
            if (this.mThingsItems == null || this.mThingsItems.isEmpty()) {
                isEmptyThingSuggestList = true;
            } else {
                isEmptyThingSuggestList = false;
            }
            boolean isShowAlbumEmptyView = !isEmptyTimeSuggeestionList || !isEmptyPeopleSuggesstionList || !
                    isEmptyLocationSuggestList || !isEmptyThingSuggestList ? false : true;
            if (isShowAlbumEmptyView) {
                if (this.mHeadView != null) {
                    this.mHeadView.setVisibility(View.GONE);
                }
                GalleryLog.w(TAG, " onGetSearchIndexDone mEmptySuggestionAlbumLayout setVisibility");
                updateEmptyLayout(this.mEmptySuggestionAlbumLayout);
                this.mEmptySuggestionAlbumLayout.setVisibility(View.VISIBLE);
                return;
            }
            if (this.mHeadView != null) {
                this.mHeadView.setVisibility(View.VISIBLE);
            }
            GalleryLog.w(TAG, " onGetSearchIndexDone mEmptySuggestionAlbumLayout setGONE ");
            this.mEmptySuggestionAlbumLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns without navigating when the keyword in mSearchData fails isSearchNameValid. Closes
     * the Lucene index searcher before leaving, sets the result query field and a group document
     * limit of 80000, and launches single-top with the search data, text and flags.
     */
    private void startSearchResultActivity(String searchKeyWord, boolean fromRealTimeSearch) {
        if (!GalleryUtils.isSearchNameValid(this, this.mSearchData.getKeyWord())) {
            return;
        }
        LuceneHelper.closeIndexSearcher();
        this.mSearchData.setQueryField("search_date_and_more");
        this.mSearchData.setGroupDocLimit(80000);
        Bundle data = new Bundle();
        data.putBoolean("get-content", false);
        data.putString("media-path", SearchUtil.getSearchResultAlbumPath(this.mSearchData));
        data.putSerializable("search-data", this.mSearchData);
        data.putInt("search-clicked-position", this.mClickedItemPosition);
        data.putString("real_time_search_text", searchKeyWord);
        data.putBoolean("real_time_search_using_search_data", fromRealTimeSearch);
        data.putBoolean("key_from_voice_search", false);
        Intent intent = new Intent(this, SearchTimeBucketAlbumActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtras(data);
        GalleryUtils.startActivityCatchSecurityEx(this, intent);
    }

    /**
     * Stores the clicked device in the chip history singleton, then sends the target device,
     * whether it is local, and the other online devices, local one excluded, as DeviceInfo
     * strings.
     */
    private void startDistributeSearchActivity(String deviceId, String deviceName) {
        TagSearchHistory.getInstance().setCurrentClickDevice(deviceId);
        TagSearchHistory.getInstance().setCurrentDeviceName(deviceName);
        Bundle data = new Bundle();
        data.putBoolean("get-content", false);
        data.putBoolean("is_local_device", TextUtils.equals(DistributeSearchOutterUtil.getLocalDeviceId(), deviceId));
        data.putString("key_device_info", new DeviceInfo(deviceId, deviceName).toString());
        ArrayList<String> onlineDevList = new ArrayList();
        int onlineCount = ListUtil.size(this.mCurrentOnLineDevice);
        for (int i = 0; i < onlineCount; i++) {
            if (!DistributeSearchOutterUtil.getLocalDeviceId().equals(this.mCurrentOnLineDevice.get(i)
                    .getDeviceId())) {
                onlineDevList.add(new DeviceInfo(this.mCurrentOnLineDevice.get(i).getDeviceId(),
                        this.mCurrentOnLineDevice.get(i).getDeviceName()).toString());
            }
        }
        data.putStringArrayList("key_current_online_device_list", onlineDevList);
        data.putString("media-path", "/distributesearch/album/");
        data.putString("real_time_search_text", assembleSearchText());
        data.putBoolean("real_time_search_using_search_data", false);
        data.putBoolean("key_from_voice_search", false);
        Intent intent = new Intent(this, SearchTimeBucketAlbumActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtras(data);
        GalleryUtils.startActivityCatchSecurityEx(this, intent);
    }

    /**
     * Index loader callback. The top-key media map goes to all four suggestion adapters first,
     * then each flag is raised right before its update so that update can run; the empty page is
     * decided last, from the lists those updates filled.
     */
    public void onGetSearchIndexDone() {
        Map<String, MediaItem> valueMediaItemMap = this.mIndexLoader.getTopKeyMediaItemMap();
        this.mSearchSuggestionTimeDataAdapter.setValueMediaItemMap(valueMediaItemMap);
        this.mSearchSuggestionPeopleDataAdapter.setValueMediaItemMap(valueMediaItemMap);
        this.mSearchSuggestionPlaceDataAdapter.setValueMediaItemMap(valueMediaItemMap);
        this.mSearchSuggestionThingsDataAdapter.setValueMediaItemMap(valueMediaItemMap);
        this.mIsGetSearchTimeIndexFlag = true;
        this.mTimeTags = this.mSearchSuggestionTimeDataAdapter.getAlbumLabelList();
        updateMergeTimeSuggest();
        this.mIsGetPeopleIndexFlag = true;
        updatePeopleSuggestItem();
        this.mIsGetLocationIndexFlag = true;
        updatePlaceSuggestItem();
        this.mIsGetThingsIndexFlag = true;
        updateThingsSuggestItem();
        GalleryLog.w(TAG, " onGetSearchIndexDone load finished!");
        updateEmptySuggestionAlbumLayout();
    }

    /**
     * Acts only once the header view exists, since the holders live inside it.
     */
    private void setSuggestionHolderVisibility(RelativeLayout holderLayout, boolean isVisible) {
        if (this.mHeadView != null && holderLayout != null) {
            holderLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Re-derives the four suggestion rows from loaded data and, on the main page, shows the
     * history holder when history exists and refreshes its tags.
     */
    private void refreshMainSuggestionVisibility(boolean isMainPage) {
        updateMergeTimeSuggest();
        updatePeopleSuggestItem();
        updatePlaceSuggestItem();
        updateThingsSuggestItem();
        if (isMainPage && !this.mSearchHistoryStrList.isEmpty()) {
            setSuggestionHolderVisibility(this.mSearchHistoryLayout, isMainPage);
        }
        if (isMainPage && this.mSearchHistoryItemAdapter != null) {
            this.mSearchHistoryItemAdapter.updateTags(this.mSearchHistoryStrList);
            this.mSearchHistoryItemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows or hides all five holders together; false is used on entering real-time search and on
     * each query change.
     */
    private void setAllSuggestionHoldersVisibility(boolean isMainPage) {
        setSuggestionHolderVisibility(this.mSuggestTimeLayout, isMainPage);
        setSuggestionHolderVisibility(this.mSuggestPeopleLayout, isMainPage);
        setSuggestionHolderVisibility(this.mSuggestPlaceLayout, isMainPage);
        setSuggestionHolderVisibility(this.mSuggestThingsLayout, isMainPage);
        setSuggestionHolderVisibility(this.mSearchHistoryLayout, isMainPage);
        if (isMainPage && this.mSearchHistoryItemAdapter != null) {
            this.mSearchHistoryItemAdapter.updateTags(this.mSearchHistoryStrList);
            this.mSearchHistoryItemAdapter.notifyDataSetChanged();
        }
    }

    private void addActionBarOriginals(final ChipModeSearch editText) {
        addActionBarOriginalsForVoice(editText);
    }

    /**
     * Rebuilds chips with listeners detached, then posts scrollSearchToRight so it runs after the
     * current callback returns, once the rebuilt chips are in place.
     */
    private void addActionBarOriginalsForVoice(final ChipModeSearch editText) {
        disableQueryTextListener();
        reloadChipValue();
        enableQueryTextListener();
        this.mHandler.post(new Runnable() {
            public void run() {
                SearchMainActivity.this.mChipModeSearch.scrollSearchToRight();
            }
        });
    }

    /**
     * Joins chip text and typed text with a single space; chips giving beach and typed dog yield
     * beach dog. When TagSearchHistory.toString is empty, only the typed text is returned.
     */
    private String assembleSearchText() {
        if (this.mTagSearchHistory == null) {
            return "";
        }
        String searchText;
        if (TextUtils.isEmpty(this.mTagSearchHistory.toString())) {
            searchText = this.mTagSearchHistory.getExtraSearchText();
        } else {
            searchText = this.mTagSearchHistory.getHistorySearchText().trim() + " " + this.mTagSearchHistory
                    .getExtraSearchText();
        }
        return searchText;
    }

    /**
     * True when there is no history object, or when there are no chips but some typed text.
     */
    private boolean needShowOcrField() {
        return this.mTagSearchHistory == null || (this.mTagSearchHistory.isEmpty() && !TextUtils.isEmpty(this
                .mTagSearchHistory.getExtraSearchText()));
    }

    /**
     * The empty page replaces the results only in real-time mode; on the main page it stays
     * hidden.
     */
    private void showRealTimeEmptyAlbumLayout() {
        if (this.mEmptyAlbumLayout == null) {
            return;
        }
        if (this.mIsRealTimeSearch) {
            this.mEmptyAlbumLayout.setVisibility(View.VISIBLE);
            this.mRealTimeSearchModule.hide();
            return;
        }
        this.mEmptyAlbumLayout.setVisibility(View.GONE);
    }

    /**
     * Replaces any typed text with the given chip, redraws and reruns the search, and records the
     * chip to history after the search starts.
     */
    private void addChipInfo(SingleChipSearchInfo chipInfo) {
        disableQueryTextListener();
        clearExtraSearchText();
        TagSearchHistory.getInstance().append(chipInfo);
        reloadChipValue();
        SearchData searchData = new SearchData();
        SearchUtil.initSearchData(this.mTagSearchHistory.getExtraSearchText(), this.mAnalyzeService, searchData,
                this.mTagSearchHistory);
        this.mRealTimeSearchModule.updateQueryText(this, searchData, this.mTagSearchHistory, "");
        this.mRealTimeSearchModule.startRealTimeSearch(this, this.mTagSearchHistory, "", false, false);
        enableQueryTextListener();
        recordSearchHistory(chipInfo);
    }

    /**
     * Opens a fresh IndexSearchManager; the count is raised only when open succeeds, and a Lucene
     * AlreadyClosedException is logged.
     */
    private void initIndexManager() {
        try {
            this.mRealTimeSearchManager = new IndexSearchManager();
            this.mRealTimeSearchManager.open();
            this.mSearchManagerCount.getAndIncrement();
            GalleryLog.d(TAG, "InitManager success:" + this.mSearchManagerCount.get());
        } catch (AlreadyClosedException e) {
            GalleryLog.e(TAG, "hasSearchResult exception:" + e.toString());
        }
    }

    /**
     * Closing nulls the field, so a second call does nothing.
     */
    private void closeIndexManager() {
        if (this.mRealTimeSearchManager != null) {
            this.mRealTimeSearchManager.close();
            this.mRealTimeSearchManager = null;
            this.mSearchManagerCount.getAndDecrement();
            GalleryLog.d(TAG, "closeIndexManager success:" + this.mSearchManagerCount.get());
        }
    }

    /**
     * Closes any open manager before opening a new one, so repeated calls keep a single manager in
     * the field; the holders are hidden and the module shown before the flag is set.
     */
    private void enterRealTimeSearch() {
        GalleryLog.d(TAG, "enterRealTimeSearch");
        closeIndexManager();
        initIndexManager();
        setAllSuggestionHoldersVisibility(false);
        this.mRealTimeSearchModule.show();
        this.mIsRealTimeSearch = true;
    }

    /**
     * Returns to the main page: closes the manager, restores suggestion and history rows, clears
     * the module's tags, the chip history and the query, and cancels pending quick checks so a
     * late result cannot restart the search. The flag is cleared near the end, after the rows are
     * refreshed.
     */
    private void leaveRealTimeSearch() {
        GalleryLog.d(TAG, "leaveRealTimeSearch");
        closeIndexManager();
        refreshMainSuggestionVisibility(true);
        this.mRealTimeSearchModule.clearTagContent();
        TagSearchHistory.getInstance().clear();
        this.mRealTimeSearchModule.updateQueryText(this, new SearchData(), null, null);
        this.mRealTimeSearchModule.clearSlotLoader();
        this.mQuickHandler.removeCallbacksAndMessages(null);
        this.mRealTimeSearchModule.hide();
        this.mEmptyAlbumLayout.setVisibility(View.GONE);
        this.mIsRealTimeSearch = false;
        focusInputWindow();
    }

    /**
     * Shows the keyboard on the search text and moves the cursor to its end.
     */
    private void focusInputWindow() {
        if (this.mChipModeSearch != null) {
            this.mChipModeSearch.showSoftInputFromWindow(this, this.mChipModeSearch.getSearchText());
            if (this.mChipModeSearch.getSearchText().getText().length() >= 0) {
                this.mChipModeSearch.getSearchText().setSelection(this.mChipModeSearch.getSearchText().getText()
                        .length());
            }
        }
    }

    /**
     * Status bar height counts only in split positions 0 and 3. SearchMainActivity itself adds the
     * action bar height; a subclass gets just the status bar height.
     */
    private void updateTopHeadViewLayoutParams() {
        if (this.mSearchTopHeadView != null) {
            ViewGroup.LayoutParams layoutParams = this.mSearchTopHeadView.getLayoutParams();
            int statusBarHeight = 0;
            int splitWindow = MultiWindowStatusHolder.getSplitWindowPosition(this);
            if (splitWindow == 0 || splitWindow == 3) {
                statusBarHeight = LayoutHelper.getStatusBarHeight();
            }
            if (getClass() == SearchMainActivity.class) {
                layoutParams.height = LayoutHelper.getActionBarHeight() + statusBarHeight;
            } else {
                layoutParams.height = statusBarHeight;
            }
            this.mSearchTopHeadView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Footer height equals the system navigation_bar_height dimension, looked up by name in the
     * android package.
     */
    private void updateFooterViewLayoutParams() {
        if (this.mFooterView != null) {
            int navigationBarHeight = getResources().getDimensionPixelSize(getResources().getIdentifier
                    ("navigation_bar_height", "dimen", "android"));
            ViewGroup.LayoutParams layoutParams = this.mFooterView.getLayoutParams();
            layoutParams.height = navigationBarHeight;
            this.mFooterView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Refills the singleton from the two keys written by onSaveInstanceState; either key being
     * present sets mIsSavedInstanceInit so onResume redraws the chips.
     */
    private void initTagSearchHistoryWithBundle(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            GalleryLog.d(TAG, "initTagSearchHistoryWithBundle no need, empty bundle.");
            return;
        }
        Serializable saveSearchHistoryObj = savedInstanceState.getSerializable("save_search_history_key");
        if (saveSearchHistoryObj != null) {
            List<SingleChipSearchInfo> saveHistoryList = (List) saveSearchHistoryObj;
            int size = saveHistoryList.size();
            for (int i = 0; i < size; i++) {
                TagSearchHistory.getInstance().append(saveHistoryList.get(i));
            }
            this.mIsSavedInstanceInit = true;
        }
        saveSearchHistoryObj = savedInstanceState.getSerializable("save_search_extra_history_key");
        if (saveSearchHistoryObj != null) {
            TagSearchHistory.getInstance().updateExtraSearchChip((List) saveSearchHistoryObj);
            this.mIsSavedInstanceInit = true;
        }
    }

    /**
     * The head view, the results recycler view and the empty page all get padding from the same
     * feature flag.
     */
    private void paddingContentView() {
        setWindowPadding(getFeatureFlag(), this.mSearchTopHeadView);
        setWindowPadding(getFeatureFlag(), this.mRealTimeSearchModule.getRecyclerView());
        setWindowPadding(getFeatureFlag(), this.mEmptyAlbumLayout);
    }

    /**
     * Only left and right padding are set; top and bottom are 0. Right starts at the navigation
     * bar height in landscape (256 bit, or 1024 bit without it) and 0 otherwise, and full-display
     * products force it to 0. Cut-out sizes are added, plus the getDisplaySafeInsets sides for the
     * results view; in the photo browser left is 0. Example: landscape, bar 96, left cut-out 80,
     * right 0, no browser: left 80, right 96.
     */
    private void setWindowPadding(int feature, View view) {
        if (view != null) {
            int bottomPadding = 0;
            int rightPadding;
            int leftPadding;
            if ((feature & 256) != 0) {
                if (!LayoutHelper.isPort()) {
                    rightPadding = LayoutHelper.getNavigationBarHeight() + 0;
                } else {
                    rightPadding = 0;
                }
            } else if ((feature & 1024) == 0 || LayoutHelper.isPort()) {
                GalleryLog.d(TAG, "feature else");
                rightPadding = 0;
            } else {
                rightPadding = LayoutHelper.getNavigationBarHeight() + 0;
            }
            if (ProductShape.isFullDisplay()) {
                rightPadding = 0;
            }
            leftPadding = NotchScreenManager.getInstance().getLeftCutOutSize();
            int rightCutOutSize = NotchScreenManager.getInstance().getRightCutOutSize();
            int rtlRightPadding = rightCutOutSize;
            int rtlLeftPadding = leftPadding;
            if (view == this.mRealTimeSearchModule.getRecyclerView()) {
                Rect safeArea = ExtDisplaySizeUtilEx.getDisplaySafeInsets();
                rtlLeftPadding += safeArea.left;
                rtlRightPadding += safeArea.right;
            }
            if (useCutOutArea()) {
                leftPadding = 0;
            } else {
                leftPadding = rtlLeftPadding;
            }
            if (useCutOutArea() && rightPadding == 0) {
                rightPadding = 0;
            } else {
                rightPadding = rtlRightPadding + rightPadding;
            }
            view.setPadding(leftPadding, bottomPadding, rightPadding, bottomPadding);
        }
    }

    /**
     * The clear button gets right padding equal to the system navigation bar height only in
     * landscape with the bar shown.
     */
    private void paddingClearButton(boolean isNavBarShown) {
        if (this.mClearButton != null) {
            int rightPadding = getResources().getDimensionPixelSize(getResources().getIdentifier
                    ("navigation_bar_height", "dimen", "android"));
            if (LayoutHelper.isPort()) {
                isNavBarShown = false;
            }
            this.mClearButton.setPadding(0, 0, isNavBarShown ? rightPadding : 0, 0);
        }
    }

    private void hideSoftInput() {
        if (this.mChipModeSearch != null) {
            PhotoShareUtils.hideSoftInput(this.mChipModeSearch.getSearchText());
        }
    }

    /**
     * Adds top padding to the action bar overlay to clear the split-window drag bar: none at
     * positions 0 and 5 or in the photo browser, otherwise the extra-space dimension plus a
     * per-position offset (1 and 2 share one, 3 and 4 each have their own). Needs
     * mCurrentPhotoBrowser set when multi-window is supported.
     */
    private void updateLayoutForSplitWindow(boolean isInPhotoBrowser) {
        if (this.mActionBarOverLay == null) {
            GalleryLog.d(TAG, "mActionBarOverLay is null");
        } else if (MultiWindowStatusHolder.IS_HW_MULTIWINDOW_SUPPORTED) {
            int dragBarPosition = MultiWindowStatusHolder.getSplitWindowPosition(this);

            boolean inPhotoBrowser = this.mCurrentPhotoBrowser.isWorking() || isInPhotoBrowser;
            if (dragBarPosition == 0 || dragBarPosition == 5 || inPhotoBrowser) {
                this.mActionBarOverLay.setPadding(0, 0, 0, 0);
                return;
            }
            int extraSpaceSize = getResources().getDimensionPixelSize(R.dimen.drag_bar_height_with_extra_space);
            int dragBarRelativePosition = 0;
            switch (dragBarPosition) {
                case 1:
                case 2:
                    dragBarRelativePosition = getResources().getDimensionPixelSize(R.dimen.drag_bar_position_left_right);
                    break;
                case 3:
                    dragBarRelativePosition = getResources().getDimensionPixelSize(R.dimen.drag_bar_position_up);
                    break;
                case 4:
                    dragBarRelativePosition = getResources().getDimensionPixelSize(R.dimen.drag_bar_position_down);
                    break;
                default:
                    dragBarRelativePosition = 0;
                    break;
            }
            int topPadding = extraSpaceSize + dragBarRelativePosition;
            this.mActionBarOverLay.setPadding(0, topPadding, 0, 0);
        }
    }

    /**
     * In landscape the system navigation bar background view is hidden, looked up once and then
     * cached; portrait leaves it as it is.
     */
    void updateNavigationBarBackGround() {
        if (!LayoutHelper.isPort()) {
            if (this.mNavigationBarBackground != null) {
                this.mNavigationBarBackground.setVisibility(View.GONE);
                return;
            }
            this.mNavigationBarBackground = findViewById(android.R.id.navigationBarBackground);
            if (this.mNavigationBarBackground != null) {
                this.mNavigationBarBackground.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reloads the history row from storage in stored order, skipping entries with no display text
     * and stripping status suffixes through replaceInvalidStr.
     */
    private void loadSearchHistory() {
        List<SingleChipSearchInfo> histroyInfos = SearchHistoryUtil.getSearchHistoryBySort(this);
        this.mSearchHistoryStrList.clear();
        if (!ListUtil.isEmpty(histroyInfos)) {
            for (SingleChipSearchInfo info : histroyInfos) {
                String displayStr = info.getExternalText();
                if (!TextUtils.isEmpty(displayStr)) {
                    this.mSearchHistoryStrList.add(replaceInvalidStr(displayStr));
                }
            }
        }
        setHistoryLayoutVisibility();
    }

    /**
     * Persists the chip, then updates the in-memory list newest first: an existing entry moves to
     * the front; a new one goes to the front, and when five or more are held the last entry is
     * dropped first. Example: five entries plus a new search leave five, the oldest gone.
     */
    private void recordSearchHistory(SingleChipSearchInfo info) {
        if (info == null) {
            GalleryLog.d(TAG, "recordSearchHistory invalid info.");
            return;
        }
        SearchHistoryUtil.recordSearchHistory(this, info);
        String displayStr = info.getExternalText();
        int index;
        if (this.mSearchHistoryStrList.contains(displayStr)) {
            index = this.mSearchHistoryStrList.indexOf(displayStr);
            if (index != -1) {
                this.mSearchHistoryStrList.remove(index);
                this.mSearchHistoryStrList.add(0, displayStr);
            }
        } else {
            index = this.mSearchHistoryStrList.size();
            if (index >= 5) {
                this.mSearchHistoryStrList.remove(index - 1);
                this.mSearchHistoryStrList.add(0, displayStr);
            } else {
                this.mSearchHistoryStrList.add(0, displayStr);
            }
        }
        if (this.mClearButton != null) {
            this.mClearButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Distributed loader when the device supports distributed search, else the local one.
     */
    private IndexLoader getIndexLoader() {
        if (DistributedSearchUtil.isSupportHwSearch(this)) {
            return new DistributedIndexLoader(this);
        }
        return new LocalIndexLoader(this);
    }

    /**
     * Reports event 320 only for known tag ids; the log line is written on every call.
     */
    private void reportMainTagClickEvent(int viewType) {
        if (REPORT_MAIN_TAG_MSG_MAP.containsKey(Integer.valueOf(viewType))) {
            ReportToBigDataUtils.report(320, REPORT_MAIN_TAG_MSG_MAP.get(Integer.valueOf(viewType)));
        }
        GalleryLog.d(TAG, "Unknow viewType:" + viewType);
    }

    /**
     * Only without distributed search; with it, onConnect requests the index once connected.
     */
    private void startRecommendationLoad() {
        if (!SearchFeatureWrapper.getInstanceInAppProcess(this).isSupportHwSearch(this)) {
            SearchParam param = new SearchParam(this.mSearchData);
            SearchManager.getInstance().startGetSearchIndex(param, this, this.mIndexLoader);
        }
    }

    /**
     * Connects on a new background thread each time it is called.
     */
    private void makeConnectWithDistribute() {
        if (SearchFeatureWrapper.getInstanceInAppProcess(this).isSupportHwSearch(this)) {
            new Thread(new DistributedConnectRunnable(this)).start();
        }
    }

    private SearchSuggestionRecyclerDataAdapter getSearchSuggestionAdapter(GalleryContext galleryContext,
                                                                           Context context, int type, int columnCount) {
        return new SearchSuggestionRecyclerDataAdapter(this, this, type, columnCount);
    }

    /**
     * Creates the device listener only when distributed sharing is supported; onDestroy
     * unregisters only when this field is set.
     */
    private void registerDistributeListeners() {
        if (DistributeSharePolicy.isSupportDistributeShare()) {
            this.mDeviceChangeListener = new DistributeShareDeviceChangeListener(this);
            DistributeSharePolicy.getDistributeShareFeatureInstance().addDeviceStateChangeListener(this
                    .mDeviceChangeListener);
        }
    }

    private void unRegisterDistributeListeners() {
        if (DistributeSharePolicy.isSupportDistributeShare()) {
            DistributeSharePolicy.getDistributeShareFeatureInstance().removeDeviceStateChangeListener(this
                    .mDeviceChangeListener);
        }
    }

    /**
     * A new listener per call, stored by group id and registered with the helper.
     */
    private void registerOdmfListener(String groupId) {
        if (DistributedSearchUtil.isSupportHwSearch(getAndroidContext())) {
            DistributeIndexChangeListener singleOdmfListener = new DistributeIndexChangeListener(this);
            GalleryLog.d(TAG, "registerOdmfListener groupId:" + groupId + " listener:" + singleOdmfListener);
            this.mOdmfDistributeRegister.put(groupId, singleOdmfListener);
            DistributedSearchHelper.getInstance().registerIndexChangeListener(groupId, singleOdmfListener);
        }
    }

    /**
     * Unregisters every stored group listener; the map itself is left as it is.
     */
    private void unRegisterOdmfListener() {
        if (DistributedSearchUtil.isSupportHwSearch(getAndroidContext())) {
            for (Map.Entry<String, IIndexChangeListener> odmfListener : this.mOdmfDistributeRegister.entrySet()) {
                GalleryLog.d(TAG, "unRegisterOdmfListener groupId:" + odmfListener.getKey() + " " +
                        "listner:" + odmfListener.getValue());
                DistributedSearchHelper.getInstance().unRegisterIndexChangeListener(odmfListener.getKey(),
                        odmfListener.getValue());
            }
        }
    }

    /**
     * Shared by both distributed listeners and onDisconnect. When active, real-time mode searches
     * the current chips and typed text again with a maximum of 100000; on the main page the search
     * index is requested again, which ends in onGetSearchIndexDone.
     */
    private void refresh(GalleryContext galleryContext) {
        GalleryLog.d(TAG, "onDeviceChanged changed.");
        if (this.mIsActive) {
            if (this.mIsRealTimeSearch && this.mRealTimeSearchModule != null) {
                GalleryLog.d(TAG, "In real time search, refresh query.");
                SearchData searchData = new SearchData();
                searchData.updateMaxNum(100000);
                this.mRealTimeSearchModule.updateQueryText(galleryContext, searchData, this.mTagSearchHistory, this
                        .mTagSearchHistory.getExtraSearchText());
                this.mRealTimeSearchModule.startRealTimeSearch(galleryContext, this.mTagSearchHistory, this
                        .mTagSearchHistory.getExtraSearchText(), TextUtils.isEmpty(this.mTagSearchHistory
                        .getExtraSearchText()), false);
            } else {
                GalleryLog.d(TAG, "In main merge page, re get search index!");
                if (this.mIndexLoader == null) {
                    GalleryLog.d(TAG, "Re get search index, but indexLoader is invalid!");
                } else {
                    SearchManager.getInstance().startGetSearchIndex(null, this, this.mIndexLoader);
                }
            }
        } else {
            GalleryLog.d(TAG, "onDeviceChanged but not active!");
        }
    }

    /**
     * Results are forwarded to the dispatcher, where initPhotoBrowser registered the photo
     * browser.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        this.mActivityResultDispatcher.dispatchResult(requestCode, resultCode, data);
    }
}
