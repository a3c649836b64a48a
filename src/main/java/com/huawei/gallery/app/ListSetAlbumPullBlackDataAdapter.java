/*
 * Shows the albums that have been pulled black as a list, reusing the hidden-album adapter but
 * swapping each row's switch for a button. getViewHolder creates a holder on a view's first use
 * and tags the view with it, and initViewHolder binds the extra button. switchConfigurate wires
 * that button so that a click asks AlbumListUtils to push the album back and notifies observers of
 * GarbageAlbum.URI. On success, the click also starts the push-back action through the injected
 * MenuExecutor and reports the album's app name.
 */
package com.huawei.gallery.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.album.LocalPullBlackAlbum;
import com.android.gallery3d.ui.MenuActionParams;
import com.android.gallery3d.ui.MenuExecutor;
import com.android.gallery3d.ui.MenuExecutorFactoryUtils;
import com.android.gallery3d.util.AlbumListUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.google.gson.JsonObject;
import com.huawei.android.hwalbumfilter.GarbageAlbum;
import com.huawei.gallery.util.FontScaleUtils;
import com.huawei.photos.R;

import java.util.ArrayList;
import java.util.Optional;

/**
 * Album list pull black adapter.
 */
public class ListSetAlbumPullBlackDataAdapter extends ListSetAlbumHiddenDataAdapter {
    static final String TAG = LogTags.getAppTag("ListSetAlbumPullBlackDataAdapter");

    /**
     * Supplied by the owning fragment and used only by the push-back button's click handler.
     */
    final MenuExecutor mMenuExecutor;

    public ListSetAlbumPullBlackDataAdapter(Activity activity, AlbumSetDataLoader model, ListView list,
            MenuExecutor menuExecutor) {
        super(activity, model, list);
        mMenuExecutor = menuExecutor;
    }

    @Override
    public View getView(int position, View convert, ViewGroup parent) {
        View convertView = super.getView(position, convert, parent);
        if (convertView != null) {
            // Row padding comes from dimension resources; when the font scale hits its limit, -2
            // is passed as the vertical value instead of the 56dp offset.
            int leftRightRandom = mContext.getResources().getDimensionPixelOffset(R.dimen.
                    listalbum_item_margin_96dp);
            int topBottomRandom = mContext.getResources().getDimensionPixelOffset(R.dimen.search_height_56dp);
            boolean isScaleHitLimit = FontScaleUtils.isScaleHitLimit(mContext);
            processViewBackgroundResourceAndPadding(convertView, position, leftRightRandom, isScaleHitLimit ? -2 : topBottomRandom);
        }
        return convertView;
    }

    @Override
    protected int getListViewLayoutId() {
        // Uses the same font-scale check as getView, so the big-font layout is paired with the
        // big-font padding.
        return (FontScaleUtils.isScaleHitLimit(mContext)) ? R.layout.list_pullblack_album_bigfont
                : R.layout.list_pullblack_album;
    }

    @Override
    protected void initViewHolder(View convertView, ListSetAlbumHiddenDataAdapter.ViewHolder holder) {
        super.initViewHolder(convertView, holder);
        // Only this adapter's holder type has a button field; other holder types are left with
        // just the base initialization.
        if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).button = (Button) convertView.findViewById(R.id.button);
        }
    }

    /**
     * Left empty so the base background handling is skipped; getView sets background and padding
     * itself.
     */
    @Override
    protected void processItemViewBackground(View itemView, int position) {
    }

    @Override
    protected String getCountString(MediaSet set, int index, int totalCount, int totalMediaItemCount) {
        // For pull-black albums the count line shows the album's garbage tips; any other set gets
        // null.
        if (set instanceof LocalPullBlackAlbum) {
            return ((LocalPullBlackAlbum) set).getGarbageTips();
        }
        return null;
    }

    @Override
    protected Optional<ListSetAlbumHiddenDataAdapter.ViewHolder> getViewHolder(View view) {
        ViewHolder holder;
        if (view == null) {
            GalleryLog.error(TAG, "convertView is null");
            return Optional.empty();
        }
        // An untagged view gets a new holder stored as its tag, and recycled views reuse that tag,
        // which is cast on the assumption that this adapter set it.
        if (view.getTag() == null) {
            holder = new ViewHolder();
            initViewHolder(view, holder);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        return Optional.of(holder);
    }

    @Override
    protected void switchConfigurate(ListSetAlbumHiddenDataAdapter.ViewHolder holder, MediaSet set) {
        if (holder instanceof ViewHolder) {
            final ViewHolder tempHolder = (ViewHolder) holder;
            // Rows here act through the button, so the inherited switch is hidden.
            tempHolder.switchButton.setVisibility(View.GONE);
            tempHolder.button.setVisibility(View.VISIBLE);
            tempHolder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (set instanceof LocalPullBlackAlbum) {
                        // The click does nothing if the activity is gone or closing.
                        if (mContext == null) {
                            GalleryLog.error(TAG, "Context is null");
                            return;
                        }
                        if (mContext.isFinishing() || mContext.isDestroyed()) {
                            GalleryLog.error(TAG, "Context isDestroyed not show mDialog");
                            return;
                        }
                        // Push-back is keyed by the bucket id as a string, and the change
                        // notification is sent whether or not it succeeded, so observers refresh
                        // either way.
                        boolean isPushedBack = AlbumListUtils.pushBack(String.valueOf(set.getBucketId()));
                        mContext.getContentResolver().notifyChange(GarbageAlbum.URI, null);
                        // The follow-up action takes a single-item path list and uses the
                        // cancel-pull-back label; the report's app name is null when no garbage
                        // name matches the album's LPath.
                        if (isPushedBack) {
                            ArrayList listPath = new ArrayList<>();
                            listPath.add(set.getPath());
                            mMenuExecutor.startAction(null, MenuExecutorFactoryUtils.Style.NORMAL_STYLE, listPath,
                                    new MenuActionParams(R.id.action_push_back, R.string.cancel_pull_back, false, true),
                                    new Bundle());
                            String apkName = GarbageAlbum.getInstance().
                                    getGarbageName(((LocalPullBlackAlbum) set).getLPath()).orElse(null);
                            JsonObject jsonObject = new JsonObject();
                            jsonObject.addProperty("appName", apkName);
                            ReportToBigDataUtils.report(380, jsonObject.toString());
                        }
                    }
                }
            });
        }
    }

    /**
     * Extends the base holder with the push-back button.
     */
    static class ViewHolder extends ListSetAlbumHiddenDataAdapter.ViewHolder {
        private Button button;
    }
}
