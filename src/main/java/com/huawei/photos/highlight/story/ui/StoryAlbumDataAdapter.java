/*
 * Feeds a date-grouped story album to a RecyclerView, with each group as a section header followed
 * by its items, arranged as art cards. On construction it loads card models from a raw JSON
 * resource chosen by form factor and keys them by id. On each size change, setupIndices counts the
 * items, flattens sections into precomputed header and item positions, and records per section
 * whether the year changed from the previous section. It then passes these to a layout algorithm
 * whose cards go to the layout manager. The recorded year flags later choose each section's header
 * layout, and list notification is posted to the UI thread once deletion has finished.
 */
package com.huawei.photos.highlight.story.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.TimeBucketPageViewMode;
import com.android.gallery3d.util.ConstantUtils;
import com.android.gallery3d.util.GalleryLog;
import com.huawei.util.ProductShape;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.CommonStoryAlbumHost;
import com.huawei.gallery.app.TimeBucketItemsDataLoader;
import com.huawei.gallery.app.timebucket.normal.TimeBucketTitle;
import com.huawei.gallery.data.AbsGroupData;
import com.huawei.gallery.story.ui.CardGroupData;
import com.huawei.gallery.util.ArtLayoutGenerateAlgorithm;
import com.huawei.gallery.util.DateUtils;
import com.huawei.gallery.util.MyPrinter;
import com.huawei.gallery.view.ui.ArtLayoutManger;
import com.huawei.gallery.view.ui.CommonTimeBucketDataAdapter;
import com.huawei.photos.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoryAlbumDataAdapter extends CommonTimeBucketDataAdapter {
    protected static final MyPrinter LOG = new MyPrinter(LogTags.getAppTag("StoryAlbumDataAdapter"));
    private static final String TAG = LogTags.getAppTag("StoryAlbumDataAdapter");
    private Context mContext;
    /**
     * Card models keyed by each JSON entry's "id", filled once in the constructor and handed to
     * the layout algorithm on every recompute. A later entry with a duplicate id replaces the
     * earlier one.
     */
    private HashMap<Integer, CardGroupData> mFibonacciMap = new HashMap<>();
    /**
     * Indexed by section: 1 when that section's year differs from the previous section's,
     * otherwise 0. It is rebuilt by precomputeIndices and read by getSectionHeaderViewType and the
     * layout algorithm.
     */
    private ArrayList<Integer> mIsSecondHeader = new ArrayList<>(20);
    /**
     * Sections holding exactly one item, cleared and refilled on each recompute.
     */
    private List<Integer> mIsSingleDaySinglePhotoList = new ArrayList<>(20);
    private boolean mIsPhone;
    /**
     * Year of the section processed just before the current one in the precompute loop.
     */
    private int mLastYear;

    public StoryAlbumDataAdapter(Activity fragmentActivity, TimeBucketItemsDataLoader timeBucketItemsDataLoader, CommonStoryAlbumHost host, ArtLayoutManger artLayoutManger) {
        super(fragmentActivity, timeBucketItemsDataLoader, host, artLayoutManger);
        this.mContext = fragmentActivity;
        // A phone here means neither a tablet nor a large foldable, and that selects which model
        // resource is read.
        this.mIsPhone = !ProductShape.isTabletProduct(this.mContext) && !ProductShape.isLargeFoldableProduct();
        // Runs before any precompute so the layout algorithm receives a filled model map.
        generateFibonacciArtModelMap();
    }

    @Override
    protected void initData() {
        this.mSelectionManager = this.mFragment.getSelectionManager();
        this.mMediaSet = this.mFragment.getMediaSet();
    }

    @Override
    protected int getSectionHeaderViewType(int section) {
        // Section 0 always gets the first header (3). Other sections get 4 when the year changed
        // and 5 otherwise, so titles starting 2021, 2021, 2020 give 3, 5, 4. This needs
        // precomputeIndices to have filled mIsSecondHeader for the section.
        if (section == 0) {
            return 3;
        }
        return this.mIsSecondHeader.get(section).intValue() == 1 ? 4 : 5;
    }

    @Override
    protected CommonTimeBucketDataAdapter.HeaderViewHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType) {
        int viewType2;
        View header;
        if (parent == null) {
            GalleryLog.e(TAG, "parent is null");
            return null;
        }
        if (viewType == 3) {
            // The type 3 header view is inflated once and reused by later creations, but the
            // slideshow view is initialised on it each time.
            if (this.mHeaderView == null) {
                header = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_story_album_art_first_header, parent, false);
                this.mHeaderView = header;
            } else {
                header = this.mHeaderView;
            }
            this.mFragment.initSlideshowView(header);
            viewType2 = viewType;
        } else if (viewType == 6) {
            // Type 6 inflates a fresh first-header view on every call, yet the holder is labelled
            // with type 3.
            viewType2 = 3;
            header = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_story_album_art_first_header, parent, false);
            this.mFragment.initSlideshowView(header);
        } else if (viewType == 1) {
            viewType2 = viewType;
            header = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_photoshare_timebucket_item_header, parent, false);
        } else if (viewType == 4) {
            viewType2 = viewType;
            header = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_story_album_art_second_header, parent, false);
            // The second header's layout height is set to the title height measured for that
            // layout.
            fixTitleLayoutHeight(header, TimeBucketTitle.getInstance().getTitleHeight(header, R.layout.layout_story_album_art_second_header));
        } else {
            viewType2 = viewType;
            header = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_story_album_art_third_header, parent, false);
        }
        return new CommonTimeBucketDataAdapter.HeaderViewHolder(header, viewType2);
    }

    private static void setTypeface(Typeface typeface, TextView timeAlbumName, TextView timeHeaderDate, TextView timeHeaderTitle) {
        if (timeAlbumName != null) {
            timeAlbumName.setTypeface(typeface);
        }
        if (timeHeaderDate != null) {
            timeHeaderDate.setTypeface(typeface);
        }
        if (timeHeaderTitle != null) {
            timeHeaderTitle.setTypeface(typeface);
        }
    }

    @Override
    protected void onBindSectionHeaderViewHolder(CommonTimeBucketDataAdapter.HeaderViewHolder holder, int pos) {
        // Bails out on a missing loader or holder, or on a position outside the group list.
        if (this.mDataLoader == null || holder == null || pos < 0 || pos >= this.mDataLoader.getGroupDatas().size()) {
            GalleryLog.e(TAG, "holder or mDataLoader is null, or section is exception");
            return;
        }
        Typeface artTypeface = this.mMediaSet != null ? this.mMediaSet.getTypeface() : null;
        // Only the first section shows the album name and play button. Tapping the name starts a
        // rename, and tapping the button calls the fragment's video handler.
        if (pos == 0) {
            holder.albumName.setText(this.mMediaSet.getName());
            holder.albumName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StoryAlbumDataAdapter.this.mFragment.onRename();
                }
            });
            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StoryAlbumDataAdapter.this.mFragment.onClickVideoButton();
                }
            });
            // The accessibility description is the platform's own play-description string, looked
            // up by name in the system resources.
            holder.playButton.setContentDescription(this.mContext.getResources().getString(Resources.getSystem().getIdentifier("android:string/lockscreen_transport_play_description", null, null)));
            holder.playButton.bringToFront();
        }
        AbsGroupData groupData = this.mDataLoader.getGroupDatas().get(pos);
        if (groupData == null) {
            return;
        }
        // The group title is turned into two strings: index 0 fills the header title and index 1
        // the date.
        String[] timeStrings = DateUtils.getDateTakenStrings(this.mContext, groupData.getTitle());
        if (holder.headerTitle != null) {
            holder.headerTitle.setText(timeStrings[0]);
        }
        if (holder.headerDate != null) {
            GalleryLog.d(TAG, "set header date");
            holder.headerDate.setText(timeStrings[1]);
            // 16 is Gravity.CENTER_VERTICAL.
            holder.headerDate.setGravity(16);
        }
        // The media set's typeface, or null when there is no media set, goes to whichever of the
        // three views exist.
        setTypeface(artTypeface, holder.albumName, holder.headerDate, holder.headerTitle);
        holder.updateCheckBox(pos, holder.checkBox);
    }

    @Override
    public String getMapPath() {
        return ConstantUtils.TIMEBUCKET_SOURCE_DATA_PATH;
    }

    @Override
    public void setupIndices() {
        // Order matters: the auxiliary arrays are sized from the fresh count before
        // precomputeIndices fills them.
        this.count = countItems();
        allocateAuxiliaryArrays(this.count);
        precomputeIndices();
    }

    // Reads the art layout models from the raw resource matching the device form factor.
    private String readJsonFile() {
        // Reads one character at a time into a buffer. If an IOException occurs, it is logged and
        // null is returned, since the string is only assigned after a full read. Any other
        // throwable closes both streams and is rethrown.
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        String jsonString = null;
        try {
            if (this.mIsPhone) {
                inputStream = this.mContext.getResources().openRawResource(R.raw.s_art_models);
            } else {
                inputStream = this.mContext.getResources().openRawResource(R.raw.s_art_models_land);
            }
            inputStreamReader = new InputStreamReader(inputStream, "utf-8");
            StringBuffer stringBuffer = new StringBuffer();
            while (true) {
                int i = inputStreamReader.read();
                if (i == -1) {
                    break;
                }
                stringBuffer.append((char) i);
            }
            inputStreamReader.close();
            jsonString = stringBuffer.toString();
        } catch (IOException e) {
            GalleryLog.d(TAG, "open artjson exception" + e.getMessage());
        } catch (Throwable th) {
            Utils.closeSilently(inputStream);
            Utils.closeSilently(inputStreamReader);
            throw th;
        }
        Utils.closeSilently(inputStream);
        Utils.closeSilently(inputStreamReader);
        return jsonString;
    }

    private void generateFibonacciArtModelMap() {
        // Each array entry needs "height", "sequence" and "id". A JSON error ends parsing at that
        // entry but keeps earlier cards, and an empty sequence stops parsing of all remaining
        // entries.
        String artModels = readJsonFile();
        if (artModels != null) {
            try {
                JSONArray jArray = new JSONArray(artModels);
                int length = jArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject artModel = (JSONObject) jArray.get(i);
                    int height = artModel.getInt("height");
                    String sequence = artModel.getString("sequence");
                    if (sequence.length() == 0) {
                        return;
                    }
                    // The sequence's first and last characters are dropped before splitting on
                    // commas: "[2,1,1]" becomes {2, 1, 1}, giving a card with three slots. Entries
                    // that don't parse become 0.
                    String[] viewTypeTexts = sequence.substring(1, sequence.length() - 1).split(",");
                    int[] viewTypeSequence = new int[viewTypeTexts.length];
                    for (int j = 0; j < viewTypeSequence.length; j++) {
                        viewTypeSequence[j] = Utils.parseIntSafely(viewTypeTexts[j], 0);
                    }
                    CardGroupData card = new CardGroupData(viewTypeSequence.length);
                    card.setCardHeight(height);
                    card.setCardViewTypeSequence(viewTypeSequence);
                    this.mFibonacciMap.put(Integer.valueOf(artModel.getInt("id")), card);
                }
            } catch (JSONException e) {
                GalleryLog.d(TAG, "parse json object exception");
            }
        }
    }

    @Override
    public void precomputeIndices() {
        // Both lists are appended to during the pass, so they are emptied first to avoid keeping
        // the previous run's entries.
        List<Integer> list = this.mIsSingleDaySinglePhotoList;
        if (list != null) {
            list.clear();
        }
        if (this.mIsSecondHeader != null) {
            this.mIsSecondHeader.clear();
        }
        int sectionCount = getSectionCount();
        int itemIndex = 0;
        // Each section contributes one header slot and then one slot per item. Sections with 2 and
        // 1 items give a header at 0, items at 1 and 2, a header at 3 and an item at 4.
        for (int section = 0; section < sectionCount; section++) {
            String sectionTitle = this.mDataLoader.getGroupDatas().get(section).getTitle();
            String[] title = sectionTitle.split("-");
            if (title.length <= 0) {
                return;
            }
            // The year is the first four characters of the part before the first dash, and an
            // unparsable year becomes 0.
            int currentYear = Utils.parseIntSafely(title[0].substring(0, 4), 0);
            if (section == 0) {
                // Seeding with the first section's year makes its flag 0.
                this.mLastYear = currentYear;
            }
            setHeaderType(section, currentYear == this.mLastYear ? 0 : 1);
            setPrecomputedItem(itemIndex, true, section, 0);
            this.mLastYear = currentYear;
            itemIndex++;
            int nums = getItemCountForSection(section);
            if (nums == 1) {
                this.mIsSingleDaySinglePhotoList.add(Integer.valueOf(section));
            }
            for (int i = 0; i < nums; i++) {
                setPrecomputedItem(itemIndex, false, section, i);
                itemIndex++;
            }
        }
        // Cards are regenerated only when the context is an Activity. The portrait check picks
        // both the algorithm's mode and the layout manager's orientation.
        if (this.mDataLoader != null && (this.mContext instanceof Activity)) {
            boolean isPortrait = ProductShape.checkIsPhonePortOrTahitiLikePhonePort((Activity) this.mContext);
            ArtLayoutGenerateAlgorithm artLayoutAlgorithm = new ArtLayoutGenerateAlgorithm(this.mDataLoader, this.mIsSecondHeader, this.mContext, isPortrait);
            artLayoutAlgorithm.setSmodeArtModelMap(this.mFibonacciMap);
            this.mArtLayoutManager.setCardInfo(artLayoutAlgorithm.generateSingleStoryAlbumCards(), isPortrait, false);
        }
    }

    private void setHeaderType(int tag, int size) {
        // Sections arrive in order, so the index always equals the current list size and this
        // appends.
        this.mIsSecondHeader.add(tag, Integer.valueOf(size));
    }

    public final void onDataSetChanged(int nSize) {
        this.mSize = nSize;
        setupIndices();
        // Indices are recomputed in every case. Only the notification is skipped while deletion is
        // unfinished or the fragment has no activity.
        if (!isDeleteFinished()) {
            return;
        }
        Activity activity = this.mFragment.getActivity();
        if (activity == null) {
            return;
        }
        // Posting through runOnUiThread puts notifyDataSetChanged on the UI thread whatever thread
        // calls this.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StoryAlbumDataAdapter.this.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onSizeChanged(int size, ArrayList<AbsGroupData> timeBucketPageDatas, TimeBucketPageViewMode nPageViewMode) {
        onDataSetChanged(size);
    }

    @Override
    public void onSizeChanged(int size) {
        onDataSetChanged(size);
    }

    @Override
    public void disableScrollVertical(boolean disableScroll) {
        // Vertical scrolling is toggled only when a RecyclerView is attached, selection mode is
        // on, and there is no overscroll offset.
        if (this.gridPhotoView != null && this.mSelectionManager.inSelectionMode() && this.mOverScrollOffset == 0.0f) {
            this.mArtLayoutManager.disableScrollVertical(disableScroll);
        }
    }

    @Override
    public void setRecyclerView(RecyclerView view) {
        this.gridPhotoView = view;
    }

    @Override
    protected boolean isSectionHeaderViewType(int type) {
        // Types 1 and 6 also count as headers. getSectionHeaderViewType never returns them, but
        // the header factory can build them.
        return type == 5 || type == 4 || type == 1 || type == 3 || type == 6;
    }
}
