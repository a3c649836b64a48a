/*
 * Supplies a RecyclerView with one flat list: header rows, then AP device cards, then P2P device
 * cards, then one footer. It also shows a guide bubble, once per install, anchored on the first
 * P2P card. postUpdateData queues a message on a main-looper handler; handleMessage applies a
 * precomputed DiffUtil result, swaps in the new item and device lists, moves or dismisses the
 * bubble, and posts a full refresh. Positions are computed from the shared header, AP and P2P
 * counts, so those lists must stay in step with mData. setAnimatorUpdater, setView and
 * setRecycleView are expected before items bind, since binding and the bubble read them.
 */
package com.huawei.gallery.distributeshare.alldevices.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.SparseArrayCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.gallery.ablumlist.adapter.ViewHolder;
import com.huawei.gallery.ablumlist.util.ListAlbumUtil;
import com.huawei.gallery.distributeshare.alldevices.DistributedDialogHelper;
import com.huawei.gallery.distributeshare.device.DistributedDeviceFactory;
import com.huawei.gallery.distributeshare.utils.DistributeShareConstantUtils;
import com.huawei.gallery.feature.distributeshare.alldevices.AllDevicesContract;
import com.huawei.gallery.feature.distributeshare.alldevices.AnimatorUpdateListener;
import com.huawei.gallery.feature.distributeshare.alldevices.DeviceAnimatorUpdater;
import com.huawei.gallery.feature.distributeshare.alldevices.DeviceEntry;
import com.huawei.gallery.util.FontScaleUtils;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.gallery.util.logutils.MyPrinter;
import com.huawei.photos.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class OtherDeviceAdapter extends RecyclerView.Adapter<ViewHolder> implements Handler.Callback,
        AnimatorUpdateListener {
    static final MyPrinter LOG = new MyPrinter(LogTags.getDistributeSharedTag("OtherDeviceAdapter"));
    /**
     * Sentinel position returned when no matching device or no P2P device exists; real positions
     * are never negative.
     */
    private static final int INVALID_INDEX = -1;
    /**
     * What-code of the handler message whose obj carries an AdapterUpdateInfo; only this code is
     * acted on in handleMessage.
     */
    private static final int MSG_UPDATE_DATA = 1005;

    AllDevicesContract.InterfacePresenter mPresenter;
    DeviceAnimatorUpdater mAnimatorUpdater;
    RecyclerView mRecycleView;

    Context mContext;
    private View mFooterView;
    private SparseArrayCompat<View> mHeaderViews = new SparseArrayCompat<>();
    /**
     * Backing list for getItemCount and getItemViewType; its order must match headers, AP devices,
     * P2P devices, footer, because positions are derived from list sizes.
     */
    private List<DeviceAdapterItem> mData = new ArrayList<>();
    private List<DeviceEntry> mApDevices = new ArrayList<>();
    /**
     * Replaced wholesale by setDeviceData, so after the first update it holds whatever list the
     * update carried.
     */
    private List<DeviceEntry> mP2pDevices = new CopyOnWriteArrayList<>();
    /**
     * Used as a divisor in getArrowStartLocation, so a positive value must be set before the
     * bubble is shown.
     */
    private int mItemColumns;
    private Handler mHandler;
    private volatile boolean mHasShowP2pGuide;// 防止弹窗多次同时弹多个导览，做上同步处理
    /**
     * True while the page is visible, toggled by show and hide; decides whether an attached P2P
     * card shows the bubble now or defers it.
     */
    private volatile boolean mIsShow = false;
    /**
     * Set when the first P2P card attached while the page was hidden, so the caller can show the
     * bubble later via isNeedShowGuide.
     */
    private volatile boolean mIsNeedShowGuide = false;

    /**
     * The handler runs on the main looper with this adapter as callback, so updates posted from
     * any thread are applied on the UI thread. The guide flag is read from preferences, so a
     * bubble shown in an earlier session is not shown again.
     */
    public OtherDeviceAdapter(Context context) {
        mContext = context;
        mHandler = new Handler(Looper.getMainLooper(), this);
        mHasShowP2pGuide = SharePreferenceUtils.getBoolean(context,
                "show_p2p_guide_dialog", false);
    }

    public void setAnimatorUpdater(DeviceAnimatorUpdater animatorUpdater) {
        mAnimatorUpdater = animatorUpdater;
    }

    /**
     * Builds the item list in the order the position math expects. Example: one header, two AP
     * devices and one P2P device give five items, and the P2P card lands at index 3, which equals
     * getFirstP2pDevicePos (1 + 2). With null or empty device lists only the headers and the
     * footer remain; the footer is always appended.
     */
    public static List<DeviceAdapterItem> buildAdapterData(SparseArrayCompat<View> headerViews,
            List<DeviceEntry> apDevices, List<DeviceEntry> p2pDevices) {
        List<DeviceAdapterItem> data = new ArrayList<>();
        if (headerViews != null) {
            for (int i = 0; i < headerViews.size(); i++) {
                data.add(new DeviceAdapterItem(headerViews.keyAt(i), null));
            }
        }
        if (!ListUtil.isEmpty(apDevices)) {
            for (DeviceEntry entry : apDevices) {
                data.add(new DeviceAdapterItem(2, entry));
            }
        }

        if (!ListUtil.isEmpty(p2pDevices)) {
            for (DeviceEntry entry : p2pDevices) {
                data.add(new DeviceAdapterItem(2, entry));
            }
        }
        data.add(new DeviceAdapterItem(3, null));
        return data;
    }

    public void setView(View footerView, SparseArrayCompat<View> headerViews) {
        mFooterView = footerView;
        mHeaderViews = headerViews;
    }

    /**
     * Only replaces the reference and notifies nothing; positions shift for the new header count
     * on the next data update.
     */
    public void updateHeaderView(SparseArrayCompat<View> headerViews) {
        mHeaderViews = headerViews;
    }

    /**
     * Runs on the main thread from handleMessage and ignores messages without an AdapterUpdateInfo
     * or posted before a RecyclerView was set.
     */
    private void updateData(Message msg) {
        if (msg == null) {
            return;
        }

        Object messageObj = msg.obj;
        if (!(messageObj instanceof AdapterUpdateInfo)) {
            return;
        }

        if (mRecycleView == null) {
            return;
        }

        // 保存以前的值
        int oldBubblePos = getFirstP2pDevicePos();
        String oldP2pId = ListUtil.isEmpty(mP2pDevices) ? "" : mP2pDevices.get(0).id;

        AdapterUpdateInfo updateInfo = (AdapterUpdateInfo) messageObj;
        DiffUtil.DiffResult diffResult = updateInfo.mResult;
        if (diffResult != null) {
            // RecyclerView rejects change notifications during layout, so the update is retried 50
            // ms later with a copy of the message, because the original is recycled after
            // handling. If another update is already queued, this one is dropped and the queued
            // one is relied on.
            if (mRecycleView.isComputingLayout()) {
                LOG.i("recycle in ComputingLayout");
                if (mHandler.hasMessages(MSG_UPDATE_DATA)) {
                    LOG.i("more recent messages already exist in the queue");
                } else {
                    LOG.i("update delay");
                    mHandler.sendMessageDelayed(Message.obtain(msg), 50L);
                }
                return;
            }
            diffResult.dispatchUpdatesTo(this);
        }

        // 只有需要更新时，才刷新，这一块的顺序不能乱，要在notifyDataSetChanged前更新
        List<DeviceAdapterItem> newData = updateInfo.mNewData;
        // A null or empty list becomes a fresh empty list, so getItemCount never sees null.
        mData = ListUtil.isEmpty(newData) ? new ArrayList<>() : newData;
        setDeviceData(updateInfo.mApDevices, updateInfo.mP2pDevices);
        refreshP2pGuideBubble(oldBubblePos, oldP2pId);

        // 要刷新整个界面，因为内容变化以后，Item的位置会变，原来的item的view无法刷新
        // 此刷新需要放在recycle中刷新以后，否则会因为RecycleView的状态没刷新出问题
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mRecycleView == null) {
                    return;
                }

                if (!mRecycleView.isComputingLayout()) {
                    notifyDataSetChanged();
                }
            }
        });

    }

    /**
     * Returns the live list, not a copy, so callers see later swaps only by calling again.
     */
    public List<DeviceAdapterItem> getData() {
        return mData;
    }

    /**
     * Null or empty inputs become new empty lists; non-empty lists are kept as given, not copied.
     */
    private void setDeviceData(List<DeviceEntry> apList, List<DeviceEntry> p2pDevices) {
        mApDevices = ListUtil.isEmpty(apList) ? new ArrayList<>() : apList;
        mP2pDevices = ListUtil.isEmpty(p2pDevices) ? new ArrayList<>() : p2pDevices;
    }

    public void setPresenter(AllDevicesContract.InterfacePresenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Re-binds one device card. While RecyclerView is animating, the change is posted to run after
     * the current message instead of interrupting it.
     */
    @Override
    public void notifyItemChangeByDeviceId(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            LOG.w("notifyItemChangeByDeviceId fail, deviceId is null");
            return;
        }

        final int pos = getPositionByDeviceId(deviceId);
        if (pos == INVALID_INDEX) {
            LOG.w("can not find device :" + deviceId);
            return;
        }

        if (mRecycleView.isAnimating()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyItemChanged(pos);
                }
            });
        } else {
            notifyItemChanged(pos);
        }
    }

    /**
     * 根据设备ID获取其在列表中的位置
     *
     * @param deviceId 设备ID
     * @return 位置，找不到时返回INVALID_INDEX
     */
    private int getPositionByDeviceId(String deviceId) {
        // Only device items (view type 2) with an entry are checked, IDs compare ignoring case,
        // and the first match wins.
        int result = INVALID_INDEX;
        for (int pos = 0; pos < mData.size(); pos++) {
            DeviceAdapterItem adapterItem = mData.get(pos);
            if (adapterItem.mViewType == 2
                    && adapterItem.mDeviceEntry != null && adapterItem.mDeviceEntry.id.equalsIgnoreCase(deviceId)) {
                result = pos;
                break;
            }
        }
        return result;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg == null) {
            return false;
        }

        switch (msg.what) {
            case MSG_UPDATE_DATA:
                updateData(msg);
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mHeaderViews.get(viewType);
        if (view != null) {
            return new HeadViewHolder(view);
        }
        if (viewType == 3) {
            return new HeadViewHolder(mFooterView);
        }

        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_deviceset_normal, parent, false);
        FontScaleUtils.adjustFontSize(mContext, (TextView) view.findViewById(R.id.text_album_name));
        FontScaleUtils.adjustFontSize(mContext, (TextView) view.findViewById(R.id.album_tips));
        FontScaleUtils.adjustFontSize(mContext, (TextView) view.findViewById(R.id.text_album_count));
        FontScaleUtils.adjustFontSize(mContext, (TextView) view.findViewById(R.id.text_otheralbum_names));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Header and footer views are fixed, so there is nothing to bind.
        if (holder instanceof HeadViewHolder) {
            return;
        }

        DeviceEntry entry = mData.get(position).mDeviceEntry;
        if (entry == null) {
            LOG.e("item is null F! position : " + position);
            return;
        }
        bindView(holder, entry);
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        // Triggers the P2P guide when the first P2P card comes on screen, skipped once it has been
        // shown or when there are no P2P devices.
        super.onViewAttachedToWindow(holder);
        // 如果已经提示过跳转到P2P连接设备页面，就不需要弹窗导览
        // 没有P2P设备，也不需要弹导览
        if (mHasShowP2pGuide || mP2pDevices.size() <= 0) {
            return;
        }

        if (holder instanceof HeadViewHolder) {
            return;
        }

        int position = holder.getAdapterPosition();
        if (ListUtil.indexOutOfRange(mData, position)) {
            LOG.w("invalid index : " + position + "; data size : " + mData.size());
            return;
        }

        // 判断位置是否是第一个P2P设备
        if (position == getFirstP2pDevicePos()) {
            if (mIsShow) {
                showP2pGuideBubble();
            } else {
                mIsNeedShowGuide = true;
            }
        }
    }

    /**
     * True only when a deferred show is pending and the guide has not been shown since.
     */
    public boolean isNeedShowGuide() {
        return mIsNeedShowGuide && !mHasShowP2pGuide;
    }

    /**
     * 获取第一个P2P设备的位置
     */
    public int getFirstP2pDevicePos() {
        // With no P2P devices it returns INVALID_INDEX; otherwise headers plus AP devices, e.g. 1
        // header and 2 AP devices give 3.
        if (ListUtil.isEmpty(mP2pDevices)) {
            return INVALID_INDEX;
        }
        return mHeaderViews.size() + mApDevices.size();
    }

    /**
     * Marks and persists the guide as shown before the delay, so repeated attaches cannot queue
     * several bubbles. After 250 ms it recomputes the position: with no P2P device left it
     * dismisses any bubble, and if the card's holder is not laid out yet, nothing is shown.
     */
    public void showP2pGuideBubble() {
        mHasShowP2pGuide = true;
        SharePreferenceUtils.putBoolean(mContext, "show_p2p_guide_dialog", true);
        mIsNeedShowGuide = false;
        // 延迟250ms，等动画全部播放完成，包括更新
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int pos = getFirstP2pDevicePos();
                if (pos == INVALID_INDEX) {
                    LOG.w("invalid position : " + pos);
                    // 已经不需要显示了
                    DistributedDialogHelper.getInstance().dismissBubble();
                    return;
                }

                if (mRecycleView == null) {
                    LOG.w("view is null");
                    return;
                }
                RecyclerView.ViewHolder holder = mRecycleView.findViewHolderForAdapterPosition(pos);
                LOG.w("show guide bubble in " + pos);
                if (holder instanceof ViewHolder) {
                    ViewHolder viewHolder = (ViewHolder) holder;
                    // 弹出虚拟设备导览
                    DistributedDialogHelper.getInstance().showP2pGuideBubble(
                            viewHolder.getView(R.id.text_album_count), mContext, getArrowStartLocation());
                }
            }
        }, 250L);
    }

    public void setRecycleView(RecyclerView recycleView) {
        mRecycleView = recycleView;
    }

    /**
     * Acts only while a bubble is visible. It dismisses the bubble when no P2P device remains and
     * re-shows it when the first P2P card's position or ID changed. Example: old position 3, one
     * AP device removed, new position 2, so the bubble is re-shown.
     */
    private void refreshP2pGuideBubble(int oldBubblePos, String oldP2pId) {
        // 没有弹窗这不需要刷新
        if (!DistributedDialogHelper.getInstance().isBubbleShowing()) {
            return;
        }

        if (mRecycleView == null) {
            return;
        }

        int newPos = getFirstP2pDevicePos();
        // 没有P2P设备，则隐藏弹窗
        if (newPos == INVALID_INDEX || ListUtil.isEmpty(mP2pDevices)) {
            // 已经不需要显示了
            LOG.i("newPos : " + newPos + "; dismiss bubble");
            DistributedDialogHelper.getInstance().dismissBubble();
            return;
        }

        String newP2pId = mP2pDevices.get(0).id;
        if (TextUtils.isEmpty(newP2pId)) {
            LOG.d("no need to refresh bubble");
            return;
        }

        // 如果位置和ID都没有更新，则不需要刷新弹窗
        if (oldBubblePos == newPos && newP2pId.equalsIgnoreCase(oldP2pId)) {
            LOG.d("no need to refresh bubble");
            return;
        }

        // 到这里就需要刷新弹窗位置
        LOG.i("refresh P2p Guide Bubble, position: " + newPos + "; id :" + newP2pId);
        showP2pGuideBubble();
    }

    /**
     * 获取箭头应该显示的位置
     *
     * @return 箭头位置，1 或 2
     */
    final int getArrowStartLocation() {
        // 一个设备都没有就放在第一个位置
        if (mApDevices.size() <= 0) {
            return 1;
        }

        // 如果在一行的1/3位置以后，需要设置在II位置
        int dividerPos = mItemColumns / 3;
        int pos = mApDevices.size() % mItemColumns;
        return pos > dividerPos ? 2 : 1;
    }

    public void setItemColumns(int itemColumns) {
        mItemColumns = itemColumns;
    }

    private void bindView(ViewHolder holder, DeviceEntry entry) {
        // Alpha and stroke are reset first because recycled holders may carry values from another
        // device.
        holder.getView(R.id.albumset_info).setAlpha(1.0f);
        holder.setText(R.id.text_album_name, entry.name);
        holder.setVisible(R.id.album_cover_image_stroke, false);

        boolean isDeviceConnected = DistributedDeviceFactory.getInstance().isDeviceConnected(entry.id);
        ImageView albumCountView = holder.getImageView(getAnimatorViewId());// 获得相册内图片
        // The updater gets the cover image of this holder so an in-progress connect animation
        // follows the device into its current view.
        mAnimatorUpdater.updateConnectAnimator(entry.id, albumCountView);
        setImageView(holder, entry, isDeviceConnected);

        if (isDeviceConnected) {
            // 已连接的设备需要显示右上角的设备类型
            Drawable drawable = ContextCompat.getDrawable(mContext,
                    DistributeShareConstantUtils.getIcon(entry.type)).mutate();
            drawable.setTint(mContext.getColor(R.color.text_and_icon_color_on_picture));
            holder.setImageDrawable(R.id.frame_overlay_icon, drawable);
            holder.setVisible(R.id.frame_overlay_icon, true);
            holder.setVisible(R.id.frame_disconnect_overlay_icon, false);
            holder.setVisible(R.id.frame_overlay_mask, true);
        } else {
            // 未连接的设备不需要显示右上角的设备类型
            holder.setImageResource(R.id.frame_disconnect_overlay_icon,
                    DistributeShareConstantUtils.getIcon(entry.type));
            holder.setVisible(R.id.frame_disconnect_overlay_icon, true);
            holder.setVisible(R.id.frame_overlay_icon, false);
            holder.setVisible(R.id.frame_overlay_mask, false);
        }

        // 保持图片数量可见，相册结构改为显示总数量，不显示相册名
        holder.setVisible(R.id.text_album_count, true);
        holder.setVisible(R.id.text_otheralbum_names, false);
        // An unconnected device reads "connecting" while its connect animation runs and "click to
        // connect" otherwise.
        if (!isDeviceConnected) {
            if (mAnimatorUpdater.inAnimator(entry.id)) {
                holder.setText(R.id.text_album_count, mContext.getResources().getString(R.string.connecting));
            } else {
                // 未连接设备显示“点击连接”
                holder.setText(R.id.text_album_count, mContext.getResources().getString(R.string.click_to_connect));
            }
        } else {
            holder.setText(R.id.text_album_count,
                    ListAlbumUtil.getMediaCountString(mContext, entry.itemCount, 0));
        }
        setupViewHolder(holder, entry.id);
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions report the footer type 3.
        if (!ListUtil.indexOutOfRange(mData, position)) {
            return mData.get(position).mViewType;
        }
        return 3;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * 获取真实的设备个数
     */
    public int getRealItemCount() {
        // Counts device cards only, without headers and footer.
        int apSize = mApDevices == null ? 0 : mApDevices.size();
        int p2pSize = mP2pDevices == null ? 0 : mP2pDevices.size();
        return apSize + p2pSize;
    }

    /**
     * Unconnected devices show a fixed icon. Connected ones with zero items show an empty-album
     * icon, or the thumbnail with a stroke, or, when no thumbnail exists, a damage icon whose
     * variant depends on whether mediaType equals 3.
     */
    private void setImageView(ViewHolder holder, DeviceEntry deviceEntry, boolean isDeviceConnected) {
        ImageView thumbnailImage = (ImageView) holder.getView(R.id.album_icon_image);
        if (!isDeviceConnected) {
            // 设备未连接的时候显示App默认图标
            thumbnailImage.setImageResource(R.drawable.ic_device_album_empty);
            return;
        }

        // 显示图片的时候相册封面为空的时候需要显示默认的空图片
        if (deviceEntry.itemCount == 0) {
            thumbnailImage.setImageResource(R.drawable.ic_public_album_empty);
        } else {
            if (deviceEntry.thumb != null) {
                // 图片不为空的时候显示边框
                holder.setVisible(R.id.album_cover_image_stroke, true);
                thumbnailImage.setImageBitmap(deviceEntry.thumb);
            } else {
                // 图片显示为空的时候显示默认图片加载失败的时候显示默认的图片
                thumbnailImage.setImageResource(deviceEntry.mediaType == 3 ? R.drawable.ic_public_album_damage_video :
                        R.drawable.ic_public_album_damage_image);
            }
        }
    }

    /**
     * Connection state is read again at click time, not bind time. A connected device opens its
     * album set; otherwise a connection starts only if no other device is connecting, else a
     * repeat-connection toast names the busy device.
     */
    private void setupViewHolder(final ViewHolder holder, final String deviceId) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isDeviceConnected = DistributedDeviceFactory.getInstance().isDeviceConnected(deviceId);
                if (isDeviceConnected) {
                    if (mPresenter != null) {
                        mPresenter.jumpToDeviceAlbumSet(deviceId);
                    } else {
                        LOG.e("jumpToDeviceAlbumSet fail , not set mPresenter");
                    }
                } else {
                    String oldConnectingId = mAnimatorUpdater.getConnectingDeviceId();
                    if (TextUtils.isEmpty(oldConnectingId)) {
                        mAnimatorUpdater.startConnect(deviceId, holder, true);
                    } else {
                        LOG.i("device :" + oldConnectingId + " has already in Animator");
                        DistributedDialogHelper
                                .getInstance()
                                .showConnectRepetitivelyToast(mContext, oldConnectingId);
                    }
                }
            }
        });
    }

    /**
     * Safe to call from any thread; the work happens in handleMessage on the main thread, in
     * posting order.
     */
    public void postUpdateData(AdapterUpdateInfo updateInfo) {
        mHandler.sendMessage(mHandler.obtainMessage(MSG_UPDATE_DATA, 0, 0, updateInfo));
    }

    /**
     * Device positions get spanSize, while headers and footer get spanLimit. Example: 1 header and
     * 3 devices give spanSize to positions 1 to 3, and spanLimit to 0 and 4.
     */
    public int getSpanSize(int position, int spanSize, int spanLimit) {
        int headerViewsCount = mHeaderViews.size();
        int contentItem = headerViewsCount + getRealItemCount();
        return (position >= headerViewsCount && position < contentItem) ? spanSize : spanLimit;
    }

    public void show() {
        mIsShow = true;
    }

    /**
     * Leaving the page dismisses any visible bubble; later attaches only set the deferred flag.
     */
    public void hide() {
        mIsShow = false;
        // 此时已经离开本界面，需要把弹窗隐藏
        DistributedDialogHelper.getInstance().dismissBubble();
    }

    @Override
    public int getAnimatorViewId() {
        return R.id.album_icon_image;
    }

    /**
     * Marker type for header and footer holders, so binding and the guide check can skip them.
     */
    private static class HeadViewHolder extends ViewHolder {
        HeadViewHolder(View itemView) {
            super(itemView);
        }
    }
}
