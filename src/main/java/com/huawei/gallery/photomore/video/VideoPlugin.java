/*
 * Shows the people found in the current video as up to five round covers, plus two clip thumbnails
 * that open the video editor on the selected person's segments. start() decides whether the stored
 * results must be re-read and hands that flag to loadData(). loadData() runs a ThumbThread, which
 * queries the stored story rows, parses their track and summary JSON with Gson, and posts
 * prepareEntry() to the main-looper handler. prepareEntry() builds the cover views and submits
 * three bitmap requests per entry, whose BitmapLoaders post back to fill the covers and the clip
 * slots of the selected entry. mIsDirty, mThumbWorker, mSelectedView and mViewHolder carry state
 * across these steps. getView() must inflate mView before start(), since the view holder asserts a
 * non-null root.
 */
package com.huawei.gallery.photomore.video;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Property;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.GalleryVideo;
import com.android.gallery3d.data.IVideo;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.VideoItemCover;
import com.android.gallery3d.util.Future;
import com.android.gallery3d.util.FutureListener;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.huawei.util.ProductShape;
import com.huawei.util.VideoEditorUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ThreadPool;
import com.fyusion.sdk.R;
import com.google.gson.Gson;
import com.huawei.gallery.ablumlist.widget.PeopleCoverView;
import com.huawei.gallery.app.VideoEditorJumper;
import com.huawei.gallery.displayengine.DisplayEngine;
import com.huawei.gallery.feature.galleryvision.basemodel.VideoTimeTracks;
import com.huawei.gallery.media.classifymerge.QueryUtils;
import com.huawei.gallery.photomore.PhotoInfoManager;
import com.huawei.gallery.photomore.PhotoInfoPlugin;
import com.huawei.gallery.photomore.video.analyze.AnalyzeTaskManager;
import com.huawei.gallery.photomore.video.analyze.VideoStoryAesthetic;
import com.huawei.gallery.photomore.video.util.AiVideoStoryComparator;
import com.huawei.gallery.photomore.video.util.VideoStoryUtils;
import com.huawei.gallery.photoshare.ui.RoundRectImageView;
import com.huawei.gallery.util.File;
import com.huawei.gallery.util.MyPrinter;
import com.huawei.hiai.vision.visionkit.image.detector.AEVideoResult;
import com.huawei.hiai.vision.visionkit.image.detector.aestheticsmodel.AestheticVideoSummerization;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class VideoPlugin extends PhotoInfoPlugin {
    private static final String TAG = "VideoPlugin";
    private static final MyPrinter LOG = new MyPrinter(LogTags.getPhotoMore("video"));
    /**
     * Height for the clip row in PC mode: 125 dp converted to pixels once, at class load.
     * RootViewHolder applies it only when ProductShape.isPcMode is true.
     */
    private static final int PCMODE_PHOTOMORE_CLIPS_HEIGHT = GalleryUtils.dpToPixel(125);
    private View mView;
    private int mItemInnerPadding;
    private float mInnerLinerWidth;
    private int mItemSize;
    private int mSelectedItemSize;
    private int mItemMarginEnd;
    private String mAddress;
    /**
     * The last AnimatorSet started by setSelectedView. It is ended before a new one starts, so an
     * earlier transition snaps to its final size and alpha instead of running alongside the new
     * one.
     */
    private Animator mSelectAnimator;
    private PeopleCoverView mSelectedView;
    /**
     * The background query that is currently running. loadData replaces it, and both loadData and
     * setCurrentItem cancel it so that its posted results are dropped.
     */
    private ThumbThread mThumbWorker;

    private RootViewHolder mViewHolder;
    /**
     * Last local media id seen for a GalleryVideo. When start() finds a different id, it forces
     * the data to be read again.
     */
    private int mLocalMediaId;
    /**
     * Set by the draw listeners once clip-to-outline has been turned on for each preview bound.
     * onConfigurationChanged clears both flags so the next draw applies clipping again.
     */
    private boolean mIsXsRoundRect = false;
    private boolean mIsFullRoundRect = false;
    private ViewTreeObserver.OnDrawListener mXsOnDrawListener;
    private ViewTreeObserver.OnDrawListener mFullOnDrawListener;

    /**
     * Starts true, and pause, setCurrentItem and a changed local id set it again. loadData clears
     * it, and start passes its earlier value as the analyse flag, so the database is queried again
     * only after such a change.
     */
    private boolean mIsDirty = true;

    /**
     * Every UI update coming from ThumbThread and BitmapLoader is posted here. pause removes all
     * pending posts, so queued entries or bitmaps are not applied while paused.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Registered with AnalyzeTaskManager on each ThumbThread run. A change is acted on only when
     * its path equals the current item's file path; other paths and null are ignored.
     */
    private AnalyzeTaskManager.OnAnalyzeChangedListener mAnalyzeChangedListener = new AnalyzeTaskManager.OnAnalyzeChangedListener() {

        @Override
        public void onAnalyzeChanged(String filepath) {
            if (filepath == null) {
                return;
            }
            if (mMediaItem != null && filepath.equals(mMediaItem.getFilePath())) {
                // Cancels any running worker and starts a fresh one, so the new analysis results
                // replace the shown covers.
                loadData(true);
            }
        }

    };

    /**
     * Drives one cover between two states. An ObjectAnimator sets "progress" from 0 to 1 through
     * the reflective property, and each step interpolates size and alpha linearly into updateView.
     */
    private static class PeopleCoverAnimation implements Animator.AnimatorListener {
        private PeopleCoverView target;
        private int fromSize;
        private float fromAlpha;
        private int toSize;
        private float toAlpha;
        private float progress;
        private int mSelectedSize;

        PeopleCoverAnimation(PeopleCoverView target, int fromSize, float fromAlpha, int toSize,
                float toAlpha, int selectedSize) {
            this.target = target;
            this.fromSize = fromSize;
            this.fromAlpha = fromAlpha;
            this.toSize = toSize;
            this.toAlpha = toAlpha;
            this.mSelectedSize = selectedSize;
        }

        public float getProgress() {
            return progress;
        }

        public void setProgress(float progress) {
            this.progress = progress;
            // Example: fromSize 40, toSize 60 at progress 0.25 gives 40 + 20 * 0.25 = 45, and
            // alpha moves by the same fraction.
            float size = fromSize + (toSize - fromSize) * progress;
            float alpha = fromAlpha + (toAlpha - fromAlpha) * progress;
            updateView(target, (int) size, alpha, mSelectedSize);
        }

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // End and cancel both apply the exact target values, so a cover never stays part-way
            // when setSelectedView ends a running set early.
            updateView(target, toSize, toAlpha, mSelectedSize);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            updateView(target, toSize, toAlpha, mSelectedSize);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

    /**
     * mItemSize is the diameter of an unselected cover. mSelectedItemSize is both the selected
     * diameter and the fixed layout box of every cover.
     */
    public VideoPlugin(Context context, PhotoInfoManager parent) {
        super(context, parent);
        mItemMarginEnd = context.getResources().getDimensionPixelSize(R.dimen.item_margin_end);
        mItemSize = context.getResources().getDimensionPixelSize(R.dimen.item_size);
        mSelectedItemSize = context.getResources().getDimensionPixelSize(R.dimen.selected_item_size);
        mItemInnerPadding = context.getResources().getDimensionPixelSize(R.dimen.item_inner_padding);
        mInnerLinerWidth = context.getResources().getDimensionPixelSize(R.dimen.inner_line_width);
    }

    @Override
    public void pause() {
        super.pause();
        // Dropping pending posts together with setting the dirty flag means the next start
        // re-queries instead of relying on results that were never shown.
        mHandler.removeCallbacksAndMessages(null);
        mIsDirty = true;
    }

    @Override
    public View getView() {
        // Inflated once and kept GONE until prepareEntry shows it, so a video with no results
        // takes no space.
        if (mView == null) {
            mView = View.inflate(mContext, R.layout.photomore_video_classify_layout, null);
            mView.setVisibility(View.GONE);
        }
        return mView;
    }

    /**
     * Per-person state shared by the cover view's tag and its three BitmapLoaders. The clip and
     * full thumbnails are kept here so setSelectedView can show them later, even if they arrived
     * while another cover was selected.
     */
    private static class VideoEntry {
        Path path;
        Bitmap coverBitmap;
        BitmapLoader coverLoader;
        String hash;
        List<VideoTimeTracks> joinedTracks;
        long summaryDuration;
        List<AestheticVideoSummerization> summerizations;
        Bitmap clipThumbnail;//PORTRAIT
        Bitmap fullThumb;//FULL
        BitmapLoader clipLoader;
        BitmapLoader fullLoader;
    }

    /**
     * Runs on the main thread through the handler. An empty list hides the panel. Otherwise it
     * rebuilds the cover row from the first entries, selects the first one without animation,
     * requests three bitmaps per entry, and then shows the panel.
     */
    private void prepareEntry(List<AIVideoStory> temp) {
        if (temp.isEmpty()) {
            LOG.w("there is no people, maybe failed, see log pre");
            mViewHolder.setVisible(false);
            notifyVisibilityChange(false);
            return;
        }
        Context appContext = mContext.getApplicationContext();
        GalleryApp app = (GalleryApp) appContext;
        ThreadPool pool = app.getThreadPool();
        DataManager manager = app.getDataManager();

        Path itemId = mMediaItem.getPath();
        int size = temp.size();
        // The cap keeps at most five covers. For example, 8 rows give size 5, and only indices 0
        // to 4 are built.
        if (size >= 5) {//we only show 5 people at the most
            LOG.d("there is " + temp.size() + " people in video, we only need 5");
            size = 5;
        }
        // Clearing first keeps a repeated run, such as one triggered by the analyze listener, from
        // adding a second set of covers.
        mViewHolder.classifyView.removeAllViews();
        for (int i = 0; i < size; i++) {
            final AIVideoStory map = temp.get(i);
            PeopleCoverView view = new PeopleCoverView(mContext);
            VideoEntry entry = new VideoEntry();
            entry.hash = map.hash;
            entry.joinedTracks = map.joinedTracks;
            entry.summerizations = map.summerizations;
            entry.summaryDuration = map.summaryDuratioin;
            // Copied to a final local so each click handler reports its own position in the row.
            final int index = i;
            view.setRadius(mSelectedItemSize / 2f);
            view.setInnerPadding(mItemInnerPadding);
            view.setLineWidth(mInnerLinerWidth);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View mView) {
                    // This parameter shadows the outer mView field and refers to the clicked
                    // cover. Its tag is set later in this loop, before the view can be clicked.
                    if (mView == null) {
                        GalleryLog.e(TAG, "[onClick] view is null.");
                        return;
                    }
                    VideoStoryReporter.reportIconClick(index);
                    setSelectedView((PeopleCoverView) mView,
                            (VideoEntry) mView.getTag(), true);
                }
            });

            // Every cover gets a box of the selected size, so growing or shrinking only changes
            // padding and never reflows the row. The end margin is added only between covers, not
            // after the last one.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mSelectedItemSize,
                    mSelectedItemSize);
            if (i != size - 1) {
                lp.setMarginEnd(mItemMarginEnd);
            }
            mViewHolder.classifyView.addView(view, lp);
            // Puts the cover in its unselected state. Example: a box of 60 with size 40 gives
            // radius 20 and padding round(30 - 20) = 10 on each side, with the line fully
            // transparent.
            updateView(view, mItemSize, 0f, mSelectedItemSize);

            // The entry is passed directly because the tag is not set yet. The false flag makes
            // the first selection jump straight to its final state.
            if (i == 0) {
                setSelectedView(view, entry, false);
            }
            view.setTag(entry);

            // The assignment inside the call both stores the cover path in entry.path and uses it
            // for the lookup. The result is cast to VideoItemCover, whose requestImage jobs
            // follow.
            VideoItemCover cover = (VideoItemCover) manager.getMediaObject(
                    entry.path = DataManager.getVideoCoverPath(itemId, map.groupId));

            // All three loaders share the view and entry and differ only in type. The type decides
            // which entry field and which slot each result fills, whatever order the jobs finish
            // in.
            entry.coverLoader = new BitmapLoader(view, entry,
                    BitmapLoader.TYPE_CUSTOM);
            entry.clipLoader = new BitmapLoader(view, entry,
                    BitmapLoader.TYPE_PROTRAIT_CLIP);
            entry.fullLoader = new BitmapLoader(view, entry,
                    BitmapLoader.TYPE_FULL_CLIP);
            // Each job reports to the loader paired with it through onFutureDone on a pool thread.
            // That loader then posts itself to the main handler.
            pool.submit(cover.requestImage(2), entry.coverLoader);
            pool.submit(cover.requestImage(33), entry.fullLoader);
            pool.submit(cover.requestImage(34), entry.clipLoader);

        }
        // A single person leaves nothing to choose between, so only the cover row is hidden while
        // the panel and clip slots stay visible.
        if (size == 1) {
            //just one idea ,just hide it
            mViewHolder.classifyView.setVisibility(View.GONE);
        } else {
            mViewHolder.classifyView.setVisibility(View.VISIBLE);
        }

        // Records the file path as visited in VideoCacheUtils before the panel is made visible.
        VideoCacheUtils.saveAsVisited(mMediaItem.getFilePath());
        mViewHolder.setVisible(true);
        notifyVisibilityChange(true);
    }

    @Override
    public void start() {
        super.start();
        LOG.d("ai story start...");
        // Anything that is not an IVideo hides the panel and skips loading; a null item fails this
        // check too.
        if (!(mMediaItem instanceof IVideo)) {
            LOG.d("not a video " + ((mMediaItem == null) ? "" : mMediaItem.getFilePath()));
            setVisibilityGone();
            return;
        }
        if (mMediaItem instanceof GalleryVideo) {
            GalleryVideo item = (GalleryVideo) mMediaItem;
            if (mLocalMediaId != item.getLocalMediaId()) {
                mIsDirty = true;
                mLocalMediaId = item.getLocalMediaId();
            }
            // A local media id of -1 is accepted only for a cloud-only video. Otherwise there is
            // nothing to analyse and the panel is hidden.
            if (item.getLocalMediaId() == -1 && !isCloudOnlyVideo()) {
                LOG.w("can't analyze " + mMediaItem.getFilePath() + ", lack of origin video");
                setVisibilityGone();
                return;
            }
        }
        // The flag is read before loadData clears it. When it is false, the holder restores its
        // last visibility instead of querying again.
        boolean isDirty = mIsDirty;
        mViewHolder = checkViewHolder(mViewHolder);
        if (!isDirty && mViewHolder != null) {
            mViewHolder.resetVisibility();
        }
        // When the flag is false, loadData still cancels any running worker but does not start a
        // new one.
        loadData(isDirty);
    }

    public void setVisibilityGone() {
        // Does nothing before getView has inflated the view, so no visibility change is reported
        // in that case.
        if (mView != null) {
            mView.setVisibility(View.GONE);
            notifyVisibilityChange(false);
        }
    }

    private void loadData(boolean analyse) {
        // The worker is read into a local before mThumbWorker is replaced. Cancelling the old one
        // makes its posted runnables return early.
        ThumbThread worker = mThumbWorker;
        if (worker != null) {
            worker.cancel();
        }
        mIsDirty = false;
        if (analyse) {
            LOG.d("start analyse thread");
            mThumbWorker = new ThumbThread(mMediaItem);
            mThumbWorker.start();
        }
    }

    @Override
    public void setCurrentItem(MediaItem item) {
        // Only a different item resets state. Hiding the panel and cancelling the worker keep the
        // previous video's covers from appearing on the new item, and setting the dirty flag makes
        // the next start query again.
        if (item != mMediaItem) {
            if (item instanceof GalleryVideo) {
                GalleryVideo galleryItem = (GalleryVideo) item;
                mLocalMediaId = galleryItem.getLocalMediaId();
            }
            mIsDirty = true;
            setVisibilityGone();
            ThumbThread worker = mThumbWorker;
            if (worker != null) {
                worker.cancel();
            }
        }
        super.setCurrentItem(item);
    }

    /**
     * Does nothing if the view is already selected. Otherwise it shrinks and fades the previously
     * selected cover, grows the new one to full size with an opaque line, and shows the entry's
     * two thumbnails in the clip slots.
     */
    private void setSelectedView(PeopleCoverView view, VideoEntry entry,
            boolean animation) {
        if (mSelectedView == view) {
            return;
        }
        Animator selectAnimator = mSelectAnimator;
        if (selectAnimator != null) {
            // Ending the running set fires onAnimationEnd, which snaps every cover it drove to its
            // target before new animators read the current state.
            selectAnimator.end();
        }

        ArrayList<Animator> animates = new ArrayList<Animator>();
        if (mSelectedView != null) {
            mSelectedView.setSelected(false);
            PeopleCoverAnimation peopleAnim = new PeopleCoverAnimation(mSelectedView,
                    mSelectedItemSize, 1.0f, mItemSize, 0.0f, mSelectedItemSize);

            Animator animator0 = ObjectAnimator.ofFloat(peopleAnim,
                    Property.of(PeopleCoverAnimation.class, float.class, "progress"), 0, 1);
            animator0.setDuration(200);
            animates.add(animator0);
        }

        view.setSelected(true);
        PeopleCoverAnimation animation0 = new PeopleCoverAnimation(view, mItemSize, 0f,
                mSelectedItemSize, 1.0f, mSelectedItemSize);
        ObjectAnimator animator = ObjectAnimator.ofFloat(animation0,
                Property.of(PeopleCoverAnimation.class, float.class, "progress"), 0, 1);
        animator.setDuration(200);
        animates.add(animator);
        AnimatorSet set = new AnimatorSet();
        // Both animators run together for 200 ms, so the old cover shrinks while the new one
        // grows.
        set.playTogether(animates);
        set.setStartDelay(0);
        set.start();
        if (!animation) {
            // Starting and then ending at once applies the final sizes synchronously through
            // onAnimationEnd, without a visible transition.
            set.end();
        }
        mSelectAnimator = set;
        // summary duration is in microseconds, less than 10 seconds
        if (entry.summaryDuration < 10000000L) {
            LOG.e("Portrait " + entry.path + " has no summerization");
        }
        if (mViewHolder != null) {
            mViewHolder.mClipsXs.setVisibility(View.VISIBLE);
            // A thumbnail may still be null here if its loader has not finished. BitmapLoader.run
            // fills the slot later if this cover is still selected.
            mViewHolder.mThumbnailXs.setImageBitmap(entry.clipThumbnail);
            mViewHolder.mClipsFull.setVisibility(View.VISIBLE);
            mViewHolder.mThumbnailFull.setImageBitmap(entry.fullThumb);
        }

        mSelectedView = view;
    }

    /**
     * Radius is half the drawn size, and the padding centres the circle in the fixed box. Example:
     * box 60 and size 60 give padding 0, while size 50 gives round(30 - 25) = 5.
     */
    private static void updateView(PeopleCoverView coverView, float size, float alpha,
            int selectedItemSize) {
        coverView.setLineAlpha(alpha);
        coverView.setRadius(size / 2f);
        int padding = Math.round(selectedItemSize / 2f - size / 2f);
        coverView.setPadding(padding, padding, padding, padding);
    }

    /**
     * Returns the existing holder unchanged, or builds one around mView. It returns null only when
     * mContext is null. It is called from start and from ThumbThread.
     */
    private RootViewHolder checkViewHolder(RootViewHolder holder) {
        if (holder == null) {
            if (mContext == null) {
                return null;
            }
            holder = new RootViewHolder(mView);
        }
        return holder;
    }

    /**
     * Looks up the title, the cover row and the two clip blocks once. In each block the thumbnail
     * and play button get a listener of the same type, 1 for the cut block and 2 for the full
     * block.
     */
    private class RootViewHolder {
        private final View root;
        private final TextView title;
        private final View mClipsXs;
        private final RoundRectImageView mThumbnailXs;
        private final View mClipsFull;
        private final RoundRectImageView mThumbnailFull;
        private final LinearLayout classifyView;
        private final FrameLayout mBoundXs;
        private final FrameLayout mBoundFull;
        private final ImageView mPlayXs;
        private final ImageView mPlayFull;

        private RootViewHolder(View root) {
            // Fails when getView has not yet inflated mView.
            Utils.assertTrue(root != null);
            this.root = root;
            title = (TextView) root.findViewById(R.id.photomore_video_title);
            title.setText(R.string.photomore_video_title);
            classifyView = (LinearLayout) root.findViewById(R.id.photomore_video_people);
            mClipsXs = root.findViewById(R.id.photomore_clip_xs);
            mThumbnailXs = (RoundRectImageView) mClipsXs.findViewById(R.id.thumbnail);
            mThumbnailXs.setOnClickListener(new OnThumbnailClickedListener(1));
            mBoundXs = (FrameLayout) mClipsXs.findViewById(R.id.video_clips_preview_bound);
            // Turns on outline clipping at the first draw and then only returns until the flag is
            // cleared by a configuration change. The listener stays registered.
            mXsOnDrawListener = new ViewTreeObserver.OnDrawListener() {
                @Override
                public void onDraw() {
                    if (mIsXsRoundRect) {
                        return;
                    }
                    if (null != mBoundXs) {
                        mBoundXs.setClipToOutline(true);
                    }
                    mIsXsRoundRect = true;
                }
            };
            mBoundXs.getViewTreeObserver().addOnDrawListener(mXsOnDrawListener);
            mPlayXs = (ImageView) mClipsXs.findViewById(R.id.play);
            mPlayXs.setOnClickListener(new OnThumbnailClickedListener(1));
            ((TextView) mClipsXs.findViewById(R.id.label)).setText(
                    String.format(mContext.getString(R.string.photomore_video_classify_cut),
                                         10));
            mClipsFull = root.findViewById(R.id.photomore_clip_full);
            mThumbnailFull = (RoundRectImageView) mClipsFull.findViewById(R.id.thumbnail);
            mThumbnailFull.setOnClickListener(new OnThumbnailClickedListener(2));
            mBoundFull = (FrameLayout) mClipsFull.findViewById(R.id.video_clips_preview_bound);
            mFullOnDrawListener = new ViewTreeObserver.OnDrawListener() {
                @Override
                public void onDraw() {
                    if (mIsFullRoundRect) {
                        GalleryLog.d(TAG, "mBoundFull has been Round Rect.");
                        return;
                    }
                    GalleryLog.d(TAG, "mBoundFull has not been Round Rect.");

                    if (null != mBoundFull) {
                        mBoundFull.setClipToOutline(true);
                    }
                    mIsFullRoundRect = true;
                }
            };
            mBoundFull.getViewTreeObserver().addOnDrawListener(mFullOnDrawListener);
            mPlayFull = (ImageView) mClipsFull.findViewById(R.id.play);
            mPlayFull.setOnClickListener(new OnThumbnailClickedListener(2));
            ((TextView) mClipsFull.findViewById(R.id.label)).setText(
                    R.string.photomore_clip_full);
            // In PC mode the whole clip row gets the fixed height computed in
            // PCMODE_PHOTOMORE_CLIPS_HEIGHT.
            if (ProductShape.isPcMode(mContext)) {
                LinearLayout video_scrollview = (LinearLayout) root.
                        findViewById(R.id.photomore_clip);
                ViewGroup.LayoutParams layoutpara = video_scrollview.getLayoutParams();
                layoutpara.height = PCMODE_PHOTOMORE_CLIPS_HEIGHT;
                video_scrollview.setLayoutParams(layoutpara);
            }
            // Both clip blocks stay invisible until setSelectedView shows them, so they keep their
            // space without showing empty thumbnails.
            mClipsXs.setVisibility(View.INVISIBLE);
            mClipsFull.setVisibility(View.INVISIBLE);
        }

        /**
         * The last state passed to setVisible. It lets resetVisibility restore the panel in
         * start() without running the query again.
         */
        private boolean visible;

        public void resetVisibility() {
            root.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
            root.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /*
     * 1 cut 2 full
     */
    private class OnThumbnailClickedListener implements View.OnClickListener {
        private int mType;

        OnThumbnailClickedListener(int type) {
            mType = type;
        }

        @Override
        public void onClick(View v) {
            if (mSelectedView == null) {
                return;
            }

            if (isCloudOnlyVideo()) {
                showTipDialog();
                return;
            }

            if (!VideoEditorUtils.isSupportNewVideoEditor()) {
                VideoStoryUtils.showVideoEditorGuideDialog(mContext);
                return;
            }

            VideoEntry entry = (VideoEntry) mSelectedView.getTag();
            if (mClickProcessor != null) {
                // A task already running for the same clicked view absorbs repeated taps. A click
                // on the other slot cancels that task and starts a new one.
                if (mClickProcessor.isSame(v)) {
                    return;
                }
                mClickProcessor.cancel(true);
            }
            mClickProcessor = new VideoTask(v, entry, mType, mMediaItem.getFilePath());
            mClickProcessor.execute();
        }
    }

    /**
     * Shows a progress bar on the clicked view if it is a ViewGroup, builds one editor URI per
     * segment of the chosen kind on a background thread, and hands those URIs and the score URIs
     * to VideoEditorJumper.
     */
    private class VideoTask extends AsyncTask<Void, String, String[]> {
        private int mClickedType;
        private Context mContext;
        private View mView;
        private VideoEntry mPeople;
        private ProgressBar mProgressBar;
        private ViewGroup mViewGroup;
        private String mFilePath;

        VideoTask(View view, VideoEntry people, int type, String filepath) {
            mContext = view.getContext();
            mPeople = people;
            mView = view;
            mClickedType = type;
            mFilePath = filepath;
        }

        boolean isSame(View view) {
            return view == mView;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ViewParent parent = mView.getParent();
            LOG.d("pre execute add view to " + parent);
            // The bar is added only when the clicked view is a ViewGroup. Both removal paths check
            // the saved references, so other views are left unchanged.
            if (mView instanceof ViewGroup) {
                ProgressBar bar = new ProgressBar(mContext);
                ViewGroup view = (ViewGroup) mView;
                view.addView(bar);
                mViewGroup = view;
                mProgressBar = bar;
            }
        }

        @Override
        protected String[] doInBackground(Void... params) {
            ArrayList<Uri> uris = new ArrayList<Uri>(10);
            if (mClickedType == 1) {
                VideoStoryReporter.reportPlayFrom("StoryCut");
                List<AestheticVideoSummerization> list = mPeople.summerizations;
                // With no summaries the task returns without opening the editor, and onPostExecute
                // still removes the bar.
                if (list == null || list.isEmpty()) {
                    LOG.w("User clicked summerization but doesn't has data");
                    return new String[]{};
                }

                int s = list.size();
                for (int i = 0; i < s; i++) {
                    AestheticVideoSummerization segment = list.get(i);
                    Uri.Builder builder = VideoEditorJumper.getVideoBuilder(mFilePath);
                    VideoEditorJumper.markPoint("video story");
                    // Each timestamp is divided by 1000 and truncated to int. For example,
                    // 2,500,400 becomes 2500.
                    Uri uri = VideoEditorJumper.append(builder,
                            (int) (segment.getStartFrameTimeStamp() / 1000),
                            (int) (segment.getEndFrameTimeStamp() / 1000),
                            -1).build();
                    uris.add(uri);
                }

            } else {
                VideoStoryReporter.reportPlayFrom("StoryFull");
                // The list is non-null for every entry that reached prepareEntry, because
                // ThumbThread drops rows whose tracks fail to parse.
                List<VideoTimeTracks> list = mPeople.joinedTracks;
                int s = list.size();
                for (int i = 0; i < s; i++) {
                    VideoTimeTracks segment = list.get(i);
                    Uri.Builder builder = VideoEditorJumper.getVideoBuilder(mFilePath);
                    Uri uri = VideoEditorJumper.append(builder,
                            (int) (segment.getStartFrameTimestamp() / 1000),
                            (int) (segment.getEndFrameTimestamp() / 1000),
                            -1).build();
                    uris.add(uri);
                }
                LOG.d("clicked full");
            }

            // Score URIs are looked up from the entry's hash and the video path, and are passed
            // next to the segment URIs.
            ArrayList<Uri> uriScoreList = VideoStoryAesthetic.
                    getStoryAestheticsScoreUriList(mContext, mPeople.hash, mFilePath);
            LOG.d(String.format("filelist size: %s , scorelist size: %s ", uris.size(),
                    uriScoreList.size()));

            VideoEditorJumper.jumpToVideoEditor(mContext, uris, uriScoreList,
                    mAddress, VideoEditorJumper.getVideoTakenTime(mMediaItem));
            return new String[]{};
        }

        @Override
        protected void onCancelled() {
            // Only removes the bar. The listener that cancelled this task has already replaced
            // mClickProcessor.
            super.onCancelled();
            if (mProgressBar != null && mViewGroup != null) {
                mViewGroup.removeView(mProgressBar);
            }
            LOG.d("remove progress for canceled task");
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            if (mProgressBar != null && mViewGroup != null) {
                mViewGroup.removeView(mProgressBar);
            }
            LOG.d("done background task");
            // Clearing the field lets the same view start a task again on a later click.
            mClickProcessor = null;
        }

    }

    private VideoTask mClickProcessor;

    @Override
    public void resume() {
        // Dropping the reference means a click after resume always starts a new task, rather than
        // being ignored as a repeat of an earlier one.
        super.resume();
        mClickProcessor = null;
    }

    /**
     * Receives one requested bitmap on a pool thread and applies it on the main thread. The type
     * decides whether it becomes the cover image or one of the entry's two clip thumbnails.
     */
    private class BitmapLoader implements FutureListener<Bitmap>, Runnable {
        private Bitmap mBitmap;
        private VideoEntry mEntry;
        private PeopleCoverView mCoverView;
        private int mType;
        static final int TYPE_CUSTOM = 1;
        static final int TYPE_PROTRAIT_CLIP = 2;
        static final int TYPE_FULL_CLIP = 3;

        BitmapLoader(PeopleCoverView mCoverView, VideoEntry entry, int type) {
            super();
            this.mCoverView = mCoverView;
            this.mEntry = entry;
            this.mType = type;
        }

        @Override
        public void onFutureDone(Future<Bitmap> future) {
            if (future == null) {
                GalleryLog.e(TAG, "[onFutureDone] future is null.");
                return;
            }
            mBitmap = future.get();
            // The same bitmap is passed as both source and target, and the processing runs before
            // the post, off the main thread.
            DisplayEngine.processThumbnailIfEnable(DisplayEngine.ThumbnailType.MICRO, mBitmap, mBitmap,
                    mMediaItem);
            mHandler.post(this);
        }

        @Override
        public void run() {
            ImageView imageView = null;
            if (mType == TYPE_CUSTOM) {
                mEntry.coverBitmap = mBitmap;
                mCoverView.setBitmap(mEntry.coverBitmap);
            } else {
                if (mType == TYPE_PROTRAIT_CLIP) {
                    mEntry.clipThumbnail = mBitmap;
                    // A clip thumbnail is always stored in the entry, but it is pushed to the slot
                    // only if its cover is selected now. Otherwise setSelectedView shows it when
                    // that cover is chosen.
                    if (mCoverView == mSelectedView) {
                        imageView = mViewHolder.mThumbnailXs;
                    }
                } else if (mType == TYPE_FULL_CLIP) {
                    mEntry.fullThumb = mBitmap;
                    if (mCoverView == mSelectedView) {
                        imageView = mViewHolder.mThumbnailFull;
                    }
                }
                if (imageView != null) {
                    imageView.setImageBitmap(mBitmap);
                }
            }
        }
    }

    /**
     * Background stage of loadData. It checks the file, queries and sorts the story rows, parses
     * each row's tracks and summaries, drops rows that fail, and posts the survivors to
     * prepareEntry. Its volatile flag lets the main thread cancel it.
     */
    private class ThumbThread extends Thread {
        private MediaItem mediaItem;
        private volatile boolean isCanceled = false;

        ThumbThread(MediaItem item) {
            mediaItem = item;
        }

        void cancel() {
            isCanceled = true;
        }

        @Override
        public void run() {
            if (mediaItem == null) {
                LOG.d("item is null ");
                setVisibilityGone();
                return;
            }
            String path = mediaItem.getFilePath();
            LOG.d("current file path in run: " + path);

            // A missing file returns without changing visibility, so the panel keeps the state
            // setCurrentItem gave it.
            if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                LOG.d("file not exists " + path);
                return;
            }

            // Checked once before the query. The posted runnables check it again, so a cancel
            // during the query still suppresses the UI update.
            if (isCanceled) {
                return;
            }

            mViewHolder = checkViewHolder(mViewHolder);
            if (mViewHolder == null) {
                LOG.e("can't create view Holder with view.");
                return;
            }

            AnalyzeTaskManager atManager = AnalyzeTaskManager.getInstance();
            // The listener is registered on every run, so an analysis change for this path reloads
            // through loadData(true).
            atManager.setAnalyzeChangeListener(mAnalyzeChangedListener);
            LOG.d("can not be limited" + path);
            ContentResolver resolver = mContext.getContentResolver();

            String whereClause = AIVideoStory.getWhereClauseWithId(mMediaItem);
            // sort by joined duration
            String order = "joined_duration DESC ";

            // The database returns rows ordered by joined duration, descending.
            // AiVideoStoryComparator then re-sorts them, and prepareEntry takes the first entries
            // of that order.
            final List<AIVideoStory> temp = QueryUtils.query(resolver, AIVideoStory.sQuery,
                    whereClause, new String[]{String.valueOf(mMediaItem.getId())}, order);

            long start = System.currentTimeMillis();
            Collections.sort(temp, new AiVideoStoryComparator(mContext));
            long end = System.currentTimeMillis();
            LOG.d("The aivdeo story sort cost:" + (end - start) + "(ms)");

            if (temp.isEmpty()) {
                LOG.w("there is no people can be found from database " + mMediaItem.getId());
                // The hide is posted to the main thread and skipped if the task was cancelled in
                // the meantime.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isCanceled) {
                            return;
                        }
                        mViewHolder.setVisible(false);
                        notifyVisibilityChange(false);
                    }
                });
                return;
            }
            VideoStoryReporter.reportViewFrom("slide");
            Gson gson = new Gson();
            // Both lookups are keyed by the first row's hash. Each row then picks its own JSON by
            // groupId from the fetched results.
            String firstHash = temp.get(0).hash;
            ContentResolver contentResolver = mContext.getContentResolver();
            JoinedTracksQuery joinedQuery = new JoinedTracksQuery(firstHash).doQuery(contentResolver);
            SummaryTracksQuery summaryQuery = new SummaryTracksQuery(firstHash)
                    .doQuery(contentResolver);
            // Iterating from the end lets rows be removed without shifting the indices still to be
            // visited.
            for (int i = temp.size() - 1; i >= 0; i--) {
                AIVideoStory map = temp.get(i);
                VideoTimeTracks[] tracks = gson.fromJson(joinedQuery.getJoinedTrace(map.groupId),
                        VideoTimeTracks[].class);
                // A row whose tracks JSON does not parse to an array is dropped. Each surviving
                // row therefore has non-null joinedTracks.
                if (tracks == null) {
                    LOG.e("joined tracks is null key:" + map.id);
                    temp.remove(i);
                    continue;
                }
                map.joinedTracks = Arrays.asList(tracks);
                AEVideoResult result = gson.fromJson(summaryQuery.getSummary(map.groupId),
                        AEVideoResult.class);
                // A row whose summary does not parse is also dropped. The summary list itself may
                // still be empty, which the cut click handles.
                if (result == null) {
                    LOG.d("parse AEVideoResult failed !!! ");
                    temp.remove(i);
                    continue;
                }
                List<AestheticVideoSummerization> list = result.getVideoSummerization();
                map.summerizations = list;
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isCanceled) {
                        return;
                    }
                    LOG.d("set bitmap to image view");
                    prepareEntry(temp);
                }
            });
            // The address is resolved last, after the entries are posted, and is later read when
            // the editor is opened.
            double[] latLongTemp = new double[2];
            mMediaItem.getLatLong(latLongTemp);
            mAddress = VideoEditorJumper.resolveAddress(mContext, latLongTemp);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Clearing the flags and turning clipping off lets the still-registered draw listeners
        // apply clip-to-outline again on the next draw.
        super.onConfigurationChanged(newConfig);
        mIsXsRoundRect = false;
        mIsFullRoundRect = false;
        if (null != mViewHolder && null != mViewHolder.mBoundXs) {
            mViewHolder.mBoundXs.setClipToOutline(false);
        }
        if (null != mViewHolder && null != mViewHolder.mBoundFull) {
            mViewHolder.mBoundFull.setClipToOutline(false);
        }
    }

    @Override
    public boolean isSupportScrollLeftAndRight() {
        return false;
    }
}
