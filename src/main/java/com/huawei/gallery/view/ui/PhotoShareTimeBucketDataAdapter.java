/*
 * Binds the shared cloud album's time-bucket list. Section headers show a date title and a tips
 * line that names the uploader and counts the group's photos and videos, and item cells are told
 * to draw an upload icon before the base binding runs. For the fast scroller, it reports whether
 * the list can still scroll by checking, through the host fragment's linear layout manager,
 * whether the first or last row already sits at the list's edge. Header binding reads the loader's
 * group list, so the groups must be loaded before headers bind.
 */
package com.huawei.gallery.view.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.gallery3d.data.album.PhotoShareTimeBucketAlbum;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.CommonStoryAlbumHost;
import com.huawei.gallery.app.MediaItemsDataLoader;
import com.huawei.gallery.data.AbsGroupData;
import com.huawei.gallery.util.DateUtils;
import com.huawei.gallery.util.ProductFeature;
import com.huawei.gallery.view.ui.fastscroller.FastCanScrollLookUp;
import com.huawei.gallery.view.ui.recyclerview.CommonTimeBucketItemViewHolder;
import com.huawei.photos.R;

import java.util.Locale;

public class PhotoShareTimeBucketDataAdapter extends CommonTimeBucketDataAdapter implements FastCanScrollLookUp {
    private static final String TAG = LogTags.getAppTag("PhotoShareTimeBucketDataAdapter");

    public PhotoShareTimeBucketDataAdapter(Activity activity, MediaItemsDataLoader dataLoader, CommonStoryAlbumHost host) {
        super(activity, dataLoader, host);
    }

    @Override
    protected void onBindSectionHeaderViewHolder(HeaderViewHolder headerHolder, int sectionIndex) {
        // With no loader the header is left untouched, keeping whatever text a recycled holder
        // last showed.
        if (mDataLoader != null) {
            if (headerHolder == null) {
                return;
            }
            // drawGroupTitle checks the index itself and returns an empty string when it is out of
            // range, so the tips line is cleared even when the date title below is skipped.
            String titleTips = drawGroupTitle(sectionIndex);
            if (sectionIndex >= 0 && sectionIndex < mDataLoader.getGroupDatas().size()) {
                headerHolder.photoShareTitle.setText(DateUtils.getDateTakenText(mActivity, mDataLoader.getGroupDatas().get(sectionIndex).getTitle()));
            }
            headerHolder.photoShareTitleTips.setText(titleTips);
            // The checkbox is refreshed on every bind, so a recycled header shows the selection
            // state of its new section.
            headerHolder.updateCheckBox(sectionIndex, headerHolder.checkBox);
        }
    }

    @Override
    protected boolean isSectionHeaderViewType(int viewType) {
        // Must agree with getSectionHeaderViewType: both use the constant 1, and changing only one
        // would stop headers from being recognised.
        return viewType == 1;
    }

    @Override
    protected int getSectionHeaderViewType(int position) {
        return 1;
    }

    @Override
    protected HeaderViewHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_photoshare_timebucket_item_header, parent, false);
        // The title row gets the product-specific padding once, when the holder is inflated, not
        // on each bind.
        ProductFeature.addViewPadding(view.findViewById(R.id.time_bucket_title_layout));
        return new HeaderViewHolder(view, viewType);
    }

    @Override
    protected void onBindItemViewHolder(CommonTimeBucketItemViewHolder holder, int sectionIndex, int itemIndex, boolean fixed) {
        if (holder == null) {
            return;
        }
        // The flag is set before the base bind so that it is already in place when the base class
        // draws the cell.
        holder.setNeedDrawUpLoadIcon(true);
        super.onBindItemViewHolder(holder, sectionIndex, itemIndex, fixed);
    }

    public String drawGroupTitle(int index) {
        // Out-of-range indexes and groups that are not cloud-share groups both give an empty tips
        // line.
        if (index >= mDataLoader.getGroupDatas().size() || index < 0) {
            return "";
        }
        AbsGroupData absGroupData = mDataLoader.getGroupDatas().get(index);
        if (!(absGroupData instanceof PhotoShareTimeBucketAlbum.CloudShareGroupData)) {
            return "";
        }
        PhotoShareTimeBucketAlbum.CloudShareGroupData shareGroupData = (PhotoShareTimeBucketAlbum.CloudShareGroupData) absGroupData;
        String createUserName = shareGroupData.createrNickName;
        // Groups with batch 0 use the single-name template with no counts; for example, an
        // uploader named A gets only A in the template.
        if (shareGroupData.batch == 0) {
            return String.format(Locale.ROOT, mActivity.getResources().getString(R.string.cloud_share_old_version_upload_tips), new Object[]{createUserName});
        }
        return createPictureAndVideoCountString(createUserName, shareGroupData.getCount(), shareGroupData.videoCount);
    }

    private String createPictureAndVideoCountString(String userName, int itemCount, int videoCount) {
        String countString = "";
        // Worked cases: 5 items with 2 videos give 3 photos and the combined photo-and-video text;
        // 2 items with 2 videos give 0 photos and the video-only text.
        int photoCount = itemCount - videoCount;
        if (photoCount == 0 && videoCount > 0) {
            String formatStr = mActivity.getResources().getString(R.string.cloud_share_upload_msg_only_video_or_photo);
            String videoCountStr = mActivity.getResources().getQuantityString(R.plurals.cloud_share_msg_video_count, videoCount, new Object[]{Integer.valueOf(videoCount)});
            countString = String.format(Locale.ROOT, formatStr, new Object[]{userName, videoCountStr});
        } else if (photoCount <= 0 || videoCount <= 0) {
            String formatStr = mActivity.getResources().getString(R.string.cloud_share_upload_msg_only_video_or_photo);
            String photoCountStr = mActivity.getResources().getQuantityString(R.plurals.cloud_share_msg_photo_count, itemCount, new Object[]{Integer.valueOf(itemCount)});
            countString = String.format(Locale.ROOT, formatStr, new Object[]{userName, photoCountStr});
        } else {
            String photoCountStr = mActivity.getResources().getQuantityString(R.plurals.cloud_share_msg_photo_count, photoCount, new Object[]{Integer.valueOf(photoCount)});
            String videoCountStr = mActivity.getResources().getQuantityString(R.plurals.cloud_share_msg_video_count, videoCount, new Object[]{Integer.valueOf(videoCount)});
            countString = String.format(Locale.ROOT, mActivity.getResources().getString(R.string.cloud_share_upload_msg_photo_video_count), new Object[]{userName, photoCountStr, videoCountStr});
        }
        return countString;
    }

    /**
     * A positive direction asks about scrolling toward the end; zero or a negative direction asks
     * about the start.
     */
    @Override
    public boolean canScrollVertically(int direction) {
        if (direction > 0) {
            return !isInAbsoluteEnd();
        }
        return !isInAbsoluteStart();
    }

    private boolean isInAbsoluteStart() {
        LinearLayoutManager linearLayoutManager = mFragment.getLayloutManager();
        // When no layout manager is available, the start and end checks both report false, so the
        // list is treated as still scrollable.
        if (linearLayoutManager == null) {
            return false;
        }
        int firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();
        // Row 0 or 1 counts as the start, presumably so that a leading row above the first section
        // does not block the check; any other first row means content remains above.
        if (firstVisiblePosition != 1 && firstVisiblePosition != 0) {
            return false;
        }
        View firstVisibleView = linearLayoutManager.findViewByPosition(firstVisiblePosition);
        if (firstVisibleView == null) {
            return false;
        }
        // At the start only when the top edge of that row is not above the list's top, so a partly
        // scrolled first row still allows scrolling up.
        return firstVisibleView.getTop() >= 0;
    }

    private boolean isInAbsoluteEnd() {
        LinearLayoutManager linearLayoutManager = mFragment.getLayloutManager();
        if (linearLayoutManager == null) {
            return false;
        }
        int lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
        // Only the adapter's final row can mark the end.
        if (lastVisiblePosition != getItemCount() - 1) {
            return false;
        }
        View lastVisibleView = linearLayoutManager.findViewByPosition(lastVisiblePosition);
        if (lastVisibleView == null) {
            return false;
        }
        // At the end once that row's bottom fits within the grid view's height.
        return lastVisibleView.getBottom() <= gridPhotoView.getHeight();
    }
}
