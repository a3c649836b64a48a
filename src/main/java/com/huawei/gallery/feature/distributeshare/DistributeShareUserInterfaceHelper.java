/*
 * Manages a two-tab title bar that switches between the local album list and an other-devices
 * list. The bar is shown only while the device provider reports a device. build must run after
 * setSelectedTab and the listeners are set, because it reads the selected tab and notifies the
 * device listener immediately. It wires a device-change callback that shows or resets the tabs.
 * While devices exist, an invisible tab widget is kept as a header of the album adapter through an
 * add/remove wrapper that ignores repeated calls. Tab selections toggle the two views' visibility
 * and report the chosen view and its index to the click listener.
 */
package com.huawei.gallery.feature.distributeshare;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.ablumlist.adapter.BaseRecyclerAdapter;
import com.huawei.gallery.distributeshare.utils.ReporterUtils;
import com.huawei.gallery.feature.distributeshare.alldevices.AllDevicesContract;
import com.huawei.gallery.ui.SubTabBuilder;
import com.huawei.gallery.util.BackgroundUtils;
import com.huawei.photos.R;
import com.huawei.uikit.phone.hwsubtab.widget.HwSubTabWidget;

public final class DistributeShareUserInterfaceHelper {

    private static final String TAG = LogTags.getDistributeSharedTag("DistributeShareUIHelper");

    private HwSubTabWidget mTitleRoot;

    private View mAlbumsetView;

    private ViewGroup mDeviceRootView;

    /**
     * Read only once, when build creates the tabs, so changing it afterwards has no effect.
     */
    private int mDefaultSelectedTab;

    private SafeAddRemover<BaseRecyclerAdapter, HwSubTabWidget> mAlbumHead;

    private OnTabClickedListener mOnTabClickedListener;

    private DeviceExistListener mDeviceExistListener;

    private static final int INDEX_ALBUM_SET = 0;

    private static final int INDEX_OTHER_DEVICE = 1;

    public DistributeShareUserInterfaceHelper(HwSubTabWidget titleRoot,
            View albumsetView, ViewGroup devicelist) {
        mTitleRoot = titleRoot;
        mAlbumsetView = albumsetView;
        mDeviceRootView = devicelist;
    }

    public void setSelectedTab(int index) {
        mDefaultSelectedTab = index;
    }

    public View getTitleRoot() {
        return mTitleRoot;
    }

    public void setOnTabClickedListener(OnTabClickedListener listener) {
        mOnTabClickedListener = listener;
    }

    public void setDeviceExistListener(DeviceExistListener listener) {
        mDeviceExistListener = listener;
    }

    public void build(AllDevicesContract deviceProvider, BaseRecyclerAdapter adapter) {
        Context context = mTitleRoot.getContext();
        // The header is a separate invisible widget with the default background, not the title bar
        // itself, and it is only added below while a device exists.
        mAlbumHead = new AlbumSetHead(adapter, createInvisibleSubTabWidget(context));

        boolean hasDevice = deviceProvider.hasDevice();
        mTitleRoot.setVisibility(hasDevice ? View.VISIBLE : View.GONE);
        // An empty click listener keeps taps on the title bar from reaching anything behind it.
        mTitleRoot.setOnClickListener(v -> {
        }); // do nothing to prevent distribute share title root click
        // Reports the connect status once per build, based on whether a device exists at that
        // moment.
        if (hasDevice) {
            ReporterUtils.ConnectStatus.CONNECT.report();
            mAlbumHead.add();
        } else {
            ReporterUtils.ConnectStatus.UNCONNECT.report();
        }
        if (mDeviceExistListener != null) {
            mDeviceExistListener.notifyUpdate(hasDevice);
        }

        buildWithDevice(deviceProvider);
        buildWithTabClick();
    }

    private HwSubTabWidget createInvisibleSubTabWidget(Context context) {
        HwSubTabWidget root = new HwSubTabWidget(context);
        root.setVisibility(View.INVISIBLE);

        int defaultBackgroundColorId = BackgroundUtils.getDefaultBackgroundColorId(context);
        root.setBackground(new ColorDrawable(defaultBackgroundColorId));
        return root;
    }

    private void buildWithDevice(AllDevicesContract deviceProvider) {
        // Runs on each device change. Because the header wrapper ignores repeats, two "has device"
        // events in a row add the header only once.
        deviceProvider.setOnDeviceChangedListener(() -> {
            boolean hasDevice = deviceProvider.hasDevice();
            GalleryLog.debug(TAG, "onDeviceChanged has device ? " + hasDevice);
            if (mDeviceExistListener != null) {
                mDeviceExistListener.notifyUpdate(hasDevice);
            }
            if (hasDevice) {
                mTitleRoot.setVisibility(View.VISIBLE);
                mAlbumHead.add();
            } else {
                // With no device left, the bar is reset to the local tab with zero scroll, and the
                // album list is forced visible. The listener is told as if the user had picked the
                // local tab, index 0.
                mTitleRoot.setSubTabSelected(0);
                mTitleRoot.setSubTabScrollingOffsets(0, 0);
                mTitleRoot.setVisibility(View.GONE);
                mAlbumsetView.setVisibility(View.VISIBLE);
                mDeviceRootView.setVisibility(View.INVISIBLE);
                mAlbumHead.remove();
                if (mOnTabClickedListener != null) {
                    mOnTabClickedListener.onTabClicked(mAlbumsetView, INDEX_ALBUM_SET);
                }
            }
        }); // end setOnDeviceChangedListener

    }

    private void buildWithTabClick() {
        // Tab 0 is the local album view and tab 1 is the device view; these positions must match
        // INDEX_ALBUM_SET and INDEX_OTHER_DEVICE.
        SubTabBuilder.<View>createBuilder(mTitleRoot)
                .with(R.string.distribute_share_local, mAlbumsetView)
                .with(R.string.distribute_share_other_devices, mDeviceRootView)
                .select(mDefaultSelectedTab).setOnSelectedListener((selected, fromUser) -> {
                    selected.setVisibility(View.VISIBLE);
                    // Without a listener the other view is not hidden here; the unselected
                    // listener below still hides the tab that lost selection.
                    if (mOnTabClickedListener == null) {
                        return;
                    }
                    // Only user selections hide the other view at once; programmatic selection
                    // relies on the unselected listener alone.
                    if (fromUser) {
                        View otherView = (selected == mAlbumsetView) ? mDeviceRootView
                                : mAlbumsetView;
                        otherView.setVisibility(View.INVISIBLE);
                    }
                    mOnTabClickedListener.onTabClicked(selected,
                            selected == mAlbumsetView ? INDEX_ALBUM_SET : INDEX_OTHER_DEVICE);
                }).setOnUnSelectedListener(selected -> selected.setVisibility(View.INVISIBLE))
                .build();
    }

    public boolean isOtherDeviceShow(int index) {
        // True only for index 1, the other-devices tab.
        return index == INDEX_OTHER_DEVICE;
    }

    private static class AlbumSetHead extends SafeAddRemover<BaseRecyclerAdapter, HwSubTabWidget> {

        AlbumSetHead(BaseRecyclerAdapter adapter, HwSubTabWidget view) {
            super(adapter, view);
        }

        @Override
        void onAdd(BaseRecyclerAdapter adapter, HwSubTabWidget view) {
            adapter.addHeaderView(view);
        }

        @Override
        void onRemove(BaseRecyclerAdapter adapter, HwSubTabWidget view) {
            adapter.removeHeadView(view);
        }

    }

    /**
     * Keeps the parent and child fixed, and tracks whether the child is attached, so that add and
     * remove each act only on a real state change. For example, add, add, remove calls onAdd once
     * and onRemove once.
     */
    private abstract static class SafeAddRemover<Parent, Child> {
        private Parent mParent;
        private Child mChild;
        private boolean mIsAdded;

        SafeAddRemover(Parent parent, Child child) {
            this.mParent = parent;
            this.mChild = child;
        }

        public void add() {
            if (mIsAdded) {
                return;
            }
            onAdd(mParent, mChild);
            // The flag is set after the callback, so if onAdd throws, the child still counts as
            // not added.
            mIsAdded = true;
        }

        public void remove() {
            if (!mIsAdded) {
                return;
            }
            onRemove(mParent, mChild);
            mIsAdded = false;
        }

        abstract void onAdd(Parent parent, Child child);

        abstract void onRemove(Parent parent, Child child);
    }

    public interface DeviceExistListener {
        void notifyUpdate(boolean hasDevice);
    }

    public interface OnTabClickedListener {
        void onTabClicked(View selected, int index);
    }
}
