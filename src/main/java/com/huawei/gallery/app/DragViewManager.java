/*
 * Moves gallery media by drag and drop in both directions between this app and other windows or a
 * cast PC. For outgoing drags, touch events feed onTouchEvent: a grid long press posts
 * MSG_GRID_IMAGE to the main-looper handler, which calls startDragGridImage, and a big-image drag
 * starts on the first move past the slop after setLongPress(true). Both start paths call
 * isIncludeCloudOrHdc first, which snapshots the selection into mSelectedList and fills the
 * download lists. If it reports items that are not local, a download prompt is queued instead of a
 * drag. Otherwise handleDragViewAction builds the ClipData on the worker HandlerThread and
 * starDrag starts the drag on the UI thread. For incoming drops, OnDragListenerImpl passes
 * accepted drops to isSaveFile; saveFile then copies each URI on the worker thread, counts
 * supported files, and after the last batch shows a dialog and toast and resets the counters.
 */
package com.huawei.gallery.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Xml;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.album.GalleryEntityAlbum;
import com.android.gallery3d.ui.SelectionManager;
import com.android.gallery3d.util.ConstantUtils;
import com.android.gallery3d.util.ContextedUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.MultiWindowStatusHolder;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.android.gallery3d.util.media.MediaCheckUtils;
import com.android.gallery3d.util.media.MediaScannerClient;
import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.hicloud.album.service.vo.FileData;
import com.huawei.android.os.BuildEx;
import com.huawei.gallery.app.timebucket.normal.TimeBucketViewHolder;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.photomore.PhotoMoreUtils;
import com.huawei.gallery.util.File;
import com.huawei.gallery.util.FileOutputStream;
import com.huawei.gallery.util.LabelUtils;
import com.huawei.gallery.util.VibratorHelper;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.gallery.view.ui.GridAlbumDataAdapter;
import com.huawei.gallery.view.ui.recyclerview.CommonTimeBucketItemViewHolder;
import com.huawei.nemo.sdk.vo.HdcFileData;
import com.huawei.photos.R;
import com.huawei.util.BrandCustUtils;
import com.huawei.util.ProductShape;
import com.huawei.util.SystemPropertiesManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

/**
 * Implements Handler.Callback so the delayed long-press message posted to mHandler on the main
 * looper arrives in handleMessage.
 */
public class DragViewManager implements Handler.Callback {
    /**
     * Copy buffer size for readStreamToDestFile: 1048576 bytes, which is 1 MiB per read.
     */
    private static final int BYTE_SIZE = 1048576;

    /**
     * Looked up by reflection in the static initializer. If the class or one method is missing,
     * the lookup stops at that point and the later Method fields stay null; isInCastMode reads a
     * null Method as false.
     */
    private static final String CLASS_HWPCMANAGEREX = "com.huawei.android.pc.HwPCManagerEx";

    private static final String METHOD_HWPCMANAGEREX = "isInWindowsCastMode";

    private static final String METHOD_HWPCMANAGEREX_SINK = "isInSinkWindowsCastMode";

    private static final String METHOD_HWPCMANAGEREX_PAD_PC_CAST_MODE = "isModeSupportDrag";

    /**
     * Direction flags passed to reportDragToBigData: outgoing drags report DRAG_FROM_PHONE_TO_PC,
     * and incoming drops report DRAG_FROM_PC_TO_PHONE from showToast.
     */
    private static final int DRAG_FROM_PHONE_TO_PC = 0;

    private static final int DRAG_FROM_PC_TO_PHONE = 1;

    /**
     * Base directory for incoming files; getDestFile resolves the target album directory under it.
     */
    private static final String ROOT_PATH = "/storage/emulated/0/";

    /**
     * Threshold in getXmlClipData: with 49 URIs the clip goes out as is, but with 50 or more
     * (outside multi-window mode) the URIs are written to an XML file and the clip carries one URI
     * to that file.
     */
    private static final int MAX_DRAG_COUNT_NOT_WRITE_INTO_XML = 50;

    /**
     * Label of the single-item clip that points at the XML URI list instead of the media
     * themselves.
     */
    private static final String XML_CLIP_DATA_LABEL = "urinummorethanmax";

    private static final String XML_FORMAT = "utf-8";

    /**
     * Label of clips that carry the media URIs directly.
     */
    private static final String CLIP_DATA_LABEL = "data";

    /**
     * Shows the warning and progress dialog before not-yet-local items can be dragged.
     */
    private final DragCloudFileDownLoadManager mDragCloudFileDownLoadManager;

    private final SelectionManager mSelectionManager;

    /**
     * Screen density, used to scale the 5-unit slop that starts a big-image drag.
     */
    private final float mDensity;

    /**
     * Milliseconds prepareViewInThread waits before asking the RecyclerView for the view holder
     * again.
     */
    private static final int DELAY_TIME_FOR_RELOAD = 5;

    /**
     * With the drag-drop system property set, isSaveFile accepts a drop only with this label or in
     * cast mode. This label also makes the drop a complete batch: mTotalDrag is set rather than
     * summed, and isLastFile is true.
     */
    private static final String LABEL_DRAG_DROP = "hw_drag_drop";

    /**
     * checkDragCount rejects selections above this: 500 items may be dragged, 501 show the limit
     * toast.
     */
    public static final int MAX_DRAG_COUNT = 500;

    static final String TAG = LogTags.getAppTag("DragViewManager");

    /**
     * Default directory name, relative to ROOT_PATH, for drops whose target set is not a
     * GalleryEntityAlbum.
     */
    private static final String HUAWEI_SHARE =
            SystemPropertiesManager.getInstance().getFolderPrefix() + " Share";

    private static final String FILE_DOT = ".";

    /**
     * Keys of the JSON counts sent with each drag report.
     */
    private static final String DRAG_REPORT_FIELD_VIDEO = "video";

    private static final String DRAG_REPORT_FIELD_PIC = "pic";

    private static final String DRAG_REPORT_FIELD_UNKOWN = "unkown";

    /**
     * An incoming clip label containing this text marks the final batch of a cast transfer and
     * triggers the dialog, toast and counter reset.
     */
    private static final String LAST_FILE_FLAG = "windowscast end";

    /**
     * Drag mode for reports: a count above one reports MULTI_MODE, otherwise SINGLE_MODE.
     */
    private static final int SINGLE_MODE = 1;

    private static final int MULTI_MODE = 2;

    /**
     * Global flags let other apps receive the drop and get read access to the clip's
     * URIs.
     */
    private static final int DRAG_FLAG =
            View.DRAG_FLAG_GLOBAL | View.DRAG_FLAG_GLOBAL_URI_READ;

    /**
     * Local state handed to startDragAndDrop. Listeners see it as non-null local state, which
     * marks the drag as started here; the big-image listener masks only such drags, and
     * OnDragListenerImpl refuses their drops.
     */
    private static final String DRAG_MY_LOCAL_STATE = "drag to other activity";

    /**
     * Cached reflection handles filled once by the static initializer and invoked as static
     * methods in isInCastMode.
     */
    private static Class<?> sHwPCManagerExClass = null;

    private static Method sCheckModeMethod = null;

    private static Method sCheckSinkModeMethod = null;

    private static Method sCheckPadPcCastModeMethod = null;

    /**
     * Rotation used for shadows built from a view snapshot.
     */
    private static final int DEFAULT_ROTATION = 0;

    /**
     * isPcAssistantSupportContentUri needs the platform SDK level to be strictly greater than this
     * value.
     */
    private static final int VERSION_EMUI_10_0_1 = 22;

    /**
     * Package granted read access to the XML URI list in getXmlClipData.
     */
    private static final String PKGNAME_OF_PCASSISTANT = "com.huawei.pcassistant";

    /**
     * The type argument of the start and touch methods. Grid drags wait for a delayed long-press
     * message, while big-image drags start on move; TYPE_BIG_IMAGE also selects the stored bitmap
     * and rotation for the shadow in cast or dock mode.
     */
    private static final int TYPE_GRID_IMAGE = 0;

    private static final int TYPE_BIG_IMAGE = 1;

    /**
     * Values for reportDragMode. DRAG_TYPE_SINGLE (1) is also the threshold in starDrag that
     * chooses MULTI_MODE when count exceeds it.
     */
    private static final int DRAG_TYPE_MULTI = 0;

    private static final int DRAG_TYPE_SINGLE = 1;

    public static final int LONG_PRESS_TIME = 800;

    /**
     * Delay before a grid long press starts a drag outside selection mode: the system long-press
     * timeout plus 800 ms, so a 500 ms timeout gives 1300 ms.
     */
    private static final int LONG_PRESS_DELAY = ViewConfiguration.getLongPressTimeout()
            + LONG_PRESS_TIME;

    /**
     * In selection mode the grid drag starts after the plain long-press timeout, 500 ms in the
     * same example.
     */
    private static final int LONG_PRESS_DELAY_IN_SELECTION = ViewConfiguration.getLongPressTimeout();

    /**
     * Scaled system touch slop; a grid move beyond it cancels the pending long press.
     */
    private int mTouchSlop;

    /**
     * One-shot vibration used by deviceVibrate: 50 ms at amplitude 255, the top of the
     * VibrationEffect range.
     */
    public static final int VIBRATOR_TIME = 50;

    public static final int VIBRATOR_AMPLITUDE = 255;

    /**
     * Message code of the delayed grid long press handled in handleMessage.
     */
    private static final int MSG_GRID_IMAGE = 0;

    /**
     * Position of the last ACTION_DOWN, the origin for the slop checks in handleActionMove.
     */
    private int mLastMotionX;

    private int mLastMotionY;

    /**
     * Set once a gesture has moved past the slop; later ACTION_MOVE events are ignored until the
     * next ACTION_DOWN clears it.
     */
    private boolean mIsMoved;

    /**
     * Set from outside through setLongPress and cleared on up or cancel; a big-image drag can
     * start only while it is true.
     */
    private boolean mIsLongPress;

    private Activity mActivity;

    /**
     * Content URIs of the clip being built, index-aligned with mFileNameList; writePictureUriToXml
     * writes both lists and then clears them.
     */
    private ArrayList<Uri> mUriList;

    private List<String> mFileNameList = new ArrayList<>();

    /**
     * Cast state cached at the start of each drag; vibrate, the big-image listener and the shadow
     * builder read it later.
     */
    private boolean mIsCastMode = false;

    /**
     * Sum of the file lengths in the outgoing clip, written as totalSize into the XML; set to zero
     * once the XML clip replaces the direct one.
     */
    private long mTotalSize;

    /**
     * Copy of the provider's selection taken by isIncludeCloudOrHdc. handleDragViewAction reads it
     * later on the worker thread, so it must be set before that task runs.
     */
    private List<Path> mSelectedList;

    // the count of drag data
    private int mTotalDrag;

    // it contains the file which can be saved to local
    private int mSupportCount;

    // supports video file count
    private int mVideoCount = 0;

    // supports pic file count
    private int mPhotoCount = 0;

    // supports unkown file count
    private int mUnknowCount = 0;

    /**
     * Target set for incoming drops; OnDragListenerImpl refuses all drops while it is null.
     */
    private MediaSet mMediaSet;

    /**
     * These two packages get read and write grants on each FileProvider URI in multi-window mode.
     */
    private static final String PACKAGE_NAME_OF_DESKTOP = "com.huawei.desktop.explorer";

    private static final String PACKAGE_NAME_OF_SYSTEMUI = "com.huawei.desktop.systemui";

    /**
     * Media path opened by the dialog's check button after files are saved.
     */
    private static final String DEFAULT_DRAG_INTO_ALBUM = "/gallery/album/entity/preferential/*/"
            + GalleryUtils.getBucketId(ConstantUtils.HUAWEI_SHARE);

    /**
     * Items still to be downloaded, as computed by the last isIncludeCloudOrHdc call;
     * startDownloadInThread hands them to the download prompt.
     */
    private List<FileData> mDownloadList;

    private List<HdcFileData> mHdcDownloadList;

    private GalleryContext mGalleryContext;

    /**
     * Touch context saved by onGridAlbumTouchEvent and onPhotoBrowserTouchEvent, so the delayed
     * message and later move events can start the drag for the same item.
     */
    private RecyclerView mRecyclerview;

    private MediaItem mMediaItem;

    private int mPosition;

    private int mType;

    /**
     * Bitmap used as the big-image shadow in cast or dock mode; mRotation holds the item's
     * rotation for it.
     */
    private Bitmap mDragBitmap;

    private int mRotation;

    private View mView;

    /**
     * Notified just before a big-image drag starts from handleActionMove.
     */
    private OnLivePhotoStopListener mListener;

    /**
     * Main-looper handler for long-press messages and view retries. stop() sets it to null, after
     * which touch handling posts nothing.
     */
    private Handler mHandler;

    /**
     * Worker thread where drag clips are built and incoming files are copied.
     */
    private HandlerThread mHandlerThread;

    private Handler mThreadHandler;

    /**
     * prepareDownload compares the current thread's name with this to decide whether it must
     * switch to the UI thread.
     */
    private static final String HANDLER_THREAD_NAME = "drag_therad";

    /**
     * Token on every drag task posted to mThreadHandler, so a new drag or download request removes
     * any queued one first.
     */
    private final Object mDragTaskToken = new Object();

    /**
     * Must be set through setDragDataProvider before a drag starts; both start methods return
     * early while it is null.
     */
    private DragDataProvider mDragDataProvider = null;

    static {
        try {
            // Resolution happens once per class load; a failure is only logged, and cast mode then
            // reads as false.
            sHwPCManagerExClass = Class.forName(CLASS_HWPCMANAGEREX);
            sCheckModeMethod = sHwPCManagerExClass.getMethod(METHOD_HWPCMANAGEREX);
            sCheckSinkModeMethod = sHwPCManagerExClass.getMethod(METHOD_HWPCMANAGEREX_SINK);
            sCheckPadPcCastModeMethod = sHwPCManagerExClass.getMethod(METHOD_HWPCMANAGEREX_PAD_PC_CAST_MODE);
        } catch (ClassNotFoundException e) {
            GalleryLog.error(TAG, "com.huawei.android.pc.HwPCManagerEx ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            GalleryLog.error(TAG, "isInWindowsCastMode NoSuchMethodException");
        }
    }

    public DragViewManager(Activity activity, GalleryContext galleryContext) {
        this(activity, galleryContext, null);
    }

    public DragViewManager(Activity activity, GalleryContext galleryContext,
            SelectionManager selectionManager) {
        this(activity, galleryContext, selectionManager, null);
    }

    public DragViewManager(Activity activity, GalleryContext galleryContext,
            SelectionManager selectionManager, MediaSet mediaSet) {
        // Started first so the worker handler exists before any drag or drop task is posted.
        initHandlerThread();

        // Main-looper handler with this as its callback, so MSG_GRID_IMAGE reaches handleMessage
        // on the UI thread.
        mHandler = new Handler(Looper.getMainLooper(), this);
        mActivity = activity;
        mGalleryContext = galleryContext;
        mDragCloudFileDownLoadManager = new DragCloudFileDownLoadManager(mActivity, mGalleryContext, false);
        mMediaSet = mediaSet;
        mTouchSlop = ViewConfiguration.get(mActivity).getScaledTouchSlop();
        mSelectionManager = selectionManager;
        mDensity = activity.getResources().getDisplayMetrics().density;
    }

    /**
     * Supplies the selection and the photo-page view; without it, drags do not start.
     */
    public void setDragDataProvider(DragDataProvider dragDataProvider) {
        mDragDataProvider = dragDataProvider;
    }

    /**
     * Starts a drag of a full-screen image once the caller sees a long press followed by a move.
     * Items that are not yet local open the download prompt instead, except live photos, which
     * return with nothing started.
     */
    public void startDragBigImage(View view, MediaItem mediaItem, Bitmap dragBitmap,
            int type) {
        if (view == null || mediaItem == null || dragBitmap == null||mDragDataProvider==null) {
            GalleryLog.info(TAG, "view or mediaItem or bitmap or mDragDataProvider is null");
            return;
        }
        // Also fills mSelectedList and the download lists. It returns true when the selection
        // exceeds MAX_DRAG_COUNT outside cast mode or when any item is not yet local; either way
        // no drag starts here.
        if (isIncludeCloudOrHdc(mediaItem)) {
            if(PhotoMoreUtils.isLivePhoto(mediaItem)){
                return;
            }
            startDownloadInThread(mediaItem);
            return;
        }
        // Must come before vibrate, which reads mIsCastMode.
        mIsCastMode = isInCastMode();
        vibrate();
        GalleryLog.debug(TAG, "startDragBigImage: " + "isInMultiWindowMode = "
                + MultiWindowStatusHolder.isInMultiWindowMode()
                +"isInDockWindowMode = " + isInDockWindowMode());

        // Stored in fields because the shadow is built later on the UI thread by starDrag.
        mDragBitmap = dragBitmap;
        mRotation = mediaItem.getRotation();
        setOnDragListenerForBigImage(view);
        callHandleDragViewAction(view, mediaItem, type);
    }

    /**
     * Starts a drag from a grid cell after the delayed long-press message. It follows the same
     * local-or-download check as the big-image path, but has no live-photo exception.
     */
    public void startDragGridImage(RecyclerView view, MediaItem mediaItem, int position,
            int type) {
        mIsCastMode = isInCastMode();
        if (mediaItem == null || view == null|| mDragDataProvider == null) {
            GalleryLog.info(TAG, "view or recyclerView or mDragDataProvider is null");
            return;
        }
        if (isIncludeCloudOrHdc(mediaItem)) {
            startDownloadInThread(mediaItem);
            return;
        }
        vibrate();
        GalleryLog.debug(TAG, "startDragGridImage: " + "isInMultiWindowMode = "
                + MultiWindowStatusHolder.isInMultiWindowMode()
                + "isInDockWindowMode = " + isInDockWindowMode());
        // The holder can be missing when the cell is not bound yet, so one retry is queued after
        // DELAY_TIME_FOR_RELOAD ms.
        Optional<View> viewOptional = prepareView(view, position);
        View dragView = viewOptional.orElse(null);
        if (dragView == null) {
            prepareViewInThread(view, mediaItem, position, type);
        } else {
            callHandleDragViewAction(dragView, mediaItem, type);
        }
    }

    /**
     * Feedback is given only in multi-window or dock mode when not casting.
     */
    private void vibrate() {
        if (isInMultiWindowMode() && !mIsCastMode) {
            VibratorHelper.getInstance().executeNewVibrateFeedbackIfNeedTimeBucket();
        }
    }

    /**
     * Retries prepareView once on the main handler; if the view is still missing, the drag is
     * dropped silently.
     */
    private void prepareViewInThread(RecyclerView view, MediaItem mediaItem, int position, int type) {
        mHandler.postDelayed(() -> {
            Optional<View> viewOpt = prepareView(view, position);
            View dragView = viewOpt.orElse(null);
            if (dragView == null) {
                GalleryLog.debug(TAG, "startDragGridImage: view is null");
                return;
            }
            callHandleDragViewAction(dragView, mediaItem, type);
        }, DELAY_TIME_FOR_RELOAD);
    }

    /**
     * Clears queued drag tasks and posts the download prompt to the worker thread. The lambda
     * reads mDownloadList and mHdcDownloadList when it runs, not when it is posted.
     */
    private void startDownloadInThread(MediaItem mediaItem) {
        Optional.ofNullable(mThreadHandler).ifPresent(handler -> {
            handler.removeCallbacksAndMessages(mDragTaskToken);
            handler.postAtTime(() -> prepareDownload(mDownloadList, mHdcDownloadList, mediaItem),
                    mDragTaskToken, SystemClock.uptimeMillis());
        });
    }

    /**
     * Maps the adapter position to its bound holder's item view. Only TimeBucketViewHolder,
     * GridAlbumDataAdapter.CommonViewHolder and CommonTimeBucketItemViewHolder are recognised; any
     * other holder, or none, gives an empty result.
     */
    private Optional<View> prepareView(RecyclerView view, int position) {
        RecyclerView.ViewHolder viewHolder = view.findViewHolderForAdapterPosition(position);
        if (viewHolder == null) {
            return Optional.empty();
        }

        View dragView = null;
        if (viewHolder instanceof TimeBucketViewHolder) {
            TimeBucketViewHolder viewHolders = (TimeBucketViewHolder) viewHolder;
            dragView = viewHolders.getItemView();
        } else if (viewHolder instanceof GridAlbumDataAdapter.CommonViewHolder) {
            GridAlbumDataAdapter.CommonViewHolder viewHolders =
                    (GridAlbumDataAdapter.CommonViewHolder) viewHolder;
            dragView = viewHolders.getItemView();
        } else if (viewHolder instanceof CommonTimeBucketItemViewHolder) {
            CommonTimeBucketItemViewHolder viewHolders =
                    (CommonTimeBucketItemViewHolder) viewHolder;
            dragView = viewHolders.getItemView();
        } else {
            GalleryLog.debug(TAG, "there is no match view holder");
        }

        return Optional.ofNullable(dragView);
    }

    /**
     * Returns early when the thread and handler already exist, so a second call does not start
     * another thread.
     */
    private void initHandlerThread() {
        if (mHandlerThread != null && mThreadHandler != null) {
            return;
        }
        mHandlerThread = new HandlerThread(HANDLER_THREAD_NAME);
        mHandlerThread.start();
        mThreadHandler = new Handler(mHandlerThread.getLooper());
    }

    /**
     * Drops every drag task still queued on the worker thread, including a pending download prompt, so
     * only the newest drag request runs. An UnsupportedOperationException while building the clip
     * abandons the drag.
     */
    private void  callHandleDragViewAction(View view, MediaItem mediaItem, int type) {
        GalleryLog.info(TAG, "handle action in new thread");
        mThreadHandler.removeCallbacksAndMessages(mDragTaskToken);
        mThreadHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                try {
                    handleDragViewAction(view, mediaItem, type);
                } catch (UnsupportedOperationException e) {
                    GalleryLog.error(TAG, "there is UnsupportedOperationException");
                }
            }
        }, mDragTaskToken, SystemClock.uptimeMillis());
    }

    /**
     * Runs on the worker thread. It builds the ClipData from the touched item and mSelectedList,
     * then posts starDrag to the UI thread with the selection size as the count.
     */
    public void handleDragViewAction(View view, MediaItem mediaItem, int type) {
        GalleryLog.info(TAG, "handleDragViewAction");

        if (mediaItem == null) {
            GalleryLog.info(TAG, "handleDragViewAction mediaItem is null");
            return;
        }

        // An item without a file path cannot be turned into a URI, so no drag starts.
        String filePath = mediaItem.getFilePath();
        if (TextUtils.isEmpty(filePath)) {
            GalleryLog.info(TAG, "item's filePath is empty");
            return;
        }
        ClipData clipData = updateDragDataForMultiSelect(mediaItem, mSelectedList);
        // The count is the selection size, which is 0 when nothing is selected; starDrag then
        // reports SINGLE_MODE and the shadow shows that count.
        mActivity.runOnUiThread(() -> starDrag(view, clipData, mSelectedList.size(), type));
    }

    /**
     * Lists the touched item first, then each selected path other than the touched one, keeping
     * every non-null FileData from DragCloudFileDownLoadManager.isDownloaded. The path check keeps
     * the touched item from appearing twice.
     */
    private List<FileData> getDownLoadList(MediaItem mediaItem, List<Path> currentSelectedList) {
        DataManager dataManager = mGalleryContext.getDataManager();
        List<FileData> fileDataList = new ArrayList<>(MAX_DRAG_COUNT);
        String currentItemPath = mediaItem.getPath().toString();
        FileData currentFileData = DragCloudFileDownLoadManager.isDownloaded(dataManager, mediaItem, null);
        if (currentFileData != null) {
            fileDataList.add(currentFileData);
        }

        for (Path path : currentSelectedList) {
            if (path == null) {
                continue;
            }
            FileData fileData = DragCloudFileDownLoadManager.isDownloaded(dataManager, null, path);
            if (fileData != null && !path.equalsIgnoreCase(currentItemPath)) {
                fileDataList.add(fileData);
            }
        }
        return fileDataList;
    }

    /**
     * Same walk as getDownLoadList for HDC items, using isHdcDownloaded.
     */
    private List<HdcFileData> getHdcDownLoadList(MediaItem mediaItem, List<Path> currentSelectedList) {
        DataManager dataManager = mGalleryContext.getDataManager();
        List<HdcFileData> fileDataList = new ArrayList<>(MAX_DRAG_COUNT);
        String currentItemPath = mediaItem.getPath().toString();
        HdcFileData currentFileData = DragCloudFileDownLoadManager.isHdcDownloaded(dataManager, mediaItem, null);
        if (currentFileData != null) {
            fileDataList.add(currentFileData);
        }

        for (Path path : currentSelectedList) {
            if (path == null) {
                continue;
            }
            HdcFileData fileData = DragCloudFileDownLoadManager.isHdcDownloaded(dataManager, null, path);
            if (fileData != null && !path.equalsIgnoreCase(currentItemPath)) {
                fileDataList.add(fileData);
            }
        }
        return fileDataList;
    }

    /**
     * Rebuilds mUriList and mFileNameList, starting with the touched item, then adds the other
     * selected items through prepareClipData. In multi-window mode it returns the direct clip;
     * otherwise getXmlClipData may swap it for an XML list clip.
     */
    private ClipData updateDragDataForMultiSelect(MediaItem mediaItem,
                                                  List<Path> currentSelectedList) {
        // The touched item's path string is passed on so prepareClipData skips it.
        String currentItemPath = mediaItem.getPath().toString();
        File currentFile = new File(mediaItem.getFilePath());

        mUriList = new ArrayList<>();
        mFileNameList.clear();
        ClipData clipData = null;
        Uri currentContentUri = getMediaItemUriAndGrantPermission(mediaItem, currentFile);
        if (currentContentUri != null) {
            clipData = ClipData.newUri(mActivity.getContentResolver(), CLIP_DATA_LABEL, currentContentUri);
            // The total size restarts from the touched file; prepareClipData adds the rest.
            mTotalSize = currentFile.length();
            mUriList.add(currentContentUri);
            mFileNameList.add(currentFile.getName());
        }

        ClipData preparedData = prepareClipData(currentSelectedList, clipData, currentItemPath);

        return !isInMultiWindowMode() ? getXmlClipData(clipData, preparedData) : preparedData;
    }

    /**
     * Gives each item the URI the receiver can open. On large foldables, or when multi-window is
     * supported and the PC assistant accepts content URIs, it uses the item's content URI, which
     * can be null so the item is left out. Otherwise it uses a FileProvider URI and, in
     * multi-window mode, grants it to likely receivers; a SecurityException from granting is
     * logged and the URI is still used.
     */
    private Uri getMediaItemUriAndGrantPermission(MediaItem mediaItem, File file) {
        Uri uri;
        if (ProductShape.isLargeFoldableProduct() ||
                (SystemPropertiesManager.getInstance().isSupportMultiWindow() && isPcAssistantSupportContentUri())) {
            uri = mediaItem.getContentUri().orElse(null);
            GalleryLog.debug(TAG, "use contentProvider uri");
        } else {
            uri = FileProvider.getUriForFile(GalleryUtils.getContext(), "com.android.gallery3d.provider",
                    file);
            try {
                if (isInMultiWindowMode()) {
                    grantUriPermissionToReceiver(mActivity, uri);
                }
            } catch (SecurityException e) {
                GalleryLog.error(TAG, "SecurityException:" + e.getMessage()
                        + "mediaItem:" + mediaItem + "uri:" + uri);
            }
            GalleryLog.debug(TAG, "use FileProvider uri");
        }
        return uri;
    }

    /**
     * Adds each selected item to the clip, skipping null paths, the touched item, objects that are
     * not MediaItem, and items without a file path.
     */
    private ClipData prepareClipData(List<Path> currentSelectedList, ClipData clipData,
                                     String currentItemPath) {
        DataManager dataManager = mGalleryContext.getDataManager();
        for (Path path : currentSelectedList) {
            // skip current path
            if (path == null || path.equalsIgnoreCase(currentItemPath)) {
                continue;
            }
            Optional<MediaObject> itemOptional = dataManager.getMediaObject(path);
            MediaObject item = itemOptional.orElse(null);
            MediaItem mediaItem = (item instanceof MediaItem) ? (MediaItem) item : null;
            if (mediaItem == null || TextUtils.isEmpty(mediaItem.getFilePath())) {
                continue;
            }

            // Counted for reports before the URI check, so an item whose URI is null is still
            // counted.
            prepareCountForBigData(mediaItem);
            File file = new File(mediaItem.getFilePath());
            Uri contentUri = getMediaItemUriAndGrantPermission(mediaItem, file);
            if (contentUri != null) {
                mTotalSize += file.length();
                mUriList.add(contentUri);
                mFileNameList.add(file.getName());

                clipData = generateClipData(clipData, contentUri);
            }
        }
        return clipData;
    }

    /**
     * Creates the clip from the first URI when the touched item gave none, because the clip needs
     * an initial item; later URIs are appended.
     */
    private ClipData generateClipData(ClipData clipData, Uri contentUri) {
        if (clipData == null) {
            clipData = ClipData.newUri(mActivity.getContentResolver(), CLIP_DATA_LABEL, contentUri);
        } else {
            clipData.addItem(new ClipData.Item(contentUri));
        }
        return clipData;
    }

    /**
     * Report counters: media type 2 increments mPhotoCount, 4 increments mVideoCount, and any
     * other type increments mUnknowCount.
     */
    private void prepareCountForBigData(MediaItem mediaItem) {
        if (mediaItem == null) {
            return;
        }
        if (mediaItem.getMediaType() == 2) {
            mPhotoCount++;
        } else if (mediaItem.getMediaType() == 4) {
            mVideoCount++;
        } else {
            mUnknowCount++;
        }
    }

    /**
     * At 50 URIs or more, writes the URIs and names to an XML file, grants the PC assistant
     * package read on its FileProvider URI, and returns a one-item clip labelled
     * XML_CLIP_DATA_LABEL. For example, 120 selected items leave with one clip item.
     */
    private ClipData getXmlClipData(ClipData singleClipData, ClipData preparedData) {
        if (mUriList.size() < MAX_DRAG_COUNT_NOT_WRITE_INTO_XML) {
            return preparedData;
        }

        File xmlFile = writePictureUriToXml(singleClipData);
        Uri uri = FileProvider.getUriForFile(mActivity, "com.android.gallery3d.provider", xmlFile);
        mActivity.grantUriPermission(PKGNAME_OF_PCASSISTANT, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        ClipData clipData = ClipData.newUri(mActivity.getContentResolver(), XML_CLIP_DATA_LABEL, uri);
        mTotalSize = 0;
        return clipData;
    }

    /**
     * Returns true and shows the limit toast when count exceeds MAX_DRAG_COUNT. It returns false
     * otherwise, including for a null context.
     */
    public static boolean checkDragCount(Context context, int count) {
        if (context == null) {
            GalleryLog.error(TAG, " checkDragCount failed for null context");
            return false;
        }
        if (count > MAX_DRAG_COUNT) {
            ContextedUtils.showToastQuickly(context, context.getResources().getQuantityString(
                            R.plurals.share_limit_exceed_msg, MAX_DRAG_COUNT,
                            MAX_DRAG_COUNT), Toast.LENGTH_SHORT);
            return true;
        }
        return false;
    }

    /**
     * Runs on the UI thread. It falls back to the photo page's view when none is given, snapshots
     * the view as the shadow and starts a global drag. The finally block calls recycleBitmap on
     * the shadow builder even when startDragAndDrop throws.
     */
    private void starDrag(View view, ClipData clipData, int count, int type) {
        DragViewShadowBuilder shadowBuilder = null;
        try {
            Optional<PhotoPageParameter> optionalParameter = mDragDataProvider.getPhotoPageParameter();
            if (view == null && optionalParameter.isPresent()) {
                view = optionalParameter.get().getView();
            }
            if (view == null) {
                return;
            }
            int width = view.getWidth();
            int height = view.getHeight();
            // Bitmap.createBitmap throws for a zero or negative size, so an unlaid-out view ends
            // the drag here.
            if (width <= 0 || height <= 0) {
                GalleryLog.debug(TAG, "width = " + width + "height = " + height);
                return;
            }
            Bitmap bitmap = createBitmap(view).orElse(null);
            if (bitmap == null || bitmap.isRecycled()) {
                return;
            }
            shadowBuilder = getDragViewShadowBuilder(bitmap, count, type);
            boolean returnValue = view.startDragAndDrop(clipData, shadowBuilder, DRAG_MY_LOCAL_STATE, DRAG_FLAG);
            GalleryLog.info(TAG, "startDragAndDrop : " + returnValue);

            // Reporting also zeroes the type counters. Three selected items report MULTI_MODE, and
            // zero or one report SINGLE_MODE.
            reportDragToBigData(DRAG_FROM_PHONE_TO_PC, count > DRAG_TYPE_SINGLE ? MULTI_MODE : SINGLE_MODE);
            ReportToBigDataUtils.reportDragMode(type == TYPE_BIG_IMAGE ? DRAG_TYPE_SINGLE : DRAG_TYPE_MULTI);
        } finally {
            Optional.ofNullable(shadowBuilder).ifPresent(DragViewShadowBuilder::recycleBitmap);
        }
    }

    /**
     * In cast or dock mode a big-image drag uses the stored image bitmap with the item's rotation.
     * All other cases use the view snapshot at rotation 0.
     */
    private DragViewShadowBuilder getDragViewShadowBuilder(Bitmap bitmap, int count, int type) {
        DragViewShadowBuilder.DragShadowParam param = new DragViewShadowBuilder.DragShadowParam();
        param.setCount(count);

        if (mIsCastMode || isInDockWindowMode()) {
            if (type == TYPE_BIG_IMAGE) {
                param.setBitmap(mDragBitmap);
                param.setRotation(mRotation);
            } else {
                param.setBitmap(bitmap);
                param.setRotation(DEFAULT_ROTATION);
            }
        } else {
            param.setBitmap(bitmap);
            param.setRotation(DEFAULT_ROTATION);
        }

        return new DragViewShadowBuilder(mActivity, param);
    }

    /**
     * Outside cast mode, masks the big image while a drag that carries local state is running and
     * removes the mask when it ends.
     */
    private void setOnDragListenerForBigImage(View view) {
        if (mIsCastMode) {
            return;
        }
        view.setOnDragListener((hideView, dragEvent) -> {
            if (hideView != null && dragEvent != null) {
                String name = hideView.getClass().getSimpleName();
                GalleryLog.debug(TAG, "onDrag view name:" + name);
                Object localState = dragEvent.getLocalState();
                int action = dragEvent.getAction();
                // Local state is non-null here only when this app started the drag with
                // DRAG_MY_LOCAL_STATE, so drags from other apps leave the view unmasked.
                switch (action) {
                    case DragEvent.ACTION_DRAG_STARTED:
                        if (localState != null) {
                            addForeground(hideView);
                        }
                        return true;
                    case DragEvent.ACTION_DRAG_LOCATION:
                        if (localState == null) {
                            return false;
                        }
                        return true;
                    case DragEvent.ACTION_DRAG_ENDED:
                        if (localState != null) {
                            removeForeground(hideView);
                        }
                        return true;
                    default:
                        return true;
                }
            } else {
                return false;
            }
        });
    }

    /**
     * Returns early when the view already has a foreground, so an existing foreground is not
     * replaced and repeated start events change nothing.
     */
    private void addForeground(View view) {
        if (view.getForeground() != null) {
            return;
        }
        GalleryLog.debug(TAG, "addForeground:" + view);
        view.setForeground(new ColorDrawable(mActivity.getResources().getColor(R.color.drag_mask)));
    }

    private void removeForeground(View view) {
        GalleryLog.debug(TAG, "removeForeground");
        view.setForeground(null);
    }

    /**
     * Draws the view into an ARGB_8888 bitmap of its current size. Callers must check the width
     * and height first, because a zero size makes Bitmap.createBitmap throw.
     */
    public static Optional<Bitmap> createBitmap(View view) {
        if (view != null) {
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
            return Optional.ofNullable(bitmap);
        }
        return Optional.empty();
    }

    /**
     * Plays the VIBRATOR_TIME and VIBRATOR_AMPLITUDE one-shot when the system service is a
     * Vibrator; a null context is logged and ignored.
     */
    public static void deviceVibrate(Context context) {
        if (context == null) {
            GalleryLog.error(TAG, " deviceVibrate failed for null context");
            return;
        }
        Object vibrator = context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator instanceof Vibrator) {
            ((Vibrator) vibrator).vibrate(
                    VibrationEffect.createOneShot(VIBRATOR_TIME, VIBRATOR_AMPLITUDE));
        }
    }

    /**
     * Does nothing when both lists are empty or null. When called on the drag worker thread, it
     * moves to the UI thread because the prompt is a dialog.
     */
    private void prepareDownload(List<FileData> fileDataList,
                                 List<HdcFileData> hdcDataList, MediaItem mediaItem) {
        if (ListUtil.isEmpty(fileDataList) && ListUtil.isEmpty(hdcDataList)) {
            return;
        }

        String threadName = Thread.currentThread().getName();
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append("need to download the cloud size : ");
        logBuilder.append(fileDataList != null ? fileDataList.size() : "null");
        logBuilder.append(" ,need to download the HDC size : ");
        logBuilder.append(hdcDataList != null ? hdcDataList.size() : "null");
        logBuilder.append(" ,the current thread is : " + threadName);
        GalleryLog.debug(TAG, logBuilder.toString());

        if (HANDLER_THREAD_NAME.equals(threadName)) {
            mActivity.runOnUiThread(() -> startDownload(fileDataList, hdcDataList, mediaItem));
        } else {
            startDownload(fileDataList, hdcDataList, mediaItem);
        }
    }

    private void startDownload(List<FileData> fileDataList,
                               List<HdcFileData> hdcDataList, MediaItem mediaItem) {
        // The progress dialog is enabled before the warning is shown.
        mDragCloudFileDownLoadManager.setNeedProgressDialog(true);
        mDragCloudFileDownLoadManager.showWarningDialog(fileDataList, hdcDataList, mediaItem);
    }

    /**
     * Writes the outgoing URI list to shareUriList.xml in a per-package folder on external
     * storage, replacing any older file. On success it clears the URI and name lists and the total
     * size.
     */
    private File writePictureUriToXml(ClipData clipData) {
        final String prefix = "data/";
        String folderPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + GalleryUtils.getPathBaseOnSys() + prefix;
        final String fileDirName = mActivity.getPackageName();
        File fileDir = new File(folderPath, fileDirName);
        if (!fileDir.exists()) {
            // mkdir creates one level only, so the folder's parent must already exist.
            fileDir.mkdir();
        }

        final String fileName = "shareUriList.xml";
        File xmlFile = new File(fileDir, fileName);
        if (xmlFile.exists()) {
            xmlFile.delete();
        }

        XmlSerializer serializer = Xml.newSerializer();
        FileOutputStream outStream = null;
        try {
            xmlFile.createNewFile();
            outStream = new FileOutputStream(xmlFile);

            serializer.setOutput(outStream, XML_FORMAT);
            final String tagTotalSize = "totalSize";
            serializer.startDocument(XML_FORMAT, true);
            // The document holds a totalSize element followed by a url and filename pair per item;
            // 60 items give 121 elements.
            writeXml(serializer, tagTotalSize, Long.toString(mTotalSize));

            int size = mUriList.size();
            if (size != mFileNameList.size()) {
                GalleryLog.error(TAG, "size is different: uriSize = " + size
                        + "fileNameSize = " + mFileNameList.size());
            }
            // Only index-matched pairs are written: with 60 URIs and 58 names, 58 pairs are
            // written.
            size = size < mFileNameList.size() ? size : mFileNameList.size();

            final String tagUrl = "url";
            final String tagfileName = "filename";
            for (int i = 0; i < size; i++) {
                writeXml(serializer, tagUrl, mUriList.get(i).toString());
                writeXml(serializer, tagfileName, mFileNameList.get(i));
            }
            LabelUtils.setLabelWithHighLevel(mActivity, xmlFile.getCanonicalPath());
            // The lists are cleared only after a full write; an IOException earlier leaves them as
            // they were.
            mUriList.clear();
            mFileNameList.clear();
            mTotalSize = 0;
            serializer.endDocument();
        } catch (FileNotFoundException e) {
            GalleryLog.error(TAG, "writePictureUriToXml failed for invalid fileInfo.");
        } catch (IOException e) {
            GalleryLog.error(TAG, "there is IOException");
        } finally {
            Utils.closeSilently(outStream);
        }
        return xmlFile;
    }

    /**
     * Writes one text element. An IOException is logged and the caller goes on to the next
     * element.
     */
    private void writeXml(XmlSerializer serializer, String tag, String text) {
        try {
            serializer.startTag(null, tag);
            serializer.text(text);
            serializer.endTag(null, tag);
        } catch (IOException e) {
            GalleryLog.error(TAG, "there is IOException");
        }
    }

    /**
     * True if any of the three reflected checks is true. A missing Method counts as false, and a
     * reflection error keeps whatever was read before it.
     */
    public static boolean isInCastMode() {
        boolean isInWindowsCastMode = false;
        boolean isInSinkWindowsCastMode = false;
        boolean isInPadPcCastMode = false;
        try {
            if (sCheckModeMethod != null) {
                isInWindowsCastMode = (boolean) sCheckModeMethod.invoke(null);
            }
            if (sCheckSinkModeMethod != null) {
                isInSinkWindowsCastMode = (boolean) sCheckSinkModeMethod.invoke(null);
            }
            if (sCheckPadPcCastModeMethod != null) {
                isInPadPcCastMode = (boolean) sCheckPadPcCastModeMethod.invoke(null);
            }
        } catch (IllegalAccessException e) {
            GalleryLog.error(TAG, "IllegalAccessException");
        } catch (InvocationTargetException e) {
            GalleryLog.error(TAG, "InvocationTargetException");
        }
        GalleryLog.debug(TAG, "isInWindowsCastMode = " + isInWindowsCastMode
                + "isInSinkWindowsCastMode = " + isInSinkWindowsCastMode
                + "isInPadPcCastMode = " + isInPadPcCastMode);
        return isInWindowsCastMode || isInSinkWindowsCastMode || isInPadPcCastMode;
    }

    /**
     * Freeform windows being visible or the drag-drop system property being set both count as dock
     * mode.
     */
    public static boolean isInDockWindowMode() {
        return ActivityManagerEx.isFreeFormVisible()
                || SystemPropertiesManager.getInstance().isSupportDragDrop();
    }

    /**
     * Wider than isInDockWindowMode: system multi-window mode also counts.
     */
    private static boolean isInMultiWindowMode() {
        return MultiWindowStatusHolder.isInMultiWindowMode()
                || isInDockWindowMode()
                || SystemPropertiesManager.getInstance().isSupportDragDrop();
    }

    /**
     * Evaluated as (multi-window and product support) or cast mode, so cast mode alone is enough.
     */
    public static boolean isSupportDrag() {
        return isInMultiWindowMode() && ProductShape.isSupportDrag() || isInCastMode();
    }

    public static boolean isPcAssistantSupportContentUri() {
        // PCAssistant supports contentProvider uris on versions newer than EMUI 10.0.1
        return BuildEx.VERSION.EMUI_SDK_INT > VERSION_EMUI_10_0_1;
    }

    /**
     * Shows nothing when no supported file was saved. The count is copied because reset() zeroes
     * mSupportCount right after this posts to the UI thread.
     */
    private void showDialog() {
        if (mSupportCount == 0) {
            return;
        }
        final int supportCount = mSupportCount;
        mActivity.runOnUiThread(() -> {
            // The check button opens SlotAlbumActivity at DEFAULT_DRAG_INTO_ALBUM.
            DialogInterface.OnClickListener checkClickClick = (dialog, which) -> {
                Intent slotIntent = new Intent();
                Bundle data = new Bundle();
                data.putString("media-path", DEFAULT_DRAG_INTO_ALBUM);
                slotIntent.setClass(mActivity, SlotAlbumActivity.class);
                slotIntent.putExtras(data);
                GalleryUtils.startActivityCatchSecurityEx(mActivity, slotIntent);
            };
            String message = BrandCustUtils.getQuantityString(mActivity.getResources(),
                    R.plurals.drag_files_saved,
                    R.plurals.sp_drag_files_saved,
                    supportCount);
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(R.string.drag_files_transmission_complete);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.drag_files_check, checkClickClick);
            builder.setNegativeButton(R.string.drag_files_ok, null);
            // A finishing activity cannot host the dialog, so it is built but not shown.
            if (!mActivity.isFinishing()) {
                builder.show();
            }
        });
    }

    /**
     * Unsupported files are the total dropped minus the supported ones. For example, 5 dropped
     * with 2 supported gives the partial toast, and 5 with 0 supported gives the plural toast for
     * 5. When none are unsupported there is no toast and no incoming report.
     */
    private void showToast() {
        int unsupportCount = mTotalDrag - mSupportCount;
        if (unsupportCount == 0) {
            return;
        }
        // Copied because reset() zeroes mTotalDrag before the UI task runs.
        final int totalDrag = mTotalDrag;
        mActivity.runOnUiThread(() -> {
            reportDragToBigData(DRAG_FROM_PC_TO_PHONE, totalDrag > 1 ? MULTI_MODE : SINGLE_MODE);
            if (totalDrag == unsupportCount) {
                Resources resources = mActivity.getResources();
                String content = resources.getQuantityString(
                        R.plurals.gallery_not_support_this_file_type, unsupportCount);
                ContextedUtils.showToastQuickly(mActivity, content, Toast.LENGTH_SHORT);
            } else {
                ContextedUtils.showToastQuickly(mActivity,
                        R.string.gallery_not_support_partial_file_types, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Sends the video, photo and unknown counts as JSON with the direction and mode, then zeroes
     * them so the next drag counts from zero.
     */
    private void reportDragToBigData(int flag, int dragMode) {
        JSONObject json = new JSONObject();
        try {
            json.put(DRAG_REPORT_FIELD_VIDEO, mVideoCount);
            json.put(DRAG_REPORT_FIELD_PIC, mPhotoCount);
            json.put(DRAG_REPORT_FIELD_UNKOWN, mUnknowCount);
            mVideoCount = 0;
            mPhotoCount = 0;
            mUnknowCount = 0;
        } catch (JSONException e) {
            GalleryLog.error(TAG, "JSONException");
        }

        if (flag == DRAG_FROM_PC_TO_PHONE) {
            ReportToBigDataUtils.reportDragDirection(
                    DRAG_FROM_PC_TO_PHONE, dragMode, json.toString());
        } else {
            ReportToBigDataUtils.reportDragDirection(
                    DRAG_FROM_PHONE_TO_PC, dragMode, json.toString());
        }
    }

    /**
     * Copies the URI's stream into destFile and returns true on success, after which the media
     * scanner is asked to index the file. An IOException deletes the partial file. FileNotFound
     * and SecurityException failures return false without deleting it.
     */
    private boolean readStreamToDestFile(Uri itemUri, File destFile) {
        long startTime = System.currentTimeMillis();
        InputStream inputStream = null;
        BufferedInputStream bufferedInput = null;
        BufferedOutputStream bufferedOutput = null;
        try {
            inputStream = mActivity.getContentResolver().openInputStream(itemUri);
            bufferedInput = new BufferedInputStream(inputStream);
            bufferedOutput = new BufferedOutputStream(new FileOutputStream(destFile));
            byte[] bufferBytes = new byte[BYTE_SIZE];
            int readLength;
            while ((readLength = bufferedInput.read(bufferBytes)) != -1) {
                bufferedOutput.write(bufferBytes, 0, readLength);
            }
        } catch (FileNotFoundException exception) {
            GalleryLog.error(TAG, "readStream failed. FileNotFoundException");
            return false;
        } catch (IOException exception) {
            GalleryLog.error(TAG, "readStream failed. IO error.");
            destFile.delete();
            return false;
        } catch (SecurityException exception) {
            GalleryLog.error(TAG, "readStream failed. SecurityException");
            return false;
        } finally {
            Utils.closeSilently(inputStream);
            Utils.closeSilently(bufferedInput);
            Utils.closeSilently(bufferedOutput);
        }
        long readStreamToTime = System.currentTimeMillis() - startTime;
        GalleryLog.info(TAG, "readStream succeed, readStreamTo time = " + readStreamToTime);
        // scan the copied file into the media store
        new MediaScannerClient(mActivity, destFile, null);
        return true;
    }

    /**
     * Resolves the target directory under ROOT_PATH, creating it if needed, and returns a file
     * name not yet used in it. The result is empty when the directory cannot be created.
     */
    private Optional<File> getDestFile(String fileName, String destDirPath) {
        File folderPath = new File(ROOT_PATH);
        File destDir = new File(folderPath, destDirPath);

        File destFile;
        if (destDir.exists()) {
            destFile = new File(destDir, fileName);
            return Optional.ofNullable(rename(fileName, destFile));
        }

        if (destDir.mkdirs()) {
            destFile = new File(destDir, fileName);
            return Optional.ofNullable(rename(fileName, destFile));
        }

        return Optional.empty();
    }

    /**
     * Adds a number before the extension until the name is free, rebuilding from the original name
     * each time. If a.jpg and a(1).jpg exist, the result is a(2).jpg. Names without a dot, or with
     * a dot only at index 0, get the number at the end, as in notes(1).
     */
    private File rename(String fileName, File destFile) {
        File destDir = destFile.getParentFile();
        int renameTime = 1;
        while (destFile.exists()) {
            int index = fileName.lastIndexOf(FILE_DOT);
            StringBuilder fileNameBuilder = new StringBuilder();
            if (index > 0) {
                String lastPartOfName = fileName.substring(index, fileName.length());
                fileNameBuilder.append(fileName.substring(0, index));
                fileNameBuilder.append("(" + renameTime + ")");
                fileNameBuilder.append(lastPartOfName);
            } else {
                fileNameBuilder.append(fileName);
                fileNameBuilder.append("(" + renameTime + ")");
            }
            destFile = new File(destDir, fileNameBuilder.toString());
            renameTime++;
        }
        return destFile;
    }

    /**
     * Grants read on the URI to every package with an activity handling ACTION_SEND for its MIME
     * type, and read and write to the desktop explorer and system UI packages, so whichever
     * receives the drop can open it. A null context or URI grants nothing.
     */
    private void grantUriPermissionToReceiver(Context context, Uri uri) {
        if (context != null && uri != null) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ContentResolver resolver = context.getContentResolver();
            String type = resolver.getType(uri);
            intent.setType(type);
            List<ResolveInfo> infos = context.getPackageManager()
                    .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : infos) {
                String packageName = resolveInfo.activityInfo.packageName;
                context.grantUriPermission(packageName, uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            mActivity.grantUriPermission(PACKAGE_NAME_OF_DESKTOP, uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION
                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            mActivity.grantUriPermission(PACKAGE_NAME_OF_SYSTEMUI, uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        GalleryLog.debug(TAG, "grantUriPermissionToReceiver");
    }

    /**
     * Removes pending main-thread messages and sets mHandler to null, so later long-press posts do
     * nothing. It also quits the worker looper, which discards queued drag and copy tasks.
     */
    public void stop() {
        GalleryLog.debug(TAG, "stopListener()");
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (mHandlerThread != null) {
            mHandlerThread.quit();
        }
    }

    /**
     * True when at least one MIME type is not text/plain. For example, [text/plain, image/jpeg]
     * gives true, [text/plain] gives false, and a description with no types gives false.
     */
    public boolean isSupportDragMimeType(DragEvent dragEvent) {
        if (dragEvent == null) {
            return false;
        }

        ClipDescription description = dragEvent.getClipDescription();
        if (description == null) {
            return false;
        }

        int count = description.getMimeTypeCount();
        int textCount = 0;
        for (int i = 0; i < count; i++) {
            String mimeTypeStr = ClipDescription.MIMETYPE_TEXT_PLAIN;
            String mimeType = description.getMimeType(i);
            if (mimeTypeStr.equals(mimeType)) {
                textCount++;
            }
        }

        // if all the data is plain text, the data is unsupported
        return (textCount != count) ? true : false;
    }

    /**
     * Checks that the drop has a clip, a description and a label, then queues the copy and returns
     * true before any file is copied.
     */
    public boolean isSaveFile(DragEvent dragEvent, MediaSet mediaSet) {
        if (dragEvent == null) {
            return false;
        }
        ClipData clipData = dragEvent.getClipData();
        if (clipData == null) {
            GalleryLog.info(TAG, "clipData is null");
            return false;
        }
        ClipDescription clipDescription = clipData.getDescription();
        if (clipDescription == null) {
            GalleryLog.info(TAG, "clipDescription is null");
            return false;
        }
        CharSequence label = clipDescription.getLabel();
        if (TextUtils.isEmpty(label)) {
            GalleryLog.info(TAG, "label is null");
            return false;
        }

        // if drag event is not start from PC, ignor it
        if (SystemPropertiesManager.getInstance().isSupportDragDrop()
                && !(label.equals(LABEL_DRAG_DROP) || isInCastMode())) {
            return false;
        }

        // Without the drag-drop property, any labelled clip reaches this point.
        saveFile(clipData, mediaSet, label);
        return true;
    }

    /**
     * Runs on the worker thread. A hw_drag_drop batch under the drag-drop property sets
     * mTotalDrag; cast batches add to it until the final label. For example, batches of 3 and then
     * 2 give mTotalDrag 5.
     */
    private void saveFile(ClipData clipData, MediaSet mediaSet, CharSequence label) {
        mThreadHandler.post(() -> {
            int count = clipData.getItemCount();
            if (SystemPropertiesManager.getInstance().isSupportDragDrop()
                    && label.equals(LABEL_DRAG_DROP)) {
                mTotalDrag = count;
            } else {
                mTotalDrag += count;
            }
            for (int i = 0; i < count; i++) {
                ClipData.Item item = clipData.getItemAt(i);
                Uri itemUri = item.getUri();
                // Items skipped here still count in mTotalDrag, so they show up as unsupported in
                // the toast.
                if (itemUri == null) {
                    continue;
                }
                // An empty name means the type is unsupported or the path is unusable; supported
                // names have already been counted in mSupportCount by isSupportFilePath.
                String fileName = getFileName(itemUri);
                if (TextUtils.isEmpty(fileName)) {
                    continue;
                }
                File file = getDestFile(fileName, getTargetDir(mediaSet)).orElse(null);
                if (file == null) {
                    GalleryLog.error(TAG, "Failed to create the HUAWEI_SHARE directory");
                    continue;
                }
                if (readStreamToDestFile(itemUri, file)) {
                    LabelUtils.setLabelWithHighLevel(mActivity, file);
                }
            }
            // Only the final batch reports results and resets the counters.
            if (isLastFile(label.toString())) {
                prepareShowDialog(mediaSet);
                showToast();
                reset();
            }
        });
    }

    private boolean isLastFile(String label) {
        // the last dragging data done
        return label.contains(LAST_FILE_FLAG) || label.equals(LABEL_DRAG_DROP);
    }

    /**
     * No dialog is shown when the drop target is a GalleryEntityAlbum.
     */
    private void prepareShowDialog(MediaSet mediaSet) {
        if (!(mediaSet instanceof GalleryEntityAlbum)) {
            showDialog();
        }
    }

    /**
     * Only the drop counters are zeroed here; reportDragToBigData zeroes the media-type counters.
     */
    private void reset() {
        // to zero the count
        mTotalDrag = 0;
        mSupportCount = 0;
    }

    /**
     * Entity albums receive drops in their own LPath and report album type 1; anything else uses
     * HUAWEI_SHARE and reports 0.
     */
    private String getTargetDir(MediaSet mediaSet) {
        if (mediaSet instanceof GalleryEntityAlbum) {
            GalleryEntityAlbum entityAlbum = (GalleryEntityAlbum) mediaSet;
            ReportToBigDataUtils.reportDragIntoAlbumType(1);
            return entityAlbum.getLPath();
        }
        ReportToBigDataUtils.reportDragIntoAlbumType(0);
        return HUAWEI_SHARE;
    }

    /**
     * For URIs whose authority is media, takes the name from the first _data path the query
     * returns; otherwise uses the last path segment if it is a plain name. In both cases
     * isSupportFilePath must accept it, and any rejection returns an empty string.
     */
    private String getFileName(Uri itemUri) {
        String fileName;
        if ("media".equalsIgnoreCase(itemUri.getAuthority())) {
            GalleryDatabaseUtils.StringQueryContent queryContent =
                    new GalleryDatabaseUtils.StringQueryContent(itemUri, "_data");
            List<String> filePaths = GalleryDatabaseUtils
                    .query(mActivity.getContentResolver(), queryContent, null, null, null);
            if (ListUtil.isEmpty(filePaths)) {
                return "";
            }

            String itemPath = filePaths.get(0);
            if (isSupportFilePath(itemPath)) {
                fileName = new File(itemPath).getName();
            } else {
                return "";
            }
        } else {
            String path = itemUri.getLastPathSegment();
            if (!isPlainFileName(path)) {
                return "";
            }
            if (isSupportFilePath(path)) {
                fileName = path;
            } else {
                return "";
            }
        }
        return fileName;
    }

    /**
     * Rejects names containing a slash and the names . and .. so the copy stays inside the target
     * directory. A null name passes here, but isSupportFilePath then rejects it.
     */
    private boolean isPlainFileName(String name) {
        if (name == null) {
            return true;
        }
        return !name.contains("/") && !".".equals(name) && !"..".equals(name);
    }

    /**
     * Takes the text after the last dot as the type, so IMG.JPG checks JPG. Accepting a video or
     * photo type also increments mSupportCount and the matching report counter, so each call
     * counts once. No dot or an empty path gives false.
     */
    private boolean isSupportFilePath(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            GalleryLog.info(TAG, "filePath is empty");
            return false;
        }
        int index = filePath.lastIndexOf(FILE_DOT);
        if (index < 0) {
            return false;
        }

        String fileType = filePath.substring(index + 1, filePath.length());
        if (MediaCheckUtils.isVideoType(fileType)) {
            mSupportCount++;
            mVideoCount++;
        } else if (MediaCheckUtils.isPhotoType(fileType)) {
            mSupportCount++;
            mPhotoCount++;
        } else {
            return false;
        }
        return true;
    }

    /**
     * Supplies drag data from the hosting screen: starDrag uses getPhotoPageParameter for a
     * fallback view, and isIncludeCloudOrHdc uses getSelectedPath.
     */
    public interface DragDataProvider {
        public Optional<PhotoPageParameter> getPhotoPageParameter();

        public int getGridAdapterIndex(int index);

        public boolean isValidTouchType(int type);

        public  MediaItem getMediaItem(int index);

        public ArrayList<Path> getSelectedPath();

    }

    /**
     * Holds the photo page's view, rotation (0 by default) and photo-more flag for the provider;
     * starDrag reads the view when it has none.
     */
    public static class PhotoPageParameter {
        private View mView;

        private int mRotation = DEFAULT_ROTATION;

        private boolean mIsPhotoMore;

        public void setView(View view) { mView = view; }

        public View getView() { return mView; }

        public void setIsPhotoMore(boolean isPhotoMore) { mIsPhotoMore = isPhotoMore; }

        public boolean getIsPhotoMore() { return mIsPhotoMore; }

        public void setRotation(final int rotation) { mRotation = rotation; }

        public int getRotation() { return mRotation; }
    }

    /**
     * Drop target for incoming drags. It accepts only when casting or when the drag-drop property
     * is set, drag-in is enabled and mMediaSet is non-null.
     */
    public class OnDragListenerImpl implements View.OnDragListener {
        private final boolean mIsSupportDragIn;

        OnDragListenerImpl(boolean isSupportDragIn) {
            mIsSupportDragIn = isSupportDragIn;
        }

        @Override
        public boolean onDrag(View view, DragEvent dragEvent) {
            if (view == null || dragEvent == null) {
                GalleryLog.error(TAG, "view is null or OnDragListenerImpl failed for null dragEvent");
                return false;
            }
            // Evaluated as (not casting and no drag-drop property) or drag-in disabled or no media
            // set; any of these refuses every event.
            if (!DragViewManager.isInCastMode()
                    && !SystemPropertiesManager.getInstance().isSupportDragDrop()
                    || !mIsSupportDragIn
                    || mMediaSet == null) {
                return false;
            }

            // the behavior will be handled when the data dragged into Gallery
            Object localState = dragEvent.getLocalState();
            int action = dragEvent.getAction();
            switch (action) {
                case DragEvent.ACTION_DRAG_LOCATION:
                    // The answer during the drag says whether the data has something other than
                    // plain text.
                    return isSupportDragMimeType(dragEvent);
                case DragEvent.ACTION_DRAG_ENDED:
                    // After this app's own drag succeeds under the drag-drop property, selection
                    // mode is left on the UI thread.
                    if (isDragDropSuccess(dragEvent)) {
                        mActivity.runOnUiThread(
                                () -> Optional.ofNullable(mSelectionManager)
                                        .ifPresent(SelectionManager::leaveSelectionMode));
                    }
                    return true;
                case DragEvent.ACTION_DROP:
                    // other activities in this application will not drop files to Gallery
                    if (localState != null) {
                        GalleryLog.info(TAG, "not from other activity");
                        return false;
                    }
                    return isSaveFile(dragEvent, mMediaSet);
                default:
                    break;
            }
            return true;
        }

        /**
         * True only with the drag-drop property, a successful result and non-null local state,
         * meaning this app's own drag was accepted.
         */
        private boolean isDragDropSuccess(DragEvent event) {
            if (!SystemPropertiesManager.getInstance().isSupportDragDrop()) {
                return false;
            }
            return event.getResult() && event.getLocalState() != null;
        }
    }

    public OnDragListenerImpl getDragListenerImpl(boolean isSupportDragIn) {
        return new OnDragListenerImpl(isSupportDragIn);
    }

    /**
     * Saves the grid context for handleMessage and feeds the event through onTouchEvent.
     */
    public void onGridAlbumTouchEvent(RecyclerView view, MotionEvent event, MediaItem mediaItem,
            int position, int type) {
        if (view == null || event == null || mediaItem == null) {
            return;
        }

        mRecyclerview = view;
        mMediaItem = mediaItem;
        mPosition = position;
        mType = type;
        onTouchEvent(event);
    }

    public void setLongPress(boolean isLongPress) {
        mIsLongPress = isLongPress;
    }

    /**
     * Saves the big-image context, including the shadow bitmap, and feeds the event through
     * onTouchEvent.
     */
    public void onPhotoBrowserTouchEvent(MotionEvent event, View view, MediaItem mediaItem,
            Bitmap dragBitmap, int type) {
        if (event == null || view == null || mediaItem == null) {
            return;
        }

        mView = view;
        mMediaItem = mediaItem;
        mDragBitmap = dragBitmap;
        mType = type;
        onTouchEvent(event);
    }

    /**
     * Up and cancel both cancel the pending long press.
     */
    private void onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                handleActionDown(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handleActionUp();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mIsMoved) {
                    return;
                }
                handleActionMove(event);
                break;
            default:
                break;
        }
    }

    /**
     * Records the start point and clears mIsMoved. For grid cells it also posts the long-press
     * message, using the shorter delay in selection mode.
     */
    private void handleActionDown(MotionEvent event) {
        mLastMotionX = (int) event.getX();
        mLastMotionY = (int) event.getY();
        mIsMoved = false;

        if (mType != TYPE_GRID_IMAGE) {
            return;
        }

        if (mSelectionManager.inSelectionMode()) {
            Optional.ofNullable(mHandler)
                    .ifPresent(
                            handler -> handler.sendEmptyMessageDelayed(MSG_GRID_IMAGE,
                                    LONG_PRESS_DELAY_IN_SELECTION));
        } else {
            Optional.ofNullable(mHandler)
                    .ifPresent(handler -> handler.sendEmptyMessageDelayed(MSG_GRID_IMAGE,
                            LONG_PRESS_DELAY));
        }
    }

    /**
     * For grid cells, moving past the system slop cancels the pending long press. For big images,
     * a long press followed by a move past 5 times the density (15 px at density 3) stops the live
     * photo and starts the drag once, because mIsMoved then blocks later moves.
     */
    private void handleActionMove(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (mType) {
            case TYPE_GRID_IMAGE:
                if (Math.abs(mLastMotionX - x) > mTouchSlop
                        || Math.abs(mLastMotionY - y) > mTouchSlop) {
                    mIsMoved = true;
                    Optional.ofNullable(mHandler)
                            .ifPresent(handler -> handler.removeCallbacksAndMessages(null));
                }
                break;
            case TYPE_BIG_IMAGE:
                if (mIsLongPress) {
                    int touchSlop = 5;
                    float scaledTouchSlop = touchSlop * mDensity;
                    if (Math.abs(mLastMotionX - x) > scaledTouchSlop
                            || Math.abs(mLastMotionY - y) > scaledTouchSlop) {
                        mIsMoved = true;
                        mListener.onLivePhotoStop();
                        startDragBigImage(mView, mMediaItem, mDragBitmap, mType);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Removing every message also drops any pending view retry.
     */
    private void handleActionUp() {
        mIsLongPress = false;
        Optional.ofNullable(mHandler).ifPresent(handler -> handler.removeCallbacksAndMessages(null));
    }

    public void setOnLivePhotoStopListener(OnLivePhotoStopListener listener) {
        mListener = listener;
    }

    public interface OnLivePhotoStopListener {
        void onLivePhotoStop();
    }

    /**
     * Starts the grid drag with the context saved by the last grid touch.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_GRID_IMAGE:
                startDragGridImage(mRecyclerview, mMediaItem, mPosition, mType);
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Copies the provider's selection into mSelectedList and decides whether the drag must be
     * blocked. It returns true when the count exceeds MAX_DRAG_COUNT outside cast mode, or when
     * the recomputed cloud or HDC download lists are not both empty.
     */
    private boolean isIncludeCloudOrHdc(MediaItem mediaItem) {
        mSelectedList = new ArrayList<>(mDragDataProvider.getSelectedPath());
        int count = mSelectedList.size();
        GalleryLog.info(TAG, "count:" + count);

        // With nothing selected, the touched item is the whole drag and is counted here, because
        // prepareClipData counts only selected items other than the touched one.
        if (count == 0) {
            prepareCountForBigData(mediaItem);
        }

        if (!isInCastMode() && checkDragCount(mActivity, count)) {
            return true;
        }

        mDownloadList = getDownLoadList(mediaItem, mSelectedList);
        mHdcDownloadList = getHdcDownLoadList(mediaItem, mSelectedList);
        return !(ListUtil.isEmpty(mDownloadList) && ListUtil.isEmpty(mHdcDownloadList));
    }
}
