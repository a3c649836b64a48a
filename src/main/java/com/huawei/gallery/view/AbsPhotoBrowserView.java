/*
 * Adapts the photo browser's view contract to a gallery activity. Progress-bar and screen-nail
 * calls act on the per-page facade that the adapter returns for a position. Accessibility text is
 * built in background jobs from the thread pool. Each of the three Future fields holds the latest
 * job of one kind, and a new request cancels the earlier job before submitting. Job callbacks
 * return early if cancelled or if the activity is finishing or destroyed, and otherwise post to
 * the UI thread to set an announcement, a content description or an accessibility delegate.
 * Position-based calls do nothing until setAdapter has been called.
 */
package com.huawei.gallery.view;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.Future;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.ImageUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ThreadPool;
import com.huawei.android.hicloud.album.service.vo.FileData;
import com.huawei.gallery.accessibility.AccessibilityUtils;
import com.huawei.gallery.actionbar.DetailActionMode;
import com.huawei.gallery.actionbar.GalleryActionBar;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.contracts.PhotoBrowserContract;
import com.huawei.gallery.feature.distributeshare.DistributeSharePolicy;
import com.huawei.gallery.view.app.singlephoto.SinglePhotoBrowseFacade;
import com.huawei.gallery.view.ui.PhotoBrowsePaperAdapter;
import com.huawei.gallery.view.ui.ScreenNail;
import com.huawei.photos.R;
import com.huawei.uikit.hwviewpager.widget.HwViewPager;

import java.util.Locale;
import java.util.Optional;

public class AbsPhotoBrowserView implements PhotoBrowserContract.View {

    private static final String TAG = LogTags
            .getAppTag(AbsPhotoBrowserView.class.getSimpleName());

    /**
     * Action id set on accessibility-focus events that carry the item's URI text; it is only
     * assigned to the event here.
     */
    private static final int ACTION_TYPE_VIEW_ACCESSIBILITY_FOCUSED = 1000;

    private PhotoBrowsePaperAdapter mAdapter;

    private AbstractGalleryActivity mActivity;

    /**
     * Pending description job for a photo view; each setDescriptionForAccessibility call cancels
     * it and replaces it.
     */
    private Future<?> mPhotoViewParsingFileInfoTask;

    /**
     * Pending announcement job for the view pager; each announceForAccessibility call cancels it
     * and replaces it.
     */
    private Future<?> mViewPagerParsingFileInfoTask;

    /**
     * Pending URI lookup; cancelled at the start of every addUriToAccessibilityEvent call, even
     * when no new job follows.
     */
    private Future<?> mParsingUriTask;

    public AbsPhotoBrowserView(AbstractGalleryActivity activity) {
        this.mActivity = activity;
    }

    @Override
    public Activity getActivity() {
        return mActivity;
    }

    @Override
    public void setAdapter(PhotoBrowsePaperAdapter adapter) {
        this.mAdapter = adapter;
    }

    @Override
    public void showLoadingProgressBar(int position) {
        if (mActivity == null) {
            GalleryLog.debug(TAG, "showLoadingProgressBar invalid activity");
            return;
        }
        // The position and adapter are checked inside the runnable, when it runs on the UI thread,
        // so a negative position or an unset adapter turns it into a no-op.
        mActivity.runOnUiThread(() -> {
            if (position < 0 || mAdapter == null) {
                return;
            }
            SinglePhotoBrowseFacade singlePhotoBrowseFacade = mAdapter.get(position);
            if (singlePhotoBrowseFacade == null) {
                return;
            }
            singlePhotoBrowseFacade.showLoadingProgressBar();
        });
    }

    @Override
    public void hideLoadingProgressBar(int position) {
        if (mActivity == null) {
            GalleryLog.debug(TAG, "hideLoadingProgressBar invalid activity");
            return;
        }
        // Same UI-thread posting and checks as showLoadingProgressBar.
        mActivity.runOnUiThread(() -> {
            if (position < 0 || mAdapter == null) {
                return;
            }
            SinglePhotoBrowseFacade singlePhotoBrowseFacade = mAdapter.get(position);
            if (singlePhotoBrowseFacade == null) {
                return;
            }
            singlePhotoBrowseFacade.hideLoadingProgressBar();
        });
    }

    @Override
    public void update(int position, ScreenNail screenNail) {
        // Unlike the progress-bar methods, this runs on the caller's thread; a position with no
        // facade is skipped without logging.
        if (position < 0 || mAdapter == null) {
            GalleryLog.warning(TAG, "illegal position " + position + " for update photo");
            return;
        }
        Optional.ofNullable(mAdapter.get(position))
                .ifPresent(facade -> facade.setScreenNail(screenNail));
    }

    @Override
    public void announceForAccessibility(HwViewPager viewPager, MediaItem item, int position,
            boolean isImmersive, boolean isRtl) {
        if (viewPager == null) {
            GalleryLog.debug(TAG, "mViewPager is null");
            return;
        }
        // Cancel any earlier announcement job before starting one for the new item.
        if (null != mViewPagerParsingFileInfoTask) {
            mViewPagerParsingFileInfoTask.cancel();
            mViewPagerParsingFileInfoTask = null;
        }
        if (mActivity == null) {
            return;
        }
        // The file-info extra text is parsed off the UI thread, and the callback joins it to the
        // localized description with "; " before announcing on the UI thread. For description D
        // and extra text E the announcement is "D; E"; an empty extra still gives "D; ".
        mViewPagerParsingFileInfoTask = mActivity.getThreadPool()
                .submit(new ParseFileInfoExpandJob(item), future -> {
                    if (future == null || future.isCancelled()) {
                        return;
                    }
                    String expand = future.get();
                    if (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed()) {
                        return;
                    }
                    mActivity.runOnUiThread(() -> {
                        String announcement = getDescription(item, isImmersive, isRtl, position)
                                + "; " + expand;
                        viewPager.announceForAccessibility(announcement);
                    });
                });
    }

    @Override
    public void setDescriptionForAccessibility(View view, MediaItem item, int position,
            boolean isImmersive, boolean isRtl) {
        // Returns unless touch exploration is on, so no jobs run when no screen reader is
        // exploring by touch.
        if (mActivity == null || !AccessibilityUtils.isTouchExplorationEnabled(mActivity)
                || null == view || null == item) {
            return;
        }
        if (null != mPhotoViewParsingFileInfoTask) {
            mPhotoViewParsingFileInfoTask.cancel();
            mPhotoViewParsingFileInfoTask = null;
        }
        mPhotoViewParsingFileInfoTask = mActivity.getThreadPool()
                .submit(new ParseFileInfoExpandJob(item), future -> {
                    if (future == null || future.isCancelled()) {
                        return;
                    }
                    String expand = future.get();
                    if (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed()) {
                        return;
                    }
                    mActivity.runOnUiThread(() -> {
                        String description = getDescription(item, isImmersive, isRtl, position)
                                + "; " + expand;
                        view.setContentDescription(description);
                    });
                });
        // Starts right after the description job and runs alongside it; the two jobs set different
        // things on the view (content description versus delegate).
        addUriToAccessibilityEvent(view, item);
    }

    private void addUriToAccessibilityEvent(final View view, final MediaItem item) {
        if (null != mParsingUriTask) {
            mParsingUriTask.cancel();
            mParsingUriTask = null;
        }
        // items of media type other than 2 only get their focus announcement text cleared
        if (item.getMediaType() != 2 && !mActivity.isFinishing() && !mActivity.isDestroyed()) {
            mActivity.runOnUiThread(() -> {
                view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                    @Override
                    public void sendAccessibilityEventUnchecked(View view, AccessibilityEvent event) {
                        if (event != null &&
                                event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
                            event.getText().clear();
                        }
                        super.sendAccessibilityEventUnchecked(view, event);
                    }
                });
            });
            // Returns without submitting a URI job, so only media type 2 items get the
            // URI-carrying delegate.
            return;
        }
        mParsingUriTask = mActivity.getThreadPool()
                .submit(new ParseUriJob(item), future -> {
                    if (future == null || future.isCancelled()) {
                        return;
                    }
                    Uri uri = future.get();
                    // ParseUriJob returns Uri.EMPTY when cancelled or when it has no item, and
                    // null when the item has no content URI; in both cases the view's delegate is
                    // left unchanged.
                    if (uri == null || uri == Uri.EMPTY) {
                        return;
                    }
                    if (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed()) {
                        return;
                    }
                    mActivity.runOnUiThread(() -> {
                        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                            @Override
                            public void sendAccessibilityEventUnchecked(View view,
                                    AccessibilityEvent event) {
                                if (event != null &&
                                        event.getEventType() ==
                                                AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
                                    // On focus events the text is replaced by the URI string alone
                                    // and the custom action is set, then the event is dispatched
                                    // as usual.
                                    event.setAction(ACTION_TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                                    event.getText().clear();
                                    event.getText().add(uri.toString());
                                }
                                super.sendAccessibilityEventUnchecked(view, event);
                            }
                        });
                    });
                });
    }

    /**
     * Builds a format string in steps and fills in the position last. The type word comes from the
     * localized pair: first for media type 4, second otherwise, empty when the item is null. Then
     * "%d, " and the date, time and location text are appended. When not immersive, the whole
     * string is wrapped in the immersive_browsing resource format. Example: type "Photo", date
     * text "X", position 3 gives "Photo%d, X" and then "Photo3, X".
     */
    private String getDescription(MediaItem item, boolean isImmersive, boolean isRtl, int position) {
        String accessibility = "";
        Pair<String, String> accessibilityPair = ImageUtils.getLocalizedType();
        if (item != null) {
            accessibility = (item.getMediaType() == 4) ? accessibilityPair.first
                    : accessibilityPair.second;
        } else {
            GalleryLog.debug(TAG, "getViewPagerDescription : mCurrentPhoto is null");
        }
        accessibility += "%d, " + getDateTimeAndLocation(item, isRtl);
        if (!isImmersive && mActivity != null) {
            String preAccessibility = mActivity
                    .getString(R.string.immersive_browsing);
            accessibility = String.format(Locale.ROOT, preAccessibility, accessibility);
        }
        return String.format(Locale.ROOT, accessibility, position);
    }

    /**
     * In RTL mode the time and location come from the action bar's current mode, but only when
     * that mode is a DetailActionMode; otherwise all parts stay empty. Outside RTL mode the item's
     * detail show time is formatted as a locale-dependent short date followed by the time, with no
     * location. Null strings become "", so the concatenation never contains "null".
     */
    private String getDateTimeAndLocation(MediaItem item, boolean isRtl) {
        String dateTime = "";
        String dateTimeDependLocal = "";
        String location = "";
        if (isRtl && mActivity != null) {
            GalleryActionBar galleryActionBar = mActivity.getGalleryActionBar();
            if (galleryActionBar != null
                    && galleryActionBar.getCurrentMode() instanceof DetailActionMode) {
                DetailActionMode currentMode = (DetailActionMode) galleryActionBar.getCurrentMode();
                dateTime = currentMode.getTimeString();
                location = currentMode.getLocationString();
                if (TextUtils.isEmpty(dateTime)) {
                    dateTime = "";
                }
                if (TextUtils.isEmpty(location)) {
                    location = "";
                }
            }
        }
        if (!isRtl && item != null && mActivity != null) {
            long showTimeMs = item.getDetailShowTime();
            dateTimeDependLocal = GalleryUtils
                    .getSettingFormatShortDateDependLocal(mActivity, showTimeMs);
            dateTime = GalleryUtils.getSettingFormatOnlyTime(mActivity, showTimeMs);
        }
        return dateTimeDependLocal + dateTime + location;
    }

    /**
     * Background lookup of the item's content URI. It returns Uri.EMPTY when the job was not run
     * or has no item, and null when the item has no URI; the callback ignores both.
     */
    private static class ParseUriJob extends BaseJob<Uri> {
        private MediaItem mMediaItem;

        ParseUriJob(MediaItem item) {
            super();
            mMediaItem = item;
        }

        @Override
        public String workContent() {
            return "get uri for mediaItem";
        }

        @Override
        public Uri run(ThreadPool.JobContext jc) {
            if (jc == null || jc.isCancelled()) {
                return Uri.EMPTY;
            }
            if (mMediaItem == null) {
                return Uri.EMPTY;
            }
            Optional<Uri> uri = mMediaItem.getContentUri();
            return uri.orElse(null);
        }
    }

    /**
     * Background job that parses the extra text from the expand string of the item's file data. It
     * returns "" when cancelled, when there is no item or when there is no file data, so the
     * appended part is then empty.
     */
    private static class ParseFileInfoExpandJob extends BaseJob<String> {
        private MediaItem mMediaItem;

        ParseFileInfoExpandJob(MediaItem item) {
            super();
            mMediaItem = item;
        }

        @Override
        public String workContent() {
            return "get file info expand for mediaItem";
        }

        @Override
        public String run(ThreadPool.JobContext jc) {
            if (jc == null) {
                return "";
            }
            if (jc.isCancelled()) {
                return "";
            }
            if (null == mMediaItem) {
                return "";
            }
            FileData fileInfo = mMediaItem.getFileInfo();
            if (null != fileInfo) {
                return Utils.parseExpand(fileInfo.getExpandString());
            }
            return "";
        }

        @Override
        public boolean isDistributeJob() {
            // Reports the job as distributed exactly when the distribute-share policy classifies
            // the item as a distributed-share item.
            return DistributeSharePolicy.getDistributeShareFeatureInstance().isDistributeShareItem(mMediaItem);
        }
    }

}
