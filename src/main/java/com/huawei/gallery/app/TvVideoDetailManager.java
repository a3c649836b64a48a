/*
 * Shows a bottom panel with the name, size and duration of the focused video in a TV grid, and
 * hides it when focus moves to a non-video item. The constructor registers this object with the
 * lifecycle, the data loader, the grid adapter and the selection manager, and withView supplies
 * the RecyclerView used to turn the focused view into an adapter position. Focus gains, bind
 * completions and resume all lead into showTvVideoDetailProcess. Selection mode, an empty album
 * and pause lead into hideTvVideoDetailProcess. The panel view is created once and reused.
 */
package com.huawei.gallery.app;

import android.app.Activity;
import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.video.IVideo;
import com.android.gallery3d.ui.SelectionManager;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.view.ui.FocusGridItemView;
import com.huawei.gallery.view.ui.GridAlbumDataAdapter;
import com.huawei.photos.R;

import java.util.Optional;

public class TvVideoDetailManager implements LifecycleObserver, SelectionManager.SelectionListener,
        CommonAlbumDataLoader.DataListener, GridAlbumDataAdapter.BindViewHolderListener,
        GridAlbumDataAdapter.OnItemFocusChangeListener{
    private static final String TAG = LogTags.getAppTag(TvVideoDetailManager.class.getSimpleName());
    /**
     * Matches RecyclerView.NO_POSITION, so a focused view that getChildAdapterPosition cannot
     * place falls into the same check as "no focused grid item".
     */
    private static final int INVALID_FOCUS_ITEM_POSITION = -1;
    private final Activity mContext;
    private final RelativeLayout mRootView;
    private final AlbumDataLoader mDataLoader;
    private final SelectionManager mSelectionManager;
    /**
     * Inflated on the first video that is shown and reused after that; until then it stays null,
     * which the hide and resume paths check for.
     */
    private LinearLayout mTvVideoDetailView;
    private GridAlbumDataAdapter mDataAdapter;
    /**
     * Set through withView; while it is null, getFocusItemPosition returns -1 and no panel is
     * shown.
     */
    private RecyclerView mGridPhotoView;

    public TvVideoDetailManager(Activity context, RelativeLayout rootView, AlbumDataLoader dataLoader,
                                GridAlbumDataAdapter dataAdapter, SelectionManager selectionManager) {
        mContext = context;
        // The resume, pause and destroy callbacks below only fire when the activity is a
        // LifecycleOwner.
        if (context instanceof LifecycleOwner) {
            ((LifecycleOwner)context).getLifecycle().addObserver(this);
        }
        mRootView = rootView;
        mDataLoader = dataLoader;
        // Only a CommonAlbumDataLoader is wired up to deliver onSizeChanged here.
        if (dataLoader instanceof CommonAlbumDataLoader) {
            ((CommonAlbumDataLoader)dataLoader).setDataListener(this);
        }

        mDataAdapter = dataAdapter;
        dataAdapter.setItemFocusChangeListene(this);
        dataAdapter.setBindViewHolderListener(this);
        mSelectionManager = selectionManager;
        mSelectionManager.addSelectionListener(this);
    }

    public TvVideoDetailManager withView(RecyclerView view) {
        this.mGridPhotoView = view;
        return this;
    }

    @Override
    public void onItemFocusGet() {
        showTvVideoDetailProcess();
    }

    @Override
    public void onSizeChanged(int size) {
        // An empty album has no item to describe, so the panel is hidden; any non-zero size leaves
        // it as it is.
        if (size == 0) {
            hideTvVideoDetailProcess();
        }
    }

    @Override
    public void onBindViewHolderStart() {

    }

    @Override
    public void onBindViewHolderFinished(int position) {
        // Rebinding the focused cell refreshes the panel for that cell only: with focus on
        // position 5, binding 5 refreshes it and binding 6 does not.
        int focusItemPosition = getFocusItemPosition();
        if (focusItemPosition >= 0 && position == focusItemPosition) {
            showTvVideoDetailProcess();
        }
    }

    @Override
    public void onSelectionChange(Path path, boolean selected) {

    }

    @Override
    public void onSelectionModeChange(int mode) {
        // 1: entering selection mode
        if (mode == 1) {
            hideTvVideoDetailProcess();
        }
    }

    @Override
    public void onSelectionLimitExceed(boolean exceed) {

    }

    @Override
    public void onContentChanged(int type) {

    }

    @Override
    public void onVisibleRangeLoadFinished() {

    }

    /**
     * Each early return below leaves visibility untouched, so a panel already on screen stays;
     * only a loaded non-video item hides it.
     */
    public void showTvVideoDetailProcess() {
        if (mContext == null) {
            return;
        }

        if (mSelectionManager.inSelectionMode()) {
            return;
        }

        // With a delete callback present, the panel waits until that callback reports the deletion
        // finished.
        if (mDataAdapter.getDeleteAnimationCallBack() != null) {
            if (!mDataAdapter.getDeleteAnimationCallBack().isDeleteFinished()) {
                return;
            }
        }
        int position = getFocusItemPosition();
        if (position == INVALID_FOCUS_ITEM_POSITION) {
            return;
        }

        // An empty Optional, meaning the loader holds no item at this position, is treated the
        // same as a null item.
        Optional<MediaItem> optional = mDataLoader.get(position);
        MediaItem mediaItem = optional.orElse(null);
        if (mediaItem == null) {
            GalleryLog.debug(TAG, "showTvVideoDetailProcess mediaItem is null.");
            return;
        }

        // 4: video media type
        if (mediaItem.getMediaType() == 4) {
            // An item of type 4 that is not an IVideo is neither shown nor hidden.
            if (mediaItem instanceof IVideo) {
                IVideo video = (IVideo)mediaItem;
                showTvVideoDetail(video);
            }
        } else {
            hideTvVideoDetailProcess();
        }
    }

    /**
     * Does nothing before the panel has been inflated or while it is already hidden.
     */
    public void hideTvVideoDetailProcess() {
        if (mTvVideoDetailView != null && mTvVideoDetailView.getVisibility() == View.VISIBLE) {
            hideTvVideoDetail();
        }
    }

    private void showTvVideoDetail(IVideo video) {
        GalleryLog.debug(TAG, "showTvVideoDetail called");
        // On first use the panel is built full width, with the height of
        // time_bucket_sub_header_height, and pinned to the bottom of the root. Inflating with
        // attachToRoot false gives it the root's layout params type without adding it yet.
        if (mTvVideoDetailView == null) {
            Object systemService = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (!(systemService instanceof LayoutInflater)) {
                return;
            }
            LayoutInflater inflater = (LayoutInflater) systemService;
            View view = inflater.inflate(R.layout.tv_video_detail_view, mRootView, false);
            if (!(view instanceof LinearLayout)) {
                return;
            }
            mTvVideoDetailView = (LinearLayout) view;

            RelativeLayout.LayoutParams lcp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    mContext.getResources().getDimensionPixelSize(R.dimen.time_bucket_sub_header_height));
            lcp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            mTvVideoDetailView.setLayoutParams(lcp);
        }

        // The panel is added only once; pause only hides it, and adding a view that already has a
        // parent throws.
        if (mTvVideoDetailView.getParent() == null) {
            mRootView.addView(mTvVideoDetailView);
        }

        // When setDetail returns false, visibility stays as it was.
        if (setDetail(mTvVideoDetailView, video)) {
            mTvVideoDetailView.setVisibility(View.VISIBLE);
        }
    }

    private void hideTvVideoDetail() {
        GalleryLog.debug(TAG, "hideTvVideoDetail called");
        mTvVideoDetailView.setVisibility(View.GONE);
    }

    private boolean setDetail(LinearLayout linearLayout, IVideo video) {
        if (video == null) {
            return false;
        }

        // Name and size are written before the duration check, so a negative duration still
        // updates those two fields but returns false.
        String time = video.getDisplayName();
        TextView textView = linearLayout.findViewById(R.id.video_name);
        textView.setText(time);

        String size = Formatter.formatFileSize(mContext, video.getSize());
        TextView videoSize = linearLayout.findViewById(R.id.video_size);
        videoSize.setText(size);

        int duration = video.getDurationInSec();
        if (duration < 0) {
            return false;
        }

        String durationTime = Utils.getFormatTime(duration, mContext, "hh:mm:ss");
        TextView videoDuration = linearLayout.findViewById(R.id.video_duration);
        videoDuration.setText(durationTime);
        return true;
    }

    private int getFocusItemPosition() {
        // Focus is searched in the whole window, so only a FocusGridItemView is mapped to a
        // position, and only through mGridPhotoView.
        View focusView = mContext.getWindow().getDecorView().findFocus();
        if (focusView instanceof FocusGridItemView) {
            int position = INVALID_FOCUS_ITEM_POSITION;
            if (mGridPhotoView != null) {
                position = mGridPhotoView.getChildAdapterPosition(focusView);
            }
            return position;
        }
        return INVALID_FOCUS_ITEM_POSITION;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void resume() {
        // Re-shows only a panel that was built earlier and is now hidden, as pause leaves it;
        // before the first show there is nothing to restore.
        if (mTvVideoDetailView != null && mTvVideoDetailView.getVisibility() != View.VISIBLE) {
            showTvVideoDetailProcess();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void pause() {
        hideTvVideoDetailProcess();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        // Drops the selection manager's reference to this object when the activity ends.
        mSelectionManager.removeSelectionListener(this);
    }
}
