/*
 * Declares the photo browser's view, presenter, item models, and preview and paging delegates,
 * plus one shared helper. BaseModelListener lets one listener serve both CommonAlbumDataLoader and
 * MediaItemsDataLoader by reducing their events to content and size changes.
 * setActiveWindowNotShrink takes a requested half-open item range and keeps it at least as long as
 * the model's current active window. It then fits the range within the model size and hands it to
 * Model.setActiveWindow.
 */
package com.huawei.gallery.contracts;

import android.os.Bundle;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.TimeBucketPageViewMode;
import com.android.gallery3d.util.GalleryLog;
import com.huawei.gallery.app.CommonAlbumDataLoader;
import com.huawei.gallery.app.MediaItemsDataLoader;
import com.huawei.gallery.data.AbsGroupData;
import com.huawei.gallery.ui.IPreviewRender;
import com.huawei.gallery.view.IView;
import com.huawei.gallery.view.ui.PhotoBrowsePaperAdapter;
import com.huawei.gallery.view.ui.ScreenNail;
import com.huawei.gallery.view.ui.TileImageRender;
import com.huawei.uikit.hwviewpager.widget.HwViewPager;

import java.util.ArrayList;
import java.util.Optional;

public final class PhotoBrowserContract {
    public interface View extends IView {
        void setAdapter(PhotoBrowsePaperAdapter adapter);

        void announceForAccessibility(HwViewPager pager, MediaItem current,
                                      int index, boolean topBottomBarShown, boolean isCameraAndEditActivity);

        void setDescriptionForAccessibility(android.view.View view, MediaItem current,
                                            int index, boolean topBottomBarShown, boolean isCameraAndEditActivity);

        void update(int index, ScreenNail screenNail);

        void showLoadingProgressBar(int offset);

        void hideLoadingProgressBar(int offset);
    }

    public interface Presenter {
        void onCreate(Bundle data);

        boolean isWorking();

        boolean onBackPressed();

        void updatePhoto(int index);

        void start(int index, Bundle data);

        void onDestroy();

        void onResume();

        void onPause();

        int getAlbumMediaCount();
    }

    /**
     * The three-argument onSizeChanged forwards only the count, dropping groups and mode. The
     * range and visible-range callbacks do nothing, and irregular mode is reported unsupported.
     */
    public static abstract class BaseModelListener implements CommonAlbumDataLoader.DataListener,
            MediaItemsDataLoader.DataListener {
        public abstract void onContentChanged(int index);

        public abstract void onSizeChanged(int size);

        @Override
        public void onDataContentRangeChanged(int start, int end) {
        }

        @Override
        public void onVisibleRangeLoadFinished() {
        }

        @Override
        public void onSizeChanged(int size, ArrayList<AbsGroupData> groups,
                                  TimeBucketPageViewMode mode) {
            onSizeChanged(size);
        }

        @Override
        public boolean isSupportIrregularMode() {
            return false;
        }
    }

    public interface Model {
        Optional<MediaItem> get(int index);

        /**
         * With these defaults a model reports the window [0, 0), so setActiveWindowNotShrink keeps
         * the requested range, and setting the window does nothing.
         */
        default void setActiveWindow(int start, int end) {
        }

        default int getActiveStart() {
            return 0;
        }

        default int getActiveEnd() {
            return 0;
        }

        int size();

        void setInitPath(int index, Path path);

        void setDataListener(BaseModelListener listener);

        void pause();

        boolean isInValid(int index);

        ArrayList<AbsGroupData> getGroupDatas();
    }

    public interface PreviewDelgete {
        int getPreviewMediaId();

        IPreviewRender getPreviewRender();

        void hidePreview();

        void showBrowserView();
    }

    public interface DataModel extends TileImageRender.Model {
        MediaItem getMediaItem(int index);

        void setSize(int size);

        int getSize();

        void addPhoto(MediaItem item, int index);

        void setCurrentPhoto(MediaItem item, int index);

        boolean isVideo(int index);

        void pause();

        void resume();

        void buildConnect(Model model);

        void destroy();

        void onDestroy();

        ScreenNail getScreenNail(int index);
    }

    public interface PhotoModelDelegate {

        int findLastVisibleItemPosition();

        int findLastCompletelyVisibleItemPosition();

        int findFirstVisibleItemPosition();

        int findFirstCompletelyVisibleItemPosition();

        void scrollToPositionWithOffset(int pos, int offset);

        int getScrollToPositionTopOffsetHeight();

        int getScrollToPositionBottomOffsetHeight();

        void updateSlingWindow(int pos);

        int getTargetPosition(int pos);

        boolean needScrollToPosition();
    }

    public static void setActiveWindowNotShrink(Model model, int contentStart,
                                                int contentEnd) {
        // A null model is ignored silently; ranges are half-open, [start, end).
        if (model == null) {
            return;
        }
        GalleryLog.debug("PhotoBrowserSlidingWindow", "raw range："
                + "[" + contentStart + ", " + contentEnd + ")");

        // The current window is read first and serves only as the minimum length and fallback
        // range.
        final int oldStart = model.getActiveStart();
        final int oldEnd = model.getActiveEnd();
        GalleryLog.debug("PhotoBrowserSlidingWindow", "candidate range(old)："
                + "[" + oldStart + ", " + oldEnd + ")");

        // keep the old window length if the new range is shorter
        int oldLen = oldEnd - oldStart;
        int winLen = contentEnd - contentStart;
        // Example with old window [10, 30): a request [15, 25) lies inside it, so [10, 30) is
        // kept. [25, 35) passes the old end and becomes [15, 35). [5, 12) starts before the old
        // start and becomes [5, 25).
        if (oldLen > winLen) {
            if (contentEnd > oldEnd) {
                contentStart = contentEnd - oldLen;
            } else if (contentStart < oldStart) {
                contentEnd = contentStart + oldLen;
            } else {
                contentStart = oldStart;
                contentEnd = oldEnd;
            }
        }
        GalleryLog.debug("PhotoBrowserSlidingWindow", "adjusted range："
                + "[" + contentStart + ", " + contentEnd + ")");

        // Length is measured after the stretch; then the end is capped at the size and the start
        // slides back to keep that length. With size 30, [15, 35) becomes [10, 30); with size 12
        // the start would be -8, is clamped to 0, and [0, 12) results.
        winLen = contentEnd - contentStart;
        int size = model.size();
        if (contentEnd > size) {
            contentEnd = size;
        }
        contentStart = Utils.clamp(contentEnd - winLen, 0, contentEnd);
        GalleryLog.debug("PhotoBrowserSlidingWindow", "final range："
                + "[" + contentStart + ", " + contentEnd + ")"
                + ", total size: " + size);

        // Only this final, size-fitted range reaches the model.
        model.setActiveWindow(contentStart, contentEnd);
    }
}
