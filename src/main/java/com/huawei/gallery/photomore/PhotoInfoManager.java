/*
 * Runs the detail panel shown under a photo. It builds a tag plugin, plus live-photo and map
 * plugins when supported, and hosts their views in a PhotoInfoMainView container. Touch gestures
 * go to a PhotoInfoStateMachine, which drives the container's scroll position. The host page
 * passes in the current MediaItem and bitmap through setCurrentItem and setBitmap; these work out
 * the image's top padding from the display rotation and push the bitmap to the container and every
 * plugin. updateParams sets the scroll range, and onConfigurationChanged saves the relative scroll
 * position so the next updateParams can restore it.
 */
package com.huawei.gallery.photomore;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.common.BitmapUtils;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.gadget.BitmapHelper;
import com.android.gallery3d.ui.GestureRecognizer;
import com.android.gallery3d.ui.MoveState;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.cinemagraph.CinemaGraphSelectListener;
import com.huawei.gallery.cinemagraph.CinemaGraphUtils;
import com.huawei.gallery.feature.map.MapsBundleFeatureWrapper;
import com.huawei.gallery.photomore.category.DiscoverHeadLoaderPlugin;
import com.huawei.gallery.photomore.category.PhotoInfoTagPlugin;
import com.huawei.gallery.photomore.livephoto.view.LivePhotoPlugin;
import com.huawei.gallery.photomore.map.MapPlugin;
import com.huawei.gallery.photoshare.DiscoverHeadDataLoader;
import com.huawei.gallery.photoshare.utils.AlbumSetSpec;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.util.logutils.LogUtils;
import com.huawei.gallery.view.ui.PhotoBrowseEventBus;
import com.huawei.photos.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public final class PhotoInfoManager implements OnPluginVisibilityChangeListener,
        PhotoBrowseEventBus.OnRotateChangeListener {
    /**
     * Direction code for a vertical scroll. leavePhotoMore only animates for this value, and
     * onItemChanged passes it as the duration argument of onQuitPhotoMoreMode.
     */
    public static final int SCROLL_Y_ORI = 1;
    static final String TAG = LogTags.getPhotoMore("PhotoInfoManager");
    private static final int SCALE_HALF = 2;
    private static final int SCALE_NINE = 9;
    private static final int SCALE_SIXTEEN = 16;
    /**
     * Base animation length in milliseconds, used to return to the initial position.
     * calculateDuration also uses it as the floor for the leave animation.
     */
    private static final int GOTO_INIT_POSITION_DURATION = 222;
    private static final int REPORT_DETAIL_PHOTOMORE_MESSAGE_EVENT = 1;
    private static final int REPORT_DETAIL_TIME_DELAY = 2000;
    private static final int UPDATE_PLUGIN_DELAY_TIME = 200;
    private static final int MSG_UPDATE_PLUGIN_CONFIGURATION_CHANGED = 2;
    /**
     * String flags sent with the analytics report in the Handler to say whether the map and tag
     * plugins were visible.
     */
    private static final String TRUE = "1";
    private static final String FALSE = "0";
    /**
     * Free key/value store that other components read and write through put, get and remove. The
     * manager itself never reads it.
     */
    private final Map<String, Object> mTransitionData = new HashMap(5);
    /**
     * The plugins from mPlugins that implement DiscoverHeadLoaderPlugin, collected once in
     * initializeData so loader updates need not check types again.
     */
    private final ArrayList<DiscoverHeadLoaderPlugin> mDiscoverPlugin = new ArrayList<DiscoverHeadLoaderPlugin>();
    /**
     * Plugins in creation order. initViews adds their views to the container in this same order,
     * and every lifecycle fan-out walks this list.
     */
    List<PhotoInfoPlugin> mPlugins = new ArrayList<PhotoInfoPlugin>();
    private int mViewHeight;
    private AbstractGalleryActivity mHost;
    private PhotoInfoMainView mContainer;
    private int mEnteredToInitPosTransY;
    private int mMaxDownOffSetTransY;
    private int mMaxUpOffSetTransY;
    private boolean mIsInPhotoMoreMode;
    private boolean mIsNoDetailShowMode = true;
    private OnScrollListener mScrollListener;
    private OnClickEditorCommentListener mOnClickEditorCommentListener;
    private DiscoverHeadDataLoader mDataLoader;
    /**
     * One-shot flag: the layout of the no-related-info view is first computed by the first
     * animated updateParams call. Later refreshes come from configuration and navigation-bar
     * changes.
     */
    private boolean mIsUpdate = false;
    /**
     * Scroll position as a fraction of mMaxUpOffSetTransY, saved before a configuration change so
     * updateParams can restore the same proportional position.
     */
    private float mRelativePosition;
    /**
     * Last visibility reported by each plugin, keyed by class name. Two plugins of the same class
     * would therefore share one entry.
     */
    Map<String, Boolean> mPluginVisibleMap = new HashMap<>();
    /**
     * Set by onConfigurationChanged and consumed once by the next updateParams, which then
     * restores the scroll position from mRelativePosition.
     */
    private boolean mIsResetPos = false;
    private int mTopPadding;
    private ViewGroup mRootView;
    Context mContext;
    private boolean mIsDefaultVisibilitySet = false;
    /**
     * True once a bitmap has been accepted and its padding computed. setBitmap regenerates when
     * this is false.
     */
    private boolean mIsParsedBitmap;
    /**
     * True when mBitmap is the drawn damage-image icon rather than photo content. It is passed to
     * the container so it can lay out the placeholder.
     */
    private boolean mIsPlaceHolder;
    MediaItem mMediaItem;
    private Bitmap mBitmap;
    /**
     * While true, the no-related-info view stays hidden whatever the plugins report, and
     * setCurrentItem may re-enter photo-more mode directly. It is cleared on default visibility
     * and on item change.
     */
    private boolean mIsHasSomethingFirst = false;
    private LeavePhotoMoreListener mLeavePhotoMoreListener;
    private OnDownloadOriginListener mOnDownloadOriginLisener;
    private PhotoInfoStateMachine mStateMachine;
    /**
     * Set when setBitmap receives a different bitmap reference. updateParams consumes it to move
     * the panel back to the initial position.
     */
    private boolean mIsBitmapChanged;
    /**
     * Class name of the created map plugin, used as the key in mPluginVisibleMap. It stays empty
     * when no map plugin exists, so the lookup falls back to false.
     */
    String mMapPluginName = "";
    private final PhotoMoreGestureListener mGestureListener;
    private final GestureRecognizer mGestureRecognizer;
    /**
     * Extra rotation in degrees from the double-finger rotate gesture, added to the item's own
     * rotation in getDisplayRotation.
     */
    private int mSweepAngle;
    private CinemaGraphSelectListener mCinemaGraphSelectListener;
    /**
     * Handler built with the no-argument constructor, so it runs on the looper of the thread that
     * creates the manager. Messages are delayed report and plugin-refresh jobs, and onDestroy
     * removes any still pending.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Both visibility flags are computed for every message, though only the report message
            // uses them. The map flag is "1" only when the maps feature is supported and the map
            // plugin last reported itself visible.
            MapsBundleFeatureWrapper featureWrapper = MapsBundleFeatureWrapper
                    .getInstanceInAppProcess(mContext.getApplicationContext());
            String mapVisible = (featureWrapper.isSupported() && mPluginVisibleMap
                    .getOrDefault(mMapPluginName, false)) ? TRUE : FALSE;
            String tagVisible = mPluginVisibleMap
                    .getOrDefault(PhotoInfoTagPlugin.class.getName(), false) ? TRUE
                    : FALSE;
            switch (message.what) {
                case REPORT_DETAIL_PHOTOMORE_MESSAGE_EVENT:
                    // The item can change or be cleared during the two-second delay, so the report
                    // uses whatever item is current when the message runs.
                    if (mMediaItem != null) {
                        PhotoMoreUtils.reportForPhotoMoreInfo(mMediaItem, mapVisible,
                                tagVisible);
                    }
                    break;
                case MSG_UPDATE_PLUGIN_CONFIGURATION_CHANGED:
                    GalleryLog.info(TAG, "update the onConfigurationChanged of plugins");
                    // Runs UPDATE_PLUGIN_DELAY_TIME after onConfigurationChanged, giving the new
                    // layout time to settle before plugins re-measure.
                    for (PhotoInfoPlugin plugin : mPlugins) {
                        plugin.onConfigurationChanged();
                    }
                    break;
                default:
            }
        }
    };

    /**
     * Turns raw gestures on the panel into state-machine events. Only down, scroll, fling and up
     * are forwarded; taps, long press and scale gestures are not consumed (they return false or do
     * nothing).
     */
    private class PhotoMoreGestureListener implements GestureRecognizer.Listener {
        @Override
        public void onDown(float x, float y) {
            // The host listener sees the down event before the state machine does, so setListener
            // must have been called before any touch reaches the panel.
            mScrollListener.onDown(x, y);
            mStateMachine.onPhotoInfoDown();
        }

        @Override
        public boolean onScroll(float shiftX, float shiftY, float diffX, float diffY) {
            mStateMachine.onPhotoInfoScroll(shiftX, shiftY, diffX, diffY);
            return true;
        }

        @Override
        public boolean onFling(float velocityX, float velocityY) {
            GalleryLog.debug(TAG,
                    "now in GestureRecognizer onFling.velocityX is "
                            + velocityX + ", velocityY is " + velocityY);
            mStateMachine.onPhotoInfoFling(velocityX, velocityY);
            return true;
        }

        @Override
        public void onUp() {
            mStateMachine.onPhotoInfoUp();
        }

        @Override
        public boolean onSingleTapConfirmed(float x, float y) {
            return false;
        }

        @Override
        public boolean onDoubleTap(float x, float y) {
            return false;
        }

        @Override
        public boolean onSingleTapUp(float x, float y) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onScaleBegin(float focusX, float focusY) {
            return false;
        }

        @Override
        public boolean onScale(float focusX, float focusY, float scale) {
            return false;
        }

        @Override
        public void onScaleEnd() {
        }
    }

    /**
     * Callbacks the host photo page supplies. The manager delegates mode queries, comment data,
     * snapping decisions, horizontal moves and quitting photo-more mode to them.
     */
    public interface OnScrollListener {
        void onDown(float x, float y);

        boolean isPhotoPageInPhotoMoreMode();

        boolean isCommentEnable();

        String getCurrentCommentInfo();

        void onUp();

        /**
         * Asked with the snap direction flags. The state machine uses the answer to decide whether
         * a swipe hands over to the neighbouring image.
         */
        boolean isSnapToNeighborImage(boolean isSnapToNext, boolean isSnapToPrevious);

        boolean isSnapToNeighborImage();

        void onQuitPhotoMoreMode(boolean withAnimation, int duration);

        /**
         * An empty Optional means no horizontal move applies, and getMoveX then keeps its default
         * X.
         */
        Optional<MoveState> onScrollHorizontal(int direction);

        void changePhotoMoreStatus();
    }

    public interface OnClickEditorCommentListener {
        void onEditCommentClicked();
    }

    public interface OnDownloadOriginListener {
        boolean onRequestDownloadOriginVideo();
    }

    public interface LeavePhotoMoreListener {
        void onLeavePhotoMore();
    }

    /**
     * Lightweight constructor that builds only the plugins and the gesture recognizer. Container,
     * data loader, root view and state machine stay null, so touch, layout and lifecycle methods
     * need the four-argument constructor.
     */
    public PhotoInfoManager(Context context) {
        mContext = context;
        initPlugin(0);
        mGestureListener = new PhotoMoreGestureListener();
        mGestureRecognizer = new GestureRecognizer(mContext,
                mGestureListener);
    }

    /**
     * Full setup. Plugins are created first because initViews and initializeData iterate over
     * them, and the state machine is created last because it takes the container that initViews
     * builds.
     */
    public PhotoInfoManager(AbstractGalleryActivity activity, Context context,
            ViewGroup rootView, int uniqueId) {
        mHost = activity;
        mContext = context;
        mRootView = rootView;
        initPlugin(uniqueId);
        initViews();
        initializeData();
        mGestureListener = new PhotoMoreGestureListener();
        mGestureRecognizer = new GestureRecognizer(mContext,
                mGestureListener);
        mStateMachine = new PhotoInfoStateMachine(this, mContainer);
    }

    public boolean isNoDetailShowMode() {
        return mIsNoDetailShowMode;
    }

    public List<PhotoInfoPlugin> getPlugins() {
        return mPlugins;
    }

    public int getEnteredToInitPosTransY() {
        return mEnteredToInitPosTransY;
    }

    public int getMaxDownOffSetTransY() {
        return mMaxDownOffSetTransY;
    }

    public int getMaxUpOffSetTransY() {
        return mMaxUpOffSetTransY;
    }

    public void put(String key, Object value) {
        mTransitionData.put(key, value);
    }

    public Object remove(String key) {
        return mTransitionData.remove(key);
    }

    public Object get(String key) {
        return mTransitionData.get(key);
    }

    public PhotoInfoMainView getContainer() {
        return mContainer;
    }

    public void setListener(OnScrollListener scrollListener) {
        mScrollListener = scrollListener;
    }

    public void setEditorCommentListener(OnClickEditorCommentListener listener) {
        mOnClickEditorCommentListener = listener;
    }

    public OnClickEditorCommentListener getOnClickEditorCommentListener() {
        return mOnClickEditorCommentListener;
    }

    /**
     * Without a root view, as with the one-argument constructor, the display width in pixels is
     * used instead of the view's width.
     */
    public int getScreenWidth() {
        if (mRootView != null) {
            return mRootView.getWidth();
        } else {
            return GalleryUtils.getWidthPixels();
        }
    }

    /**
     * Hides the container only the first time it is called. Later calls just log, so the
     * visibility it sets is not reapplied.
     */
    public void setDefaultVisibility() {
        if (mIsDefaultVisibilitySet) {
            GalleryLog.warning(TAG, "default visibility has set");
            return;
        }
        mIsHasSomethingFirst = false;
        mContainer.setVisibility(PhotoInfoMainView.GONE);
        mIsDefaultVisibilitySet = true;
    }

    public AbstractGalleryActivity getHost() {
        return mHost;
    }

    /**
     * True only when the host enables comments and the current comment text is non-empty; both
     * null and "" count as empty.
     */
    public boolean isCommentEnableStatus() {
        return mScrollListener.isCommentEnable()
                && !TextUtils.isEmpty(getCurrentCommentInfo());
    }

    public String getCurrentCommentInfo() {
        return mScrollListener.getCurrentCommentInfo();
    }

    /**
     * Order matters: the live-photo plugin first if cinemagraphs are supported, then the tag
     * plugin, then the map plugin if the maps bundle is supported and actually creates one. The
     * map plugin is also registered with the wrapper under uniqueId.
     */
    private void initPlugin(int uniqueId) {
        TraceControllerUtils.beginSection("mPlugins init");
        if (CinemaGraphUtils.isSupportCinemaGraph()) {
            mPlugins.add(new LivePhotoPlugin(mContext, this));
        }
        TraceControllerUtils.endSection();

        mPlugins.add(new PhotoInfoTagPlugin(mContext, this));
        MapsBundleFeatureWrapper bundleFeatureWrapper = MapsBundleFeatureWrapper
                .getInstanceInAppProcess(mContext.getApplicationContext());
        if (bundleFeatureWrapper.isSupported()) {
            // The maps wrapper may return null even when supported. In that case no map plugin is
            // added and mMapPluginName stays empty.
            PhotoInfoPlugin mapPlugin = bundleFeatureWrapper.createMapPlugin(mContext, this);
            if (mapPlugin != null) {
                mMapPluginName = mapPlugin.getClass().getName();
                mPlugins.add(mapPlugin);
                bundleFeatureWrapper.setUniqueId(uniqueId, mapPlugin);
            }
        }
    }

    /**
     * Registers the manager as each plugin's visibility listener and seeds the visibility map with
     * false. No plugin counts as visible until it reports itself.
     */
    private void initViews() {
        mContainer = new PhotoInfoMainView(mContext, this, mRootView);
        for (PhotoInfoPlugin plugin : mPlugins) {
            plugin.setOnPluginVisibilityChangeListener(this);
            mPluginVisibleMap.put(plugin.getClass().getName(), false);

            // Only the map plugin's view is added with the flag set to true; every other plugin
            // view is added with false.
            if (plugin instanceof MapPlugin) {
                mContainer.addPlugInView(plugin.getView(), true);
            } else {
                mContainer.addPlugInView(plugin.getView(), false);
            }
        }
        // The fixed views are appended after all plugin views, and padding is updated once
        // everything is in place.
        mContainer.addNolateInfoView();
        mContainer.addPlaceholderView();
        mContainer.addNavigationEmptyView();
        mContainer.updateViewPadding();

    }

    /**
     * Creates one shared DiscoverHeadDataLoader and hands it to every plugin that loads discover
     * albums. Its load callbacks are routed to updateDiscoverAlbum.
     */
    private void initializeData() {
        mDataLoader = new DiscoverHeadDataLoader(mHost,
                mHost.getDataManager(), mHost.getThreadPool(), AlbumSetSpec.PHOTOMORE_ALBUM_SPEC);
        mDataLoader.setDataLoadListener(new DiscoverHeadDataLoader.MediaSetListener() {
            @Override
            public void onMediaSetLoad(DiscoverHeadDataLoader.AlbumSet albumSet) {
                updateDiscoverAlbum(albumSet);
            }

            @Override
            public void onLoadFinished() {
                // Load completion is signalled with a null album set. updateDiscoverAlbum does not
                // read the argument, so plugins refresh the same way in both callbacks.
                updateDiscoverAlbum(null);
            }
        });

        for (PhotoInfoPlugin plugin : mPlugins) {
            if (plugin instanceof DiscoverHeadLoaderPlugin) {
                DiscoverHeadLoaderPlugin pluginWithLoader = (DiscoverHeadLoaderPlugin) plugin;
                mDiscoverPlugin.add(pluginWithLoader);
                pluginWithLoader.setDataLoader(mDataLoader);
            }
        }
    }

    /**
     * Each discover plugin pulls its current data from the shared loader rather than from the
     * passed album set.
     */
    final void updateDiscoverAlbum(DiscoverHeadDataLoader.AlbumSet albumSet) {
        int size = mDiscoverPlugin.size();
        for (int index = 0; index < size; index++) {
            DiscoverHeadLoaderPlugin pluginWithLoader = mDiscoverPlugin.get(index);
            pluginWithLoader.updateDiscoverAlbum(mDataLoader);
        }
    }

    /**
     * Vertically centres the no-related-info icon and message inside the space left under the
     * image, which is taken as 9/16 of the screen's short side. Multiplying before dividing keeps
     * integer precision. Example in portrait, long 2340, short 1080, icon 200, text 60, nav bar
     * 120: 1080*9/16=607, (2340-607-200-60-120)/2=676.
     */
    private void updateLayoutForNolateInfoView() {
        ImageView noRelatedIcon = (ImageView) mContainer
                .findViewById(R.id.no_related_info_pic);
        // The measured sizes are used, so the values are only meaningful after the views have been
        // measured. Before that, these heights read as 0.
        int iconHeight = noRelatedIcon.getMeasuredHeight();
        TextView noRelatedMessage = (TextView) mContainer
                .findViewById(R.id.no_related_info_message);
        int textHeight = noRelatedMessage.getMeasuredHeight();
        int navigationBarHeight = mContainer.getNavigationBarHeight();
        LinearLayout noRelatedInfoContainer = (LinearLayout) mContainer
                .findViewById(R.id.photomore_no_related);

        int topPadding = 0;
        // In landscape the available height is the short side and the navigation bar is not
        // subtracted. Example with short 1080, icon 200, text 60: (1080-607-200-60)/2=106.
        if (LayoutHelper.isPort()) {
            topPadding = (LayoutHelper.getScreenLongSide()
                            - LayoutHelper.getScreenShortSide() * SCALE_NINE / SCALE_SIXTEEN
                            - iconHeight - textHeight - navigationBarHeight) / 2;
        } else {
            topPadding = (LayoutHelper.getScreenShortSide()
                                - LayoutHelper.getScreenShortSide() * SCALE_NINE / SCALE_SIXTEEN
                                - iconHeight - textHeight) / 2;
        }
        noRelatedInfoContainer.setPadding(0, topPadding, 0, 0);
    }

    public void updateParams() {
        updateParams(true);
    }

    /**
     * Recomputes the scroll range from the container and root heights, then adjusts the scroll
     * position. withAnimation=false, as used by enterPhotoMore, always ends by snapping to the
     * initial position.
     */
    private void updateParams(boolean withAnimation) {
        if (withAnimation && !mIsUpdate) {
            mIsUpdate = true;
            updateLayoutForNolateInfoView();
        }
        // Update params for photo info
        mEnteredToInitPosTransY = mContainer.getInitPosImageHeight();
        mMaxDownOffSetTransY = 0;
        mViewHeight = mContainer.getViewHeight();
        // The upper limit is the amount of content taller than the root view. If that is no more
        // than the initial offset, the panel has nothing further to reveal: the limit is raised to
        // the initial offset and no-detail mode is set. Example: view 3000, root 2340 gives 660;
        // with an initial offset of 900 the limit becomes 900.
        mMaxUpOffSetTransY = mViewHeight - mRootView.getHeight();
        if (mMaxUpOffSetTransY <= mEnteredToInitPosTransY) {
            mMaxUpOffSetTransY = mEnteredToInitPosTransY;
            mIsNoDetailShowMode = true;
        } else {
            mIsNoDetailShowMode = false;
        }

        if (mIsResetPos) {
            mIsResetPos = false;
            // Restores the proportional position saved before a configuration change, clamped
            // between the initial offset and the new upper limit. Example: ratio 0.5 and new limit
            // 1200 gives 600; a ratio of 2 would clamp to 1200.
            int newScrollY = (int) (mMaxUpOffSetTransY * mRelativePosition);

            GalleryLog.debug(TAG,
                    "now in reset landscape init position, newScrollY is "
                            + newScrollY + ", mRelativePosition is "
                            + mRelativePosition);

            if (newScrollY > mMaxUpOffSetTransY) {
                newScrollY = mMaxUpOffSetTransY;
            } else if (newScrollY <= mEnteredToInitPosTransY) {
                newScrollY = mEnteredToInitPosTransY;
            }
            mContainer.setScrollY(newScrollY);
            GalleryLog.debug(TAG,
                    "now in reset landscape init position, final newScrollY is "
                            + newScrollY);
        }
        // A new bitmap can change the image height while the panel rests at the initial position.
        // The panel is therefore animated, or moved directly, back to the recomputed initial
        // offset, and the flag is cleared so this happens once.
        if (mIsBitmapChanged && mStateMachine.getState() ==
                mStateMachine.getPhotoInfoEnteredInitPosState()) {
            mIsBitmapChanged = false;
            int nowY = mContainer.getScrollY();
            int finalY = mEnteredToInitPosTransY;
            if (withAnimation) {
                mStateMachine.createScrollYAnimator(GOTO_INIT_POSITION_DURATION,
                        nowY, finalY, -1);
            } else {
                mContainer.setScrollY(finalY);
            }
        }

        if (!withAnimation) {
            mContainer.setScrollY(mEnteredToInitPosTransY);
        }

    }

    /**
     * hasChanged is true only when a previous item existed and a different object is passed. The
     * first item and a repeat of the same item do not trigger onItemChanged. A null item leaves
     * all state untouched.
     */
    public void setCurrentItem(MediaItem item, Bitmap bitmap) {
        boolean hasChanged = mMediaItem != null && mMediaItem != item;
        if (item != null) {
            if (hasChanged && mMediaItem != null) {
                mIsHasSomethingFirst = false;
            }
            mMediaItem = item;
            // viewSize[0] is the current height and viewSize[1] the width, so the padding helper
            // receives width then height.
            int[] viewSize = getCurrentViewSize();

            if (bitmap != null) {
                mIsParsedBitmap = true;
                mBitmap = bitmap;
                mIsPlaceHolder = false;

                int displayRotation = getDisplayRotation();
                mTopPadding = PhotoMoreUtils.getPaddingDistance(
                        mBitmap, displayRotation, viewSize[1], viewSize[0]);

                GalleryLog.debug(TAG,
                        "now in setCurrentItem, mTopPadding = " + mTopPadding
                                + ", getWidth() is " + viewSize[1]
                                + ", getHeight() is " + viewSize[0]);

                // This direct re-entry happens only if the flag survived. A changed item clears it
                // above, so only an item set again while the page is still in photo-more mode
                // shows the panel immediately at the initial position.
                if (mIsHasSomethingFirst &&
                        mScrollListener.isPhotoPageInPhotoMoreMode()) {
                    setBitmap(bitmap);
                    mContainer.showDirectly();
                    enterPhotoMore();
                    mIsInPhotoMoreMode = true;
                    mStateMachine.setState(mStateMachine.getPhotoInfoEnteredInitPosState());
                }
            } else {
                // With no bitmap the item is marked unparsed, so the next setBitmap call is forced
                // to regenerate padding and image.
                mIsParsedBitmap = false;
                GalleryLog.warning(TAG,
                        "now in setCurrentItem, now this time item.getScreenNailBitmap is null, "
                                + "later goto setBitmap to try again.");
            }

            for (PhotoInfoPlugin plugin : mPlugins) {
                plugin.setCurrentItem(mMediaItem);
            }
        }
        // Runs after the plugins have the new item. A changed item always makes the host leave
        // photo-more mode without animation.
        if (hasChanged) {
            onItemChanged(mMediaItem);
        }
    }

    private void onItemChanged(MediaItem item) {
        GalleryLog.debug("PhotoPage",
                "current item changed. " + LogUtils.garbleFilePath(item == null ? "" : item.getFilePath()));
        mScrollListener.onQuitPhotoMoreMode(false,
                SCROLL_Y_ORI);
    }

    /**
     * Picks the bitmap to show, in this order: the argument if usable, a decode of the item's
     * file, or a damage-icon placeholder. The container and every plugin receive the result even
     * when nothing was regenerated.
     */
    public void setBitmap(Bitmap bitmap) {
        mIsBitmapChanged = bitmap != mBitmap;
        boolean needRegenerateBitmap = mBitmap == null || mBitmap.isRecycled();

        // Regeneration happens when no bitmap has been parsed yet, the stored one is missing or
        // recycled, or a different non-null bitmap arrived. Otherwise the previous mBitmap and
        // padding are reused.
        if (!mIsParsedBitmap || needRegenerateBitmap || (mIsBitmapChanged && bitmap != null)) {

            GalleryLog.warning(TAG,
                    "now in setBitmap, mBitmap need to regenerated.");

            if (bitmap != null && !bitmap.isRecycled()) {
                GalleryLog.warning(TAG,
                        "now in setBitmap, bitmap reset to mBitmap.");
                mBitmap = bitmap;
                mIsPlaceHolder = false;
            } else if (mMediaItem != null && mMediaItem.getFilePath() != null) {
                GalleryLog.warning(TAG,
                        "mMediaItem != null && mMediaItem.getFilePath() != null, "
                                + "final time to generate bitmap.");

                BitmapFactory.Options options = BitmapUtils.getDefaultOptions();
                options.outHeight = 101102;
                // Decoding can return null, and so can the drawable conversion below through
                // orElse(null). mBitmap may therefore be null when it is passed on.
                mBitmap = BitmapFactory.decodeFile(mMediaItem.getFilePath(), options);
                mIsPlaceHolder = false;

                GalleryLog.warning(TAG, "bitmap is " + bitmap);

            } else {
                GalleryLog.warning(TAG,
                        "now in setBitmap, mMediaItem is null, bitmap is null");

                Drawable drawable = mContext.getResources()
                        .getDrawable(R.drawable.ic_gallery_damage_image);
                mBitmap = BitmapHelper.getBitmapFromDrawable(mContext, drawable,
                        R.dimen.photo_more_empty_icon_size, R.color.album_background, false)
                        .orElse(null);
                mIsPlaceHolder = true;
            }
            int[] viewSize = getCurrentViewSize();
            // getDisplayRotation reads mMediaItem, so rotation 0 is used when there is no item.
            int displayRotation = mMediaItem != null ? getDisplayRotation() : 0;
            mTopPadding = PhotoMoreUtils.getPaddingDistance(
                    mBitmap, displayRotation, viewSize[1], viewSize[0]);
            mIsParsedBitmap = true;

            GalleryLog.debug(TAG,
                    "now in setBitmap, mTopPadding = " + mTopPadding
                            + ", getWidth() is " + viewSize[1]
                            + ", getHeight() is " + viewSize[0]);
        }
        int displayRotation = mMediaItem != null ? getDisplayRotation() : 0;
        mContainer.setPhotoMoreImageView(mBitmap, displayRotation, mTopPadding, mIsPlaceHolder);
        for (PhotoInfoPlugin plugin : mPlugins) {
            plugin.setPhotoInfoBitmap(mBitmap, mMediaItem != null ? getDisplayRotation() : 0);
        }
    }

    /**
     * Returns {height, width} for the current orientation, taken from the screen's long and short
     * sides rather than from any view.
     */
    public int[] getCurrentViewSize() {
        int[] ret = new int[2];
        if (LayoutHelper.isPort()) {
            ret[0] = LayoutHelper.getScreenLongSide();
            ret[1] = LayoutHelper.getScreenShortSide();
        } else {
            ret[0] = LayoutHelper.getScreenShortSide();
            ret[1] = LayoutHelper.getScreenLongSide();
        }
        return ret;
    }

    /**
     * Navigation-bar changes alter the available height, so plugins refresh immediately and the
     * no-related layout is recomputed.
     */
    public void onNavigationBarChanged(boolean isShow, int height) {
        mContainer.setNavigationBarStatus(isShow, height);

        for (PhotoInfoPlugin plugin : mPlugins) {
            plugin.onConfigurationChanged();
        }
        updateLayoutForNolateInfoView();
    }

    /**
     * Schedules the analytics report two seconds later and starts the state machine in its
     * initial-enter state.
     */
    public void beginToEnterPhotoMore() {
        mHandler.sendEmptyMessageDelayed(REPORT_DETAIL_PHOTOMORE_MESSAGE_EVENT, REPORT_DETAIL_TIME_DELAY);
        mStateMachine.setState(mStateMachine.getPhotoInfoInitEnterState());
    }

    public void onDown(float x, float y) {
        mStateMachine.onPhotoPageDown(x, y);
    }

    public void onUp() {
        mStateMachine.onPhotoPageUp();
    }

    public boolean isInPhotoMoreMode() {
        return mIsInPhotoMoreMode;
    }

    public void setPhotoMoreMode(boolean isInPhotoMoreMode) {
        mIsInPhotoMoreMode = isInPhotoMoreMode;
    }

    public boolean scroll(float x, float y, float distanceX, float distanceY) {
        mStateMachine.onPhotoPageScroll(x, y, distanceX, distanceY);
        return true;
    }

    /**
     * Snaps the scroll to the initial position, with no animation, before starting plugins. It
     * then asks discover plugins to reload covers and broadcasts that photo-more mode is on.
     */
    public void enterPhotoMore() {
        GalleryLog.debug(TAG,
                "current photo's height=" + mContainer.getInitPosImageHeight() + ",weight=" + mContainer.getImageSizeWidth());
        updateParams(false);
        start();
        for (PhotoInfoPlugin plugin : mPlugins) {
            if (plugin instanceof DiscoverHeadLoaderPlugin) {
                ((DiscoverHeadLoaderPlugin) plugin).needReloadAlbumCover();
            }
        }
        PhotoBrowseEventBus.getInstance().notifyPhotoMoreState(true);
    }

    private void start() {
        for (PhotoInfoPlugin plugin : mPlugins) {
            plugin.start();
        }
    }

    /**
     * Registration is checked first so repeated onCreate calls do not subscribe the manager twice
     * for double-finger rotation.
     */
    public void onCreate() {
        if (!PhotoBrowseEventBus.getInstance().isRegistered(PhotoBrowseEventBus.SubscribeType.DOUBLE_FINGER_ROTATE, this)) {
            PhotoBrowseEventBus.getInstance().register(PhotoBrowseEventBus.SubscribeType.DOUBLE_FINGER_ROTATE, this);
        }
    }

    public void onResume() {
        resumePlugin();
        mDataLoader.resume();
        mContainer.resume();
    }

    private void resumePlugin() {
        for (PhotoInfoPlugin plugin : mPlugins) {
            plugin.resume();
        }
    }

    public void onPause() {
        mDataLoader.pause();
        mContainer.pause();
        for (PhotoInfoPlugin plugin : mPlugins) {
            plugin.pause();
        }
    }

    /**
     * Pending handler messages are removed first, so a delayed report or plugin refresh cannot run
     * after the plugins are destroyed. The rotate angle is reset only when the subscription
     * existed.
     */
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        for (PhotoInfoPlugin plugin : mPlugins) {
            plugin.destroy();
        }
        mContainer.destroy();
        mDataLoader.destory();
        if (PhotoBrowseEventBus.getInstance().isRegistered(PhotoBrowseEventBus.SubscribeType.DOUBLE_FINGER_ROTATE, this)) {
            PhotoBrowseEventBus.getInstance().unregister(PhotoBrowseEventBus.SubscribeType.DOUBLE_FINGER_ROTATE, this);
            mSweepAngle = 0;
        }
    }

    /**
     * Recomputes padding and image for the new screen size, queues a delayed plugin refresh, and
     * saves the current scroll as a fraction so the next updateParams restores it. Example:
     * scrollY 600 with limit 1200 stores 0.5.
     */
    public void onConfigurationChanged() {
        int[] viewSize = getCurrentViewSize();
        mContainer.setMaxHeightAndWidth(viewSize[1], viewSize[0]);

        if (mMediaItem != null && mBitmap != null) {
            mTopPadding = PhotoMoreUtils.getPaddingDistance(mBitmap,
                    getDisplayRotation(), viewSize[1], viewSize[0]);
            mContainer.setPhotoMoreImageView(mBitmap, getDisplayRotation(),
                    mTopPadding, mIsPlaceHolder);
        } else {
            GalleryLog.warning(TAG,
                    "now in onConfigurationChanged, mMediaItem is" + mMediaItem
                            + ", mBitmap is " + mBitmap);
        }

        GalleryLog.debug(TAG,
                "now in onConfigurationChanged, mTopPadding = " + mTopPadding
                        + ", mRootView.getWidth() is " + mRootView.getHeight()
                        + ", mRootView.getHeight() is " + mRootView.getWidth());

        // Each call queues another message; earlier pending ones are not removed.
        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_PLUGIN_CONFIGURATION_CHANGED,
                UPDATE_PLUGIN_DELAY_TIME);

        mRelativePosition = Math.abs(mContainer.getScrollY())
                * 1.0f / mMaxUpOffSetTransY;
        mIsResetPos = true;

        GalleryLog.warning(TAG,
                "now in onConfigurationChanged ORIENTATION_LANDSCAPE, nowY is "
                        + mContainer.getScrollY() + ", mViewHeight is " + mViewHeight
                        + ", mRelativePosition is " + mRelativePosition);
    }

    /**
     * The container gets the configuration only while hidden. Plugins always get it, and the
     * no-related layout is recomputed.
     */
    public void onConfigurationChanged(Configuration configuration) {
        if (mContainer.getVisibility() == PhotoInfoMainView.GONE) {
            mContainer.onConfigurationChanged(configuration);
        }

        for (PhotoInfoPlugin plugin : mPlugins) {
            plugin.onConfigurationChanged(configuration);
        }
        updateLayoutForNolateInfoView();
    }

    @Override
    public void onPluginVisibilityChange(PhotoInfoPlugin plugin, boolean visible) {
        if (plugin == null) {
            GalleryLog.error(TAG, "[onPluginVisibilityChange] plugin is null.");
            return;
        }
        mPluginVisibleMap.put(plugin.getClass().getName(), visible);
        boolean isAllPlugInViewGone = true;
        for (Map.Entry<String, Boolean> entry : mPluginVisibleMap.entrySet()) {
            if (entry.getValue()) {
                isAllPlugInViewGone = false;
                break;
            }
        }
        if (mIsHasSomethingFirst) {
            mContainer.setNoRelatedInfoViewVisible(false);
        } else {
            mContainer.setNoRelatedInfoViewVisible(isAllPlugInViewGone);
        }
    }

    @Override
    public void onRotateUpdate(int angle) {
        if (mMediaItem != null && mBitmap != null) {
            mSweepAngle = angle;
            setCurrentItem(mMediaItem, mBitmap);
        }
    }

    @Override
    public void onClearRotate() {
        mSweepAngle = 0;
    }

    /**
     * Normalises the sum to 0..359. Java's % keeps the sign, so -90 becomes 270, and 90+360 gives
     * 90. mMediaItem must be non-null; every caller checks this first.
     */
    private int getDisplayRotation() {
        int rotation = (mSweepAngle + mMediaItem.getRotation()) % 360;
        if (rotation < 0) {
            rotation += 360;
        }
        GalleryLog.debug(TAG,
                "item displayName: " + mMediaItem.getDisplayName() +
                        ", display rotation: " + rotation);
        return rotation;
    }

    public boolean isSnapToNeighborImage(boolean isLeft, boolean isRight) {
        return mScrollListener.isSnapToNeighborImage(isLeft, isRight);
    }

    public boolean isSnapToNeighborImage() {
        return mScrollListener.isSnapToNeighborImage();
    }

    public void onSnapBackUp() {
        mScrollListener.onUp();
    }

    public void quitPhotoMoreMode(boolean withAnimation, int duration) {
        mScrollListener.onQuitPhotoMoreMode(withAnimation, duration);
    }

    public void changePhotoMoreStatus() {
        mScrollListener.changePhotoMoreStatus();
    }

    public void setInitStateForStateMachine() {
        mStateMachine.setState(mStateMachine.getPhotoInfoInitEnterState());
    }

    /**
     * Animated leaving only happens for SCROLL_Y_ORI, scrolling the container back to 0. Other
     * directions with animation change no state here. The non-animated path hides the container,
     * resets the state machine and tells the host. The leave listener and the photo-more broadcast
     * run in every case.
     */
    public void leavePhotoMore(boolean withAnimation, int moveDirection) {
        if (withAnimation) {
            if (moveDirection == SCROLL_Y_ORI) {
                GalleryLog.debug(TAG,
                        "now in leavePhotoMore withAnimation is true, "
                                + "mContainer.getScrollY() is "
                                + mContainer.getScrollY());
                mStateMachine.createScrollYAnimator(calculateDuration(),
                        mContainer.getScrollY(), 0,
                        1);
            }
        } else {
            if (mRootView != null && mContainer.getVisibility() != PhotoInfoMainView.GONE) {
                GalleryLog.debug(TAG,
                        "now in leavePhotoMore.");
                mContainer.startHiding();
            }
            mStateMachine.resetState();
            mIsInPhotoMoreMode = false;
            mScrollListener.changePhotoMoreStatus();
        }
        if (mLeavePhotoMoreListener != null) {
            mLeavePhotoMoreListener.onLeavePhotoMore();
        }
        GalleryLog.debug(TAG,
                "now in leavePhotoMore."
                        + "mContainer.TranslationX is "
                        + mContainer.getTranslationX()
                        + "mContainer.scrollY is " + mContainer.getScrollY()
                        + "mContainer.visible is "
                        + ((mContainer.getVisibility() == PhotoInfoMainView.GONE) ?
                        "GONE" : "Visible"));

        PhotoBrowseEventBus.getInstance().notifyPhotoMoreState(false);
    }

    /**
     * Scales the base duration by how far the panel sits relative to the initial offset, with the
     * base as the minimum. Example: scrollY 1800 and offset 900 gives 444 ms; scrollY 450 gives
     * 111, raised to 222. An offset of 0 uses the base directly.
     */
    private int calculateDuration() {
        int duration = 0;
        if (mEnteredToInitPosTransY != 0) {
            duration = Math.abs(mContainer.getScrollY() * GOTO_INIT_POSITION_DURATION
                    / mEnteredToInitPosTransY);
        } else {
            duration = GOTO_INIT_POSITION_DURATION;
        }
        duration = Math.max(duration, GOTO_INIT_POSITION_DURATION);
        GalleryLog.debug(TAG,
                "now in calculateDuration, the result duration is " + duration
                        + ", mContainer.getScrollY() is "
                        + mContainer.getScrollY()
                        + ", mEnteredToInitPosTransY is "
                        + mEnteredToInitPosTransY);
        return duration;
    }

    /**
     * Always consumes the event. During a move, when the state machine's direction flag is set,
     * the X is shifted by the container's translation. Extra-finger down events are not passed to
     * the recognizer.
     */
    boolean onTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (mStateMachine.getPhotoInfoMotionDirection()) {
                event.offsetLocation(mContainer.getTranslationX(), 0);
            }
        }
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (action != MotionEvent.ACTION_POINTER_DOWN) {
            mGestureRecognizer.onTouchEvent(event);
        }
        return true;
    }

    /**
     * Adds the host's horizontal move delta for the given direction to defaultX, or returns
     * defaultX unchanged when the host gives no move state.
     */
    public float getMoveX(int direction, float defaultX) {
        Optional<MoveState> state = mScrollListener.onScrollHorizontal(direction);
        if (!state.isPresent()) {
            GalleryLog.warning(TAG, "getMoveX state is null");
            return defaultX;
        }
        return defaultX + state.get().getMoveDx();
    }

    /**
     * True if any plugin claims the touch. The loop has no early exit, so every plugin view is
     * checked even after one matches.
     */
    public boolean isOnTouchEventOnPlugInViewShouldIntercept(MotionEvent event, int direction) {
        boolean shouldIntercept = false;
        for (PhotoInfoPlugin plugIn : mPlugins) {
            boolean isIntercept;
            // Whether plugin view support horizontally scrolling
            if (plugIn.isSupportScrollLeftAndRight()) {
                isIntercept = isOnTouchEventOnRecyleViewShouldIntercept(
                        event, direction, plugIn.getView());
            } else {
                isIntercept = isOnTouchEventOnOtherViewShouldIntercept(
                        event, plugIn.getView());
            }
            if (shouldIntercept || isIntercept) {
                shouldIntercept = true;
            }
        }
        return shouldIntercept;
    }

    /**
     * A visible plugin without horizontal scrolling claims any touch that lands inside its
     * on-screen bounds.
     */
    private boolean isOnTouchEventOnOtherViewShouldIntercept(MotionEvent event, View plugInView) {
        if (plugInView == null ||
                plugInView.getVisibility() != PhotoInfoMainView.VISIBLE) {
            GalleryLog.debug(TAG, "Plugin View is not VISIBLE");
            return false;
        }
        boolean inPlugInView = isTouchPointInView(plugInView,
                (int) event.getRawX(), (int) event.getRawY());
        if (inPlugInView) {
            GalleryLog.debug(TAG, "this view can not scroll on axisX direction");
            return true;
        } else {
            return false;
        }
    }

    /**
     * A touch inside a visible scrollable plugin is claimed only when its classify_content list
     * cannot scroll further in the given direction, so the list keeps horizontal drags it can
     * still use. A plugin without that list never claims the touch.
     */
    private boolean isOnTouchEventOnRecyleViewShouldIntercept(MotionEvent event,
                                                              int direction, View plugInView) {
        if (plugInView == null ||
                plugInView.getVisibility() != PhotoInfoMainView.VISIBLE) {
            GalleryLog.debug(TAG, "RecyclerView is not VISIBLE");
            return false;
        }
        boolean inPlugInView = isTouchPointInView(plugInView,
                (int) event.getRawX(), (int) event.getRawY());
        if (inPlugInView) {
            RecyclerView view = plugInView.findViewById(R.id.classify_content);
            if (view == null) {
                return false;
            }
            if (view.canScrollHorizontally(direction)) {
                return false;
            }
            GalleryLog.debug(TAG,
                    "classifyView can not scroll, direction is "
                            + direction);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uses on-screen coordinates with inclusive edges, so callers must pass raw screen X and Y.
     * Before measurement the size is 0, so only the view's origin point matches.
     */
    private boolean isTouchPointInView(View view, int x, int y) {
        if (view == null) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = left + view.getMeasuredWidth();
        int bottom = top + view.getMeasuredHeight();
        if (y >= top && y <= bottom && x >= left && x <= right) {
            return true;
        }
        return false;
    }

    public void onQuitPhotoMoreMode(boolean withAnimation, int duration) {
        mScrollListener.onQuitPhotoMoreMode(withAnimation, duration);
    }

    public OnDownloadOriginListener getOnDownloadOriginLisener() {
        return mOnDownloadOriginLisener;
    }

    public void setOnDownloadOriginLisener(
            OnDownloadOriginListener onDownloadOriginLisener) {
        mOnDownloadOriginLisener = onDownloadOriginLisener;
    }

    /**
     * Returns false when no download listener is set; otherwise it returns the listener's answer.
     */
    public boolean onDownloadOrigin() {
        if (mOnDownloadOriginLisener != null) {
            return mOnDownloadOriginLisener.onRequestDownloadOriginVideo();
        }
        return false;
    }

    public void setLeavePhotoMoreListener(LeavePhotoMoreListener listener) {
        mLeavePhotoMoreListener = listener;
    }

    public void setCinemaGraphSelectListener(CinemaGraphSelectListener listener) {
        mCinemaGraphSelectListener = listener;
    }

    /**
     * The selection is dropped when no cinemagraph listener is set.
     */
    public void onCinemaGraphSelected(String fileUri) {
        if (mCinemaGraphSelectListener != null) {
            mCinemaGraphSelectListener.onCinemaGraphSelected(fileUri);
        }
    }
}
