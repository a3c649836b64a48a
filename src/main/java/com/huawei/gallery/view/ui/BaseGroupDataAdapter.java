package com.huawei.gallery.view.ui;

import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.anim.DeleteAnimationHelper;

/**
 * BaseGroupDataAdapter is a RecyclerView adapter that shows items divided by sections.
 * There is a section header before any items of each section.
 * H is the section header ViewHolder.
 * VH is item ViewHolder.
 */
public abstract class BaseGroupDataAdapter<H extends RecyclerView.ViewHolder, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements DeleteAnimationHelper.DeleteAnimationListener {

    /**
     *  GroupSpanSizeLookup div groups into different sections
     */
    public class GroupSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        protected BaseGroupDataAdapter<?, ?> adapter = null;

        protected GridLayoutManager layoutManager = null;

        public GroupSpanSizeLookup(BaseGroupDataAdapter<?, ?> adapter, GridLayoutManager layoutManager) {
            this.adapter = adapter;
            this.layoutManager = layoutManager;
        }

        /**
         * A header spans the full row, so every section starts on a new row.
         */
        @Override
        public int getSpanSize(int position) {
            if (adapter.isSectionHeaderPosition(position)) {
                return layoutManager.getSpanCount();
            }
            return 1;
        }

        /**
         * Columns are counted from the section's own header, so they restart at 0 after each
         * header. Example: with a header at 4 and spanCount 3, position 9 gives (9 - 4 - 1) % 3 =
         * 1.
         */
        @Override
        public int getSpanIndex(int position, int spanCount) {
            TraceControllerUtils.beginSection("getSpanIndex");
            int spanIndex = 0;
            // A span count other than the layout manager's falls back to the default per-position
            // computation.
            if (spanCount != layoutManager.getSpanCount()) {
                spanIndex = super.getSpanIndex(position, spanCount);
                TraceControllerUtils.endSection();
                return spanIndex;
            }
            if (adapter.isSectionHeaderPosition(position)) {
                TraceControllerUtils.endSection();
                return spanIndex;
            }
            int adapterPosition = position + adapter.getSkipNum(position);
            spanIndex = (adapterPosition - adapter.getClosestHeaderPosition(adapterPosition) - 1) % spanCount;
            TraceControllerUtils.endSection();
            return spanIndex;
        }
    }

    // Constant representing an invalid header
    public static final int NO_HEADER_POSITION = -1;

    // Constant corresponding to the section header view type. Override getSectionHeaderViewType
    // if you want to add additional section header types
    public static final int TYPE_SECTION_HEADER = -1;

    public static final int TYPE_SINGLE_DAY_SINGLE_PHOTO = -7;

    // Constant corresponding to a standard item layout. Override getSectionItemViewType
    // if you want to add additional item types.
    public static final int TYPE_ITEM = -3;

    // Constant covering any erroneous view types
    public static final int TYPE_ERROR = Integer.MIN_VALUE;

    public static final int VIEW_TYPE_FOOT = -5;

    public int count = 0;

    protected DeleteAnimationHelper.DeleteAnimationCallBack mDeleteItemCallback = null;

    // Cached precomputed indices
    private int[] sectionForPosition = null;

    private int[] positionWithinSection = null;

    private boolean[] isHeader = null;

    /**
     * notifyDataSetChanged runs the observer at once, which calls setupIndices and so
     * getSectionCount and getItemCountForSection. Those overrides must work before the subclass
     * constructor body has run.
     */
    public BaseGroupDataAdapter() {
        registerAdapterDataObserver(new SectionDataObserver());
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // count includes headers. Items hidden by a running delete animation are subtracted.
        int deleteNum = mDeleteItemCallback != null ? mDeleteItemCallback.deleteNum() : 0;
        return count - deleteNum;
    }

    /**
     * The order matters: count sizes the arrays, and precomputeIndices writes exactly count
     * entries.
     */
    public void setupIndices() {
        count = countItems();
        allocateAuxiliaryArrays(count);
         precomputeIndices();
    }

    /**
     * Returns total number of items by iterating through all the sections and
     * adding up totals
     */
    public int countItems() {
        // Each section adds its items plus one header. Example: sections of 3 and 0 items give 5.
        int itemCount = 0;
        int sectionCount = getSectionCount();
        for (int i = 0; i < sectionCount; i++) {
            itemCount += getItemCountForSection(i);
            itemCount += 1; // include header view
        }
        return itemCount;
    }

    /**
     * Precomputes arrays with the section index and the position within each
     * section.
     */
    public void precomputeIndices() {
        // The layout is a header followed by its items. positionWithinSection is 0 for a header
        // and j for the j-th item.
        int position = 0;
        int sectionCount = getSectionCount();
        for (int i = 0; i < sectionCount; i++) {
            this.setPrecomputedItem(position, true, i, 0);
            position++;

            int itemCountForSectionI = getItemCountForSection(i);
            for (int j = 0; j < itemCountForSectionI; j++) {
                this.setPrecomputedItem(position, false, i, j);
                position++;
            }
        }
    }

    /**
     * Allocates arrays that are used to precompute indices.
     *
     * @param size int: size of the arrays to allocate
     */
    public void allocateAuxiliaryArrays(int size) {
        this.sectionForPosition = new int[size];
        this.positionWithinSection = new int[size];
        this.isHeader = new boolean[size];
    }

    /**
     * Makes cache entry for item
     */
    public void setPrecomputedItem(int position, boolean isSectionHeader, int sectionIndex, int positionWithinSection) {
        isHeader[position] = isSectionHeader;
        this.sectionForPosition[position] = sectionIndex;
        this.positionWithinSection[position] = positionWithinSection;
    }

    // Number of distinct sections
    protected abstract int getSectionCount();

    // Logic that specifies number of items for each section. The section
    // header does not need to be counted.
    protected abstract int getItemCountForSection(int section);

    // Logic that specifies how to update a ViewHolder for section item
    protected abstract void onBindItemViewHolder(VH holder, int itemIndex, int relativePosition,
            boolean ifForTimeBucket);

    // Logic that specifies how to update a ViewHolder for a section header
    protected abstract void onBindSectionHeaderViewHolder(H sectionHeaderHolder, int section);

    // Logic for creating a ViewHolder for section items
    protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    // Logic for creating a ViewHolder for section headers
    protected abstract H onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return isSectionHeaderViewType(viewType) ? onCreateSectionHeaderViewHolder(parent, viewType)
                : onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder(holder, position, false);
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, boolean ifForTimeBucket) {
        // The visible position is shifted past items removed by the delete animation to reach the
        // cached index. Out-of-range positions bind nothing.
        int adapterPosition = position + getSkipNum(position);
        if (adapterPosition >= this.sectionForPosition.length || adapterPosition >= this.positionWithinSection.length) {
            return;
        }
        int section = this.sectionForPosition[adapterPosition];
        int itemIndex = this.positionWithinSection[adapterPosition];
        // This takes the unshifted position, because isSectionHeaderPosition applies the skip
        // itself.
        if (isSectionHeaderPosition(position)) {
            onBindSectionHeaderViewHolder((H) holder, section);
        } else {
            // The section goes in as itemIndex and the index within the section as
            // relativePosition.
            onBindItemViewHolder((VH) holder, section, itemIndex, ifForTimeBucket);
        }
    }

    /**
     * @return true when the view type corresponds to a section header
     */
    protected boolean isSectionHeaderViewType(int viewType) {
        return viewType == TYPE_SECTION_HEADER;
    }

    @Override
    public int getItemViewType(int position) {
        // The caches are built lazily on first use.
        if (this.sectionForPosition == null) {
            this.setupIndices();
        }
        int skipNum = getSkipNum(position);
        // Negative or past-the-end positions give TYPE_ERROR instead of throwing.
        if (position < 0 || position + skipNum >= this.sectionForPosition.length) {
            return TYPE_ERROR;
        }
        int section = this.sectionForPosition[position + skipNum];
        int index = this.positionWithinSection[position + skipNum];
        if (isSectionHeaderPosition(position)) {
            return getSectionHeaderViewType(section);
        } else {
            return getSectionItemViewType(section, index);
        }
    }

    /**
     * @return the view type of this section header
     */
    protected int getSectionHeaderViewType(int section) {
        return TYPE_SECTION_HEADER;
    }

    /**
     * @return the view type of the item at position for the given section
     */
    protected int getSectionItemViewType(int section, int position) {
        return TYPE_ITEM;
    }

    /**
     * @return true if the current position is a section header. False if it not
     *         or invalid position
     */
    public boolean isSectionHeaderPosition(int position) {
        if (this.isHeader == null) {
            this.setupIndices();
        }
        int adapterPosition = position + getSkipNum(position);
        // Positions past the cache report false.
        if (adapterPosition >= this.isHeader.length) {
            return false;
        }

        return this.isHeader[adapterPosition];
    }

    /**
     * @return the position of the header that appears before the item at
     *         position
     */
    public int getClosestHeaderPosition(int position) {
        if (this.isHeader == null) {
            this.setupIndices();
        }
        // The scan starts just before position, clamped to the cache, and uses the raw position
        // with no delete skip. It returns NO_HEADER_POSITION when no header precedes it, for
        // example at position 0.
        int minPosition = Math.min(position - 1, this.isHeader.length - 1);
        for (int i = minPosition; i >= 0; i--) {
            if (this.isHeader[i]) {
                return i;
            }
        }
        return NO_HEADER_POSITION;
    }

    @Override
    public void setDeleteItemCallback(DeleteAnimationHelper.DeleteAnimationCallBack callback) {
        mDeleteItemCallback = callback;
    }

    private int getSkipNum(int position) {
        return mDeleteItemCallback != null ? mDeleteItemCallback.skipDeleteNum(position) : 0;
    }

    /**
     * Only full data-set changes rebuild the caches; range notifications do not.
     */
    class SectionDataObserver extends RecyclerView.AdapterDataObserver {
        @Override
        public void onChanged() {
            super.onChanged();
            setupIndices();
        }
    }
}
