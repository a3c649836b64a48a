/*
 * Adapter for a cover-picking grid grouped by time bucket, where each section header shows a date
 * and, if the constructor flag is set, an address row. The selection manager and media set come
 * from the host fragment in initData. Header binding reads the loader's group data at the header's
 * layout position. Every position reports the same header view type, -1, and only -1 is treated as
 * a header type.
 */
package com.huawei.gallery.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.gallery3d.util.ConstantUtils;
import com.huawei.gallery.app.CommonStoryAlbumHost;
import com.huawei.gallery.app.TimeBucketItemsDataLoader;
import com.huawei.gallery.data.AbsGroupData;
import com.huawei.gallery.util.DateUtils;
import com.huawei.gallery.view.ui.CommonTimeBucketDataAdapter;
import com.huawei.photos.R;

public class ChooseAlbumCoverDataAdapter extends CommonTimeBucketDataAdapter {
    /**
     * Chooses whether headers bind the address row or hide it with GONE.
     */
    private boolean mIsShowAddr;

    public ChooseAlbumCoverDataAdapter(Activity activity, TimeBucketItemsDataLoader dataLoader,
            CommonStoryAlbumHost fragment, boolean isShowAddr) {
        super(activity, dataLoader, fragment);
        mIsShowAddr = isShowAddr;
    }

    @Override
    protected void initData() {
        // Both are taken from the host fragment, not from the data loader.
        mSelectionManager = mFragment.getSelectionManager();
        mMediaSet = mFragment.getMediaSet();
    }

    @Override
    protected HeaderViewHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.layout_grid_album_item_header, parent, false);
        return new HeaderViewHolder(view);
    }

    @Override
    protected void onBindSectionHeaderViewHolder(HeaderViewHolder viewHolder, int layoutPosition) {
        if (mDataLoader == null) {
            return;
        }
        // A position outside the loaded groups returns early and leaves the holder's old text in
        // place.
        if (layoutPosition < 0 || layoutPosition >= mDataLoader.getGroupDatas().size()) {
            return;
        }
        String date = DateUtils.getDateTakenText(mActivity, mDataLoader.getGroupDatas()
                .get(layoutPosition).getTitle());
        viewHolder.headerTitle.setText(date);

        if (this.mIsShowAddr) {
            // The header position is stored as the address view's tag before the address is bound.
            viewHolder.headerAddress.setTag(Integer.valueOf(layoutPosition));
            bindAddress(viewHolder, layoutPosition);
        } else {
            viewHolder.headerAddress.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getSectionHeaderViewType(int position) {
        // The same value is returned for any position; isSectionHeaderViewType below must keep
        // matching it.
        return -1;
    }

    @Override
    protected boolean isSectionHeaderViewType(int type) {
        return type == -1;
    }

    @Override
    public String getMapPath() {
        return ConstantUtils.TIMEBUCKET_SOURCE_DATA_PATH;
    }
}
