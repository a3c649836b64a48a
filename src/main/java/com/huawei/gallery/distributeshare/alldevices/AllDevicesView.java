/*
 * Presents nearby devices in a grid list whose headers, rows and footer come from an adapter, and
 * keeps that grid in step with configuration changes and device updates. Each device list handed
 * to showDevices is copied and posted to a lazily started background thread. That thread splits
 * the devices by network type, builds the new adapter rows, diffs them against the adapter's
 * current rows and passes the result back through the adapter. The column count comes from the
 * album-set slot spec and is re-read on resume and on configuration change, driving both the span
 * lookup and the item spacing. stop() unregisters the connection listener and ends the background
 * thread.
 */
package com.huawei.gallery.distributeshare.alldevices;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import androidx.collection.SparseArrayCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.ablumlist.adapter.WrapGridLayoutManager;
import com.huawei.gallery.ablumlist.widget.GalleryViewLoader;
import com.huawei.gallery.actionbar.GalleryActionBar;
import com.huawei.gallery.distributeshare.alldevices.view.AdapterUpdateInfo;
import com.huawei.gallery.distributeshare.alldevices.view.DeviceAdapterDiffUtil;
import com.huawei.gallery.distributeshare.alldevices.view.DeviceAdapterItem;
import com.huawei.gallery.distributeshare.alldevices.view.DistributeConnectAdapter;
import com.huawei.gallery.distributeshare.alldevices.view.OtherDeviceAdapter;
import com.huawei.gallery.feature.distributeshare.DistributeSharePolicy;
import com.huawei.gallery.feature.distributeshare.alldevices.AllDevicesContract;
import com.huawei.gallery.feature.distributeshare.alldevices.DeviceEntry;
import com.huawei.gallery.util.FontScaleUtils;
import com.huawei.gallery.util.UIUtils;
import com.huawei.gallery.util.commonutils.AppBarUtils;
import com.huawei.gallery.view.config.Config;
import com.huawei.gallery.view.config.SlotSpec;
import com.huawei.photos.R;
import com.huawei.uikit.hwrecyclerview.widget.HwRecyclerView;
import com.huawei.uikit.phone.hwsubtab.widget.HwSubTabWidget;

import java.util.ArrayList;
import java.util.List;

public class AllDevicesView implements Handler.Callback, AllDevicesContract.InterfaceView {
    private static final String TAG = LogTags.getDistributeSharedTag("AllDevicesView");
    /**
     * Starting thumbnail edge in pixels until freshSize recomputes it.
     */
    private static final int DEF_IMAGELOADER_SIZE = 512;
    private static final int SPAN_SIZE = 1;
    /**
     * Keys in mHeaderViews; the search key is lower, so in the key-sorted array it comes before
     * the widget header.
     */
    private static final int TYPE_SEARCH_HEADER = 10000001;
    private static final int TYPE_WIDGET_HEADER = 10000002;
    private static final int MSG_UPDATE_DEVICE_VIEW = 1000;
    private int mThumbnailSize = DEF_IMAGELOADER_SIZE;

    public static final int TYPE_ITEM = 2;
    public static final int TYPE_FOOTER = 3;
    public static final int TYPE_TITLE = 4;
    /**
     * Current grid column count, shared by the layout manager, the adapter and the span lookup.
     */
    int mItemColumns;
    private WrapGridLayoutManager mLayoutManager;
    private SparseArrayCompat<View> mHeaderViews = new SparseArrayCompat<>();
    private View mRootView;
    private GalleryActionBar mActionBar;

    Activity mContext;

    OtherDeviceAdapter mAdapter;
    private DistributeConnectAdapter mAnimatorUpdater;
    private HwRecyclerView mAlbumSetList;
    private View mFooterView;
    /**
     * Created lazily by initHandler and dropped by stop, so a later showDevices starts a fresh
     * thread.
     */
    private HandlerThread mAsyncHandlerThread; // async thread for update devices into view
    private Handler mAsyncHandler;

    private AllDevicesContract.InterfacePresenter mPresenter;

    /**
     * Order matters here: the adapter needs the recycler view and the animator updater before it
     * is wired to the connection helper, and the header map and footer are handed over once both
     * exist.
     */
    public AllDevicesView(Activity activity, View view, GalleryActionBar galleryActionBar) {
        mRootView = view;
        mActionBar = galleryActionBar;
        mContext = activity;
        ViewStub listViewStub = (ViewStub)mRootView.findViewById(R.id.list_device_new);
        mAdapter = new OtherDeviceAdapter(mContext);
        mAlbumSetList = GalleryViewLoader.loadAlbumSetRecyclerView(listViewStub);
        mAlbumSetList.setAdapter(mAdapter);
        mAdapter.setRecycleView(mAlbumSetList);
        mAnimatorUpdater = new DistributeConnectAdapter(mContext);
        mAnimatorUpdater.setListener(mAdapter);
        mAdapter.setAnimatorUpdater(mAnimatorUpdater);
        // Registered for connection changes until stop() removes it.
        DeviceConnectHelper.getInstance().addConnectChangeListener(mAnimatorUpdater);

        Context context = view.getContext();
        mItemColumns = getSlotSpec().getSlotCount(mContext);
        mAdapter.setItemColumns(mItemColumns);
        mLayoutManager = new WrapGridLayoutManager(context, mItemColumns);
        // The lookup reads the mItemColumns field on each call, so a later updateSpanCount takes
        // effect without a new lookup.
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mAdapter.getSpanSize(position, SPAN_SIZE, mItemColumns);
            }
        });
        mAlbumSetList.setLayoutManager(mLayoutManager);
        init();
        setRecycleViewProp();
        // The widget is added as an always-present, invisible header entry.
        HwSubTabWidget hwSubTabWidget = new HwSubTabWidget(mContext);
        hwSubTabWidget.setVisibility(View.INVISIBLE);
        mHeaderViews.put(TYPE_WIDGET_HEADER, hwSubTabWidget);
        mFooterView = LayoutInflater.from(mContext).inflate(R.layout.blank_footer_view,
            mAlbumSetList, false);
        AppBarUtils.attachReactiveEffect(mAlbumSetList, mActionBar);
        mAdapter.setView(mFooterView, mHeaderViews);
        AppBarUtils.attachReactiveEffect(mAlbumSetList, mActionBar);
    }

    /**
     * Only the first call creates the thread; its Handler delivers messages to handleMessage on
     * that thread.
     */
    private void initHandler() {
        if (mAsyncHandlerThread == null) {
            mAsyncHandlerThread = new HandlerThread("AllDevicesView AsyncHandlerThread");
            mAsyncHandlerThread.start();
            mAsyncHandler = new Handler(mAsyncHandlerThread.getLooper(), this);
        }
    }

    /**
     * Returning false lets the Handler also run its own handleMessage after this callback.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg == null) {
            return false;
        }
        if (msg.what == MSG_UPDATE_DEVICE_VIEW) {
            compareAndUpdateDevice(msg);
        }
        return false;
    }

    // AsyncHandlerThread
    private void compareAndUpdateDevice(Message msg) {
        if (msg == null) {
            return;
        }
        if (!(msg.obj instanceof List)) {
            GalleryLog.info(TAG, "update get wrong object : " + msg.obj);
            return;
        }
        List<DeviceEntry> data = (ArrayList<DeviceEntry>)msg.obj;
        List<DeviceEntry> p2pDevices = new ArrayList<>();
        List<DeviceEntry> apDevices = new ArrayList<>();
        for (DeviceEntry deviceEntry : data) {
            // The network type is matched case-insensitively; every other value, including null,
            // is treated as an access-point device.
            if ("NETWORK_TYPE_P2P".equalsIgnoreCase(deviceEntry.networkType)) {
                // Each entry is copied, so later changes to the caller's entries do not affect the
                // rows being diffed.
                p2pDevices.add(new DeviceEntry(deviceEntry));
            } else {
                apDevices.add(new DeviceEntry(deviceEntry));
            }
        }

        List<DeviceAdapterItem> newItems = OtherDeviceAdapter.buildAdapterData(mHeaderViews,
            apDevices, p2pDevices);
        // The old rows are the adapter's current data, so each diff is taken against what was last
        // applied.
        List<DeviceAdapterItem> oldItems = mAdapter.getData();
        DeviceAdapterDiffUtil deviceAdapterDiffUtil = new DeviceAdapterDiffUtil(oldItems, newItems);
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(deviceAdapterDiffUtil);
        // The diff result travels with the new rows and both device groups, so the adapter can
        // apply them together.
        AdapterUpdateInfo updateInfo =
            new AdapterUpdateInfo().addResult(result).addNewData(newItems).addApDevices(apDevices)
                .addP2pDevices(p2pDevices);
        mAdapter.postUpdateData(updateInfo);
    }

    private void init() {
        freshSize();
        setPadding();
    }

    /**
     * Rounds the target size up to a power of two and halves it; for example, a target of 600
     * becomes 1024 and then 512.
     */
    private void freshSize() {
        mThumbnailSize = MediaItem.getTargetSize(2, true);
        mThumbnailSize = Utils.nextPowerOf2(mThumbnailSize);
        mThumbnailSize /= 2;
        GalleryLog.debug(TAG, "getResquestOptions: mThumbnailSize is " + mThumbnailSize);
    }

    private void setPadding() {
        // 33620168: system dimen for the content padding
        int padding = UIUtils.getSystemDimen(mContext, 33620168);
        mAlbumSetList.setPaddingRelative(padding, mAlbumSetList.getPaddingTop(), padding,
            mAlbumSetList.getPaddingBottom());
    }

    /**
     * Re-reads the column count from the slot spec, which may change with orientation or window
     * size, and pushes it to both the layout manager and the adapter.
     */
    private void updateSpanCount() {
        mItemColumns = getSlotSpec().getSlotCount(mContext);
        GalleryLog.debug(TAG, "updateSpanCount:" + mItemColumns);
        if (mLayoutManager != null) {
            mLayoutManager.setSpanCount(mItemColumns);
        }
        mAdapter.setItemColumns(mItemColumns);

        GalleryLog.debug(TAG, "scrollState " + mAlbumSetList.getScrollState()
            + " isComputingLayout " + mAlbumSetList.isComputingLayout());
        // RecyclerView throws if it is notified while computing a layout, so the refresh is
        // skipped in that case.
        if (!mAlbumSetList.isComputingLayout()) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setPresenter(AllDevicesContract.InterfacePresenter presenter) {
        // The presenter is also passed to the adapter, which handles row-level actions.
        mPresenter = presenter;
        if (mAdapter != null) {
            mAdapter.setPresenter(presenter);
        }
    }

    @Override
    public void show() {
        mRootView.setVisibility(View.VISIBLE);
        if (mAdapter != null) {
            mAdapter.show();
            // The guide bubble is shown only when a P2P device row exists; a negative position
            // means none was found.
            if (mAdapter.isNeedShowGuide()) {
                int pos = mAdapter.getFirstP2pDevicePos();
                if (pos < 0) {
                    GalleryLog.error(TAG, "invalid pos:" + pos);
                    return;
                }
                mAdapter.showP2pGuideBubble();
            }
        }
    }

    @Override
    public void hide() {
        if (mAdapter != null) {
            mAdapter.hide();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        // After the relayout, any open bubble is dismissed, since it was placed for the old
        // layout.
        updateLayout();
        DistributedDialogHelper.getInstance().dismissBubble();
    }

    private void updateLayout() {
        updateSpanCount();
    }

    @Override
    public void onResume() {
        updateLayout();
        DistributeSharePolicy.getDistributeShareFeatureInstance().reconnectP2p(mAnimatorUpdater);
    }

    @Override
    public View getFooterView() {
        return mFooterView;
    }

    /**
     * Copies the list on the caller's thread so that later changes by the caller do not reach the
     * background diff.
     */
    @Override
    public void showDevices(List<DeviceEntry> devices) {
        // here we should async update view
        List<DeviceEntry> cacheList = new ArrayList<>(devices);
        initHandler();
        mAsyncHandler.sendMessage(mAsyncHandler.obtainMessage(MSG_UPDATE_DEVICE_VIEW, 0, 0, cacheList));
    }

    @Override
    public void setSearchSupported(boolean isSupported) {
        // The big-font header layout is chosen when the font scale hits its limit; put replaces
        // any search header already stored.
        if (isSupported) {
            int layoutId;
            if (FontScaleUtils.isScaleHitLimit(mContext)) {
                layoutId = R.layout.list_albumset_header_view_bigfont;
            } else {
                layoutId = R.layout.list_albumset_header_view;
            }
            mHeaderViews.put(TYPE_SEARCH_HEADER, LayoutInflater.from(mContext).inflate(layoutId,
                mAlbumSetList, false));
        } else {
            // Removing an absent key does nothing, so repeated calls with false are harmless.
            mHeaderViews.remove(TYPE_SEARCH_HEADER);
        }
        mAdapter.updateHeaderView(mHeaderViews);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void setScrollListener(RecyclerView.OnScrollListener onScrollListener) {
        mAlbumSetList.addOnScrollListener(onScrollListener);
    }

    @Override
    public void stop() {
        DeviceConnectHelper.getInstance().removeConnectChangeListener(mAnimatorUpdater);
        if (mAsyncHandlerThread != null) {
            // quitSafely lets messages already due finish before the looper stops.
            mAsyncHandlerThread.quitSafely();
            mAsyncHandlerThread = null;
            mAsyncHandler = null;
        }
    }

    private void setRecycleViewProp() {
        RecyclerView.ItemAnimator itemAnimator = mAlbumSetList.getItemAnimator();
        // Change animations are turned off and every duration is set to zero, so diff updates
        // apply without visible animation.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator)itemAnimator).setSupportsChangeAnimations(false);
        }
        mAlbumSetList.getItemAnimator().setChangeDuration(0);
        mAlbumSetList.getItemAnimator().setAddDuration(0);
        mAlbumSetList.getItemAnimator().setMoveDuration(0);
        mAlbumSetList.getItemAnimator().setRemoveDuration(0);
        setItemDecoration();
    }

    final SlotSpec getSlotSpec() {
        return Config.CommonAlbumSetSpec.getInstance(mContext);
    }

    /**
     * Gives every row half the horizontal margin on each side, so two neighbouring columns end up
     * one full margin apart.
     */
    protected void setItemDecoration() {
        // 33620187 and 33620184: system dimens for the horizontal and vertical item margins
        int distance = UIUtils.getSystemDimen(mContext, 33620187);
        int paddingLeft = distance / 2;
        int paddingZero = mContext.getResources()
            .getDimensionPixelOffset(R.dimen.listalbum_item_margin_0dp);
        int padding = UIUtils.getSystemDimen(mContext, 33620184);
        int paddingTop = padding / 2;
        RecyclerView.ItemDecoration decoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                if (!(view.getLayoutParams() instanceof GridLayoutManager.LayoutParams)) {
                    return;
                }
                final GridLayoutManager.LayoutParams params =
                    (GridLayoutManager.LayoutParams)view.getLayoutParams();
                // The span count is read again for each item, so the decoration follows column
                // changes without being rebuilt.
                int spanCount = getSlotSpec().getSlotCount(mContext);
                // A row spanning all columns, such as a header or title, gets no top offset and a
                // negative half margin at the bottom. For example, with a vertical margin of 16 px
                // it gets -8 px at the bottom, while normal items get 16 px on top.
                if (params.getSpanSize() == spanCount) {
                    outRect.left = paddingLeft;
                    outRect.right = paddingLeft;
                    outRect.top = paddingZero;
                    outRect.bottom = -paddingTop;
                } else {
                    outRect.left = paddingLeft;
                    outRect.right = paddingLeft;
                    outRect.top = paddingTop + paddingTop;
                    outRect.bottom = 0;
                }
            }
        };
        mAlbumSetList.addItemDecoration(decoration);
    }

}
