/*
 * Binds the section headers of a person's photo timeline and fills the first header with an album
 * info panel. The data loader's group list supplies each header's date title, address and
 * checkbox. The host fragment supplies the name, tips, similar-face prompt, play button and
 * portrait strip, and it receives their clicks. When the media set is a face set whose info comes
 * only from its merge tag, every view type becomes a header, there is no footer, headers are bound
 * as position 0, and date and address are hidden.
 */
package com.huawei.gallery.view.ui;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.data.GallerySource;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.discover.DiscoverLocalCategoryFace;
import com.android.gallery3d.data.discover.DiscoverLocalCategoryGroupFace;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.huawei.gallery.app.CommonStoryAlbumHost;
import com.huawei.gallery.app.PeopleDetailAlbumHost;
import com.huawei.gallery.app.TimeBucketItemsDataLoader;
import com.huawei.gallery.data.AbsGroupData;
import com.huawei.gallery.util.DateUtils;
import com.huawei.gallery.util.HiLinkPrintUtils;
import com.huawei.gallery.util.UIUtils;
import com.huawei.gallery.util.VideoEditorController;
import com.huawei.gallery.util.logutils.MyPrinter;
import com.huawei.photos.R;
import com.huawei.util.VideoEditorUtils;

import java.util.ArrayList;

public class PeopleDetailAlbumDataAdapter extends CommonTimeBucketDataAdapter implements LayoutPositionConverter {
    protected static final MyPrinter LOG = new MyPrinter(LogTags.getAppTag("PeopleDetailAlbumDataAdapter"));

    private static final String TAG = LogTags.getAppTag("PeopleDetailAlbumDataAdapter");

    public PeopleDetailAlbumDataAdapter(Activity activity, TimeBucketItemsDataLoader timeBucketItemsDataLoader,
                                        CommonStoryAlbumHost storyAlbum) {
        super(activity, timeBucketItemsDataLoader, storyAlbum);
    }



    @Override
    protected void onBindSectionHeaderViewHolder(HeaderViewHolder viewHolder, int position) {
        if (viewHolder == null) {
            LOG.e("holder is null");
            return;
        }
        if (mDataLoader == null) {
            return;
        }
        // Out-of-range positions are dropped except in merge-tag mode, where the header must still
        // show; with zero groups, position 0 fails the range test but merge-tag mode lets it
        // through.
        if (!(position >= 0 && position < mDataLoader.getGroupDatas().size()) && !isInfoOnlyGetFromMergeTag()) {
            return;
        }
        // Runs before the merge-tag check so the album info panel is filled in both modes; it does
        // nothing for positions other than 0.
        initHolder(viewHolder, position);
        // Merge-tag mode has no date group to show, and returning here also avoids indexing a
        // group list that may not hold this position.
        if (isInfoOnlyGetFromMergeTag()) {
            viewHolder.headerAddress.setVisibility(View.INVISIBLE);
            viewHolder.headerTitle.setVisibility(View.INVISIBLE);
            return;
        }
        AbsGroupData absGroupData = mDataLoader.getGroupDatas().get(position);
        if (absGroupData == null) {
            return;
        }
        String headerTitleStr = DateUtils.getDateTakenText(mActivity, absGroupData.getTitle());
        viewHolder.headerTitle.setText(headerTitleStr);
        viewHolder.headerTitle.setVisibility(View.VISIBLE);
        viewHolder.headerAddress.setTag(position);
        bindAddress(viewHolder, position);
        viewHolder.updateCheckBox(position, viewHolder.checkBox);
    }

    private void initHolder(HeaderViewHolder viewHolder, int position) {
        // Only the first header carries the album info panel.
        if (position != 0) {
            return;
        }
        viewHolder.albumInfoRoot.setVisibility(
                GalleryUtils.isProductLiteSupportDiscoverTab() ? View.GONE : View.VISIBLE);

        viewHolder.albumName.setText(mFragment.getName());
        viewHolder.albumTips.setVisibility(View.VISIBLE);
        viewHolder.albumPictureNum.setVisibility(View.VISIBLE);
        mFragment.setSubName(viewHolder.albumName, viewHolder.albumTips, viewHolder.albumPictureNum);
        mFragment.setSimilarTipsView(viewHolder.checkSimilarLayout, viewHolder.albumCoverImage,
                viewHolder.similarTips, viewHolder.checkIsSimilar);
        // The host must be a PeopleDetailAlbumHost here, or this cast throws; the split line
        // appears only when the person has a relation.
        viewHolder.splitLine.setVisibility(((PeopleDetailAlbumHost) mFragment).hasRelation() ? View.VISIBLE : View.GONE);

        View.OnClickListener relationEditClick = view -> mFragment.onClickRelationEdit();
        View.OnClickListener faceEidtClick = view -> mFragment.onClickNameEdit();

        viewHolder.albumTips.setOnClickListener(relationEditClick);
        // Opened from a single photo, tapping the name or picture count edits the relation, as the
        // tips do; otherwise these two taps edit the name.
        viewHolder.albumName.setOnClickListener(mFragment.isFromSinglePhoto() ? relationEditClick : faceEidtClick);
        viewHolder.albumPictureNum.setOnClickListener(mFragment.isFromSinglePhoto()
                ? relationEditClick : faceEidtClick);

        if (UIUtils.isAlbumDarkBackground(mActivity)) {
            viewHolder.checkIsSimilar.setTextColor(mActivity.getResources()
                    .getColor(R.color.text_color_primary_activated_dark));
        } else {
            viewHolder.checkIsSimilar.setTextColor(mActivity.getResources()
                    .getColor(R.color.text_color_primary_activated));
        }
        viewHolder.checkIsSimilar.setOnClickListener((view) -> {
            mFragment.onClickCheckSimilar();
        });

        // Dismissing the similar-face prompt only hides its layout and records a usage report; the
        // fragment is not told.
        viewHolder.ivCancelCheck.setOnClickListener((view) -> {
            viewHolder.checkSimilarLayout.setVisibility(View.GONE);
            ReportToBigDataUtils.report(663);
        });

        setPlayButton(viewHolder);

        // Opened from a single photo, the header gets no portrait strip, so the layout manager and
        // adapter below are set only in the other case.
        if (mFragment.isFromSinglePhoto()) {
            return;
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mFragment.getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        viewHolder.recyclerview.setLayoutManager(linearLayoutManager);
        MediaSet mediaSet = mFragment.getMediaSet();
        if (mediaSet == null) {
            return;
        }
        // In this path the media set must be a DiscoverLocalCategoryGroupFace, or the cast throws;
        // a null set leaves the strip with a layout manager but no adapter.
        ArrayList portraitItemArray = ((DiscoverLocalCategoryGroupFace) mediaSet).getPortraitItem();
        PortraitAdapter portraitAdapter = new PortraitAdapter(portraitItemArray, mFragment.getCircleHeight());
        viewHolder.recyclerview.setAdapter(portraitAdapter);

        portraitAdapter.setOnItemClickListener(portraitId -> mFragment.onClickCirclePortrait(portraitId, portraitItemArray));
    }

    /**
     * With the super-lite video editor the play button is hidden; otherwise a tap first offers the
     * editor download dialog, and the fragment's video action runs only if that dialog is not
     * shown.
     */
    private void setPlayButton(HeaderViewHolder viewHolder) {
        if (VideoEditorUtils.isVideoEditorSuperLite()) {
            viewHolder.playButton.setVisibility(View.GONE);
            GalleryLog.debug(TAG, "video editor is lite");
        } else {
            viewHolder.playButton.setOnClickListener(view -> {
                if (VideoEditorController.showDownloadVideoEditorDialog(mActivity,
                        "peopledetailalbum_playbutton")) {
                    return;
                }
                mFragment.onClickVideoButton();
            });
            viewHolder.playButton.bringToFront();
            viewHolder.playButton.setContentDescription(GalleryUtils.getString(R.string.drm_ro_operation_play));
        }
    }

    @Override
    public String getMapPath() {
        // Joins a category path with the group id, using the face path when opened from a single
        // photo and the group path otherwise; with a media set of neither face type the id is
        // empty and the path ends in a bare slash.
        return mFragment.isFromSinglePhoto()
                ? GallerySource.CodePath.GALLERY_ALBUM_SET_CATEGORY_FACE.getPath() + "/" + getGroupId()
                : GallerySource.CodePath.GALLERY_ALBUM_SET_CATEGORY_GROUP.getPath() + "/" + getGroupId();
    }

    /**
     * Face sets supply their group id and group-face sets their tag string; any other media set
     * yields an empty id.
     */
    private String getGroupId() {
        String groupId = "";
        if (mMediaSet instanceof DiscoverLocalCategoryFace) {
            groupId = ((DiscoverLocalCategoryFace) mMediaSet).getGroupId();
        } else if (mMediaSet instanceof DiscoverLocalCategoryGroupFace) {
            groupId = ((DiscoverLocalCategoryGroupFace) mMediaSet).getTagString();
        }
        return groupId;
    }

    @Override
    public String getCoverPathCached() {
        String coverPath = "";
        if (mMediaSet instanceof DiscoverLocalCategoryFace) {
            coverPath = ((DiscoverLocalCategoryFace) mMediaSet).getCoverPathCached();
        }
        return coverPath;
    }


    @Override
    public int getItemViewType(int position) {
        if (isInfoOnlyGetFromMergeTag()) {
            return 8;
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    protected boolean judgeFooterPosition(int position) {
        if (isInfoOnlyGetFromMergeTag()) {
            return false;
        } else {
            return super.judgeFooterPosition(position);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, boolean isSetPoolHolder) {
        if (holder instanceof HeaderViewHolder && isInfoOnlyGetFromMergeTag()) {
            onBindSectionHeaderViewHolder((HeaderViewHolder) holder, 0);
        } else {
            super.onBindViewHolder(holder, position, isSetPoolHolder);
        }
    }

    /**
     * True only when the media set is a DiscoverLocalCategoryFace whose info comes solely from its
     * merge tag; group-face sets are never in this mode.
     */
    private boolean isInfoOnlyGetFromMergeTag() {
        return (mMediaSet instanceof DiscoverLocalCategoryFace)
                && ((DiscoverLocalCategoryFace) mMediaSet).isInfoOnlyGetFromMergeTag();
    }

    @Override
    public int convertDataPositionToLayoutPosition(int position) {
        return HiLinkPrintUtils.getIndexForGroupData(position, getGroupDatas());
    }

    @Override
    protected boolean isSectionHeaderViewType(int viewType) {
        return viewType == 8 || viewType == 9;
    }

    @Override
    protected int getSectionHeaderViewType(int index) {
        return index == 0 ? 8 : 9;
    }
}
