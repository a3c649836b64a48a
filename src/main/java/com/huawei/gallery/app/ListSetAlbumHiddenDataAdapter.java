/*
 * Supplies list rows for the albums held by an AlbumSetDataLoader and redraws the whole list
 * whenever the loader reports a size or content change. getView reuses a row or inflates a new one
 * and caches its views in a ViewHolder kept in the row's tag. Functional entries get a reduced
 * layout. Albums are first reset, then bound with their name, count, an asynchronously loaded
 * cover and a switch. The background corners depend on the row's position. A switch change starts
 * a hide or unhide action through a MenuExecutor that is created the first time it is needed.
 * resume and pause are passed on to the loader.
 */
package com.huawei.gallery.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.album.VirtualFunctionalAlbum;
import com.android.gallery3d.ui.MenuActionParams;
import com.android.gallery3d.ui.MenuExecutor;
import com.android.gallery3d.ui.MenuExecutorFactoryUtils;
import com.android.gallery3d.ui.SelectionManager;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.util.UIUtils;
import com.huawei.photos.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Rows of a list of albums, each with its cover, name, count and a switch: here the switch hides
 * the album from the album list or shows it again. Subclasses use the switch for other settings
 * (sync, pull back) and give the rows their own layouts.
 */
public class ListSetAlbumHiddenDataAdapter extends BaseAdapter implements AlbumSetDataLoader.DataListener {
    static final String TAG = LogTags.getAppTag("ListSetAlbumHiddenDataAdapter");
    /**
     * Compared with VirtualFunctionalAlbum.getType() to replace the entry's name with the
     * localized "more albums" title.
     */
    private static final int MORE_ALBUM_TITLE_TYPE = 25;

    protected final Activity mContext;
    protected final AlbumSetDataLoader mSource;
    protected final ListView mListView;
    protected final DataWindow mDataWindow = new DataWindow();
    /**
     * Stays null while the activity is not a GalleryContext, and switch changes then start no
     * action.
     */
    private MenuExecutor mHideExecutor;

    /**
     * The part of the list that the loader holds.
     */
    protected class DataWindow {
        public int getSize() {
            // Always equal to getCount(): 0 without a loader.
            return mSource == null ? 0 : mSource.size();
        }
    }

    /**
     * Views of one row.
     */
    static class ViewHolder {
        /**
         * The row the holder is of.
         */
        View itemView;
        ImageView cover;
        TextView name;
        TextView count;
        Switch switchButton;
        View albumSetDivider;
    }

    public ListSetAlbumHiddenDataAdapter(Activity activity, AlbumSetDataLoader model, ListView list) {
        mContext = activity;
        mSource = model;
        mListView = list;
        // The loader may be null. The list then has no rows and no listener is registered.
        if (mSource != null) {
            // Registering here means every loader change ends in notifyDataSetChanged through the
            // three callbacks at the end of the class.
            mSource.setModelListener(this);
        }
    }

    public void resume() {
        if (mSource != null) {
            mSource.resume();
        }
    }

    public void pause() {
        if (mSource != null) {
            mSource.pause();
        }
    }

    /**
     * The window changed its size or orientation.
     */
    public void configurationChanged() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mSource == null ? 0 : mSource.size();
    }

    @Override
    public Object getItem(int position) {
        return mSource == null ? null : mSource.getMediaSet(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids change whenever rows are inserted or removed.
        return position;
    }

    protected int getListViewLayoutId() {
        return R.layout.list_hidden_albumset;
    }

    @Override
    public View getView(int position, View convert, ViewGroup parent) {
        View view = convert;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(getListViewLayoutId(), parent, false);
        }
        // Empty only for a null view. The view here is either reused or freshly inflated, so this
        // is a guard.
        ViewHolder holder = getViewHolder(view).orElse(null);
        if (holder == null) {
            return view;
        }
        MediaSet set = mSource == null ? null : mSource.getMediaSet(position);
        // Functional rows skip clearLayoutInfo because they hide the cover, count and switch
        // themselves. Album rows are reset first because a reused view may have been a functional
        // row.
        if (set instanceof VirtualFunctionalAlbum) {
            addVirtualFunctionalAlbumSetLayout(holder, set);
        } else {
            clearLayoutInfo(holder);
            bindAlbum(holder, set, position);
        }
        processItemViewBackground(view, position);
        View divider = getItemDividerView(view, position);
        if (divider != null) {
            // Only the last row hides its line. With 5 rows, position 4 is GONE and positions 0 to
            // 3 are VISIBLE.
            divider.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
        }
        return view;
    }

    private void bindAlbum(ViewHolder holder, MediaSet set, int position) {
        // For a slot the loader has no set for, only the name is cleared. The other views are left
        // as they are.
        if (set == null) {
            if (holder.name != null) {
                holder.name.setText("");
            }
            return;
        }
        if (holder.name != null) {
            holder.name.setText(set.getName());
        }
        int totalCount = mSource.getTotalCount(position);
        if (holder.count != null) {
            String countText = getCountString(set, position, totalCount, set.getTotalMediaItemCount());
            holder.count.setText(countText == null ? "" : countText);
        }
        if (holder.cover != null) {
            MediaItem[] covers = mSource.getCoverItem(position);
            holder.cover.setContentDescription(set.getName());
            // Only the first cover item is shown. A null or empty array passes null, which leaves
            // the image cleared.
            loadCover(holder.cover, covers != null && covers.length > 0 ? covers[0] : null);
        }
        if (holder.switchButton != null) {
            switchConfigurate(holder, set);
        }
    }

    /**
     * Shows the thumbnail of the cover once it is decoded; a row reused meanwhile keeps its own.
     */
    private void loadCover(ImageView view, MediaItem cover) {
        // The image is cleared and the tag set before loading starts, so the row shows nothing
        // until its own bitmap arrives.
        view.setImageDrawable(null);
        view.setTag(cover == null ? null : cover.getPath());
        // Without a GalleryContext there is no thread pool, and the image stays empty.
        if (cover == null || !(mContext instanceof GalleryContext)) {
            return;
        }
        ((GalleryContext) mContext).getThreadPool().submit(cover.requestImage(MediaItem.TYPE_MICROTHUMBNAIL),
                future -> {
                    // Runs on the pool's callback thread. The result may be null, which is checked
                    // later on the UI thread.
                    Bitmap bitmap = future.get();
                    mContext.runOnUiThread(() -> {
                        // This is an identity comparison. The bitmap is set only if the tag still
                        // holds the same Path object stored above. A rebind with another cover, or
                        // with none (tag null), drops the result.
                        if (bitmap != null && view.getTag() == cover.getPath()) {
                            view.setImageBitmap(bitmap);
                        }
                    });
                });
    }

    /**
     * The count line of the row.
     */
    protected String getCountString(MediaSet set, int index, int totalCount, int totalMediaItemCount) {
        // For example, counts of 7 and 12 give "7", while 0 and 12 give "12". A zero or negative
        // item count falls back to totalCount.
        return String.valueOf(totalMediaItemCount > 0 ? totalMediaItemCount : totalCount);
    }

    /**
     * The switch is on while the album is hidden; turning it hides or shows the album.
     */
    protected void switchConfigurate(ViewHolder holder, MediaSet set) {
        holder.switchButton.setVisibility(View.VISIBLE);
        setSwitchButtonStatus(set, holder.switchButton);
    }

    protected void setSwitchButtonStatus(MediaSet mediaSet, Switch switchButton) {
        if (mediaSet == null || switchButton == null) {
            return;
        }
        // The listener is removed before setChecked so that showing the stored state does not
        // start a hide or unhide action. It is attached again afterwards.
        switchButton.setOnCheckedChangeListener(null);
        switchButton.setChecked(mediaSet.isHidden());
        switchButton.setOnCheckedChangeListener(createCheckedChangeListener(mediaSet));
        switchButton.setOnClickListener(new MyOnClickListener());
    }

    protected CompoundButton.OnCheckedChangeListener createCheckedChangeListener(MediaSet mediaSet) {
        // Each toggle acts on this one album's path. The same flag chooses hideFlag (1 hide, 0
        // unhide), the action id and the title string.
        return (buttonView, isChecked) -> {
            MenuExecutor executor = getHideExecutor();
            if (executor == null) {
                return;
            }
            ArrayList<Path> paths = new ArrayList<>();
            paths.add(mediaSet.getPath());
            Bundle data = new Bundle();
            data.putInt("hideFlag", isChecked ? 1 : 0);
            executor.startAction(null, MenuExecutorFactoryUtils.Style.NORMAL_STYLE, paths,
                    new MenuActionParams(isChecked ? R.id.action_hide : R.id.action_unhide,
                            isChecked ? R.string.hidden : R.string.action_unhide, false, true), data);
        };
    }

    private MenuExecutor getHideExecutor() {
        if (mHideExecutor == null && mContext instanceof GalleryContext) {
            GalleryContext context = (GalleryContext) mContext;
            mHideExecutor = new MenuExecutor(context, new SelectionManager(context, true));
        }
        return mHideExecutor;
    }

    /**
     * The switch tells its new state to the screen reader.
     */
    protected class MyOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (view != null) {
                view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
            }
        }
    }

    /**
     * Rows of the functional entries (dividers, sync entries) have no album to show nor to switch;
     * the "more albums" divider (type 25) shows its title, as on the album list.
     */
    protected void addVirtualFunctionalAlbumSetLayout(ViewHolder holder, MediaSet mediaSet) {
        if (holder.cover != null) {
            holder.cover.setVisibility(View.GONE);
        }
        if (holder.count != null) {
            holder.count.setVisibility(View.GONE);
        }
        if (holder.switchButton != null) {
            holder.switchButton.setVisibility(View.GONE);
        }
        if (holder.name != null) {
            // The instanceof check is repeated because subclasses may pass any MediaSet here.
            boolean isMoreAlbumTitle = mediaSet instanceof VirtualFunctionalAlbum
                    && ((VirtualFunctionalAlbum) mediaSet).getType() == MORE_ALBUM_TITLE_TYPE;
            holder.name.setText(isMoreAlbumTitle ? mContext.getString(R.string.list_divide_title_more_album)
                    : mediaSet.getName());
            // A functional entry with an empty name hides the name view, so the row shows nothing
            // but its divider.
            holder.name.setVisibility(TextUtils.isEmpty(holder.name.getText()) ? View.GONE : View.VISIBLE);
        }
        // a layout with a part of its own for these rows (the upload list's switches) shows it
        if (holder.albumSetDivider != null) {
            holder.albumSetDivider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets a row taken back from another position.
     */
    protected void clearLayoutInfo(ViewHolder holder) {
        if (holder.cover != null) {
            holder.cover.setVisibility(View.VISIBLE);
        }
        if (holder.count != null) {
            holder.count.setVisibility(View.VISIBLE);
        }
        if (holder.name != null) {
            holder.name.setVisibility(View.VISIBLE);
        }
        if (holder.albumSetDivider != null) {
            // The divider and the switch listener set for a functional row or an earlier album are
            // removed here. The switch's visibility is set again later by switchConfigurate.
            holder.albumSetDivider.setVisibility(View.GONE);
        }
        if (holder.switchButton != null) {
            // Removing the listener keeps a reused switch from acting on the album it showed
            // before while it is rebound.
            holder.switchButton.setOnCheckedChangeListener(null);
        }
    }

    protected Optional<ViewHolder> getViewHolder(View view) {
        if (view == null) {
            return Optional.empty();
        }
        // The row view's tag holds the holder, while loadCover uses the cover ImageView's own tag,
        // so the two do not clash. Only the first binding of a view runs the findViewById lookups.
        if (view.getTag() instanceof ViewHolder) {
            return Optional.of((ViewHolder) view.getTag());
        }
        ViewHolder holder = new ViewHolder();
        initViewHolder(view, holder);
        view.setTag(holder);
        return Optional.of(holder);
    }

    protected void initViewHolder(View convertView, ViewHolder holder) {
        holder.itemView = convertView;
        // Any of these may be null when a subclass layout lacks the id, which is why every bind
        // step checks for null.
        holder.cover = convertView.findViewById(R.id.album_cover);
        holder.name = convertView.findViewById(R.id.album_name);
        holder.count = convertView.findViewById(R.id.album_count);
        holder.switchButton = convertView.findViewById(R.id.switchButton);
        holder.albumSetDivider = convertView.findViewById(R.id.album_set_divider);
    }

    /**
     * Rounds the corners of the first and last rows of the list.
     */
    protected void processItemViewBackground(View itemView, int position) {
        // The current start padding is used for both sides and the top padding for top and bottom,
        // so the vertical padding becomes symmetric.
        processViewBackgroundResourceAndPadding(itemView, position, itemView.getPaddingStart(),
                itemView.getPaddingTop());
    }

    protected void processViewBackgroundResourceAndPadding(View view, int position, int leftRightPadding,
            int topBottomPadding) {
        ViewConfigurationParam param = new ViewConfigurationParam.Builder().setView(view).setPosition(position)
                .setHeight(topBottomPadding).build();
        view.setBackgroundResource(getBackgroundResource(getCornerType(param)));
        // A negative value keeps the view's existing top and bottom padding and changes only the
        // sides.
        if (topBottomPadding >= 0) {
            view.setPaddingRelative(leftRightPadding, topBottomPadding, leftRightPadding, topBottomPadding);
        } else {
            view.setPaddingRelative(leftRightPadding, view.getPaddingTop(), leftRightPadding, view.getPaddingBottom());
        }
    }

    protected void processViewBackgroundResourceAndPadding(ViewConfigurationParam param) {
        View view = param.getView();
        if (view == null) {
            return;
        }
        view.setBackgroundResource(getBackgroundResource(getCornerType(param)));
    }

    protected UIUtils.CornerType getCornerType(ViewConfigurationParam param) {
        // The first and last indexes passed are 0 and getCount() - 1, so with a single row both
        // ends are the same position.
        return UIUtils.calcAlbumCornerType(param.getPosition(), 0, getCount() - 1);
    }

    private static int getBackgroundResource(UIUtils.CornerType type) {
        // Any corner type other than these three gets the plain background.
        switch (type) {
            case CORNER_TOP:
                return R.drawable.corner_top_press_no_shape;
            case CORNER_BOTTOM:
                return R.drawable.corner_bottom_press_no_shape;
            case CORNER_FULL:
                return R.drawable.corner_full_press_no_shape;
            default:
                return R.drawable.corner_no_press_no_shape;
        }
    }

    /**
     * The line under the row, or null.
     */
    protected View getItemDividerView(View view, int index) {
        // May be null when the layout has no line. getView then skips the divider step.
        return view.findViewById(R.id.list_item_line);
    }

    @Override
    public void onSizeChanged(int size) {
        // Both size callbacks ignore their arguments and redraw every visible row.
        notifyDataSetChanged();
    }

    @Override
    public void onSizeChanged(int size, int start, int end) {
        notifyDataSetChanged();
    }

    @Override
    public void onContentChanged(int index, List<String> fields) {
        // The index and the changed fields are ignored. Any content change redraws the whole list.
        notifyDataSetChanged();
    }
}
