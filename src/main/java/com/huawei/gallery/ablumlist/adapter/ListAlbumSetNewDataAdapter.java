/*
 * Binds a gallery album list to a RecyclerView grid. Each album is drawn as a large card, a
 * list-style row, a section title or a gray (blocked) album row, chosen by where its index falls
 * and whether card style is on. Positions are classified against cumulative boundaries that
 * getRealItemCount copies from GridAlbumSetDataLoader, so layout choice, span sizes, item offsets
 * and corner shapes all read that shared state. Layout rules come from a
 * Config.ListAlbumSetNewConfig built at construction; setAlbumSetList installs the grid manager
 * and decorations, and onAttachedToRecyclerView installs a span lookup driven by the same config.
 * Binding reads the SelectionManager for checkboxes and dimming, gray rows hand confirmed albums
 * to the MenuExecutor, and a drag listener passes drops on albums to DragViewManager.
 */
package com.huawei.gallery.ablumlist.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.album.GalleryCommonVirtualAlbum;
import com.android.gallery3d.data.album.GalleryEntityAlbum;
import com.android.gallery3d.data.album.GalleryPreferentialEntityAlbum;
import com.android.gallery3d.data.album.GalleryRecycleAlbum;
import com.android.gallery3d.data.album.PhotoShareTimeBucketAlbum;
import com.android.gallery3d.data.album.VirtualFunctionalAlbum;
import com.android.gallery3d.data.albumset.GalleryAllSortableOtherAlbum;
import com.android.gallery3d.data.albumset.LocalHwPartnerAlbumSet;
import com.android.gallery3d.data.albumset.PhotoShareAlbumSet;
import com.android.gallery3d.ui.MenuActionParams;
import com.android.gallery3d.ui.MenuExecutor;
import com.android.gallery3d.ui.MenuExecutorFactoryUtils;
import com.android.gallery3d.ui.SelectionManager;
import com.android.gallery3d.util.AlbumListUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.android.gallery3d.util.TraceControllerUtils;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;
import com.huawei.android.hwalbumfilter.GarbageAlbum;
import com.huawei.gallery.ablumlist.animation.ItemTouchHelperAdapter;
import com.huawei.gallery.ablumlist.dataloader.GridAlbumSetDataLoader;
import com.huawei.gallery.ablumlist.util.ListAlbumUtil;
import com.huawei.gallery.ablumlist.widget.RoundRectImageView;
import com.huawei.gallery.app.DragViewManager;
import com.huawei.gallery.app.ListAlbumPullBlackActivity;
import com.huawei.gallery.util.FontScaleUtils;
import com.huawei.gallery.util.GalleryPool;
import com.huawei.gallery.util.UIUtils;
import com.huawei.gallery.view.ui.LayoutPositionConverter;
import com.huawei.photos.R;
import com.huawei.util.DialogUtils;
import com.huawei.util.SystemPropertiesManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Optional;

public class ListAlbumSetNewDataAdapter
        extends BaseRecyclerAdapter implements ItemTouchHelperAdapter, LayoutPositionConverter {
    /**
     * Type codes that convertPosToDataIndex stores under the "type" key; MY_ALBUM_TITLE goes with
     * an index of -1 for title rows.
     */
    public static final int GRAY_ALBUM = 4;
    /**
     * Map keys for convertPosToDataIndex, which writes the same literals directly.
     */
    public static final String INDEX = "index";
    public static final int MY_ALBUM_TITLE = 2;
    public static final int NORMAL_ALBUM = 3;
    public static final int SYSTEM_ALBUM = 1;
    public static final String TYPE = "type";
    private static final int DEFAULT_SPAN_INDEX = 0;
    private static final String DRAG_MIMETYPE_TYPE = "text/plain";
    private static final int EMPTY_POSITION = -1;
    private static final int GRID_SPAN_SIZE = 1;
    private static final String HUAWEI_SHARE = SystemPropertiesManager.getInstance().getFolderPrefix() + " Share";
    private static final float IMAGE_VIEW_CHECK_ALPHA = 1.0f;
    private static final float IMAGE_VIEW_UNCHECK_ALPHA = 0.5f;
    private static final int INIT_SIZE = 2;
    private static final int INVALID_ID = -1;
    private static final int IS_MY_ALBUM_TITLE = -1;
    private static final String TAG = LogTags.getListAlbumSet("ListAlbumSetDataAdapter");
    /**
     * Set through setMenuExecutor; confirming a gray row's pull-back dialog starts its action
     * here, so it must be set before such a dialog is confirmed.
     */
    protected MenuExecutor mMenuExecutor;
    /**
     * Set through setSelectionManager and read without a null check by the draw methods, so it
     * must be set before the first bind.
     */
    protected SelectionManager mSelectionManager;
    /**
     * Built by initConfig in the constructor; supplies span count, per-position span size, aspect
     * ratio and empty-cover drawable.
     */
    private Config.ListAlbumSetNewConfig mConfig;
    private int mCornerRadisuForCard;
    private int mCornerRadisuForOther;
    private int mDefaultCornerRadisuM;
    private DragViewManager mDragViewManager;
    /**
     * Captured in onAttachedToRecyclerView only when the list already has a GridLayoutManager;
     * getSpanCount falls back to 1 while it is null.
     */
    private GridLayoutManager mGridLayoutManager;
    /**
     * Set by setListAlbumType; the value 1 makes gray album rows show media counts instead of the
     * pull-back button.
     */
    private int mListAlbumType = 0;
    private int mRoundBorderWidth;
    /**
     * These five boundary fields are refreshed only by getRealItemCount. The code treats them as
     * ascending cumulative ends: system albums end at mSystemAlbumSize, card albums occupy indices
     * below mSystemToPhotoShareAlbumSize, normal other albums run up to
     * mSystemToNormalOtherAlbumSize, gray albums up to mSystemToGrayAlbumSize and external albums
     * up to mSystemToExternalDevice. Most position checks read them, so they hold the sizes from
     * the last getRealItemCount call.
     */
    private int mSystemAlbumSize;
    private int mSystemToExternalDevice;
    private int mSystemToGrayAlbumSize;
    private int mSystemToNormalOtherAlbumSize;
    private int mSystemToPhotoShareAlbumSize;
    /**
     * Half of it is applied on the left and right of each grid item by the decorations and
     * subtracted from the list padding, so the full value is the gap between neighbouring cards.
     */
    private int mCardItemMargin;
    /**
     * Top offset for data position 0 in card style when the card area is empty.
     */
    private int mCardItemMarginBottom;

    /**
     * The dimension fields must be read before initConfig, because the config's spec callback
     * returns mCardItemMargin.
     */
    public ListAlbumSetNewDataAdapter(GridAlbumSetDataLoader dataLoader, MediaSet selectedSet, int size,
                                      Context context, DragViewManager dragViewManager) {
        super(dataLoader, selectedSet, size, context);
        this.mContext = context;
        this.mDragViewManager = dragViewManager;
        setOnDragListener(new OnDragListenerImpl());
        this.mDefaultCornerRadisuM = this.mContext.getResources()
                .getDimensionPixelSize(R.dimen.emui_corner_radius_small);
        this.mCornerRadisuForCard = this.mContext.getResources()
                .getDimensionPixelSize(R.dimen.emui_corner_radius_large);
        this.mCornerRadisuForOther = this.mContext.getResources()
                .getDimensionPixelSize(R.dimen.emui_corner_radius_small);
        this.mRoundBorderWidth = this.mContext.getResources().getDimensionPixelSize(R.dimen.listalbum_item_border);
        this.mCardItemMargin = this.mContext.getResources().getDimensionPixelSize(R.dimen.emui_dimens_card_middle);
        this.mCardItemMarginBottom = this.mContext.getResources()
                .getDimensionPixelSize(R.dimen.emui_dimens_element_vertical_middle);
        initConfig(this.mContext);
    }

    /**
     * Inflation is delegated to the superclass. Only when the font scale hits its limit are the
     * name and count texts adjusted through FontScaleUtils. Both return paths close the trace
     * section opened at the start.
     */
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TraceControllerUtils.beginSection("list_onCreateViewHolder " + viewType);
        ViewHolder holder = super.onCreateViewHolder(parent, viewType);
        if (!FontScaleUtils.isScaleHitLimit(this.mContext)) {
            TraceControllerUtils.endSection();
            return holder;
        }
        // View types are compared with layout resource ids, the values getLayoutId returns; these
        // three layouts contain both text_album_name and text_album_count.
        if (viewType == R.layout.list_albumset_card || viewType == R.layout.list_albumset_normal
                || viewType == R.layout.list_albumset_sys) {
            TextView albumName = (TextView) holder.getView(R.id.text_album_name);
            TextView albumCount = (TextView) holder.getView(R.id.text_album_count);
            FontScaleUtils.adjustFontSize(this.mContext, albumName);
            FontScaleUtils.adjustFontSize(this.mContext, albumCount);
        } else {
            GalleryLog.doNothing();
        }
        TraceControllerUtils.endSection();
        return holder;
    }

    /**
     * Builds the per-data-position layout rules. Without card style, the more-album title, the
     * gray title and gray albums take the whole row, and everything else takes one span at a
     * square ratio. With card style, data position 0, when it is a card album, becomes the wide
     * first card (DOUBLE_SPAN, THREE_TWO). Other card albums are SINGLE_SPAN at THREE_FOUR, and
     * anything past the card area takes the whole row at ONE_ONE. The spec callback reports the
     * card margin to the config.
     */
    private void initConfig(final Context context) {
        this.mConfig = new Config.ListAlbumSetNewConfig();
        this.mConfig.setLayoutRules(new Config.LayoutRules() {
                                        public Config.LayoutRules.SpanStyle getSpanCount(int position) {
                                            if (!AlbumListUtils.isCardStyle()) {
                                                if (ListAlbumSetNewDataAdapter.this.isMoreAlbumTitle(position)
                                                        || ListAlbumSetNewDataAdapter.this.isGrayAlbumTitle(position)
                                                        || ListAlbumSetNewDataAdapter.this.isOtherGrayAlbum(position)) {
                                                    return Config.LayoutRules.SpanStyle.WHOLE_SPAN;
                                                }

                                                return Config.LayoutRules.SpanStyle.SINGLE_SPAN;
                                            }
                                            // Reached only in card style. The negated test sends
                                            // everything except a card album at position 0 to the
                                            // ternary, so exactly that item gets DOUBLE_SPAN.
                                            // Example: with three card albums, position 0 gets
                                            // DOUBLE_SPAN, 1 and 2 get SINGLE_SPAN, and 3 gets
                                            // WHOLE_SPAN.
                                            if (!ListAlbumSetNewDataAdapter.this.isCardAlbum(position) || position != 0) {
                                                return ListAlbumSetNewDataAdapter.this.isCardAlbum(position)
                                                        ? Config.LayoutRules.SpanStyle.SINGLE_SPAN
                                                        : Config.LayoutRules.SpanStyle.WHOLE_SPAN;
                                            }
                                            return Config.LayoutRules.SpanStyle.DOUBLE_SPAN;
                                        }

                                        public Config.LayoutRules.RatioStyle getRatio(int position) {
                                            if (!AlbumListUtils.isCardStyle()) {
                                                return Config.LayoutRules.RatioStyle.ONE_ONE;
                                            }
                                            if (!ListAlbumSetNewDataAdapter.this.isCardAlbum(position) || position != 0) {
                                                return ListAlbumSetNewDataAdapter.this.isCardAlbum(position)
                                                        ? Config.LayoutRules.RatioStyle.THREE_FOUR
                                                        : Config.LayoutRules.RatioStyle.ONE_ONE;
                                            }
                                            return Config.LayoutRules.RatioStyle.THREE_TWO;
                                        }

                                        // Picks the empty-cover drawable from the same ratio
                                        // decision: an empty first card gets the large picture,
                                        // other empty cards the middle one, and every other row
                                        // the generic one.
                                        public int getEmptyLayoutId(int position) {
                                            Config.LayoutRules.RatioStyle style = getRatio(position);
                                            switch (style) {
                                                case THREE_TWO:
                                                    return R.drawable.ic_public_album_empty_large;
                                                case THREE_FOUR:
                                                    return R.drawable.ic_public_album_empty_middle;
                                                default:
                                                    return R.drawable.ic_public_album_other_empty;
                                            }
                                        }
                                    }).setSpecCallback(() -> this.mCardItemMargin)
                                        .build(context);

    }

    /**
     * Scrolls so the target row sits at the top edge with offset 0. With isCameraOrVideo the
     * target is mSystemToPhotoShareAlbumSize, the first index after the card area; otherwise it is
     * mSystemAlbumSize + 1. Example: with 4 system albums and 6 card albums, true scrolls to 6 and
     * false to 5. Nothing happens unless the layout manager is a LinearLayoutManager, which
     * GridLayoutManager extends.
     */
    public void moveToNewAlbum(boolean isCameraOrVideo) {
        RecyclerView.LayoutManager layoutManager = this.mAlbumSetList.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(
                    isCameraOrVideo ? this.mSystemToPhotoShareAlbumSize : this.mSystemAlbumSize + 1, 0);
        }
    }

    private int getSystemToPhotoShareAlbumSize() {
        return this.mSystemToPhotoShareAlbumSize;
    }

    public void setSelectionManager(SelectionManager selectionManager) {
        this.mSelectionManager = selectionManager;
    }

    public void setMenuExecutor(MenuExecutor menuExecutor) {
        this.mMenuExecutor = menuExecutor;
    }

    public void setListAlbumType(int type) {
        this.mListAlbumType = type;
    }

    public void addHeaderView(View view) {
        super.addHeaderView(view);
    }

    /**
     * Besides returning the loader's size, this is the only place in the class where the boundary
     * fields are refreshed from the loader. Classification, layout and offset methods therefore
     * see the sizes captured at the last call. A debug line is logged whenever the cached size
     * differs from the loader's size or the loader is empty.
     */
    public int getRealItemCount() {
        if (this.mElementSize != this.mAlbumSetDataLoader.size() || this.mAlbumSetDataLoader.size() == 0) {
            StringBuilder sb = new StringBuilder();
            sb.append("mElementSize ");
            sb.append(this.mElementSize);
            sb.append(" mAlbumSetDataLoader size: ");
            sb.append(this.mAlbumSetDataLoader.size());
            GalleryLog.debug(TAG, sb.toString());
        }
        this.mElementSize = this.mAlbumSetDataLoader.size();
        this.mSystemAlbumSize = this.mAlbumSetDataLoader.getSystemAlbumSize();
        this.mSystemToPhotoShareAlbumSize = this.mAlbumSetDataLoader.getSystemToPhotoShareAlbumSize();
        this.mSystemToNormalOtherAlbumSize = this.mAlbumSetDataLoader.getSystemToAllOtherAlbumSize();
        this.mSystemToExternalDevice = this.mAlbumSetDataLoader.getSystemToExternalAlbumSize();
        this.mSystemToGrayAlbumSize = this.mAlbumSetDataLoader.getSystemToGrayAlbumSize();
        return this.mElementSize;
    }

    /**
     * Turns a position into a two-entry map of data index and type code, after passing it through
     * getRealItemPosition. Indices below mSystemAlbumSize are SYSTEM_ALBUM, title rows get index
     * -1 and MY_ALBUM_TITLE, and the rest are NORMAL_ALBUM unless they fall inside the gray range.
     * Example: with mSystemToNormalOtherAlbumSize 10 and mSystemToGrayAlbumSize 13, index 11
     * yields index 11 and GRAY_ALBUM, while 13 yields NORMAL_ALBUM.
     */
    public HashMap<String, Object> convertPosToDataIndex(int pos) {
        int realPos = getRealItemPosition(pos);
        HashMap<String, Object> result = new HashMap<>(2);
        if (realPos < this.mSystemAlbumSize) {
            result.put("index", Integer.valueOf(realPos));
            result.put("type", SYSTEM_ALBUM);
        } else if (isVirtualFunctionTile(realPos)) {
            result.put("index", -1);
            result.put("type", MY_ALBUM_TITLE);
        } else if (this.mSystemToGrayAlbumSize == this.mSystemToNormalOtherAlbumSize || realPos < this.mSystemToNormalOtherAlbumSize || realPos >= this.mSystemToGrayAlbumSize) {
            result.put("index", Integer.valueOf(realPos));
            result.put("type", NORMAL_ALBUM);
        } else {
            result.put("index", Integer.valueOf(realPos));
            result.put("type", GRAY_ALBUM);
        }
        return result;
    }

    /**
     * Adds the header offset back: data position 2 with one header is layout position 3.
     */
    public int convertDataPositionToLayoutPosition(int dataPosition) {
        return getHeadersCount() + dataPosition;
    }

    /**
     * True for either title row, both of which the loader represents as VirtualFunctionalAlbum
     * entries.
     */
    private boolean isVirtualFunctionTile(int index) {
        return isGrayAlbumTitle(index) || isMoreAlbumTitle(index);
    }

    /**
     * Chooses the row layout for a data position. The checks run in order and the first match
     * wins, so a card album never reaches the title or gray checks. Normal other albums, the
     * sortable-other album, external albums and anything unmatched all share switchLayoutId. Gray
     * albums get a big-font variant at the font limit.
     */
    public int getLayoutId(int position) {
        boolean isCardStyle = AlbumListUtils.isCardStyle();
        if (isCardAlbum(position)) {
            return isCardStyle ? R.layout.list_albumset_card : R.layout.list_albumset_sys;
        }
        if (isMoreAlbumTitle(position)) {
            return R.layout.list_albumset_title_other;
        }
        if (isOtherNormalAlbum(position) || isOtherAlbum(position)) {
            return switchLayoutId(isCardStyle);
        }
        if (isGrayAlbumTitle(position)) {
            return R.layout.list_albumset_title_gray;
        }
        if (isOtherGrayAlbum(position)) {
            return FontScaleUtils.isScaleHitLimit(this.mContext) ? R.layout.list_gray_album_bigfont
                    : R.layout.list_gray_album;
        }
        if (isExternalAlbum(position)) {
            return switchLayoutId(isCardStyle);
        }
        return switchLayoutId(isCardStyle);
    }

    /**
     * Card style uses the other-album row, or its big-font variant at the font limit; non-card
     * style uses the normal grid tile.
     */
    private int switchLayoutId(boolean isCardStyle) {
        return isCardStyle ? (!FontScaleUtils.isScaleHitLimit(this.mContext)) ? R.layout.list_albumset_other
                : R.layout.list_albumset_other_bigfont : R.layout.list_albumset_normal;
    }

    /**
     * Takes an adapter position, so header rows give negative values and count as inside the card
     * area. Example: one header and 4 card albums make positions 0 to 4 true and 5 false.
     */
    public boolean isCardArea(int pos) {
        int tag = pos - getHeadersCount();
        return tag < this.mSystemToPhotoShareAlbumSize;
    }

    /**
     * Takes a data position; true for every index before the end of the card area, negatives
     * included.
     */
    final boolean isCardAlbum(int index) {
        return index < this.mSystemToPhotoShareAlbumSize;
    }

    /**
     * The type value compared here is what the class treats as the more-album title; any other set
     * type is false.
     */
    final boolean isMoreAlbumTitle(int index) {
        MediaSet mediaSet = this.mAlbumSetDataLoader.getMediaSet(index);
        return (mediaSet instanceof VirtualFunctionalAlbum)
                && ((VirtualFunctionalAlbum) mediaSet).getType() == 25;
    }

    /**
     * Non-virtual sets from the end of the card area up to mSystemToNormalOtherAlbumSize; the
     * instanceof test keeps title rows in that range out.
     */
    private boolean isOtherNormalAlbum(int index) {
        if (!(this.mAlbumSetDataLoader.getMediaSet(index) instanceof VirtualFunctionalAlbum)
                && index >= this.mSystemToPhotoShareAlbumSize
                && index < this.mSystemToNormalOtherAlbumSize) {
            return true;
        }
        return false;
    }

    /**
     * Matched by set type rather than by index, so it holds wherever the loader places that album.
     */
    private boolean isOtherAlbum(int index) {

        return this.mAlbumSetDataLoader.getMediaSet(index) instanceof GalleryAllSortableOtherAlbum;
    }

    /**
     * The type value compared here is what the class treats as the gray-album title.
     */
    final boolean isGrayAlbumTitle(int index) {
        MediaSet mediaSet = this.mAlbumSetDataLoader.getMediaSet(index);
        return (mediaSet instanceof VirtualFunctionalAlbum)
                && ((VirtualFunctionalAlbum) mediaSet).getType() == 19;
    }

    /**
     * Non-virtual sets from mSystemToNormalOtherAlbumSize up to mSystemToGrayAlbumSize; title rows
     * in that range are excluded.
     */
    final boolean isOtherGrayAlbum(int index) {
        if (!(this.mAlbumSetDataLoader.getMediaSet(index) instanceof VirtualFunctionalAlbum)
                && index >= this.mSystemToNormalOtherAlbumSize
                && index < this.mSystemToGrayAlbumSize) {
            return true;
        }
        return false;
    }

    private boolean isRecycleAlbum(MediaSet mediaSet) {
        return mediaSet instanceof GalleryRecycleAlbum;
    }

    /**
     * Indices from mSystemToGrayAlbumSize up to mSystemToExternalDevice; equal boundaries leave no
     * external index.
     */
    private boolean isExternalAlbum(int index) {
        if (index < this.mSystemToGrayAlbumSize || index >= this.mSystemToExternalDevice) {
            return false;
        }
        return true;
    }

    /**
     * True when the gray range is non-empty and the first index after the card area is the
     * more-album title. The corner calculations use it to pick the bounds of the rounded group.
     */
    private boolean isPickerAlbumInterface() {
        boolean otherSize = this.mSystemToNormalOtherAlbumSize == this.mSystemToGrayAlbumSize;
        if (!otherSize && isMoreAlbumTitle(this.mSystemToPhotoShareAlbumSize)) {
            return true;
        }
        return false;
    }

    /**
     * Binds by data position. The overlay mask, overlay icon and bottom cover are hidden first
     * because holders are reused and only some draw paths turn them back on. Card albums become
     * cards in card style; otherwise share sets, common virtual and preferential entity albums use
     * drawSystemAlbum and the rest use drawMyAlbum. The more title only gets its text, and the
     * gray rows take their own paths. Other, sortable-other, recycle and external albums use
     * drawOtherAlbum in card style and drawMyAlbum otherwise.
     */
    public void onBindViewHolder(ViewHolder holder, int position, HashMap<String, Object> map) {
        if (holder == null) {
            GalleryLog.debug(TAG, "onBindViewHolder : holder is null");
            return;
        }
        TraceControllerUtils.beginSection("ListAlbumSetNewDataAdapter.onBindViewHolder");
        holder.setVisible(R.id.frame_overlay_mask, false);
        holder.setVisible(R.id.frame_overlay_icon, false);
        holder.setVisible(R.id.id_drawbottom_cover, false);
        MediaSet mediaSet = this.mAlbumSetDataLoader.getMediaSet(position);
        boolean isCardStyle = AlbumListUtils.isCardStyle();
        holder.itemView.setTag(Integer.valueOf(position));
        if (isCardAlbum(position)) {
            if (isCardStyle) {
                drawCardAlbum(holder, position);
            } else if ((mediaSet instanceof PhotoShareAlbumSet) || (mediaSet instanceof GalleryCommonVirtualAlbum)
                    || (mediaSet instanceof GalleryPreferentialEntityAlbum)) {
                drawSystemAlbum(holder, position);
            } else {
                drawMyAlbum(holder, position);
            }
        } else if (isMoreAlbumTitle(position)) {
            holder.setText(R.id.tv_content, this.mContext.getResources()
                    .getString(R.string.list_divide_title_more_album));
        } else if ((!isOtherNormalAlbum(position) && !isOtherAlbum(position)) && !isRecycleAlbum(mediaSet)
                && !isExternalAlbum(position)) {
            if (isGrayAlbumTitle(position)) {
                drawGrayTitle(holder);
            } else if (isOtherGrayAlbum(position)) {
                drawGrayAlbum(holder, position);
            } else {
                GalleryLog.debug(TAG, "onBindViewHolder go to else");
            }
        } else if (isCardStyle) {
            drawOtherAlbum(holder, position);
        } else {
            drawMyAlbum(holder, position);
        }
        TraceControllerUtils.endSection();
    }

    /**
     * Draws a card in card style; a null set clears the holder. The cover gets the config's aspect
     * ratio and large, equal corner radii. An empty album shows the config's empty drawable, set
     * only when hasBeenSetEmptyAlbum says it is not already there. A non-empty album loads its
     * first cover item through Fresco at the card thumbnail size and, when that call returns true,
     * gets the card hierarchy without a placeholder. Name and formatted total count are set last.
     */
    private void drawCardAlbum(ViewHolder holder, int position) {
        // Hidden up front; initCardAlbumInSelectionMode and then setSpecialAlbumIcon decide
        // whether it shows again, and the latter has the final say.
        holder.setVisible(R.id.list_albumSet_special_album_icon, false);
        MediaSet mediaSet = this.mAlbumSetDataLoader.getMediaSet(position);
        if (mediaSet == null) {
            GalleryLog.debug(TAG, "drawCardAlbum : mediaSet is null");
            holder.clear();
            return;
        }
        MediaItem[] mediaItem = this.mAlbumSetDataLoader.getCoverItem(position);
        SimpleDraweeView coverImageView = holder.getView(R.id.album_cover_image);
        holder.setVisible(R.id.album_cover_image, true);
        CornerParams cornerParams = new CornerParams();
        setRatioAndCornersValue(coverImageView, cornerParams, position, this.mCornerRadisuForCard);
        if (isEmptyAlbumSet(position, mediaItem)) {
            if (!hasBeenSetEmptyAlbum(coverImageView)) {
                setImageResource(coverImageView, this.mConfig.getEmptyLayoutId(position));
                updateCardAlbum(coverImageView, cornerParams, this.mConfig.getEmptyLayoutId(position));
            }
            initCardAlbumInSelectionMode(holder, mediaSet, this.mConfig.getEmptyLayoutId(position));
        } else {
            if (setImageResourceByFresco(coverImageView, null, mediaItem[0], this.mContext, new BaseRecyclerAdapter.ImageResourceParams(
                    getCardAlbumThumbnailSize(position), 2))) {
                updateCardAlbum(coverImageView, cornerParams, 0);
            }
            // When GalleryPool holds a bitmap under the cover item's tag, it becomes the
            // placeholder shown while Fresco loads the thumbnail.
            String albumCoverTag = ListAlbumUtil.getTagByMediaItem(mediaItem[0]);
            TraceControllerUtils.beginSection("getAlbumCoverBitmap");
            Optional<Bitmap> albumCoverBitmap = GalleryPool.getAlbumCoverBitmap(albumCoverTag);
            TraceControllerUtils.endSection();
            if (albumCoverBitmap.isPresent()) {
                TraceControllerUtils.beginSection("setPlaceholderImage");
                coverImageView.getHierarchy().setPlaceholderImage(
                        new BitmapDrawable(this.mContext.getResources(), albumCoverBitmap.get()),
                        ScalingUtils.ScaleType.CENTER_CROP);
                TraceControllerUtils.endSection();
            }
            initCardAlbumInSelectionMode(holder, mediaSet, 0);
        }
        setSpecialAlbumIcon(holder, mediaSet);
        holder.setText(R.id.text_album_name, mediaSet.getName() == null ? "" : mediaSet.getName());
        holder.setText(R.id.text_album_count,
                GalleryUtils.getValueFormat(this.mAlbumSetDataLoader.getTotalCount(position)));
    }

    /**
     * Outside selection mode, or for sets not selectable in the album tab, the checkbox is hidden
     * and the special icon shown. Otherwise the checkbox shows the stored selection and replaces
     * the icon; it is not clickable, so it does not handle taps itself. The overlay is then
     * rebuilt: a selected card gets the veil, an unselected card with a real cover
     * (placeHolderResId 0) the frame overlay, and an unselected empty card none. That last case
     * also clears an overlay left by a reused holder.
     */
    private void initCardAlbumInSelectionMode(ViewHolder holder, MediaSet mediaSet,
            int placeHolderResId) {
        boolean inSelectionMode = this.mSelectionManager.inSelectionMode();
        boolean selectable = !AlbumListUtils.isNotSelectableInAlbumTab(mediaSet, false);
        boolean isItemSelected = this.mSelectionManager.isItemSelected(mediaSet.getPath());
        if (!inSelectionMode || !selectable) {
            holder.setVisible(R.id.checkBox, false);
            holder.setVisible(R.id.list_albumSet_special_album_icon, true);
        } else {
            CheckBox checkBox = holder.getCheckBox(R.id.checkBox);
            checkBox.setEnabled(true);
            checkBox.setChecked(isItemSelected);
            checkBox.setClickable(false);
            holder.setVisible(R.id.checkBox, true);
            holder.setVisible(R.id.list_albumSet_special_album_icon, false);
        }
        SimpleDraweeView coverImageView = holder.getView(R.id.album_cover_image);
        if (coverImageView == null) {
            GalleryLog.debug(TAG, "holder get SimpleDraweeView is null");
            return;
        }
        Drawable drawable = null;
        if (inSelectionMode && isItemSelected) {
            // Half-transparent white veil over a selected cover
            drawable = new ColorDrawable(0x80FFFFFF);
        } else if (placeHolderResId == 0) {
            drawable = this.mContext.getDrawable(R.drawable.list_albumset_frame_overlay);
        }
        coverImageView.getHierarchy().setOverlayImage(drawable);
    }

    /**
     * Skips the rounding when the layout has no cover view.
     */
    private void updateCardAlbum(SimpleDraweeView coverImageView, CornerParams cornerParams,
            int placeHolderResId) {
        if (coverImageView != null) {
            setCardHierachy(cornerParams, placeHolderResId, coverImageView);
        } else {
            GalleryLog.debug(TAG, "holder get SimpleDraweeView is null");
        }
    }

    /**
     * Chooses the rounded-group shape of a non-card row by passing two bounds to
     * calcAlbumCornerType. The recycle album always gets CORNER_FULL. With system or card albums
     * present, the lower bound is one past the card area, and the upper bound is the gray end in
     * the picker case and the external end otherwise. External albums are bounded by their own
     * range. Example: card area ending at 4 and external end 12 give bounds 5 and 11.
     */
    private UIUtils.CornerType calcMoreAlumCornerType(int position) {
        if (isRecycleAlbum(this.mAlbumSetDataLoader.getMediaSet(position))) {
            return UIUtils.CornerType.CORNER_FULL;
        }
        if (this.mSystemAlbumSize != 0 || this.mSystemToPhotoShareAlbumSize != 0) {
            if (isPickerAlbumInterface()) {
                return UIUtils.calcAlbumCornerType(position, this.mSystemToPhotoShareAlbumSize + 1,
                        this.mSystemToGrayAlbumSize - 1);
            }
            if (isExternalAlbum(position)) {
                return UIUtils.calcAlbumCornerType(
                        position, this.mSystemToGrayAlbumSize + 1, this.mSystemToExternalDevice - 1);
            }
            return UIUtils
                    .calcAlbumCornerType(position, this.mSystemToPhotoShareAlbumSize + 1,
                            this.mSystemToExternalDevice - 1);
        } else if (isMoreAlbumTitle(0)) {
            return UIUtils.calcAlbumCornerType(position, 1, this.mSystemToNormalOtherAlbumSize - 1);
        } else {
            return UIUtils.calcAlbumCornerType(position, 0, this.mSystemToNormalOtherAlbumSize - 1);
        }
    }

    /**
     * Maps the corner type to padding, background drawable and list_item_line visibility on the
     * row's info area. Top and middle rows keep the line and bottom and standalone rows drop it,
     * so lines appear only between rows of a group. The paddings come from resources and go to
     * setVerticalPadding together with the font-limit flag.
     */
    private void processOtherAlbumBackground(ViewHolder holder, int position) {
        int smallPadding = this.mContext.getResources().getDimensionPixelOffset(R.dimen.emui_drawable_padding_s);
        int bigPadding = this.mContext.getResources().getDimensionPixelOffset(R.dimen.listalbum_item_margin_80dp);
        UIUtils.CornerType cornerType = calcMoreAlumCornerType(position);
        boolean isScaleHitLimit = FontScaleUtils.isScaleHitLimit(this.mContext);
        switch (cornerType) {
            case CORNER_TOP:
                holder.setVerticalPadding(isScaleHitLimit, R.id.album_inner_info, bigPadding, smallPadding, 0);
                holder.setBackgroundRes(R.id.album_inner_info, R.drawable.corner_top_press_no_shape);
                holder.setViewIsShow(R.id.list_item_line, true);
                return;
            case CORNER_MIDDLE:
                holder.setVerticalPadding(isScaleHitLimit, R.id.album_inner_info, bigPadding, 0, 0);
                holder.setBackgroundRes(R.id.album_inner_info, R.drawable.corner_no_press_no_shape);
                holder.setViewIsShow(R.id.list_item_line, true);
                return;
            case CORNER_BOTTOM:
                holder.setVerticalPadding(isScaleHitLimit, R.id.album_inner_info, bigPadding, 0, smallPadding);
                holder.setBackgroundRes(R.id.album_inner_info, R.drawable.corner_bottom_press_no_shape);
                holder.setViewIsShow(R.id.list_item_line, false);
                return;
            // Standalone rows. The recycle album also shows iv_divider_title_gray, which
            // drawOtherAlbum hides at the start of each bind so reused holders do not keep it.
            default:
                if (isRecycleAlbum(this.mAlbumSetDataLoader.getMediaSet(position))) {
                    holder.setVisible(R.id.iv_divider_title_gray, true);
                }
                holder.setVerticalPadding(isScaleHitLimit, R.id.album_inner_info, bigPadding, smallPadding, smallPadding);
                holder.setBackgroundRes(R.id.album_inner_info, R.drawable.corner_full_press_no_shape);
                holder.setViewIsShow(R.id.list_item_line, false);
                return;
        }
    }

    /**
     * Draws a card-style list row for albums after the card area; null sets clear the holder, and
     * the background shape is set before the cover. The recycle album uses fixed artwork. The
     * sortable-other and partner sets use a brand-dependent cover and a right arrow in album_icon.
     * Empty albums show the generic empty drawable, and the rest load their first cover item
     * through Fresco. When the set has a special icon, the cover hierarchy also gets the frame
     * overlay. Name, count and selection state follow.
     */
    private void drawOtherAlbum(ViewHolder holder, int position) {
        holder.setVisible(R.id.iv_divider_title_gray, false);
        MediaSet mediaSet = this.mAlbumSetDataLoader.getMediaSet(position);
        if (mediaSet == null) {
            holder.clear();
            return;
        }
        processOtherAlbumBackground(holder, position);
        MediaItem[] mediaItems = this.mAlbumSetDataLoader.getCoverItem(position);
        SimpleDraweeView coverImageView = holder.getView(R.id.album_cover_image);
        if (coverImageView == null) {
            GalleryLog.debug(TAG, "drawOtherAlbum : coverImageView is null");
            return;
        }
        int resId = getSpecialAlbumIconResId(mediaSet);
        boolean isIconVisible = false;
        coverImageView.setVisibility(View.VISIBLE);
        // Outside the font limit the arrow is hidden first, so only the sortable-other branch
        // turns it on; at the limit its visibility is left to initOtherAlbumInSelection.
        if (!FontScaleUtils.isScaleHitLimit(this.mContext)) {
            holder.setVisible(R.id.album_icon, false);
        }
        if (mediaSet instanceof GalleryRecycleAlbum) {
            setRecycleImageResource(coverImageView, R.drawable.list_recycle_album_overlay);
        } else if ((mediaSet instanceof GalleryAllSortableOtherAlbum) || (mediaSet instanceof LocalHwPartnerAlbumSet)) {
            setOtherImageResource(coverImageView, SystemPropertiesManager.getInstance().isNovaBrand()
                    ? R.drawable.cover_others_album_cardstyle_nova : R.drawable.cover_others_album_cardstyle);
            holder.setVisible(R.id.album_icon, true);
            ((ImageView) holder.getView(R.id.album_icon)).setImageResource(R.drawable.ic_public_arrow_right);
        } else if (isEmptyAlbumSet(position, mediaItems)) {
            if (!hasBeenSetEmptyAlbum(coverImageView)) {
                setImageResource(coverImageView, R.drawable.ic_public_album_other_empty);
                // getSpecialAlbumIconResId returns -1 when there is no icon, so only positive ids
                // enable the frame overlay.
                if (resId > 0) {
                    isIconVisible = true;
                }
                updateOtherAlbum(coverImageView, position, isIconVisible, R.drawable.ic_public_album_other_empty);
            }
        } else if (setImageResourceByFresco(coverImageView, null, mediaItems[0], this.mContext)) {
            if (resId > 0) {
                isIconVisible = true;
            }
            updateOtherAlbum(coverImageView, position, isIconVisible, 0);
        }
        setSpecialAlbumIcon(holder, mediaSet);
        holder.setText(R.id.text_album_name, mediaSet.getName() == null ? "" : mediaSet.getName());
        holder.setText(R.id.text_album_count,
                GalleryUtils.getValueFormat(this.mAlbumSetDataLoader.getTotalCount(position)));
        initOtherAlbumInSelection(holder, mediaSet);
    }

    /**
     * Applies the small corner radius and the config's aspect ratio, then the list-row hierarchy.
     */
    private void updateOtherAlbum(SimpleDraweeView coverImageView, int position, boolean isSpecailIcon,
                                  int placeHolderResId) {
        CornerParams cornerParams = new CornerParams();
        setRatioAndCornersValue(coverImageView, cornerParams, position, this.mCornerRadisuForOther);
        setOtherAlbumHierachy(cornerParams, isSpecailIcon, coverImageView, placeHolderResId);
    }

    /**
     * When not selecting, or when the set is not selectable in the album tab, the checkbox is
     * hidden, with album_icon shown instead at the font limit. The count stays visible except for
     * the sortable-other and partner sets. In selection mode the checkbox shows the stored
     * selection and, outside the font limit, also hides the count and album_icon.
     */
    private void initOtherAlbumInSelection(ViewHolder holder, MediaSet mediaSet) {
        if (!this.mSelectionManager.inSelectionMode() ||

                AlbumListUtils.isNotSelectableInAlbumTab(mediaSet, false)) {
            if (FontScaleUtils.isScaleHitLimit(this.mContext)) {
                holder.setVisible(R.id.checkBox, 4);
                holder.setVisible(R.id.album_icon, true);
            } else {
                holder.setVisible(R.id.checkBox, false);
            }
            boolean isCountVisible = true;
            if (mediaSet instanceof GalleryAllSortableOtherAlbum) {
                isCountVisible = false;
            }
            if (mediaSet instanceof LocalHwPartnerAlbumSet) {
                isCountVisible = false;
            }
            holder.setVisible(R.id.text_album_count, isCountVisible);
            return;
        }
        holder.setVisible(R.id.checkBox, true);
        if (!FontScaleUtils.isScaleHitLimit(this.mContext)) {
            holder.setVisible(R.id.text_album_count, false);
            holder.setVisible(R.id.album_icon, false);
        }
        CheckBox checkBox = holder.getCheckBox(R.id.checkBox);
        checkBox.setEnabled(true);
        checkBox.setChecked(this.mSelectionManager.isItemSelected(mediaSet.getPath()));
        checkBox.setClickable(false);
    }

    /**
     * The superclass call must leave the list in mAlbumSetList before the decoration, layout
     * manager and padding are applied. The grid starts with the config's span count.
     * onAttachedToRecyclerView reads whatever layout manager the list has at attach time, so the
     * span lookup only reaches this manager if it is in place before the adapter is attached.
     */
    public void setAlbumSetList(RecyclerView albumSetList) {
        super.setAlbumSetList(albumSetList);
        setItemDecoration();
        this.mAlbumSetList.setLayoutManager(new WrapGridLayoutManager(this.mContext, this.mConfig.getSpanCount()));
        this.mAlbumSetList.setItemAnimator(null);
        setPadding();
    }

    /**
     * List padding equals the card start margin minus the half margin every item adds at its own
     * edge, so the outermost cards land on the start margin. Example: card start 16 and card
     * margin 12 give a padding of 10, plus the item's 6, for 16.
     */
    private void setPadding() {
        int cardMargin = this.mCardItemMargin / 2;
        int padding = this.mContext.getResources()
                .getDimensionPixelOffset(R.dimen.emui_dimens_card_start) - cardMargin;
        this.mAlbumSetList.setPaddingRelative(padding, this.mAlbumSetList.getPaddingTop(), padding,
                this.mAlbumSetList.getPaddingBottom());
    }

    /**
     * Offsets apply only to children with grid layout params. Subtracting the header count gives
     * the data position, negative for headers. The card-style flag is read on every call, so a
     * style change applies at the next layout.
     */
    private void setItemDecoration() {
        this.mAlbumSetList.addItemDecoration(new RecyclerView.ItemDecoration() {

                                                 public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                                         RecyclerView.State state) {
                                                     super.getItemOffsets(outRect, view, parent, state);
                                                     boolean isCardStyle = AlbumListUtils.isCardStyle();
                                                     if (view.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
                                                         int position = parent.getChildAdapterPosition(view)
                                                                 - ListAlbumSetNewDataAdapter.this.getHeadersCount();
                                                         if (isCardStyle) {
                                                             ListAlbumSetNewDataAdapter.this.setItemOffsetsInCardStyle(position, outRect);
                                                         } else {
                                                             ListAlbumSetNewDataAdapter.this.setItemOffsetsNotCardStyle(position, outRect);
                                                         }
                                                     }
                                                 }
                                             }

        );
    }

    /**
     * Every item gets half the card margin left and right, and headers get no vertical offset.
     * Card albums except the last get a bottom of twice the half margin, the last card a larger
     * bottom from highlight_view_margin_pad_28dp, and later rows none. The only top offset goes to
     * position 0 when the card area is empty. Example: margin 13 and 5 card albums give halves of
     * 6, bottoms of 12 for positions 0 to 3, the larger gap for 4, and 0 from 5 on.
     */
    final void setItemOffsetsInCardStyle(int position, Rect outRect) {
        int margin = this.mCardItemMargin / 2;
        int marginHightBottom = this.mContext.getResources()
                .getDimensionPixelSize(R.dimen.highlight_view_margin_pad_28dp);
        if (position <= -1) {
            setRect(outRect, margin, 0, margin, 0);
        } else if (position < getSystemToPhotoShareAlbumSize() - 1) {
            setRect(outRect, margin, 0, margin, margin + margin);
        } else if (position == getSystemToPhotoShareAlbumSize() - 1) {
            setRect(outRect, margin, 0, margin, marginHightBottom);
        } else if (position != getSystemToPhotoShareAlbumSize()
                || getSystemToPhotoShareAlbumSize() != 0) {
            setRect(outRect, margin, 0, margin, 0);
        } else {
            setRect(outRect, margin, this.mCardItemMarginBottom, margin, 0);
        }
    }

    /**
     * Uses half of the large vertical element spacing. Headers get no vertical offset, card albums
     * a bottom of two halves, and the first row after a non-empty card area none. Rows outside the
     * gray range get half above and half below, so neighbours sit a full spacing apart. Gray rows
     * get no vertical offset. Example: spacing 25 gives halves of 12, so card rows have 24 below
     * and list rows 12 above and 12 below.
     */
    final void setItemOffsetsNotCardStyle(int position, Rect outRect) {
        int margin = this.mCardItemMargin / 2;
        int verticalPadding =
                this.mContext.getResources().getDimensionPixelSize(R.dimen.emui_dimens_element_vertical_large)
                        / 2;
        if (position <= -1) {
            setRect(outRect, margin, 0, margin, 0);
        } else if (position <= getSystemToPhotoShareAlbumSize() - 1) {
            setRect(outRect, margin, 0, margin, verticalPadding + verticalPadding);
        } else if (position == getSystemToPhotoShareAlbumSize()
                && getSystemToPhotoShareAlbumSize() > 0) {
            setRect(outRect, margin, 0, margin, 0);
        } else if (position < this.mSystemToNormalOtherAlbumSize
                || position >= this.mSystemToGrayAlbumSize) {
            setRect(outRect, margin, verticalPadding, margin, verticalPadding);
        } else {
            setRect(outRect, margin, 0, margin, 0);
        }
    }

    private void setRect(Rect outRect, int left, int top, int right, int bottom) {
        outRect.left = left;
        outRect.top = top;
        outRect.right = right;
        outRect.bottom = bottom;
    }

    /**
     * Recomputes the config from the context, then changes the grid only when its span count
     * differs or isForce is set. notifyDataSetChanged rebinds every item so span sizes, ratios and
     * offsets follow the new count. A list whose manager is not a WrapGridLayoutManager is left as
     * it is, though the config is still updated.
     */
    public void updateSpanCount(boolean isForce) {
        this.mConfig.update(this.mContext);
        RecyclerView.LayoutManager layoutManager = this.mAlbumSetList.getLayoutManager();
        if (layoutManager instanceof WrapGridLayoutManager) {
            WrapGridLayoutManager wrapGridLayoutManager = (WrapGridLayoutManager) layoutManager;
            if (wrapGridLayoutManager.getSpanCount() != this.mConfig.getSpanCount() || isForce) {
                wrapGridLayoutManager.setSpanCount(this.mConfig.getSpanCount());
                TraceControllerUtils.beginSection("ListAlbumSetNewDataAdapter.updateSpanCount：" + isForce);
                notifyDataSetChanged();
                TraceControllerUtils.endSection();
            }
        }
    }

    /**
     * Bounds of the gray rows' rounded group, all ending at mSystemToGrayAlbumSize - 1. In the
     * picker case the group starts one past the card area in card style and at
     * mSystemToNormalOtherAlbumSize otherwise. In all other cases it starts one past
     * mSystemToNormalOtherAlbumSize. Example: boundaries 10 and 14 outside the picker case give
     * bounds 11 and 13.
     */
    private UIUtils.CornerType calcGrayAlbumBackground(int position) {
        if (isPickerAlbumInterface()) {
            if (AlbumListUtils.isCardStyle()) {
                return UIUtils.calcAlbumCornerType(position, this.mSystemToPhotoShareAlbumSize + 1,
                        this.mSystemToGrayAlbumSize - 1);
            }
            return UIUtils.calcAlbumCornerType(position, this.mSystemToNormalOtherAlbumSize,

                        this.mSystemToGrayAlbumSize - 1);
        }
        return UIUtils.calcAlbumCornerType(position, this.mSystemToNormalOtherAlbumSize + 1,
                this.mSystemToGrayAlbumSize - 1);
    }

    /**
     * Same corner-to-style mapping as processOtherAlbumBackground, applied to
     * gallery_statelist_view, with the big padding taken from listalbum_item_margin_85sp.
     */
    private void processGrayAlbumBackground(ViewHolder holder, int position) {
        int smallPadding = this.mContext.getResources().getDimensionPixelOffset(R.dimen.emui_drawable_padding_s);
        int bigPadding = this.mContext.getResources().getDimensionPixelOffset(R.dimen.listalbum_item_margin_85sp);
        UIUtils.CornerType cornerType = calcGrayAlbumBackground(position);
        boolean isScaleHitLimit = FontScaleUtils.isScaleHitLimit(this.mContext);
        switch (cornerType) {
            case CORNER_TOP:
                holder.setVerticalPadding(isScaleHitLimit, R.id.gallery_statelist_view, bigPadding, smallPadding, 0);
                holder.setBackgroundRes(R.id.gallery_statelist_view, R.drawable.corner_top_press_no_shape);
                holder.setViewIsShow(R.id.list_item_line, true);
                return;
            case CORNER_MIDDLE:
                holder.setVerticalPadding(isScaleHitLimit, R.id.gallery_statelist_view, bigPadding, 0, 0);
                holder.setBackgroundRes(R.id.gallery_statelist_view, R.drawable.corner_no_press_no_shape);
                holder.setViewIsShow(R.id.list_item_line, true);
                return;
            case CORNER_BOTTOM:
                holder.setVerticalPadding(isScaleHitLimit, R.id.gallery_statelist_view, bigPadding, 0, smallPadding);
                holder.setBackgroundRes(R.id.gallery_statelist_view, R.drawable.corner_bottom_press_no_shape);
                holder.setViewIsShow(R.id.list_item_line, false);
                return;
            default:
                holder.setVerticalPadding(isScaleHitLimit, R.id.gallery_statelist_view, bigPadding, smallPadding, smallPadding);
                holder.setBackgroundRes(R.id.gallery_statelist_view, R.drawable.corner_full_press_no_shape);
                holder.setViewIsShow(R.id.list_item_line, false);
                return;
        }
    }

    /**
     * Only sets that AlbumListUtils reports as blocked are drawn; other sets clear the holder, and
     * a null set leaves the holder as it was.
     */
    private void drawGrayAlbum(ViewHolder holder, int position) {
        MediaSet mediaSet = this.mAlbumSetDataLoader.getMediaSet(position);
        if (mediaSet == null) {
            return;
        }
        if (AlbumListUtils.isBlockAlbumSet(mediaSet)) {
            processGrayAlbumBackground(holder, position);
            drawGrayAlbumItem(holder, position, mediaSet);
            return;
        }
        holder.clear();
    }

    /**
     * setImageVisibility is called with false first and with true only for an empty album, which
     * then shows the empty icon in the plain ImageView. Non-empty albums load their first cover
     * item and get list-row rounding without an overlay. The trailing area shows one of three
     * things: the media count when mListAlbumType is 1, otherwise the pull-back button, or the
     * checkbox for selectable sets in selection mode. The description line shows the album's
     * garbage tips.
     */
    private void drawGrayAlbumItem(ViewHolder holder, int position, MediaSet mediaSet) {
        MediaItem[] mediaItems = this.mAlbumSetDataLoader.getCoverItem(position);
        SimpleDraweeView coverImageView = holder.getView(R.id.album_cover_image);
        ImageView coverFreshImageView = holder.getImageView(R.id.album_icon_image);
        setImageVisibility(coverImageView, coverFreshImageView, false);
        if (isEmptyAlbumSet(position, mediaItems)) {
            setImageVisibility(coverImageView, coverFreshImageView, true);
            setImageResource(coverFreshImageView, R.drawable.ic_public_album_empty);
        } else if (setImageResourceByFresco(coverImageView, null, mediaItems[0], this.mContext)) {
            updateOtherAlbum(coverImageView, position, false, 0);
        }
        if (!this.mSelectionManager.inSelectionMode()
                || AlbumListUtils.isNotSelectableInAlbumTab(mediaSet, false)) {
            if (this.mListAlbumType == 1) {
                updateAlbumCount(holder, position);
            } else {
                holder.setVisible(R.id.checkBox, false);
                holder.setVisible(R.id.button, true);
                holder.setVisible(R.id.album_count, false);
                Button button = holder.getButton(R.id.button);
                // The listener is passed twice to createDialogWithOk, so it acts only when which
                // is DialogInterface.BUTTON_POSITIVE (-1). Both listeners are rebuilt on each bind
                // of this branch and capture the set being bound, so a reused button acts on its
                // current album.
                DialogInterface.OnClickListener positiveListener = (dialog, which) -> {
                    if (which == -1) {
                        processPositiveButtonClick(mediaSet);
                    }
                };
                button.setOnClickListener(view -> processButtonClick(positiveListener, mediaSet));
            }
        } else {
            holder.setVisible(R.id.checkBox, true);
            CheckBox checkBox = holder.getCheckBox(R.id.checkBox);
            checkBox.setEnabled(true);
            checkBox.setChecked(this.mSelectionManager.isItemSelected(mediaSet.getPath()));
            checkBox.setClickable(false);
            if (!FontScaleUtils.isScaleHitLimit(this.mContext)) {
                holder.setVisible(R.id.button, false);
            }
            holder.setVisible(R.id.album_count, false);
        }
        holder.setText(R.id.text_album_name, mediaSet.getName());
        setDescriptionText(mediaSet, position, (TextView) holder.getView(R.id.text_album_description));
    }

    /**
     * Shows album_count in place of the checkbox and button, formatted from the total and video
     * counts.
     */
    private void updateAlbumCount(ViewHolder holder, int position) {
        if (holder == null) {
            GalleryLog.debug(TAG, "updateAlbumCount : holder is null");
            return;
        }
        holder.setVisible(R.id.checkBox, false);
        holder.setVisible(R.id.button, false);
        holder.setVisible(R.id.album_count, true);
        String mediaCountString = ListAlbumUtil.getMediaCountString(this.mContext,
                this.mAlbumSetDataLoader.getTotalCount(position), this.mAlbumSetDataLoader.getTotalVideoCount(position));
        ((TextView) holder.getView(R.id.album_count)).setText(mediaCountString);
    }

    /**
     * Only entity albums that can be pulled black carry tips. Every other case writes an empty
     * string, which also clears text left in a reused row.
     */
    private void setDescriptionText(MediaSet mediaSet, int position, TextView textView) {
        Optional<String> garbageTips = Optional.empty();
        if ((mediaSet instanceof GalleryEntityAlbum) && mediaSet.canPullBlack()) {
            garbageTips = ((GalleryEntityAlbum) mediaSet).getGarbageTips();
        }
        textView.setText(garbageTips.isPresent() ? garbageTips.get() : "");
    }

    /**
     * Card albums load at 1024 for data position 0 and at 512 for the rest; other rows use the
     * superclass thumbnail size.
     */
    private int getCardAlbumThumbnailSize(int position) {
        if (isCardAlbum(position)) {
            return position == 0 ? 1024 : 512;
        }
        return getThumbnailSize();
    }

    /**
     * Hides the badge when the set has none, or when a selectable set in selection mode shows its
     * checkbox there. Otherwise it shows the badge above the cover and marks the drawable
     * auto-mirrored with the current direction: 1 for right-to-left and 0 for left-to-right, as in
     * View.LAYOUT_DIRECTION_RTL and LTR.
     */
    private void setSpecialAlbumIcon(ViewHolder holder, MediaSet mediaSet) {
        boolean inSelectionMode = this.mSelectionManager.inSelectionMode();
        boolean selectable = !AlbumListUtils.isNotSelectableInAlbumTab(mediaSet, false);
        int resId = getSpecialAlbumIconResId(mediaSet);
        if (resId <= 0) {
            holder.setVisible(R.id.list_albumSet_special_album_icon, false);
        } else if (selectable && inSelectionMode) {
            holder.setVisible(R.id.list_albumSet_special_album_icon, false);
        } else {
            holder.setVisible(R.id.list_albumSet_special_album_icon, true);
            ImageView imageView = holder.getImageView(R.id.list_albumSet_special_album_icon);
            imageView.setImageResource(resId);
            imageView.bringToFront();
            Drawable drawable = holder.getImageView(R.id.list_albumSet_special_album_icon).getDrawable();
            int layoutDirection = GalleryUtils.isLayoutRTL() ? 1 : 0;
            drawable.setLayoutDirection(layoutDirection);
            drawable.setAutoMirrored(true);
        }
    }

    /**
     * Shared time-bucket albums get the shared badge and common virtual albums their label's
     * drawable; -1 means none, and callers treat any id of 0 or below as none.
     */
    private int getSpecialAlbumIconResId(MediaSet mediaSet) {
        if (mediaSet instanceof PhotoShareTimeBucketAlbum) {
            return R.drawable.ic_gallery_public_shared_album_filled;
        }
        if (mediaSet instanceof GalleryCommonVirtualAlbum) {
            return ((GalleryCommonVirtualAlbum) mediaSet).getLabel().getDrawableId();
        }
        return -1;
    }

    /**
     * Only entity albums that allow pull-black open the confirmation dialog; for any other set the
     * button does nothing. The event is reported once the dialog is created, and its positive
     * button is then recoloured.
     */
    private void processButtonClick(DialogInterface.OnClickListener positiveListener, MediaSet mediaSet) {
        if ((mediaSet instanceof GalleryEntityAlbum) && mediaSet.canPullBlack()) {
            AlertDialog dialog = DialogUtils.createDialogWithOk(this.mContext,
                    new DialogUtils.DialogParam(R.string.pull_back_icon_tips, R.string.cancel, R.string.pull_back, false, true),
                    null, positiveListener, positiveListener);
            ReportToBigDataUtils.report(382);
            GalleryUtils.setTextColor(dialog.getButton(-1), this.mContext.getResources());
        }
    }

    /**
     * Runs after confirmation. The cast relies on processButtonClick, which only opens the dialog
     * for GalleryEntityAlbum sets. The app name is looked up from the album's path before
     * AlbumListUtils.pullBlack is called. The pull-back menu action then runs on a one-element
     * path list, and the name is reported as JSON; Gson writes an unknown name as JSON null.
     */
    private void processPositiveButtonClick(MediaSet mediaSet) {
        ArrayList<Path> pathList = new ArrayList<>(1);
        pathList.add(mediaSet.getPath());
        GarbageAlbum instance = GarbageAlbum.getInstance();
        GalleryEntityAlbum entityAlbum = (GalleryEntityAlbum) mediaSet;
        String appName = instance.getGarbageName(entityAlbum.getLPath()).orElse(null);
        AlbumListUtils.pullBlack(entityAlbum);
        this.mMenuExecutor.startAction(null, MenuExecutorFactoryUtils.Style.NORMAL_STYLE, pathList,
                new MenuActionParams(R.id.action_pull_back, R.string.pull_back, false, true), new Bundle());
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("appName", appName);
        ReportToBigDataUtils.report(383, jsonObject.toString());
    }

    /**
     * All four corners get the same radius, and the aspect ratio comes from the config for the
     * position, so a cover matches the shape of its span.
     */
    private void setRatioAndCornersValue(SimpleDraweeView coverImageView, CornerParams cornerParams, int position,
                                         int roundRadius) {
        coverImageView.setAspectRatio(this.mConfig.getRatio(position));
        cornerParams.setRoundTopLeft(roundRadius);
        cornerParams.setRoundTopRight(roundRadius);
        cornerParams.setRoundBottomLeft(roundRadius);
        cornerParams.setRoundBottomRight(roundRadius);
    }

    /**
     * Swaps left and right radii for right-to-left layouts so each value lands on the mirrored
     * side; left-to-right returns without change.
     */
    private void exchangeLeftAndRight(CornerParams cornerParams) {
        if (!GalleryUtils.isLayoutRTL()) {
            return;
        }
        int temporary = cornerParams.getRoundBottomLeft();
        cornerParams.setRoundBottomLeft(cornerParams.getRoundBottomRight());
        cornerParams.setRoundBottomRight(temporary);
        int temporary1 = cornerParams.getRoundTopLeft();
        cornerParams.setRoundTopLeft(cornerParams.getRoundTopRight());
        cornerParams.setRoundTopRight(temporary1);
    }

    /**
     * Fresco's fromCornersRadii takes the corners clockwise from top-left, hence bottom-right
     * before bottom-left. The image is scaled down and padded by the border width so it sits
     * inside the border, and the overlay colour fills the area outside the rounded corners. Fade
     * is set to 0 so rebinding does not animate the cover. The placeholder is set only for a
     * non-zero id, which is how empty cards get their drawable.
     */
    private void setCardHierachy(CornerParams cornerParams, int placeHolderResId, SimpleDraweeView coverImageView) {
        exchangeLeftAndRight(cornerParams);
        RoundingParams roundingParams =
                RoundingParams.fromCornersRadii(cornerParams.getRoundTopLeft(), cornerParams.getRoundTopRight(),
                        cornerParams.getRoundBottomRight(), cornerParams.getRoundBottomLeft());
        roundingParams.setBorder(this.mContext.getResources().getColor(R.color.round_rectangle_stork_cloor_for_cardalbum),
                (float) this.mRoundBorderWidth);
        roundingParams.setScaleDownInsideBorders(true);
        roundingParams.setPadding((float) this.mRoundBorderWidth);
        roundingParams.setOverlayColor(this.mContext.getResources().getColor(R.color.default_background_gray));
        GenericDraweeHierarchy hierarchy = coverImageView.getHierarchy();
        hierarchy.setRoundingParams(roundingParams);
        hierarchy.setFadeDuration(0);
        if (placeHolderResId != 0) {
            hierarchy.setPlaceholderImage(placeHolderResId, ScalingUtils.ScaleType.CENTER_CROP);
            coverImageView.setHierarchy(hierarchy);
        }
    }

    /**
     * Like setCardHierachy, but the image is not scaled inside the border and the corner colour is
     * corner_press_no_bg_color. The frame overlay, and with a non-zero id the placeholder, are
     * applied only when isAddDisplayIcon is true; otherwise the existing overlay image stays.
     */
    private void setOtherAlbumHierachy(CornerParams cornerParams, boolean isAddDisplayIcon,
                                       SimpleDraweeView coverImageView, int placeHolderResId) {
        exchangeLeftAndRight(cornerParams);
        RoundingParams roundingParams =
                RoundingParams.fromCornersRadii(cornerParams.getRoundTopLeft(), cornerParams.getRoundTopRight(),
                        cornerParams.getRoundBottomRight(), cornerParams.getRoundBottomLeft());
        roundingParams.setBorder(this.mContext.getResources().getColor(R.color.round_rectangle_stork_cloor),
                (float) this.mRoundBorderWidth);
        roundingParams.setScaleDownInsideBorders(false);
        roundingParams.setOverlayColor(this.mContext.getResources().getColor(R.color.corner_press_no_bg_color));
        GenericDraweeHierarchy hierarchy = coverImageView.getHierarchy();
        hierarchy.setRoundingParams(roundingParams);
        if (isAddDisplayIcon) {
            hierarchy.setOverlayImage(this.mContext.getDrawable(R.drawable.list_albumset_frame_overlay));
            if (placeHolderResId != 0) {
                hierarchy.setPlaceholderImage(placeHolderResId, ScalingUtils.ScaleType.CENTER_CROP);
                coverImageView.setHierarchy(hierarchy);
            }
        }
    }

    /**
     * Installs a span lookup only when the list already has a GridLayoutManager, and keeps that
     * manager for getSpanCount. Header and footer view types span the full row, items use the
     * config's span size for their data position, and a size of 0 is widened to the full row.
     */
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            this.mGridLayoutManager = (GridLayoutManager) manager;
            this.mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

                public int getSpanSize(int position) {
                    int viewType = ListAlbumSetNewDataAdapter.this.getItemViewType(position);
                    if (ListAlbumSetNewDataAdapter.this.mHeaderViews.get(viewType) != null) {
                        return ListAlbumSetNewDataAdapter.this.getSpanCount();
                    }
                    if (ListAlbumSetNewDataAdapter.this.mFootViews.get(viewType) != null) {
                        return ListAlbumSetNewDataAdapter.this.getSpanCount();
                    }
                    int realItemSpan = ListAlbumSetNewDataAdapter.this.getItemSpanSize(position);
                    if (realItemSpan == 0) {
                        return ListAlbumSetNewDataAdapter.this.getSpanCount();
                    }
                    return realItemSpan;
                }

                // Full-width items return 0 at once. Otherwise the column is recomputed by walking
                // from the first item after the headers up to this one and adding span sizes. An
                // exactly full row resets to 0, and an overflow starts a new row already holding
                // the overflowing item, so the index becomes its size. The result is 0 when this
                // item would not fit. Example: span count 2 and sizes 2, 1, 1, 1 give index 0 for
                // item 3, because item 0 fills one row and items 1 and 2 the next.
                public int getSpanIndex(int position, int spanCount) {
                    int spanSize = getSpanSize(position);
                    if (spanSize == spanCount) {
                        return 0;
                    }
                    int spanIndex = 0;
                    for (int i = ListAlbumSetNewDataAdapter.this.getHeadersCount(); i < position; i++) {
                        int size = ListAlbumSetNewDataAdapter.this.getItemSpanSize(i);
                        spanIndex += size;
                        if (spanIndex == spanCount) {
                            spanIndex = 0;
                        } else if (spanIndex > spanCount) {
                            spanIndex = size;
                        } else {
                            GalleryLog.doNothing();
                        }
                    }
                    return spanSize + spanIndex <= spanCount ? spanIndex : 0;
                }
            });
        }
    }

    /**
     * Subtracts the header count, so headers become negative data positions, then asks the config
     * for the span size.
     */
    public int getItemSpanSize(int position) {

        int realPosition = position - getHeadersCount();
        return this.mConfig.getSpanSize(realPosition);
    }

    /**
     * Returns 1 until a GridLayoutManager has been captured at attach time.
     */
    final int getSpanCount() {
        GridLayoutManager gridLayoutManager = this.mGridLayoutManager;
        if (gridLayoutManager != null) {
            return gridLayoutManager.getSpanCount();
        }
        return 1;
    }

    /**
     * Card style uses the large card radius, otherwise the small default.
     */
    protected int getThumbRoundRadius() {
        if (AlbumListUtils.isCardStyle()) {
            return this.mCornerRadisuForCard;
        }
        return this.mDefaultCornerRadisuM;
    }

    /**
     * Only common virtual and shared time-bucket albums get the overlay, with the drawable from
     * the label or the shared badge. For a positive id, the bottom cover is drawn first, then the
     * mask and icon are shown and raised above it. Only the video overlay drawable is set to
     * mirror with the layout direction.
     */
    private void addFrameOverlayIcon(ViewHolder holder, MediaSet mediaSet) {
        int drawableRes;
        if (holder == null) {
            return;
        }
        if ((mediaSet instanceof GalleryCommonVirtualAlbum) || (mediaSet instanceof PhotoShareTimeBucketAlbum)) {
            if (mediaSet instanceof GalleryCommonVirtualAlbum) {
                drawableRes = ((GalleryCommonVirtualAlbum) mediaSet).getLabel().getDrawableId();
            } else {
                drawableRes = R.drawable.ic_gallery_public_shared_album_filled;
            }
            if (drawableRes > 0) {
                drawCoverImage(holder);
                holder.setVisible(R.id.frame_overlay_mask, true);
                holder.setVisible(R.id.frame_overlay_icon, true);
                ImageView frameOverlayIcon = holder.getImageView(R.id.frame_overlay_icon);
                frameOverlayIcon.setImageResource(drawableRes);
                frameOverlayIcon.bringToFront();
                if (drawableRes == R.drawable.ic_gallery_frame_overlay_video) {
                    Drawable drawable = holder.getImageView(R.id.frame_overlay_icon).getDrawable();
                    drawable.setLayoutDirection(GalleryUtils.isLayoutRTL() ? 1 : 0);
                    drawable.setAutoMirrored(true);
                }
            }
        }
    }

    /**
     * Loads a drawable resource through Fresco by building a res-scheme URI from its id, then
     * raises the view above its siblings.
     */
    private void drawCoverImage(ViewHolder holder) {
        SimpleDraweeView draweeView = holder.getView(R.id.id_drawbottom_cover);
        draweeView.setVisibility(View.VISIBLE);
        setImageResource(draweeView,
                new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.bg_gallery_grid_alpha)).build());
        draweeView.bringToFront();
    }

    /**
     * Entity albums get the brand-dependent others cover and all other albums the white-backed
     * empty icon. The checkbox and mask are then hidden, and cover and info are dimmed during
     * selection.
     */
    protected void setEmptyAlbumGridImage(ViewHolder holder, ImageView coverFreshImageView, boolean isEntityAlbum) {
        if (holder != null && coverFreshImageView != null) {
            setImageVisibility(holder.getImageView(R.id.album_cover_image), coverFreshImageView, true);
            int resId = isEntityAlbum
                    ? (SystemPropertiesManager.getInstance().isNovaBrand()) ? R.drawable.cover_others_album_nova
                    : R.drawable.cover_others_album : R.drawable.ic_public_album_empty_whiteback;
            coverFreshImageView.setImageResource(resId);
            addEntityOtherAlbumsetLayout(holder, coverFreshImageView);
        }
    }

    /**
     * Sets both views to 0.38 alpha in selection mode and restores full opacity otherwise; a null
     * argument skips both.
     */
    protected void setGridCoverImageViewAndInfoViewAlpha(ImageView coverFreshImageView, View infoView) {
        if (infoView != null && coverFreshImageView != null) {
            if (this.mSelectionManager.inSelectionMode()) {
                coverFreshImageView.setAlpha(0.38f);
                infoView.setAlpha(0.38f);
                return;
            }
            coverFreshImageView.setAlpha(1.0f);
            infoView.setAlpha(1.0f);
        }
    }

    private void addEntityOtherAlbumsetLayout(ViewHolder holder, ImageView coverFreshImageView) {
        holder.setVisible(R.id.checkBox, false);
        holder.setVisible(R.id.frame_overlay_mask, false);
        setGridCoverImageViewAndInfoViewAlpha(coverFreshImageView, holder.getView(R.id.albumset_info));
    }

    /**
     * Shows the big recycle cover, hides checkbox and mask, and dims cover and info during
     * selection.
     */
    private void addRecycleAlbumsetLayout(ViewHolder holder, ImageView coverFreshImageView) {
        setImageResource(coverFreshImageView, R.drawable.cover_recycle_album_big);
        holder.setVisible(R.id.checkBox, false);
        holder.setVisible(R.id.frame_overlay_mask, false);
        setGridCoverImageViewAndInfoViewAlpha(coverFreshImageView, holder.getView(R.id.albumset_info));
    }

    /**
     * Draws the non-card-style tile for share sets, common virtual and preferential entity albums;
     * any other set clears the holder. Views are reset first because holders are reused. Share
     * sets are drawn by setGridImage and get no name or count here. The others show the empty icon
     * or the Fresco cover plus the frame overlay, then the name and a count string built from
     * total and video counts. Selection visuals come last.
     */
    private void drawSystemAlbum(ViewHolder holder, int position) {
        MediaSet mediaSet = this.mAlbumSetDataLoader.getMediaSet(position);
        boolean isPhotoShareAlbumSet = mediaSet instanceof PhotoShareAlbumSet;
        if (isPhotoShareAlbumSet || (mediaSet instanceof GalleryCommonVirtualAlbum)
                || (mediaSet instanceof GalleryPreferentialEntityAlbum)) {
            MediaItem[] mediaItems = this.mAlbumSetDataLoader.getCoverItem(position);
            SimpleDraweeView coverImageView = holder.getView(R.id.album_cover_image);
            ImageView coverFreshImageView = holder.getImageView(R.id.album_icon_image);
            setImageVisibility(coverImageView, coverFreshImageView, false);
            holder.setVisible(R.id.item_big_picture, false);
            holder.setVisible(R.id.album_cover_image, true);
            holder.setVisible(R.id.album_cover_image_stroke, false);
            holder.getView(R.id.albumset_info).setAlpha(1.0f);
            if (isPhotoShareAlbumSet) {
                holder.setVisible(R.id.album_cover_image_stroke, false);
                setGridImage(holder, mediaSet, false, position);
            } else if (isEmptyAlbumSet(position, mediaItems)) {
                setImageVisibility(coverImageView, coverFreshImageView, true);
                setImageResource(coverFreshImageView, R.drawable.ic_public_album_empty_whiteback);
                addFrameOverlayIcon(holder, mediaSet);
            } else {
                holder.setVisible(R.id.album_cover_image_stroke, true);
                setImageResourceByFresco(coverImageView, coverFreshImageView, mediaItems[0], this.mContext);
                addFrameOverlayIcon(holder, mediaSet);
            }
            if (!isPhotoShareAlbumSet) {
                holder.setText(R.id.text_album_name, mediaSet.getName() == null ? "" : mediaSet.getName());
                holder.setText(R.id.text_album_count,
                        ListAlbumUtil.getMediaCountString(this.mContext, this.mAlbumSetDataLoader.getTotalCount(position),
                                this.mAlbumSetDataLoader.getTotalVideoCount(position)));
            }
            initSystemAlbumViewsAboutSelectionMode(holder, mediaSet);
            return;
        }
        holder.clear();
    }

    /**
     * Three states. A selectable set in selection mode shows the checkbox and a mask whose image
     * and two alpha values depend on whether it is selected. An unselectable set in selection mode
     * is dimmed to 0.38 with no checkbox or mask. Outside selection mode both are hidden and the
     * cover is opaque.
     */
    private void initSystemAlbumViewsAboutSelectionMode(ViewHolder holder, MediaSet mediaSet) {
        SimpleDraweeView coverImageView = holder.getView(R.id.album_cover_image);
        if (this.mSelectionManager.inSelectionMode()
                && !AlbumListUtils.isNotSelectableInAlbumTab(mediaSet, false)) {
            holder.setVisible(R.id.checkBox, true);
            CheckBox checkBox = holder.getCheckBox(R.id.checkBox);
            checkBox.setEnabled(true);
            coverImageView.setAlpha(1.0f);
            boolean isSelectedItem = this.mSelectionManager.isItemSelected(mediaSet.getPath());
            checkBox.setChecked(isSelectedItem);
            holder.setVisible(R.id.frame_overlay_mask, true);
            RoundRectImageView mask = holder.getView(R.id.frame_overlay_mask);
            if (isSelectedItem) {
                mask.setAlpha1(1.0f);
                mask.setAlpha(0.5f);
                mask.setImageResource(R.drawable.listitem_item_bg);
            } else {
                mask.setAlpha1(0.5f);
                mask.setAlpha(1.0f);
                mask.setImageResource(R.drawable.bg_frame_bottom);
            }
            checkBox.setClickable(false);
        } else if (this.mSelectionManager.inSelectionMode()
                && AlbumListUtils.isNotSelectableInAlbumTab(mediaSet, false)) {
            holder.setVisible(R.id.checkBox, false);
            coverImageView.setAlpha(0.38f);
            holder.setVisible(R.id.frame_overlay_mask, false);
            holder.getView(R.id.albumset_info).setAlpha(0.38f);
        } else {
            holder.setVisible(R.id.checkBox, false);
            holder.setVisible(R.id.frame_overlay_mask, false);
            coverImageView.setAlpha(1.0f);
        }
    }

    /**
     * Draws the non-card-style tile for ordinary albums and for other, recycle and external rows;
     * null sets and virtual title rows clear the holder. After visibility and alpha are reset, the
     * sortable-other and partner sets use setGridImage and the recycle album its fixed cover.
     * Empty albums get the white-backed icon and the rest their first cover item, both with the
     * frame overlay. The sortable-other set hides its count and returns early; every other set
     * shows its count string and hides the other-album names line.
     */
    private void drawMyAlbum(ViewHolder holder, int position) {
        MediaSet mediaSet = this.mAlbumSetDataLoader.getMediaSet(position);
        if (mediaSet == null || (mediaSet instanceof VirtualFunctionalAlbum)) {
            holder.clear();
            return;
        }
        MediaItem[] mediaItem = this.mAlbumSetDataLoader.getCoverItem(position);
        SimpleDraweeView coverImageView = holder.getView(R.id.album_cover_image);
        ImageView coverFreshImageView = holder.getImageView(R.id.album_icon_image);
        setImageVisibility(coverImageView, coverFreshImageView, false);
        holder.setVisible(R.id.item_big_picture, false);
        holder.setVisible(R.id.album_cover_image, true);
        setViewAlpha(holder.getView(R.id.albumset_info), 1.0f);
        setViewAlpha(coverImageView, 1.0f);
        holder.setVisible(R.id.album_cover_image_stroke, false);
        holder.setVisible(R.id.text_album_name, true);
        if ((mediaSet instanceof GalleryAllSortableOtherAlbum) || (mediaSet instanceof LocalHwPartnerAlbumSet)) {
            setImageVisibility(coverImageView, coverFreshImageView, true);
            setGridImage(holder, mediaSet, true, position);
        } else if (mediaSet instanceof GalleryRecycleAlbum) {
            setImageVisibility(coverImageView, coverFreshImageView, true);
            addRecycleAlbumsetLayout(holder, coverFreshImageView);
        } else if (isEmptyAlbumSet(position, mediaItem)) {
            setImageVisibility(coverImageView, coverFreshImageView, true);
            setImageResource(coverFreshImageView, R.drawable.ic_public_album_empty_whiteback);
            addFrameOverlayIcon(holder, mediaSet);
        } else {
            holder.setVisible(R.id.album_cover_image_stroke, true);
            setImageResourceByFresco(coverImageView, coverFreshImageView, mediaItem[0], this.mContext);
            addFrameOverlayIcon(holder, mediaSet);
        }
        initMyAlbumViewsAboutSelectionMode(holder, mediaSet);
        holder.setText(R.id.text_album_name, mediaSet.getName() == null ? "" : mediaSet.getName());
        if (mediaSet instanceof GalleryAllSortableOtherAlbum) {
            holder.setVisible(R.id.text_album_count, false);
            return;
        }
        holder.setVisible(R.id.text_album_count, true);
        holder.setVisible(R.id.text_otheralbum_names, false);
        holder.setText(R.id.text_album_count,
                ListAlbumUtil.getMediaCountString(this.mContext, this.mAlbumSetDataLoader.getTotalCount(position),
                        this.mAlbumSetDataLoader.getTotalVideoCount(position)));
    }

    /**
     * Both the horizontal and vertical action views, when present, open the pull-black activity
     * and report an event. iv_divider_title_gray is visible only when the normal-other range after
     * the card area is non-empty. At the font limit the vertical layout replaces the horizontal
     * one. content_no_tips shows when the gray range holds at most one entry; for example,
     * boundaries 10 and 11 leave one entry, so the tip shows.
     */
    private void drawGrayTitle(ViewHolder holder) {
        View garbageView = holder.getView(R.id.tv_content_action);
        if (garbageView != null) {
            garbageView.setOnClickListener(view -> {
                Intent intent = new Intent(this.mContext, ListAlbumPullBlackActivity.class);
                ReportToBigDataUtils.report(381);
                GalleryUtils.startActivityCatchSecurityEx(this.mContext, intent);
            });
        }
        View garbageViewVertical = holder.getView(R.id.tv_content_action_vertical);
        if (garbageViewVertical != null) {
            garbageViewVertical.setOnClickListener(view -> {
                Intent intent = new Intent(this.mContext, ListAlbumPullBlackActivity.class);
                ReportToBigDataUtils.report(381);
                GalleryUtils.startActivityCatchSecurityEx(this.mContext, intent);
            });
        }
        ImageView redDotView = (ImageView) holder.getView(R.id.iv_divider_title_gray);
        if (redDotView != null) {
            redDotView.setVisibility((this.mSystemToNormalOtherAlbumSize - this.mSystemToPhotoShareAlbumSize) > 0 ? View.VISIBLE : View.GONE);
        }
        if (FontScaleUtils.isScaleHitLimit(this.mContext)) {
            holder.setViewIsShow(R.id.cache_photo_layout_horizontal, false).setViewIsShow(R.id.cache_photo_layout_vertical, true);
        } else {
            holder.setViewIsShow(R.id.cache_photo_layout_horizontal, true).setViewIsShow(R.id.cache_photo_layout_vertical, false);
        }
        TextView contentNoTips = holder.getView(R.id.content_no_tips);
        if (contentNoTips != null) {
            contentNoTips.setVisibility(this.mSystemToGrayAlbumSize - this.mSystemToNormalOtherAlbumSize <= 1 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Same selected and unselected mask treatment as the system tiles; unlike them, unselectable
     * sets and non-selection mode only hide checkbox and mask, without dimming.
     */
    private void initMyAlbumViewsAboutSelectionMode(ViewHolder holder, MediaSet mediaSet) {
        if (this.mSelectionManager.inSelectionMode() &&
                !AlbumListUtils.isNotSelectableInAlbumTab(mediaSet, false)) {
            holder.setVisible(R.id.checkBox, true);
            CheckBox checkBox = holder.getCheckBox(R.id.checkBox);
            checkBox.setEnabled(true);
            boolean isSelectedItem = this.mSelectionManager.isItemSelected(mediaSet.getPath());
            checkBox.setChecked(isSelectedItem);
            holder.setVisible(R.id.frame_overlay_mask, true);
            RoundRectImageView mask = holder.getView(R.id.frame_overlay_mask);
            if (isSelectedItem) {
                mask.setAlpha1(1.0f);
                mask.setAlpha(0.5f);
                mask.setImageResource(R.drawable.listitem_item_bg);
            } else {
                mask.setAlpha1(0.5f);
                mask.setAlpha(1.0f);
                mask.setImageResource(R.drawable.bg_frame_bottom);
            }
            checkBox.setClickable(false);
            return;
        }
        holder.setVisible(R.id.checkBox, false);
        holder.setVisible(R.id.frame_overlay_mask, false);
    }

    /**
     * Touch reordering has no effect here: these callbacks do nothing and onItemMove reports false
     * for every move.
     */
    public void onItemDismiss(int position) {
    }

    public boolean onItemMove(int fromPostion, int toPostion) {
        return false;
    }

    public void startSortAlbumsAfterDragEnd() {
    }

    public void startDragging(int position) {
    }

    /**
     * Mutable holder for four corner radii. setRatioAndCornersValue fills it, and it may be
     * swapped for right-to-left before becoming Fresco RoundingParams.
     */
    private static class CornerParams {
        private int mRoundBottomLeft;
        private int mRoundBottomRight;
        private int mRoundTopLeft;
        private int mRoundTopRight;

        int getRoundBottomLeft() {
            return this.mRoundBottomLeft;
        }

        void setRoundBottomLeft(int roundBottomLeft) {
            this.mRoundBottomLeft = roundBottomLeft;
        }

        int getRoundBottomRight() {
            return this.mRoundBottomRight;
        }

        void setRoundBottomRight(int roundBottomRight) {
            this.mRoundBottomRight = roundBottomRight;
        }

        int getRoundTopLeft() {
            return this.mRoundTopLeft;
        }

        void setRoundTopLeft(int roundTopLeft) {
            this.mRoundTopLeft = roundTopLeft;
        }

        int getRoundTopRight() {
            return this.mRoundTopRight;
        }

        void setRoundTopRight(int roundTopRight) {
            this.mRoundTopRight = roundTopRight;
        }
    }

    /**
     * Handles drags over list items. Drags are refused when there is no DragViewManager, or when
     * neither cast mode nor system drag-and-drop support is on.
     */
    private class OnDragListenerImpl implements BaseRecyclerAdapter.OnDragListener {
        public boolean onDrag(View v, DragEvent event, int position) {
            if (ListAlbumSetNewDataAdapter.this.mDragViewManager == null || (!DragViewManager.isInCastMode()
                    && !SystemPropertiesManager.getInstance().isSupportDragDrop())) {
                return false;
            }
            if (event == null) {
                GalleryLog.error(ListAlbumSetNewDataAdapter.TAG,
                        " OnDragListenerImpl failed for null dragEvent");
                return false;
            }
            // Action 2 is DragEvent.ACTION_DRAG_LOCATION and 3 is ACTION_DROP. Location events are
            // accepted only for supported MIME types, drops are passed to DragViewManager to save,
            // and every other action returns true.
            int action = event.getAction();
            if (action != 2) {
                if (action != 3) {
                    return true;
                }
                // A drop at position -1 is saved with no target set and drops on header rows are
                // refused; otherwise the target is the set at the data position.
                if (position == -1) {
                    return ListAlbumSetNewDataAdapter.this.mDragViewManager.isSaveFile(event, null);
                }
                if (position - ListAlbumSetNewDataAdapter.this.getHeadersCount() < 0) {
                    return false;
                }
                MediaSet mediaSet =
                        ListAlbumSetNewDataAdapter.this.mAlbumSetDataLoader.getMediaSet(position - ListAlbumSetNewDataAdapter.this.getHeadersCount());
                return ListAlbumSetNewDataAdapter.this.mDragViewManager.isSaveFile(event, mediaSet);
            } else if (ListAlbumSetNewDataAdapter.this.mDragViewManager.isSupportDragMimeType(event)) {
                return true;
            } else {
                return false;
            }
        }
    }
}
