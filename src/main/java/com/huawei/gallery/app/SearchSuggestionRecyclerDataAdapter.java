/*
 * Shows a grid of album covers for a search suggestion tab, keeping only albums whose identifier
 * appears in a separately supplied index list. setEntry copies the loaded album set into
 * mDatabaseData. For the people tab it stores tag IDs, and for the time tab it also records a
 * label list. updateEntry stores the index list. Both rebuild mData and mSize by intersecting the
 * two lists, then notify the RecyclerView. Binding draws each cover, falling back to a
 * placeholder, and sizes it as a square from the screen width and column count. Clicks report a
 * tag string, position and view type to the SuggestClickListener.
 */
package com.huawei.gallery.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.gadget.BitmapHelper;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.fyusion.sdk.R;
import com.huawei.gallery.photoshare.DiscoverHeadDataLoader;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.util.ListUtil;
import com.huawei.gallery.util.NotchScreenManager;
import com.huawei.gallery.util.UIUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SearchSuggestionRecyclerDataAdapter extends RecyclerView.Adapter
                                        implements View.OnClickListener {

    /**
     * Static list shared by every instance and used as mData whenever nothing matches, so it must
     * never be added to or another adapter would show those rows.
     */
    private static final List<Entry> EMPTY = new ArrayList<Entry>();

    /**
     * A value of 1 selects the portrait layout: circular background, oval stroke, no label, and
     * clicks report a tag ID taken from the cover path instead of the label.
     */
    public int mViewType;

    public final Activity mContext;

    public GalleryContext mGalleryContext;

    /**
     * Set by dbIndexIntersection to the size of mData and read by getItemCount and
     * isValidPosition.
     */
    public int mSize = -1; // total number of items

    /**
     * Rows actually displayed; dbIndexIntersection replaces the reference rather than editing it,
     * so a list obtained earlier keeps its old rows.
     */
    public List<Entry> mData = EMPTY;

    //size-sized array that contain all data from DB
    public List<Entry> mDatabaseData = new ArrayList<Entry>();

    //size-specified array that contain album labels from DB
    private CopyOnWriteArrayList<String> mAlbumLabelList = new CopyOnWriteArrayList<String>();

    private SuggestClickListener mListener;

    public final Bitmap mPlaceHolderBitmap;

    private int mItemColumnCount;

    public Map<String, MediaItem> mValueMediaItemMapper;

    //index data
    public List<String> mIndexData = new ArrayList<String>();

    public SearchSuggestionRecyclerDataAdapter(final GalleryContext galleryContext,
            final Activity context, int viewType, int itemColumnCount) {
        mGalleryContext = galleryContext;
        mContext = context;
        mViewType = viewType;
        mItemColumnCount = itemColumnCount;
        // Built once here and used by bindData whenever an entry has no thumbnail.
        mPlaceHolderBitmap = BitmapHelper.getDamageCoverFromDrawable(mContext,
                mContext.getResources().getDrawable(R.drawable.pic_gallery_album_empty_day));
    }

    public void setValueMediaItemMap(Map<String, MediaItem> map) {
        mValueMediaItemMapper = map;
    }

    public static interface SuggestClickListener {
        public void onMainTagClicked(String tag, int position, int viewType);
    }

    public void setSuggestClickListener(SuggestClickListener listener) {
        this.mListener = listener;
    }

    // used for setting search tab entry and data
    public void setEntry(DiscoverHeadDataLoader.AlbumSet albumSet) {
        // An empty set drops the rows of the set before, so a later updateEntry shows none of them.
        if (albumSet == null || albumSet.getLoadedDataCount() == 0) {
            GalleryLog.w("SearchSuggestionRecyclerDataAdapter", "exit from setEntry as AlbumSet data empty.");
            mDatabaseData.clear();
            mSize = 0;
            mData = EMPTY;
            notifyDataSetChanged();
            return;
        }
        // Only the time tab rebuilds the label list from scratch; other tabs leave the labels of
        // the last time-tab load in place.
        if (albumSet.entry == DiscoverHeadDataLoader.DiscoverAlbumSet.SEARCH_TIME) {
            mAlbumLabelList.clear();
        }
        //size-sized data fetched from db
        mDatabaseData.clear();
        int loadedDataCount = albumSet.getLoadedDataCount();
        for (int i = 0; i < loadedDataCount; i++) {
            Entry entry = new Entry();
            entry.thumbnail = albumSet.getThumbnail(i).orElse(null);
            entry.label = albumSet.getSubMediaSetName(i).orElse(null);
            entry.path = albumSet.getCoverPath(i);
            // The identifier defaults to the album name, which is what the index list is matched
            // against for every tab except people.
            entry.mUniqueIdentify = albumSet.getSubMediaSetName(i).orElse(null);

            //for people tab data, get its tagID for matching with index data
            if (albumSet.entry == DiscoverHeadDataLoader.DiscoverAlbumSet.PEOPLE) {
                // For the people tab the identifier becomes the tag ID, so index entries for
                // people must hold tag IDs rather than names.
                entry.mUniqueIdentify = getTagId(entry);
            }

            mDatabaseData.add(entry);
            //record album labels
            if (albumSet.entry == DiscoverHeadDataLoader.DiscoverAlbumSet.SEARCH_TIME ) {
                // Labels are deduplicated, so two albums sharing the label X add X once; a null
                // label can be added once as well.
                if (!mAlbumLabelList.contains(entry.label)) {
                    mAlbumLabelList.add(entry.label);
                }
            }
        }
        // Intersects with whatever mIndexData currently holds; if updateEntry has not supplied an
        // index yet, the grid stays empty until it does.
        makeIntegration();
        notifyDataSetChanged();
    }

    public CopyOnWriteArrayList<String> getAlbumLabelList() {
        // Returns a copy, so callers can keep or change the result without affecting the list
        // setEntry rebuilds.
        return (CopyOnWriteArrayList<String>)mAlbumLabelList.clone();
    }

    //main entry for index data update
    public synchronized void updateEntry(List<String> indexData) {
        // Keeps the caller's list by reference, so later changes to that list are picked up by the
        // next intersection.
        mIndexData = indexData;
        makeIntegration();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mSize;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(-2096758768, parent, false);
        ViewHolderImage viewHolderImage = getViewHolder(view);
        // One listener serves every row; the row is identified by the position string that
        // onBindViewHolder stores in the view's tag.
        view.setOnClickListener(this);
        return viewHolderImage;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder == null) {
            return;
        }
        if (mData == null) {
            return;
        }
        Entry entry = mData.get(position);
        // isValidPosition checks against mSize, which dbIndexIntersection keeps equal to
        // mData.size().
        if (viewHolder instanceof ViewHolderImage && isValidPosition(position)) {
            // Stored as a string because onClick parses it back with Utils.parseIntSafely.
            viewHolder.itemView.setTag(String.valueOf(position));
            ViewHolderImage viewHolderImage = (ViewHolderImage) viewHolder;
            viewHolderImage.imageView.setVisibility(View.VISIBLE);
            // portrait tab shows no label
            if (mViewType == 1) {
                viewHolderImage.textView.setVisibility(View.GONE);
            } else {
                viewHolderImage.textView.setVisibility(View.VISIBLE);
            }
            viewHolderImage.bindData(entry);
            // Cell size is recomputed on every bind, so a column count or window change takes
            // effect after notifyDataSetChanged.
            updateViewHolderLayoutParams(viewHolderImage);
        }
    }

    public class ViewHolderImage extends RecyclerView.ViewHolder {
        ImageView imageView;

        TextView textView;

        // circle bg
        ImageView bgView;

        // rect stroke view
        ImageView rectStrokeView;

        // oval stroke view
        ImageView ovalStrokeView;

        ViewHolderImage(View view) {
            super(view);
            this.imageView = (ImageView) view.findViewById(R.id.album_cover);
            this.textView = (TextView) view.findViewById(R.id.album_label);
            this.bgView = (ImageView) view.findViewById(R.id.circle_bg);
            this.rectStrokeView = (ImageView) view.findViewById(R.id.rect_stroke);
            this.ovalStrokeView = (ImageView) view.findViewById(R.id.circle_stroke);
        }

        /**
         * If both the thumbnail and the placeholder are missing or recycled, the views are left
         * unchanged and keep whatever a recycled holder last showed.
         */
        public void bindData(Entry entry) {
            if (entry == null) {
                return;
            }
            Bitmap bufferBitmap = entry.thumbnail;
            if (bufferBitmap == null) {
                bufferBitmap = mPlaceHolderBitmap;
            }
            if (bufferBitmap != null && !bufferBitmap.isRecycled()) {
                if (mViewType == 1) {
                    boolean isDarkMode = false;
                    if (mContext != null) {
                        isDarkMode = UIUtils.isAlbumDarkBackground(mContext.getBaseContext());
                    }
                    imageView.setImageBitmap(bufferBitmap);
                    bgView.setVisibility(View.VISIBLE);
                    bgView.setBackgroundResource(isDarkMode ?
                            R.drawable.ic_bg_cyclogroupphoto_gallery_dark : R.drawable.ic_bg_cyclogroupphoto_gallery);
                    // The background reuses the image's layout params object, so it takes the same
                    // square size that updateViewHolderLayoutParams gives the image.
                    bgView.setLayoutParams(imageView.getLayoutParams());
                    ovalStrokeView.setVisibility(View.VISIBLE);
                    rectStrokeView.setVisibility(View.GONE);
                } else {
                    imageView.setImageBitmap(bufferBitmap);
                    textView.setText(entry.label);
                }
            }
        }
    }

    /**
     * Only the stored count changes here; the new cell width is applied when the rebind triggered
     * by notifyDataSetChanged calls updateViewHolderLayoutParams.
     */
    public void updateItemColumnCount(int columnCount) {
        mItemColumnCount = columnCount;
        notifyDataSetChanged();
    }

    public ViewHolderImage getViewHolder(View view) {
        ViewHolderImage viewHolderImage = new ViewHolderImage(view);
        return viewHolderImage;
    }

    /**
     * Returns an empty string unless the portrait layout is active and the position is within
     * mData.
     */
    public String getPortraitName(int position) {
        String title = "";
        if (mViewType == 1 && mData.size() > 0
                && position >= 0 && position < mData.size()) {
            title = mData.get(position).label;
        }
        return title;
    }

    public static class Entry {
        public Path path;

        public Bitmap thumbnail;

        public String label;

        public String mUniqueIdentify;

        private boolean equalObject(Object x, Object y) {
            if (x == null && y == null) {
                return true;
            } else {
                return x != null && y != null && x.equals(y);
            }
        }

        /**
         * Thumbnails count as equal when both are null or both are non-null; their pixels are
         * never compared.
         */
        private boolean equalThumb(Object x, Object y) {
            if (x == null && y == null) {
                return true;
            } else {
                return x != null && y != null;
            }
        }

        /**
         * Compares path, label and thumbnail presence only; mUniqueIdentify does not take part.
         */
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Entry)) {
                return false;
            }
            Entry entry = (Entry) o;
            if (!equalObject(entry.path, path)) {
                return false;
            }
            if (!equalObject(entry.label, label)) {
                return false;
            }
            if (!equalThumb(entry.thumbnail, thumbnail)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            GalleryLog.d("SearchSuggestionRecyclerDataAdapter", "[onClick] View is null.");
            return;
        }
        Object tag = view.getTag();
        if (tag == null) {
            return;
        }
        // An unparsable tag yields position 0.
        int position = Utils.parseIntSafely((String) tag, 0);
        if (position < mData.size()) {
            String tagStr = "";
            if (mViewType == 1) {
                String uniqueIdentify = "";
                if (position < mData.size() && TextUtils.isEmpty(uniqueIdentify)) {
                    if (mData.get(position).path != null && mData.get(position).path.getParent() != null
                            && mData.get(position).path.getParent().getParent() != null
                            && mData.get(position).path.getParent().getParent().getParent() != null) {
                        // Same great-grandparent suffix lookup as getTagId, used as the tag ID in
                        // the portrait layout.
                        tagStr = mData.get(position).path.getParent().getParent().getParent().getSuffix();//get suffix as tagID
                    }
                }
            } else {
                tagStr = mData.get(position).label;
            }
            // A null label or missing ancestor ends up as an empty string, so the listener is
            // never passed null.
            if (tagStr == null) {
                tagStr = "";
            }
            if (mListener != null) {
                mListener.onMainTagClicked(tagStr, position, mViewType);
            }
        }
    }

    private boolean isValidPosition(int position) {
        return (position >= 0 && position < mSize);
    }

    /**
     * Sizes the image and the visible stroke as squares of width round((displayWidth - notch
     * cut-outs - gap) / columns). For example, 1080 px wide, no notch, total gap 60 and 4 columns
     * gives round(1020 / 4) = 255.
     */
    private void updateViewHolderLayoutParams(ViewHolderImage viewHolderImage) {
        if (viewHolderImage == null) {
            return;
        }
        RelativeLayout.LayoutParams imageParams =
                (RelativeLayout.LayoutParams)viewHolderImage.imageView.getLayoutParams();
        RelativeLayout.LayoutParams strokeParams =
                (RelativeLayout.LayoutParams) viewHolderImage.rectStrokeView.getLayoutParams();
        // The oval stroke is visible only in the portrait layout, so its params replace the
        // rectangular ones there.
        if (viewHolderImage.ovalStrokeView.getVisibility() == View.VISIBLE) {
            strokeParams = (RelativeLayout.LayoutParams) viewHolderImage.ovalStrokeView.getLayoutParams();
        }
        int notchGap = NotchScreenManager.getInstance().getLeftCutOutSize()
                + NotchScreenManager.getInstance().getRightCutOutSize();

        int columnCount = mItemColumnCount;
        int displayWidth;
        // In multi-window mode the width comes from the measured decor view and the column count
        // from a resource integer, ignoring mItemColumnCount.
        if (mContext.isInMultiWindowMode()) {
            displayWidth = mContext
                    .getWindow().getDecorView().getMeasuredWidth();
            columnCount = mContext.getResources().getInteger(-2096824317);
        } else if (LayoutHelper.isPort()) {
            displayWidth = GalleryUtils.getWidthPixels();
        } else {
            // In landscape the height figure minus the navigation bar is used as the available
            // width.
            displayWidth = GalleryUtils.getHeightPixels()
                    - LayoutHelper.getNavigationBarHeight();
        }
        displayWidth -= notchGap;
        int gap = UIUtils.calculateTotalSlotGap(mContext, columnCount);
        int width = Math.round(1.0f * (displayWidth - gap) / columnCount);
        imageParams.width = width;
        imageParams.height = width;
        viewHolderImage.imageView.setLayoutParams(imageParams);
        strokeParams.width = width;
        strokeParams.height = width;
        // Only the stroke view that is currently visible receives the new size.
        if (viewHolderImage.rectStrokeView.getVisibility() == View.VISIBLE) {
            viewHolderImage.rectStrokeView.setLayoutParams(strokeParams);
        } else {
            viewHolderImage.ovalStrokeView.setLayoutParams(strokeParams);
        }
    }

    /**
     * Recomputes mData and mSize but does not notify, so a caller must call notifyDataSetChanged
     * afterwards, as setEntry and updateEntry do.
     */
    public void makeIntegration() {
        dbIndexIntersection();
    }

    /**
     * mDatabaseData is only used for intersection with index data, for ultimate data is saved in mData
     */
    private void dbIndexIntersection() {
        // Rows appear only when both the album set and the index list are non-empty.
        if (ListUtil.isEmpty(mDatabaseData) || ListUtil.isEmpty(mIndexData)) {
            GalleryLog.d("SearchSuggestionRecyclerDataAdapter", "dbIndexIntersection invalid db or index data.");
            mSize = 0;
            mData = EMPTY;
            return;
        }
        //size may not equal
        List<Entry> filterData = new ArrayList<Entry>(mDatabaseData.size());
        for (Entry entry : mDatabaseData) {
            // Keeps database order; duplicates in the index add no extra rows. List.contains is
            // linear, so the cost grows with the product of both sizes.
            if (mIndexData.contains(entry.mUniqueIdentify)) {
                filterData.add(entry);
            }
        }
        mSize = filterData.size();
        mData = filterData;
        GalleryLog.d("SearchSuggestionRecyclerDataAdapter", "dbIndexIntersection final size:" + mSize);
    }

    /**
     * Returns an empty string when any of the three ancestors is missing; such an entry matches
     * only if the index list contains an empty string.
     */
    private String getTagId(Entry entry) {
        if (entry.path == null) {
            return "";
        }
        if (entry.path.getParent() == null) {
            return "";
        }
        if (entry.path.getParent().getParent() == null) {
            return "";
        }
        if (entry.path.getParent().getParent().getParent() == null) {
            return "";
        }
        return entry.path.getParent().getParent().getParent().getSuffix();
    }
}
