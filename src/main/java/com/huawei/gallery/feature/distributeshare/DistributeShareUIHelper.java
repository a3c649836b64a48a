/*
 * Wires a two-tab header (local albums and other devices) to the device-presence state from
 * AllDevicesContract. The setters must be called before build(), because build() reads the
 * selected tab once and reads the background controller for the initial state. build() sets the
 * initial visibility, then registers a device-change callback and the tab listeners. Those
 * callbacks share the title widget, the two content views and an idempotent album-list header.
 * When the last device disappears, the view is forced back to the local tab.
 */
package com.huawei.gallery.feature.distributeshare;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.fyusion.sdk.R;
import com.huawei.gallery.ablumlist.adapter.BaseRecyclerAdapter;
import com.huawei.gallery.distributeshare.utils.ReporterUtils;
import com.huawei.gallery.feature.distributeshare.alldevices.AllDevicesContract;
import com.huawei.gallery.ui.SubTabBuilder;

import huawei.android.widget.SubTabWidget;

/**
 * DistributeShare UI构建具体逻辑实现
 */
public final class DistributeShareUIHelper {
    private static final String TAG = LogTags.getDistributeSharedTag("DistributeShareUIHelper");

    private ViewGroup mDeviceRootView;
    private SubTabWidget mTitleRoot;
    private View mAlbumsetView;

    private SearchViewBackgroundController mSearchViewBackgroundUpdater;
    /**
     * Adds an invisible SubTabWidget as an adapter header while devices exist. It is created in
     * build(), so it is null before build() runs.
     */
    private SafeAddRemover<BaseRecyclerAdapter, SubTabWidget> mAlbumHead;
    private OnTabClickedListener mOnTabClickedListener;

    /**
     * Passed to SubTabBuilder.select only inside build(), so later calls have no effect on an
     * already built header.
     */
    private int mDefaultSelectedTab;

    /**
     * 构造方法：对重要参数进行赋值
     * @param titleRoot titleRoot
     * @param albumsetView albumsetView
     * @param deviceRootView deviceRootView
     */
    public DistributeShareUIHelper(SubTabWidget titleRoot, View albumsetView, ViewGroup deviceRootView) {
        this.mTitleRoot = titleRoot;
        this.mAlbumsetView = albumsetView;
        this.mDeviceRootView = deviceRootView;
    }

    /**
     * set selected tab
     *
     * @param selectedTab selectedTab
     */
    public void setSelectedTab(int selectedTab) {
        this.mDefaultSelectedTab = selectedTab;
    }

    /**
     * set onTabClickedListener
     *
     * @param onTabClickedListener onTabClickedListener
     */
    public void setOnTabClickedListener(OnTabClickedListener onTabClickedListener) {
        this.mOnTabClickedListener = onTabClickedListener;
    }

    /**
     * setSearchViewBackgroundController
     *
     * @param updater setSearchViewBackgroundController
     */
    public void setSearchViewBackgroundController(SearchViewBackgroundController updater) {
        this.mSearchViewBackgroundUpdater = updater;
    }

    /**
     * build
     *
     * @param manager manager
     * @param adapter adapter
     */
    public void build(AllDevicesContract manager, BaseRecyclerAdapter adapter) {
        Context context = mTitleRoot.getContext();
        mAlbumHead = new AlbumSetHead(adapter, createInvisibleSubTabWidget(context));
        boolean hasDevice = manager.hasDevice();
        mTitleRoot.setVisibility(hasDevice ? View.VISIBLE : View.GONE);
        mTitleRoot.setOnClickListener(v -> {});
        // With devices, the header is added and the background is updated with true. With none,
        // only the status is reported and the background controller is not called.
        if (hasDevice) {
            ReporterUtils.ConnectStatus.CONNECT.report();
            mAlbumHead.add();
            if (mSearchViewBackgroundUpdater != null) {
                mSearchViewBackgroundUpdater.updateBackground(true);
            }
        } else {
            ReporterUtils.ConnectStatus.UNCONNECT.report();
        }

        // The device-change callback needs mAlbumHead, which is assigned above, so it is
        // registered only after it exists.
        buildWithDevice(manager);
        buildWithTabClick();
    }

    private SubTabWidget createInvisibleSubTabWidget(Context context) {
        SubTabWidget widget = new SubTabWidget(context);
        widget.setVisibility(View.INVISIBLE);
        return widget;
    }

    private void buildWithDevice(AllDevicesContract manager) {
        // This callback covers both directions. Gaining a device shows the tabs and adds the
        // header; add() is a no-op if the header is already there.
        manager.setOnDeviceChangedListener(() -> {
            boolean hasDevice = manager.hasDevice();
            GalleryLog.d(TAG, "onDeviceChanged has device ? " + hasDevice);

            if (mSearchViewBackgroundUpdater != null) {
                mSearchViewBackgroundUpdater.updateBackground(hasDevice);
            }

            if (hasDevice) {
                mTitleRoot.setVisibility(View.VISIBLE);
                mAlbumHead.add();
            } else {
                // Resets the tab to index 0 and clears the scroll offset before hiding, so the
                // widget reappears on the local tab. The album view is then shown, the device view
                // is hidden and the listener is told index 0.
                mTitleRoot.setSubTabSelected(0);
                mTitleRoot.setSubTabScrollingOffsets(0, 0);
                mTitleRoot.setVisibility(View.GONE);
                mAlbumsetView.setVisibility(View.VISIBLE);
                mDeviceRootView.setVisibility(View.INVISIBLE);
                mAlbumHead.remove();
                if (mOnTabClickedListener != null) {
                    mOnTabClickedListener.onTabClicked(mAlbumsetView, 0);
                }
            }
        });
    }

    private void buildWithTabClick() {
        // Tab 0 maps to the local album view and tab 1 to the device view. The listener index
        // below follows the same order.
        SubTabBuilder.<View>createBuilder(mTitleRoot)
                .with(R.string.distribute_share_local, mAlbumsetView)
                .with(R.string.distribute_share_other_devices, mDeviceRootView)
                .select(mDefaultSelectedTab)
                .setOnSelectedListener((selected, first) -> {
                    // The selected view is shown even without a listener. Hiding the other view on
                    // a first selection happens only when a listener is set.
                    selected.setVisibility(View.VISIBLE);
                    if (mOnTabClickedListener != null) {
                        if (first) {
                            View view = selected == mAlbumsetView ? mDeviceRootView : mAlbumsetView;
                            view.setVisibility(View.INVISIBLE);
                        }
                        // Any view other than mAlbumsetView reports index 1. For example,
                        // selecting mDeviceRootView calls onTabClicked(mDeviceRootView, 1).
                        mOnTabClickedListener.onTabClicked(selected, selected == mAlbumsetView ? 0 : 1);
                    }
                })
                .setOnUnSelectedListener(item -> item.setVisibility(View.INVISIBLE))
                .build();
    }

    /**
     * 控制搜索栏是否可见接口
     *
     */
    public interface SearchViewBackgroundController {
        /**
         * update background
         *
         * @param visible visible
         */
        void updateBackground(boolean visible);
    }

    public interface OnTabClickedListener {
        void onTabClicked(View item, int index);
    }

    /**
     * Maps add and remove to inserting and removing the header view on the album adapter.
     */
    private static class AlbumSetHead extends SafeAddRemover<BaseRecyclerAdapter, SubTabWidget> {
        AlbumSetHead(BaseRecyclerAdapter parent, SubTabWidget child) {
            super(parent, child);
        }

        @Override
        void onAdd(BaseRecyclerAdapter parent, SubTabWidget child) {
            parent.addHeaderView(child);
        }

        @Override
        void onRemove(BaseRecyclerAdapter parent, SubTabWidget child) {
            parent.removeHeadView(child);
        }
    }

    /**
     * Tracks with mAdded whether the child is currently attached, so repeated add() or remove()
     * calls reach onAdd/onRemove only once per state change. For example, two device-change events
     * with devices present add the header once. The flag is set after the callback, so if onAdd
     * throws, the state stays "not added".
     */
    private abstract static class SafeAddRemover<P, C> {
        private P mParent;
        private C mChild;
        private boolean mAdded;

        SafeAddRemover(P parent, C child) {
            mParent = parent;
            mChild = child;
        }

        public void add() {
            if (mAdded) {
                return;
            }
            onAdd(mParent, mChild);
            mAdded = true;
        }

        public void remove() {
            if (!mAdded) {
                return;
            }
            onRemove(mParent, mChild);
            mAdded = false;
        }

        abstract void onAdd(P parent, C child);

        abstract void onRemove(P parent, C child);
    }
}
