/*
 * Builds a photo collage from a list of media path strings and saves the finished image.
 * requestAutoCrop parses the paths into MediaItems on the thread pool. The completion callback
 * sorts the items, decodes each image in parallel and fills placeholder face lists, then waits on
 * a two-count latch before picking a template and a recommended crop rect per image. save writes
 * the composed bitmap as a JPEG in the background. Results go to observers through LiveData,
 * mostly wrapped in one-shot Events, while the busy flags and the latch reject overlapping
 * requests.
 */
package com.huawei.photos.feature.collages;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.Future;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.android.gallery3d.util.ThreadPool;
import com.huawei.gallery.displayengine.DisplayEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class CollagesViewModel extends ViewModel {
    private static final String TAG = LogTags.getAppTag(CollagesViewModel.class.getSimpleName());

    /**
     * Prompt messages for the UI, posted from background jobs with postValue and read once each
     * through Event.
     */
    private MutableLiveData<Event<PromptMessage>> mPromptMessage = new MutableLiveData<>();

    private MutableLiveData<Event<Object>> mPieceSelectedEvent = new MutableLiveData<>();

    private MutableLiveData<Event<Object>> mPieceDeSelectedEvent = new MutableLiveData<>();

    /**
     * Holds a list of (bitmap, recommended rect) pairs plus the template id pair, or an empty list
     * with (-1, -1) when fewer than two images decoded; it is not an Event, so a new observer
     * receives the last value again.
     */
    private MutableLiveData<Pair<List<Pair<Bitmap, RectF>>, Pair<Integer, Integer>>> mAutoCropResult =
            new MutableLiveData<>();

    /**
     * On a successful save, carries the saved file path and the bitmap's (width, height).
     */
    private MutableLiveData<Event<Pair<String, Pair<Integer, Integer>>>> mSaveResult = new MutableLiveData<>();

    private MutableLiveData<Event<Object>> mStartSwapAnimationEvent = new MutableLiveData<>();

    /**
     * Created with count 2 for each auto-crop run: one countDown comes from the decode callbacks
     * once every item is handled, the other from requestFaces.
     */
    private CountDownLatch mImageJobCountDownLatch;

    /**
     * Counts finished decode callbacks, failures included; when it reaches the item count, the
     * image half of the latch is released.
     */
    private AtomicInteger mDisposedImageCount;

    private ThreadPool mThreadPool;

    private DataManager mDataManager;

    /**
     * One slot per sorted item, written by index from the decode callbacks; a slot left null marks
     * an image that failed to decode or rotate.
     */
    private CopyOnWriteArrayList<Bitmap> mBitmaps = new CopyOnWriteArrayList<>();

    /**
     * Futures of the current decode batch, cancelled when a new batch starts or the model is
     * cleared.
     */
    private List<Future<Bitmap>> mDecodeFutures = new ArrayList<>();

    private Future<List<MediaItem>> mParseMediaItemsFuture;

    private Future<Boolean> mSaveImageFuture;

    // {@code List<Rectangle Face area list>}
    private List<List<RectF>> mFaceRects;

    // current collages piece bitmap's
    private List<Matrix> mPieceMatrices = new ArrayList<>(9);

    /**
     * Bitmaps that decoded successfully, in sorted order; each is added together with a fresh
     * Matrix, so it lines up one-to-one with mPieceMatrices.
     */
    private List<Bitmap> mPieceBitmaps = new ArrayList<>(9);

    /**
     * Pair set by selectTemplate during auto-crop; (-1, -1) until then, and setSelectedTemplateId
     * replaces only the first component.
     */
    private Pair<Integer, Integer> mTemplateId = new Pair<>(-1, -1);

    private MutableLiveData<Boolean> mIsShowBorder = new MutableLiveData<>();

    /**
     * Set when ParseItemsJob starts running and cleared at the start of startDecodingImages; while
     * true, requestAutoCrop does nothing.
     */
    private boolean mIsParsingPathItems = false;

    /**
     * Set inside the save job and cleared by its completion callback; save calls made while it is
     * true are dropped.
     */
    private boolean mIsSavingImage = false;

    /**
     * Null arguments leave the fields null, and requestAutoCrop and save then return without doing
     * anything.
     */
    CollagesViewModel(ThreadPool threadPool, DataManager dataManager) {
        if (threadPool != null) {
            mThreadPool = threadPool;
        }
        if (dataManager != null) {
            mDataManager = dataManager;
        }
    }

    public LiveData<Event<PromptMessage>> getPromptMessage() {
        return mPromptMessage;
    }

    public LiveData<Event<Object>> getPieceSelectedEvent() {
        return mPieceSelectedEvent;
    }

    public LiveData<Event<Object>> getPieceDeSelectedEvent() {
        return mPieceDeSelectedEvent;
    }

    public LiveData<Event<Pair<String, Pair<Integer, Integer>>>> getSaveResult() {
        return mSaveResult;
    }

    public LiveData<Event<Object>> getStartSwapAnimationEvent() {
        return mStartSwapAnimationEvent;
    }

    public List<Bitmap> getPieceBitmaps() {
        return mPieceBitmaps;
    }

    public List<Matrix> getPieceMatrices() {
        return mPieceMatrices;
    }

    public Pair<Integer, Integer> getTemplateId() {
        return mTemplateId;
    }

    public void setSelectedTemplateId(int templateId) {
        mTemplateId = new Pair<>(templateId, mTemplateId.second);
    }

    /**
     * Lazily defaults to true on first access; it uses setValue, which LiveData only allows on the
     * main thread.
     */
    public LiveData<Boolean> getIsShowBorderLiveData() {
        if (mIsShowBorder.getValue() == null) {
            mIsShowBorder.setValue(true);
        }
        return mIsShowBorder;
    }

    /**
     * An unset value counts as shown, matching the lazy default above.
     */
    public boolean isShowBorder() {
        return mIsShowBorder.getValue() == null ? true : mIsShowBorder.getValue();
    }

    /**
     * Reports every call, but updates the LiveData only on a real change, so observers are not
     * notified twice with the same value.
     */
    public void showBorder(boolean show) {
        ReportToBigDataUtils.report(ReportToBigDataUtils.COLLAGES_BOLDER_ID,
                String.format("{Frame:%d}", show ? 1 : 0));
        if (isShowBorder() != show) {
            mIsShowBorder.setValue(show);
        }
    }

    public void onPieceSelected() {
        // A fresh Object serves as the content because the Event constructor rejects null.
        mPieceSelectedEvent.setValue(new Event<>(new Object()));
    }

    public void onPieceDeselected() {
        mPieceDeSelectedEvent.setValue(new Event<>(new Object()));
    }

    public LiveData<Pair<List<Pair<Bitmap, RectF>>, Pair<Integer, Integer>>> getAutoCropResult() {
        return mAutoCropResult;
    }

    /**
     * Cancels every decode, parse and save job that is still pending.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        for (Future<Bitmap> job : mDecodeFutures) {
            if (job != null) {
                job.cancel();
            }
        }
        if (mParseMediaItemsFuture != null) {
            mParseMediaItemsFuture.cancel();
        }
        if (mSaveImageFuture != null) {
            mSaveImageFuture.cancel();
        }
    }

    /**
     * Ignored while a dependency is missing or while a parse or decode batch is running; otherwise
     * any earlier parse future is cancelled before the new one is submitted.
     */
    public void requestAutoCrop(List<String> paths) {
        if (mThreadPool == null) {
            return;
        }
        if (mDataManager == null) {
            return;
        }
        if (isHandlingImages()) {
            return;
        }
        if (mParseMediaItemsFuture != null) {
            mParseMediaItemsFuture.cancel();
        }
        // The completion callback passes the finished future to startDecodingImages, which blocks
        // on the latch until decoding ends.
        mParseMediaItemsFuture = mThreadPool.submit(new ParseItemsJob(paths), future -> {
            startDecodingImages(future);
        });
    }

    private boolean isHandlingImages() {
        if (mIsParsingPathItems) {
            return true;
        }
        // After a run the latch stays at zero, so a finished batch no longer counts as busy.
        if (mImageJobCountDownLatch != null && mImageJobCountDownLatch.getCount() > 0) {
            return true;
        }
        return false;
    }

    private void startDecodingImages(Future<List<MediaItem>> future) {
        // Cleared first, so a cancelled or empty parse still lets the next requestAutoCrop
        // through.
        mIsParsingPathItems = false;
        if (mParseMediaItemsFuture != null && mParseMediaItemsFuture.isCancelled()) {
            return;
        }
        List<MediaItem> items = future.get();
        if (items == null) {
            items = new ArrayList<>();
        }
        // An empty result posts nothing, so getAutoCropResult observers get no update for this
        // request.
        if (items.size() == 0) {
            return;
        }
        // Sorting before any index is assigned fixes the order shared by mBitmaps, mFaceRects and
        // the piece lists.
        CollagesUtils.sortMediaItemsByRatio(items);
        // The latch must exist before both request calls, because requestFaces counts it down at
        // once and decode callbacks may finish quickly.
        mImageJobCountDownLatch = new CountDownLatch(2);
        requestImages(items);
        requestFaces(items);
        try {
            // Blocks this thread until every decode callback has run; an interrupt logs the error
            // and skips posting any result.
            mImageJobCountDownLatch.await();
            returnAutoCropResult();
        } catch (InterruptedException e) {
            GalleryLog.d(TAG, "Failed to execute image jobs:" + e.getMessage());
        }
    }

    private void requestImages(List<MediaItem> items) {
        if (items == null) {
            return;
        }
        if (mThreadPool == null) {
            return;
        }
        // Fills the list with nulls so each callback can set its own index in any completion
        // order; for 3 items the list starts as [null, null, null], and item 1 finishing first
        // fills slot 1.
        mBitmaps.clear();
        int itemCount = items.size();
        for (int i = 0; i < itemCount; i++) {
            mBitmaps.add(null);
        }
        for (Future<Bitmap> job : mDecodeFutures) {
            if (job != null) {
                job.cancel();
            }
        }
        mDisposedImageCount = new AtomicInteger(0);
        mDecodeFutures.clear();
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            MediaItem item = items.get(i);
            final int rotation = item.getRotation();
            GalleryLog.d(TAG, String.format(Locale.ROOT, "rotation: %d ", rotation) + item.getDisplayName());
            Future<Bitmap> future = mThreadPool.submit(item.requestImage(16), bitmapFuture -> {
                Bitmap bitmap = bitmapFuture.get();
                if (bitmap != null) {
                    GalleryLog.d(TAG, String.format(Locale.ROOT, "bitmap size: %d, %d ",
                            bitmap.getWidth(), bitmap.getHeight()) + item.getDisplayName());
                    // An empty Optional leaves the slot null, which returnAutoCropResult later
                    // counts as a failed image.
                    Optional<Bitmap> adjustedBitmap = CollagesUtils.rotateBitmap(bitmap, rotation);
                    adjustedBitmap.ifPresent(newBitmap -> {
                        GalleryLog.d(TAG, "set decoded: " + index + " " + item.getDisplayName());
                        DisplayEngine.processThumbnailIfEnable(DisplayEngine.ThumbnailType.HALFSCREEN,
                                newBitmap, newBitmap, item);
                        mBitmaps.set(index, newBitmap);
                    });
                } else {
                    GalleryLog.d(TAG, "Failed to decode: " + item.getDisplayName());
                }
                // check whether all the image items have been handled
                if (mDisposedImageCount != null && mDisposedImageCount.incrementAndGet() == items.size()
                        && mImageJobCountDownLatch != null) {
                    mImageJobCountDownLatch.countDown();
                }
          });
            mDecodeFutures.add(future);
        }
    }

    /**
     * Gives each item an empty face list, so later crop suggestions get no face areas, then
     * releases the face half of the latch at once.
     */
    private void requestFaces(List<MediaItem> items) {
        if (mThreadPool == null) {
            GalleryLog.d(TAG, "mThreadPool is null");
            return;
        }
        // fake face rect list
        mFaceRects = Stream.generate(ArrayList<RectF>::new).limit(items.size()).collect(Collectors.toList());
        if (mImageJobCountDownLatch != null) {
            mImageJobCountDownLatch.countDown();
        }
    }

    private void returnAutoCropResult() {
        // A null list or a size mismatch returns without posting anything.
        if (mBitmaps == null || mFaceRects == null) {
            return;
        }
        if (mBitmaps.size() != mFaceRects.size()) {
            return;
        }
        mPieceBitmaps.clear();
        mPieceMatrices.clear();
        List<List<RectF>> faceRects = new ArrayList<>();
        // count the number of null objects in mBitmaps
        for (int i = 0; i < mBitmaps.size(); i++) {
            if (mBitmaps.get(i) == null) {
                GalleryLog.d(TAG, "something is wrong: " + i);
                continue;
            }
            mPieceBitmaps.add(mBitmaps.get(i));
            mPieceMatrices.add(new Matrix());
            // We need to make both mPieceBitmaps and mFaceRects have the same size, or the recommended rect
            // generated later by getRecommendedRect method will be confused.
            if (mFaceRects.get(i) == null) {
                faceRects.add(new ArrayList<>());
            } else {
                faceRects.add(mFaceRects.get(i));
            }
        }
        // For example, 5 items with 2 failed decodes leave 3 pieces, so nullObjCount is 2 and a
        // prompt is posted with 2 as its argument.
        int nullObjCount = mBitmaps.size() - mPieceBitmaps.size();
        if (nullObjCount > 0) {
            List<Object> args = new ArrayList<>();
            args.add(Integer.valueOf(nullObjCount));
            PromptMessage msg = new PromptMessage(-2147090432, nullObjCount, args);
            mPromptMessage.postValue(new Event<>(msg));
        }
        List<Pair<Bitmap, RectF>> bitmaps = new ArrayList<>();
        // Collages should contain at least 2 pictures.
        if (mPieceBitmaps.size() < 2) {
            // The (-1, -1) template tells observers that no collage layout was chosen.
            mAutoCropResult.postValue(new Pair<>(bitmaps, new Pair<>(-1, -1)));
            return;
        }
        // Index i of the ratios, of faceRects and of mPieceBitmaps all refer to the same image,
        // which getRecommendedRect relies on.
        mTemplateId = CollagesUtils.selectTemplate(mPieceBitmaps);
        int amount = mPieceBitmaps.size();
        List<Float> ratios = CollagesUtils.getAreasRatio(amount, mTemplateId.first);
        for (int i = 0; i < amount; i++) {
            List<RectF> faceRectList = faceRects.get(i);
            RectF rectF = CollagesUtils.getRecommendedRect(mPieceBitmaps.get(i), ratios.get(i), faceRectList);
            bitmaps.add(new Pair<>(mPieceBitmaps.get(i), rectF));
        }
        mAutoCropResult.postValue(new Pair<>(bitmaps, mTemplateId));
    }

    /**
     * Dropped when the bitmap is null, a save is running or there is no thread pool; once the job
     * runs, the bitmap is recycled in the finally block whatever the outcome, so the caller must
     * not use it afterwards.
     */
    public void save(Bitmap bitmap) {
        if (bitmap == null || mIsSavingImage || mThreadPool == null) {
            GalleryLog.d(TAG, "Invalid bitmap or saving image in progress" + mIsSavingImage);
            return;
        }
        if (mSaveImageFuture != null) {
            mSaveImageFuture.cancel();
        }
        mSaveImageFuture = mThreadPool.submit(new BaseJob<Boolean>() {
            @Override
            public Boolean run(ThreadPool.JobContext jobContext) {
                mIsSavingImage = true;
                String filePath = Utils.getCollageFileSavePath();
                File file = new File(filePath);
                try (FileOutputStream outputStream = new FileOutputStream(file)) {
                    boolean isCompressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    // Success is judged by the compress result and whether the file exists. Only on
                    // success are the path and pixel size posted to getSaveResult.
                    if (!isCompressed || !file.exists()) {
                        mPromptMessage.postValue(new Event<>(
                                new PromptMessage(-2147024893)));
                    } else {
                        mPromptMessage.postValue(new Event<>(
                                new PromptMessage(-2147024892)));
                        Pair<String, Pair<Integer, Integer>> result = new Pair<>(filePath,
                                new Pair<>(bitmap.getWidth(), bitmap.getHeight()));
                        mSaveResult.postValue(new Event<>(result));
                    }
                } catch (IOException e) {
                    mPromptMessage.postValue(new Event<>(
                            new PromptMessage(-2147024893)));
                    GalleryLog.w(TAG, e.getMessage());
                } finally {
                    bitmap.recycle();
                }
                // Always returns true; the outcome reaches the UI only through the prompt and
                // save-result LiveData.
                return true;
            }

            @Override
            public String workContent() {
                return "saving collages image";
            }
        }, future -> {
            // Clears the busy flag after the job ends, whatever the result.
            mIsSavingImage = false;
        });
    }

    public void startSwapAnimation() {
        // postValue lets this be called from any thread.
        mStartSwapAnimationEvent.postValue(new Event<>(new Object()));
    }


    /**
     * Resolves each path string through DataManager; entries that are missing or not MediaItems
     * are logged and skipped, so the result may be shorter than the input, and a null path list
     * yields an empty result.
     */
    private class ParseItemsJob extends BaseJob<List<MediaItem>> {
        private List<String> mPaths = new ArrayList<>();

        ParseItemsJob(List<String> paths) {
            if (paths != null) {
                mPaths = paths;
            }
        }

        @Override
        public List<MediaItem> run(ThreadPool.JobContext jobContext) {
            mIsParsingPathItems = true;
            List<MediaItem> items = new ArrayList<>();
            for (String s : mPaths) {
                Path path = Path.fromString(s);
                MediaObject mediaObject = null;
                if (mDataManager != null) {
                    mediaObject = mDataManager.getMediaObject(path).orElse(null);
                }
                if (mediaObject instanceof MediaItem) {
                    MediaItem item = (MediaItem) mediaObject;
                    items.add(item);
                } else {
                    GalleryLog.d(TAG, "Failed to parse:" + s);
                }
            }
            // Cancellation is checked only after the whole loop; the empty list makes
            // startDecodingImages return without decoding.
            if (jobContext != null && jobContext.isCancelled()) {
                // return an empty list if this job is cancelled.
                return new ArrayList<>();
            }
            return items;
        }

        @Override
        public String workContent() {
            return "parsing media objects";
        }
    }
}
