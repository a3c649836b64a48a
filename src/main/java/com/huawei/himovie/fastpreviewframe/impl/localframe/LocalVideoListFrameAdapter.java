/*
 * Drives a horizontal strip of video thumbnails: one head spacer, one thumbnail slot per frame,
 * and one bottom spacer. preparePlayItem resets the state for a new video, computes the frame
 * count and obtains a first-frame bitmap from a cached file, a full image or a worker decode.
 * onPlayItemReady marks the loader ready and starts a background pass that decodes missing
 * thumbnails. Binding maps each slot to a timestamp, then either loads a cached file at once or
 * shows a placeholder and queues a FrameLoadTask. Results come back through onFrameLoaded, which
 * draws a bitmap only if the view's filepath tag still equals the request's key. release frees the
 * loader and the worker allocated under tag.
 */
package com.huawei.himovie.fastpreviewframe.impl.localframe;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.himovie.fastpreviewframe.R;
import com.huawei.himovie.fastpreviewframe.abilityutils.CastUtils;
import com.huawei.himovie.fastpreviewframe.abilityutils.LoggerEx;
import com.huawei.himovie.fastpreviewframe.abilityutils.ResUtils;
import com.huawei.himovie.fastpreviewframe.abilityutils.StringUtils;
import com.huawei.himovie.fastpreviewframe.api.bean.VideoInfo;
import com.huawei.himovie.fastpreviewframe.api.intfc.IPreviewFrameListener;
import com.huawei.himovie.fastpreviewframe.impl.utils.GifUtils;
import com.huawei.himovie.fastpreviewframe.impl.utils.VPlayerUtil;
import com.huawei.himovie.fastpreviewframe.impl.utils.VideoUriUtils;
import com.huawei.himovie.fastpreviewframe.impl.utils.ViewUtils;
import com.huawei.hvi.ability.util.concurrent.ThreadPoolUtil;
import com.huawei.vswidget.image.VSImageView;

import unnamed.FrameCallback;
import unnamed.FrameRequest;
import unnamed.ImageFrameLoader;
import unnamed.LocalFrameLoader;
import unnamed.LocalFrameUtils;
import unnamed.WorkerHandle;
import unnamed.WorkerThreadPool;

public class LocalVideoListFrameAdapter extends RecyclerView.Adapter implements FrameCallback {
    /**
     * View types from getItemViewType: position 0 is the head spacer, positions 1 to frameCount
     * are frames, and the position after them is the bottom spacer.
     */
    private static final int TYPE_FRAME = 0;
    private static final int TYPE_HEAD = 1;
    private static final int TYPE_BOTTOM = 2;

    // position of front empty space
    private static final int HEAD_POSITION = 0;

    // order of first frame
    private static final int FIRST_FRAME_ORDER = 1;

    /**
     * hashCode gives each adapter its own tag, and WorkerThreadPool allocates, cleans and releases
     * the worker by this tag, so two adapters don't share a queue.
     */
    final String tag = "<PREVIEW>LocalVideoListFrameAdapter_" + hashCode();

    Context context;
    VideoInfo playItem;
    LocalFrameLoader frameLoader;
    /**
     * Set by onPlayItemReady and cleared by preparePlayItem; preloadTask checks it before each
     * frame, so preparing a new item stops an older preload pass.
     */
    boolean imageLoaderReady = false;
    /**
     * Stays null until a first-frame bitmap is obtained for the current item; notifyDataChange
     * does nothing while it is null.
     */
    FirstFrame firstFrame;
    /**
     * Side in pixels of every square thumbnail request and cached-file lookup, and also the height
     * of both spacers.
     */
    int imageSize = ResUtils.getDimensionPixelSize(R.dimen.local_play_dp_44);

    private WorkerHandle loadGroup;
    private ImageFrameLoader.FrameLoaderListener frameCallback;

    private int frameCount;
    private int headWidth;
    private int footWidth;
    private boolean timelineShown;
    private IPreviewFrameListener previewListener;

    /**
     * The same listener feeds LocalFrameLoader and later receives onVideoInfo from
     * preparePlayItem.
     */
    public LocalVideoListFrameAdapter(Context context, ImageFrameLoader.FrameLoaderListener listener) {
        this.context = context;
        this.frameCallback = listener;
        frameLoader = new LocalFrameLoader(listener);
        loadGroup = WorkerThreadPool.allocWorker(tag);
    }

    @Override
    public void onFrameLoaded(final FrameRequest request, final Bitmap bitmap) {
        // Results arriving before any play item is set are dropped.
        if (null == bitmap || null == request || null == request.getImageView() || null == playItem) {
            return;
        }
        // Views may only be touched on the main thread, so a worker-thread result is posted there
        // and the tag check runs at the moment of drawing.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            ThreadPoolUtil.postToMain(new Runnable() {
                @Override
                public void run() {
                    String path = CastUtils.cast(request.getImageView().getTag(R.id.filepath_tag), String.class);
                    String cur = GifUtils.makeImageLoadTag(playItem.getPath(), request.getTimeMs());
                    // A recycled view rebound to another time or video carries a different key in
                    // its filepath tag, so the stale bitmap is discarded.
                    if (!StringUtils.isEqual(cur, path)) {
                        LoggerEx.d(tag, "onBitmapLoad file path is not matched, raw=" + path + ",current=" + cur);
                        return;
                    }
                    ImageView imageView = request.getImageView();
                    LoggerEx.d(tag, "case 1 onBitmapLoad success , path: " + path + ", time: "
                        + request.getTimeMs() + ", imageView.hashCode: " + imageView.hashCode()
                        + ", bitmap size: " + (bitmap.getByteCount() * 1.0) / 1024 / 1024 + "M");
                    // bindFrame sets needAnimation to true only for frames that were not cached,
                    // so freshly decoded thumbnails fade in over 150 ms while cached ones appear
                    // at once.
                    if (CastUtils.castToBoolean(imageView.getTag(R.id.needAnimation))) {
                        imageView.setTag(null);
                        imageView.setAlpha(0f);
                        imageView.setImageBitmap(bitmap);
                        imageView.animate().setInterpolator(new AccelerateDecelerateInterpolator()).alpha(1f)
                            .setDuration(150);
                    } else {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            });
        } else {
            // Main-thread delivery, as from an immediate cached load: same stale-key check, drawn
            // without a fade.
            String cur = GifUtils.makeImageLoadTag(playItem.getPath(), request.getTimeMs());
            String tar = CastUtils.cast(request.getImageView().getTag(R.id.filepath_tag), String.class);
            if (!StringUtils.isEqual(cur, tar)) {
                LoggerEx.d(tag, "onBitmapLoad succ but file path is not matched, raw=" + tar + ",current=" + cur);
                return;
            }
            LoggerEx.d(tag, "case 2 onBitmapLoad success , path: " + request.getImageView().getTag(R.id.filepath_tag)
                + ", time: " + request.getTimeMs() + ", imageView.hashCode: "
                + request.getImageView().hashCode() + ", bitmap size: "
                + (bitmap.getByteCount() * 1.0) / 1024 / 1024 + "M");
            request.getImageView().setImageBitmap(bitmap);
        }
    }

    @Override
    public void onFrameFailed(FrameRequest request) {
        // A failure is only logged; the view keeps whatever placeholder bindPlaceholder gave it.
        LoggerEx.w(tag, "onBitmapLoadFailed, path: " + request.getPath() + ", time: "
            + request.getTimeMs());
    }

    /**
     * A null item is ignored; otherwise the item is stored and the frame preload pass starts on
     * the background pool.
     */
    public void onPlayItemReady(VideoInfo item) {
        if (null == item) {
            return;
        }
        LoggerEx.i(tag, "onReady begin playItem");
        playItem = item;
        imageLoaderReady = true;
        LoggerEx.i(tag, "onReady backgroundSubmit");
        ThreadPoolUtil.backgroundSubmit(preloadTask);
        LoggerEx.i(tag, "onReady end duration=" + playItem.getDuration());
    }

    /**
     * used for update local play list
     *
     * @param item
     */
    public void notifyDataChange(VideoInfo item) {
        LoggerEx.i(tag, "notifyDataChange imageLoaderOnReady=" + imageLoaderReady + ",path="
            + (item != null ? VideoUriUtils.transformPathForPrint(item.getPath()) : "none")
            + ", mFirstFrame == null: " + (firstFrame == null));

        if (null == firstFrame) {
            return;
        }
        // A null item skips the path check and refreshes the list; playItem is non-null here
        // because preparePlayItem sets it before any firstFrame.
        if (null != item && !StringUtils.isEqual(item.getPath(), playItem.getPath())) {
            LoggerEx.w(tag, "path not match!");
            return;
        }
        // Event 2 goes to the listener at most once per play item, since preparePlayItem resets
        // timelineShown.
        if (!timelineShown && null != previewListener) {
            timelineShown = true;
            LoggerEx.i(tag, "ready for show timeline!");
            previewListener.onEventFromSDK(2, null);
        }

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than head or bottom inflates a frame cell.
        switch (viewType) {
            case TYPE_HEAD:
                View headView = LayoutInflater.from(context).inflate(R.layout.local_video_list_layout_head,
                    parent, false);
                return new HeadHolder(headView);

            case TYPE_BOTTOM:
                View bottomView = LayoutInflater.from(context).inflate(R.layout.local_video_list_layout_bottom,
                    parent, false);
                return new BottomHolder(bottomView);

            default:
                View convertView = LayoutInflater.from(context).inflate(R.layout.local_video_list_layout_frame,
                    parent, false);
                return new FrameHolder(convertView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FrameHolder frameHolder;

        // CastUtils.cast gives null when the holder is not of the asked class; spacer holders only
        // get their width and height.
        HeadHolder headHolder = CastUtils.cast(holder, HeadHolder.class);
        if (null != headHolder) {
            setItemDimen(headHolder.itemView, true);
            return;
        }

        BottomHolder bottomHolder = CastUtils.cast(holder, BottomHolder.class);
        if (null != bottomHolder) {
            setItemDimen(bottomHolder.itemView, false);
            return;
        }

        frameHolder = CastUtils.cast(holder, FrameHolder.class);
        if (null == frameHolder) {
            LoggerEx.w(tag, "onBindViewHolder(), holder or mPlayItem is null");
            return;
        }

        ViewUtils.setVisibility(frameHolder.itemView, true);

        // Subtracts the head slot, so the first frame cell has offset 0.
        int offset = position - 1;
        LoggerEx.i(tag, "imageLoaderOnReady: " + imageLoaderReady + ", mFirstFrame != null: "
            + (firstFrame != null) + ",position=" + offset);

        // Real thumbnails are requested only once the loader is ready or a first frame exists, and
        // the duration is nonzero; otherwise the cell gets a placeholder.
        if (imageLoaderReady || firstFrame != null) {
            if (playItem != null && playItem.getDuration() != 0) {
                // Each slot is duration/frameCount wide plus 500 ms; with 60000 ms and 12 frames,
                // offset 3 gives 3 × 5000 + 500 = 15500 ms, and offset 0 gives 500 ms, the time
                // preparePlayItem uses for the first frame.
                int time = (int) (playItem.getDuration() * (1.0) / frameCount * offset
                    + 500.0);
                bindFrame(frameHolder, playItem, time, offset);
                return;
            }
        }
        bindPlaceholder(frameHolder);
    }

    private void bindFrame(FrameHolder frameHolder, VideoInfo videoInfo, int time, int positon) {
        // Checks for an existing thumbnail file for this path, size and time, which decides
        // between direct loading and a queued worker decode.
        boolean newExists = GifUtils.isTargetFileExist(videoInfo.getPath(), imageSize, imageSize, time);
        LoggerEx.i(tag, "position: " + positon + ", totalDuration: " + videoInfo.getDuration() + ", time: "
            + time + ", path: " + VideoUriUtils.transformPathForPrint(videoInfo.getPath()) + ", mFrameCount: "
            + frameCount + ", mHeadWidth: " + headWidth + ", mFootWidth:" + footWidth
            + ",mFirstFrame Got=" + (firstFrame != null) + ",targetFileExist=" + newExists
            + ", mImageViewSize:" + imageSize);
        if (newExists) {
            frameHolder.previewImage.setTag(R.id.needAnimation, false);
            FrameRequest request = new FrameRequest();
            request.setPath(videoInfo.getPath());
            request.setWidth(imageSize);
            request.setHeight(imageSize);
            request.setTimeMs(time);
            request.setImageView(frameHolder.previewImage);
            request.setKey(GifUtils.makeImageLoadTag(playItem.getPath(), time));
            // The key goes on the view before loadFrame, so a callback delivered at once already
            // finds a matching tag.
            frameHolder.previewImage.setTag(R.id.filepath_tag, request.getKey());
            request.setStartTime(videoInfo.getDuration());
            frameLoader.loadFrame(request, true, this);
        } else {
            // Shows the first frame or a plain color immediately; the FrameLoadTask constructor
            // stamps the view's filepath tag on this thread before the task is queued.
            bindPlaceholder(frameHolder);
            loadGroup.post(new FrameLoadTask(frameHolder.previewImage, videoInfo.getPath(), time,
                imageSize, positon));
            frameHolder.previewImage.setTag(R.id.needAnimation, true);
        }
    }

    /**
     * Both image views get the same content: the first-frame bitmap when one is loaded, else a
     * default-colored drawable.
     */
    private void bindPlaceholder(FrameHolder frameHolder) {
        // show the first frame bitmap if loaded, use the default background color if not loaded
        if (null != firstFrame && null != firstFrame.getBitmap()) {
            ViewUtils.setImageBitmap(frameHolder.firstFrameImage, firstFrame.getBitmap());
            ViewUtils.setImageBitmap(frameHolder.previewImage, firstFrame.getBitmap());
        } else {
            ViewUtils.setImageDrawable(frameHolder.firstFrameImage, new ColorDrawable(ResUtils.getColor(
                R.color.image_bg_default_color)));
            ViewUtils.setImageDrawable(frameHolder.previewImage, new ColorDrawable(ResUtils.getColor(
                R.color.image_bg_default_color)));
        }
    }

    /**
     * Height is always imageSize; the width comes from setHeadFootWidth and is 0 until that is
     * called.
     */
    private void setItemDimen(View headView, boolean head) {
        if (head) {
            ViewUtils.setViewDimen(headView, headWidth, imageSize);
        } else {
            ViewUtils.setViewDimen(headView, footWidth, imageSize);
        }
    }

    public int getImageSize() {
        return imageSize;
    }

    public int getFrameItemCount() {
        // Zero until a play item exists, which makes getItemCount zero too.
        return playItem != null ? frameCount : 0;
    }

    @Override
    public int getItemCount() {
        // Frames plus one head and one bottom spacer, such as 12 frames giving 14 items; with no
        // frames even the spacers are left out.
        return getFrameItemCount() == 0 ? 0 : getFrameItemCount() + 1 + 1;
    }

    /**
     * prepare play item, reset status and show first frame asap
     *
     * @param item current play item
     */
    public void preparePlayItem(VideoInfo item, IPreviewFrameListener previewListener) {
        if (null == item) {
            return;
        }
        // Drops queued FrameLoadTasks and first-frame decodes of the previous item before the
        // shared state is reset.
        WorkerThreadPool.cleanWorkerMsg(tag);
        timelineShown = false;
        this.previewListener = previewListener;
        firstFrame = null;
        imageLoaderReady = false;
        playItem = item;
        frameCount = LocalFrameUtils.makeFrameCount(item.getDuration());
        frameLoader.setDataSource(item.getPath());

        frameCallback.onVideoInfo(item);
        // First choice: a cached thumbnail at 500 ms, read synchronously on the calling thread.
        boolean existFirstFrame = GifUtils.isTargetFileExist(item.getPath(), imageSize, imageSize,
            500);
        LoggerEx.i(tag, "preparePlayItem, path: " + VideoUriUtils.transformPathForPrint(playItem.getPath()) +
            ", mFrameCount: " + frameCount + ", firstFrame Exist: " + existFirstFrame);
        if (existFirstFrame) {
            Bitmap bitmap = frameLoader.getFirstFrame(playItem.getPath(), imageSize, imageSize, 500, context);
            firstFrame = new FirstFrame(playItem.getPath(), bitmap);
            return;
        }

        // Second choice: a lookup with zero size and time; the full bitmap is scaled down by a
        // matrix built from imageSize and its width.
        boolean existPhotosFirstFrame = GifUtils.isTargetFileExist(item.getPath(), 0, 0, 0);

        if (existPhotosFirstFrame) {
            LoggerEx.i(tag, "first frame from photos begin.");
            Bitmap bitmap = frameLoader.getBitmap(playItem.getPath(), 0, 0, 0, false);
            if (null != bitmap) {
                LoggerEx.i(tag, "ori bitmap size: " + (bitmap.getByteCount() * 1.0) / 1024 / 1024 + "M, bitmap width: "
                    + bitmap.getWidth() + ", bitmap height: " + bitmap.getHeight());
                Matrix matrix = VPlayerUtil.createMatrix(imageSize, bitmap.getWidth(), 0);
                Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                LoggerEx.i(tag, "after scale, bitmap size: " + (scaled.getByteCount() * 1.0) / 1024 / 1024
                    + "M, bitmap width: " + scaled.getWidth() + ", bitmap height: " + scaled.getHeight());
                firstFrame = new FirstFrame(playItem.getPath(), scaled);
                return;
            } else {
                LoggerEx.w(tag, "first frame from photos null.");
            }
        }

        // Last choice: decode on the worker, then install on the main thread only if the play item
        // still has the same path, and refresh through notifyDataChange.
        final String path = item.getPath();
        loadGroup.post(new Runnable() {
            @Override
            public void run() {
                LoggerEx.w(tag, "miss first bitmap try to get first frame path="
                    + VideoUriUtils.transformPathForPrint(path));
                Bitmap bitmap = frameLoader.getFirstFrame(path, imageSize, imageSize, 500,
                    context);
                final FirstFrame frame = new FirstFrame(path, bitmap);
                ThreadPoolUtil.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (null == playItem) {
                            return;
                        }
                        if (!StringUtils.isEqual(playItem.getPath(), frame.getPath())) {
                            LoggerEx.w(tag, "notifyDataChange, path not matched.");
                            return;
                        }
                        firstFrame = frame;
                        notifyDataChange(playItem);
                    }
                });
            }
        });
    }

    /** {@inheritDoc} */
    @Override
    public int getItemViewType(int position) {
        // With 12 frames, position 0 is the head, 1 to 12 are frames and 13 is the bottom.
        int count = getFrameItemCount();
        if (position < HEAD_POSITION + 1) {
            return TYPE_HEAD;
        }

        if (position >= count + 1) {
            return TYPE_BOTTOM;
        }

        return TYPE_FRAME;
    }

    public int getFrameCount() {
        return frameCount;
    }

    public void setHeadFootWidth(int headWidth, int footWidth) {
        this.headWidth = headWidth;
        this.footWidth = footWidth;
    }

    /**
     * release resource like worker thread
     */
    public void release() {
        // After this the worker under tag is gone, so later posts through loadGroup should not be
        // expected to run.
        if (null != frameLoader) {
            frameLoader.release();
        }
        if (null != loadGroup) {
            WorkerThreadPool.releaseWorker(tag);
        }
    }

    static class BottomHolder extends RecyclerView.ViewHolder {

        BottomHolder(View itemView) {
            super(itemView);
        }
    }

    static class HeadHolder extends RecyclerView.ViewHolder {

        HeadHolder(View itemView) {
            super(itemView);
        }
    }

    public static class FrameHolder extends RecyclerView.ViewHolder {
        VSImageView previewImage;
        VSImageView firstFrameImage;

        FrameHolder(View itemView) {
            super(itemView);
            previewImage = itemView.findViewById(R.id.local_frame_pre);
            firstFrameImage = itemView.findViewById(R.id.first_frame);
        }
    }

    public static class FirstFrame {
        private String path;
        private Bitmap bitmap;

        public FirstFrame(String path, Bitmap bitmap) {
            this.path = path;
            this.bitmap = bitmap;
        }

        public String getPath() {
            return path;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }

    /**
     * Built on the binding thread and run on the worker; the constructor's tag stamp lets
     * onFrameLoaded match the later result to the view.
     */
    class FrameLoadTask implements Runnable {
        private final VSImageView imageView;
        private final String path;
        private final int time;
        private final int size;
        private final int position;

        private FrameRequest makeLoadData() {
            LoggerEx.d(tag, "makeLoadData, position: " + position + ", path: " + path + ", time: "
                + time + ", imageView.hashCode(): " + imageView.hashCode());

            // Returns null when the current item's duration is 0.
            long duration = playItem.getDuration();
            if (duration == 0) {
                return null;
            }

            FrameRequest request = new FrameRequest();
            request.setPath(path);
            request.setWidth(size);
            request.setHeight(size);
            request.setTimeMs(time);
            request.setImageView(imageView);
            request.setKey(GifUtils.makeImageLoadTag(path, time));
            request.setStartTime(duration);
            return request;
        }

        public FrameLoadTask(VSImageView imageView, String path, int time, int size, int pos) {
            this.imageView = imageView;
            this.path = path;
            this.time = time;
            this.size = size;
            this.position = pos;
            imageView.setTag(R.id.filepath_tag, GifUtils.makeImageLoadTag(path, time));
        }

        @Override
        public void run() {
            // Skips the load if the play item changed to another path after the task was queued.
            if (null == playItem || null == frameLoader || !StringUtils.isEqual(path, playItem.getPath())) {
                LoggerEx.w(tag, "invalid status playItem,loader,imageLoaderOnReady,same file="
                    + (playItem != null) + "," + (frameLoader != null));
                return;
            }
            frameLoader.loadFrame(makeLoadData(), false, LocalVideoListFrameAdapter.this);
        }
    }

    /**
     * Runs on the background pool and walks frames 1 to frameCount − 1, decoding those with no
     * file yet; frame 0 is the 500 ms first frame that preparePlayItem handles.
     */
    private Runnable preloadTask = new Runnable() {
        @Override
        public void run() {
            if (!imageLoaderReady || playItem == null || playItem.getDuration() <= 0) {
                return;
            }
            String path = playItem.getPath();
            long totalDuration = playItem.getDuration();
            // Recomputed locally from the same duration, with the same helper preparePlayItem uses
            // for the field.
            int frameCount = LocalFrameUtils.makeFrameCount(totalDuration);
            LoggerEx.d(tag, "async start load begin! mFrameCount=" + frameCount + ",path=" + path);
            for (int i = FIRST_FRAME_ORDER; i < frameCount; i++) {
                try {
                    if (!imageLoaderReady) {
                        return;
                    }

                    // The same slot formula as onBindViewHolder, so the files found here match the
                    // keys used when binding.
                    int timeMs = (int) (totalDuration * 1.0 / frameCount * i
                        + 500.0);
                    if (!GifUtils.isTargetFileExist(path, imageSize, imageSize, timeMs)) {
                        // Each returned bitmap is recycled at once and only the decode itself is
                        // kept for later lookups.
                        Bitmap loadRet = frameLoader.getBitmap(path, imageSize, imageSize, timeMs, true);
                        if (null != loadRet && !loadRet.isRecycled()) {
                            loadRet.recycle();
                        }
                    }
                } catch (Throwable e) {
                    // Any Throwable ends the whole pass, not just the current frame.
                    LoggerEx.e(tag, "async load failed!", e);
                    break;
                }
            }
            LoggerEx.d(tag, "async start load finish!");
        }
    };
}
