/*
 * Drives a photo-view plugin button that flips an auto-beauty image between the two pictures
 * stored in its file. A click either goes to the download prompt or starts an ExchangeBufferTask
 * thread. That thread rewrites the front and back buffers and updates the media database row. It
 * then posts to the main thread to update the button, show a toast and switch the item's state.
 * updateExtraButton starts an ObtainAutoBeautyStateTask that reads the state from the file before
 * enabling the button. The two threads coordinate through mItemTaskMap, and mIsActive, cleared by
 * onPause, stops their posted UI updates.
 */
package com.huawei.gallery.autobeauty;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.ContextedUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.Product;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.huawei.gallery.app.plugin.PhotoExtraButton;
import com.huawei.gallery.app.plugin.PhotoFragmentPlugin;
import com.huawei.gallery.app.plugin.PhotoFragmentPluginManager;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.photoshare.kvdb.KvWrapper;
import com.huawei.gallery.util.File;
import com.huawei.photos.R;
import com.huawei.util.DataUtils;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

public class AutoBeautyPluginManager extends PhotoFragmentPlugin {
    private static final String TAG = LogTags.getRefocusTag(AutoBeautyPluginManager.class.getSimpleName());
    /**
     * Minimum gap in milliseconds between accepted clicks: a click 999 ms after the last accepted
     * one is dropped, and one 1000 ms after it passes.
     */
    private static final int RAPID_CLICK_TIME = 1000;
    private static final String REPORT_AI_PICTURE = "AiPicture";
    private static final String REPORT_ORIGIN_PICTURE = "OriginPicture";
    /**
     * Single marker byte appended to the back buffer when exchanging from FRONT, and stripped from
     * the end of the front buffer otherwise.
     */
    private static final byte EXTRA_BYTE = "A".getBytes(Charset.forName("UTF-8"))[0];
    /**
     * Static, so once the user ticks the checkbox in the download prompt, every instance in the
     * process skips the prompt from then on.
     */
    private static boolean isNeedDownloadTips = true;

    private final Handler mHandler;
    /**
     * Holds exchanges in progress. ObtainAutoBeautyStateTask waits while its item is a key, and
     * ExchangeBufferTask removes the entry once the item's state is switched to match the file.
     */
    private ConcurrentHashMap<MediaItem, ExchangeBufferTask> mItemTaskMap =
            new ConcurrentHashMap<MediaItem, ExchangeBufferTask>();
    /**
     * Set true by updateExtraButton and false by onPause; the runnables posted by both tasks check
     * it, so a paused plugin leaves the button alone.
     */
    boolean mIsActive = true;
    private MediaItem mCurrentItem;
    /**
     * Time of the last click that started an exchange; rejected clicks and download clicks never
     * update it.
     */
    private long mLastEventTime;
    private OnDownloadClickListener mClickListener = new OnDownloadClickListener();

    public AutoBeautyPluginManager(GalleryContext context) {
        super(context);
        // Handler on the main looper, so the worker threads can post button and toast changes to
        // the UI thread.
        mHandler = new Handler(context.getMainLooper());
    }

    @Override
    public boolean onEventsHappens(MediaItem mediaItem, View obj) {
        // Rejects null items, items that are not auto-beauty images, and any view other than the
        // plugin button.
        if (isButtonDisabled(mediaItem, obj) || mFragmentPluginManager == null) {
            return false;
        }
        // When the original image must be downloaded first, no exchange starts: the prompt is
        // shown until the user opts out, after which the listener runs directly with no checkbox
        // and which set to -1.
        if (isNeedDownloadOriginImage(mediaItem)) {
            if (isNeedDownloadTips) {
                int promptID;
                if (Product.isHuaweiProduct()) {
                    promptID = R.string.download_ai_camera_when_switch;
                } else {
                    promptID = R.string.download_auto_beauty_when_switch;
                }
                showDownloadTipsDialogWithCheckbox(mContext.getActivityContext(),
                        mediaItem, R.string.download_title, promptID, mClickListener);
            } else {
                mClickListener.setCheckBox(null);
                mClickListener.onClick(null, -1);
            }
            return false;
        }
        long currentTime = System.currentTimeMillis();
        if (currentTime - mLastEventTime < RAPID_CLICK_TIME) {
            GalleryLog.debug(TAG, "onEventsHappens: rapid click, drop");
            return false;
        }
        mLastEventTime = currentTime;
        if (obj != null) {
            // Stays disabled until the exchange's posted runnable re-enables it, which blocks
            // further clicks meanwhile.
            obj.setEnabled(false);
        } else {
            GalleryLog.error(TAG, "onEventsHappens button is null");
        }
        // A fresh listener and task are made for each accepted click; the name string only names
        // the thread.
        ExchangeBufferListener listener = new ExchangeBufferListener(mFragmentPluginManager);
        ExchangeBufferTask task = new ExchangeBufferTask(
                obj, mediaItem, listener, "ExchangeBufferListener");
        // While this entry exists, a state lookup for the same item waits. It is put before the
        // task starts, so the task's removal cannot come first and leave it behind.
        mItemTaskMap.put(mediaItem, task);
        task.start();
        return true;
    }

    @Override
    public boolean updateExtraButton(PhotoExtraButton button, MediaItem mediaItem) {
        if (isButtonDisabled(mediaItem, button)) {
            return false;
        }
        if (button != null) {
            button.setEnabled(false);
            button.setPhotoExtraButtonOverlay(null);
            button.updateButtonAmplifyLongPressDisplay();
            // The state is read on a worker thread, and the button stays disabled until that
            // thread posts the result back.
            ObtainAutoBeautyStateTask obtainStateTask =
                    new ObtainAutoBeautyStateTask(button, mediaItem, "ObtainAutoBeautyStateTask");
            obtainStateTask.start();
        }
        mIsActive = true;
        // Remembered so that onPause can report the state of the last item shown.
        mCurrentItem = mediaItem;
        return true;
    }

    @Override
    public void onPause() {
        mIsActive = false;
        mItemTaskMap.clear();
        // Reports code 304 with report false, which inverts the mapping: a FRONT item reports
        // AiPicture and any other state reports OriginPicture.
        reportAutoBeautyState(mCurrentItem, 304, false);
    }

    private boolean isButtonDisabled(MediaItem mediaItem, View obj) {
        return (mediaItem == null) || !mediaItem.isAutoBeautyImage()
                || (obj == null) || (obj.getId() != R.id.plugin_button);
    }

    /**
     * FRONT shows the active icon; BACK and NOT_PARSED share the plain one.
     */
    final int getButtonResource(AutoBeautyState state) {
        return state == AutoBeautyState.FRONT ? R.drawable.btn_ai_photography_active
                : R.drawable.btn_ai_photography;
    }

    /**
     * FRONT gets the original-picture toast, and any other state gets the beauty toast chosen by
     * product.
     */
    private int getToastResource(Enum state) {
        int productBasedToastId;
        if (Product.isHuaweiProduct()) {
            productBasedToastId = R.string.ai_camera_beauty_toast;
        } else {
            productBasedToastId = R.string.ai_photography_beauty_toast;
        }
        return state == AutoBeautyState.FRONT
                ? R.string.auto_beauty_original_toast
                : productBasedToastId;
    }

    /**
     * Returns a copy one byte longer, e.g. 10 bytes become 11 with EXTRA_BYTE at index 10; null is
     * returned as is.
     */
    private byte[] addExtraByte(byte[] array) {
        if (array == null) {
            return array;
        }
        byte[] newByteArray = new byte[array.length + 1];
        System.arraycopy(array, 0, newByteArray, 0, array.length);
        newByteArray[array.length] = EXTRA_BYTE;
        return newByteArray;
    }

    /**
     * Drops the last byte, e.g. 11 bytes become 10; null is returned as is.
     */
    private byte[] minusExtraByte(byte[] array) {
        if (array == null) {
            return array;
        }
        return Arrays.copyOfRange(array, 0, array.length - 1);
    }

    /**
     * With report true, a FRONT item counts as the original picture; with report false, any
     * non-FRONT item does. The code and the message then go to ReportToBigDataUtils.
     */
    private void reportAutoBeautyState(MediaItem item, int state, boolean report) {
        if (null == item) {
            GalleryLog.debug(TAG, "reportAutoBeautyState failed, item is null");
            return;
        }
        boolean isOriginPicture = report
                ? item.getAutoBeautyState() == AutoBeautyState.FRONT
                : item.getAutoBeautyState() != AutoBeautyState.FRONT;
        String reportMsg = isOriginPicture ? REPORT_ORIGIN_PICTURE : REPORT_AI_PICTURE;
        GalleryLog.debug(TAG, "reportMsg:" + reportMsg);
        ReportToBigDataUtils.report(state, reportMsg);
    }

    private class ExchangeBufferListener {
        private PhotoFragmentPluginManager mPluginManager;

        ExchangeBufferListener(PhotoFragmentPluginManager pluginManager) {
            mPluginManager = pluginManager;
        }

        private void onExchangeBufferFinish() {
        }
    }

    /**
     * Turns the prompt off for the rest of the process when the checkbox is ticked, then hands the
     * click to the base listener.
     */
    private class OnDownloadClickListener extends PhotoFragmentPlugin.PhotoDownloadButtonListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (mCheckBox != null && mCheckBox.isChecked()) {
                AutoBeautyPluginManager.isNeedDownloadTips = false;
            }
            super.onClick(dialog, which);
        }
    }

    class ObtainAutoBeautyStateTask extends Thread {
        PhotoExtraButton mButton;
        private MediaItem mMediaItem;

        ObtainAutoBeautyStateTask(View button, MediaItem item, String name) {
            super.setName(name);
            if (!(button instanceof PhotoExtraButton)) {
                return;
            }
            mButton = (PhotoExtraButton) button;
            mMediaItem = item;
        }

        @Override
        public void run() {
            // Wait until a pending buffer exchange for this item has finished
            while (mItemTaskMap.containsKey(mMediaItem)) {
            }
            // Stores the parsed state on the item before the UI post, so a later exchange reads it
            // from the item rather than from the file.
            final AutoBeautyState front = ParseImageFile.isFront(mMediaItem.getFilePath());
            mMediaItem.setAutoBeautyState(front);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // If the plugin was paused meanwhile, the button is left disabled.
                    if (mIsActive) {
                        mButton.setImageResource(getButtonResource(front));
                        mButton.setEnabled(true);
                    }
                }
            });
        }
    }

    private class ExchangeBufferTask extends Thread {
        private final MediaItem mMediaItem;
        private final ExchangeBufferListener mListener;
        private final PhotoExtraButton mButton;

        ExchangeBufferTask(View button, MediaItem item, ExchangeBufferListener listener, String name) {
            super.setName(name);
            mButton = (PhotoExtraButton) button;
            mMediaItem = item;
            mListener = listener;
        }

        /**
         * Writes the file's modification time in seconds (e.g. 12345 ms becomes 12) and the given
         * size into the row whose _data matches the path and whose _id is below 1000000000.
         */
        private void updateDatabaseRecord(int size) {
            String[] whereArgs = {
                mMediaItem.getFilePath()
            };
            ContentValues values = new ContentValues();
            long modifiedSeconds = new File(mMediaItem.getFilePath()).lastModified() / 1000;
            values.put("date_modified", modifiedSeconds);
            values.put("_size", size);
            int ret = GalleryDatabaseUtils.update(DataUtils.EXTERNAL_FILE_URI, values,
                "_data = ?" + " AND _id < 1000000000", whereArgs);
            GalleryLog.debug(TAG, "update time:" + modifiedSeconds + " size:" + size + " ret:" + ret);
        }

        @Override
        public void run() {
            // Key-value entries for the item are deleted before the file is changed.
            KvWrapper.getInstance().deleteAll(mMediaItem);
            ParseImageFile parseImage = new ParseImageFile(mMediaItem.getFilePath());
            parseImage.initFileData();
            byte[] frontBitmap = parseImage.getFrontBitmapBytes();
            byte[] backBitmap = parseImage.getBackBitmapBytes();
            final int frontSizeBeforeExchange;
            final int backSizeBeforeExchange;
            // The sizes from before the exchange are only logged.
            if (frontBitmap != null && backBitmap != null) {
                frontSizeBeforeExchange = frontBitmap.length;
                backSizeBeforeExchange = backBitmap.length;
                GalleryLog.debug(TAG, "before front size:" + frontSizeBeforeExchange
                      + " back size:" + backSizeBeforeExchange);
            }
            // The state here is still the one from before the switch: from FRONT, a 500-byte back
            // buffer becomes 501 bytes; from any other state, the front buffer loses its last
            // byte.
            if (mMediaItem.getAutoBeautyState() == AutoBeautyState.FRONT) {
                GalleryLog.debug(TAG, "image is in front");
                backBitmap = addExtraByte(backBitmap);
            } else {
                GalleryLog.debug(TAG, "image is in back");
                frontBitmap = minusExtraByte(frontBitmap);
            }
            // The rewrite is skipped when either buffer is missing, but the file is still closed
            // and the UI still updated.
            if (frontBitmap != null && backBitmap != null) {
                GalleryLog.debug(TAG, "after front size:" + frontBitmap.length
                        + " back size:" + backBitmap.length);
                parseImage.exchangeBuffer(frontBitmap, backBitmap, mMediaItem.getAutoBeautyState());
            }
            parseImage.closeFile();
            if (frontBitmap != null && backBitmap != null) {
                // The size is both buffers plus 4 and 8 bytes, e.g. buffers of 1000 and 2001 bytes
                // give 3013.
                updateDatabaseRecord(frontBitmap.length + backBitmap.length + Integer.SIZE / 8
                        + Long.SIZE / 8);
            }
            // Code 303 with report true: an item in FRONT before the switch counts as
            // OriginPicture.
            reportAutoBeautyState(mMediaItem, 303, true);

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mIsActive) {
                        // Icon and toast use the state from before the switch, so the icon shows
                        // its opposite, matching what the item becomes below.
                        mButton.setImageResource(getButtonResource(
                                AutoBeautyState.getNegetiveState(mMediaItem.getAutoBeautyState())));
                        ContextedUtils.showToastQuickly(mContext.getAndroidContext(),
                                getToastResource(mMediaItem.getAutoBeautyState()), Toast.LENGTH_SHORT);
                        mButton.setEnabled(true);
                        GalleryLog.debug(TAG, "setEnable true");
                    }
                    // Runs even when paused, so the item's state always follows the rewritten
                    // file.
                    mMediaItem.switchAutoBeauty();
                    // Removed only after the switch, so a waiting state task sees the finished
                    // file and its state is not switched again.
                    if (mItemTaskMap.remove(mMediaItem) == null) {
                        GalleryLog.debug(TAG, "remove nothing");
                    }
                    mListener.onExchangeBufferFinish();
                }
            });
        }
    }
}
