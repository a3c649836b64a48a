/*
 * Turns a list of GalleryRight entries into list rows, each with an icon, a name and an on/off
 * switch, and passes switch changes to GalleryRight's static insert and delete calls. getView
 * inflates or reuses a row and sets the shared viewHolder field from it. initView then fills that
 * holder, and every helper after it reads the same field, so the field must be set first. Entries
 * tagged as split lines collapse to a hidden spacer, and an "all" entry hides its icon and toggles
 * every entry at once. The split index list picks the rounded corner style of each remaining row.
 */
package com.huawei.gallery.rights;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.ablumlist.widget.RoundRectImageView;
import com.huawei.gallery.util.UIUtils;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.photos.R;

import java.util.List;

public class ListGalleryRightsDataAdapter extends BaseAdapter {
    /**
     * Values returned by GalleryRight.getVirtualType that decide how a row is drawn and what its
     * switch does.
     */
    public static final String VIRTUAL_SPLIT_LINE = "VIRTUAL_SPLIT_LINE";

    public static final String VIRTUAL_TYPE_ALL = "VIRTUAL_TYPE_ALL";

    public static final String VIRTUAL_TYPE_ITEM = "VIRTUAL_TYPE_ITEM";

    static final String TAG = LogTags.getHdcTag("ListGalleryRightsDataAdapter");

    /**
     * Positions handed to UIUtils.getCornerType to choose each row's corner style; the caller's
     * list is kept by reference.
     */
    private List<Integer> mSplitIndexList;

    /**
     * Holder of the row being bound right now; getView reassigns it before binding, so it only
     * describes the current row during that call.
     */
    private ViewHolder viewHolder;

    protected Context mContext;

    /**
     * Backing list, kept by reference; getCount reads its size and the "all" switch loops over it
     * and updates every entry.
     */
    List<GalleryRight> mListData;

    public ListGalleryRightsDataAdapter(Context mContext, List<GalleryRight> listData, List<Integer> splitIndexList) {
        this.mContext = mContext;
        this.mListData = listData;
        this.mSplitIndexList = splitIndexList;
    }

    public int getCount() {
        return this.mListData.size();
    }

    public GalleryRight getItem(int position) {
        // Returns null instead of throwing when position is outside the list, and initView stops
        // early on that null.
        return ListUtil.indexOutOfRange(this.mListData, position) ? null : this.mListData.get(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    /**
     * A fresh view gets a new holder stored as its tag, while a recycled view gets its holder back
     * from that tag.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(this.mContext).inflate(R.layout.activity_list_gallery_rights_item, parent, false);
            initViewHolder(convertView);
        } else if (convertView.getTag() instanceof ViewHolder) {
            this.viewHolder = (ViewHolder) convertView.getTag();
        }
        initView(convertView, position, getItem(position));
        return convertView;
    }

    /**
     * Looks up the child views once and caches them on the row, so recycled rows skip the
     * findViewById calls.
     */
    private void initViewHolder(View convertView) {
        this.viewHolder = new ViewHolder();
        this.viewHolder.imageView = (RoundRectImageView) convertView.findViewById(R.id.item_icon);
        this.viewHolder.textView = (TextView) convertView.findViewById(R.id.item_app_name);
        this.viewHolder.switchButton = (Switch) convertView.findViewById(R.id.item_switch_button);
        this.viewHolder.splitLine = convertView.findViewById(R.id.item_split_line);
        this.viewHolder.itemBackground = convertView.findViewById(R.id.item_background);
        convertView.setTag(this.viewHolder);
    }

    private void initView(View convertView, int position, GalleryRight galleryRight) {
        // Visibility is restored first because a recycled row may come from a split line whose
        // views were all set to GONE.
        convertView.setVisibility(View.VISIBLE);
        this.viewHolder.imageView.setVisibility(View.VISIBLE);
        this.viewHolder.textView.setVisibility(View.VISIBLE);
        this.viewHolder.switchButton.setVisibility(View.VISIBLE);
        if (galleryRight == null) {
            GalleryLog.debug(TAG, "galleryRight is null in " + position);
            return;
        }
        this.viewHolder.imageView.setImageDrawable(galleryRight.getIcon());
        this.viewHolder.textView.setText(galleryRight.getAppName());
        // Detaching the listener first means setting the switch from data cannot fire a listener
        // left over from a different entry and write that entry to storage.
        this.viewHolder.switchButton.setOnCheckedChangeListener(null);
        // Because ! binds before ==, this is true exactly when switch and data differ; e.g. switch
        // off and isOpen true gives true == true, so it updates. jumpDrawablesToCurrentState then
        // skips the toggle animation.
        if (!this.viewHolder.switchButton.isChecked() == galleryRight.isOpen()) {
            this.viewHolder.switchButton.setChecked(galleryRight.isOpen());
            this.viewHolder.switchButton.jumpDrawablesToCurrentState();
        }
        // Attached last, so only later user taps reach the insert and delete calls.
        this.viewHolder.switchButton.setOnCheckedChangeListener(createCheckedChangeListener(galleryRight));
        processItemViewBackground(convertView, position, galleryRight);
    }

    /**
     * An "all" row keeps its text and switch but hides its icon. A split line is hidden with a 30
     * pixel height and returns before any background is set. Every other type goes straight to the
     * corner style.
     */
    private void processItemViewBackground(View convertView, int position, GalleryRight galleryRight) {
        UIUtils.CornerType cornerType;
        ViewGroup.LayoutParams layoutParams;
        if (VIRTUAL_TYPE_ALL.equals(galleryRight.getVirtualType())) {
            this.viewHolder.imageView.setVisibility(View.GONE);
        } else if (VIRTUAL_SPLIT_LINE.equals(galleryRight.getVirtualType())) {
            convertView.setVisibility(View.GONE);
            layoutParams = convertView.getLayoutParams();
            layoutParams.height = 30;
            convertView.setLayoutParams(layoutParams);
            this.viewHolder.imageView.setVisibility(View.GONE);
            this.viewHolder.textView.setVisibility(View.GONE);
            this.viewHolder.switchButton.setVisibility(View.GONE);
            return;
        } else {
            GalleryLog.doNothing();
        }
        cornerType = UIUtils.getCornerType(position, this.mSplitIndexList, getCount());
        layoutParams = convertView.getLayoutParams();
        // -2 is WRAP_CONTENT; it resets the height a recycled split line may have set to 30.
        // Every non-split row gets this reset.
        layoutParams.height = -2;
        convertView.setLayoutParams(layoutParams);
        setViewBackgroundAndItemDivider(cornerType);
    }

    /**
     * Top and middle rows show the divider below them. Bottom and full rows hide it, as does any
     * other corner type, which also clears the background.
     */
    private void setViewBackgroundAndItemDivider(UIUtils.CornerType cornerType) {
        switch (cornerType) {
            case CORNER_TOP:
                this.viewHolder.itemBackground.setBackgroundResource(R.drawable.corner_selector_top);
                this.viewHolder.splitLine.setVisibility(View.VISIBLE);
                return;
            case CORNER_MIDDLE:
                this.viewHolder.itemBackground.setBackgroundResource(R.drawable.corner_selector_middle);
                this.viewHolder.splitLine.setVisibility(View.VISIBLE);
                return;
            case CORNER_BOTTOM:
                this.viewHolder.itemBackground.setBackgroundResource(R.drawable.corner_selector_bottom);
                this.viewHolder.splitLine.setVisibility(View.GONE);
                return;
            case CORNER_FULL:
                this.viewHolder.itemBackground.setBackgroundResource(R.drawable.corner_selector_full);
                this.viewHolder.splitLine.setVisibility(View.GONE);
                return;
            default:
                this.viewHolder.itemBackground.setBackgroundResource(0);
                this.viewHolder.splitLine.setVisibility(View.GONE);
                return;
        }
    }

    /**
     * Builds a listener bound to one entry. For the "all" entry, checking inserts every entry and
     * unchecking deletes them all. Every entry's open flag, including its own, is then set to
     * match, and the list is redrawn. For an item entry, only its own flag changes, and its
     * package name is inserted or deleted.
     */
    protected CompoundButton.OnCheckedChangeListener createCheckedChangeListener(final GalleryRight galleryRight) {
        return new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (ListGalleryRightsDataAdapter.VIRTUAL_TYPE_ALL.equals(galleryRight.getVirtualType())) {
                    if (isChecked) {
                        GalleryRight.insertAllGalleryRights(ListGalleryRightsDataAdapter.this.mListData);
                    } else {
                        GalleryRight.deleteAllGalleryRights();
                    }
                    for (GalleryRight right : ListGalleryRightsDataAdapter.this.mListData) {
                        right.setOpen(isChecked);
                    }
                    // Rebinds the visible rows; their switches now differ from the data, so
                    // initView updates them with listeners detached.
                    ListGalleryRightsDataAdapter.this.notifyDataSetChanged();
                    return;
                } else if (ListGalleryRightsDataAdapter.VIRTUAL_TYPE_ITEM.equals(galleryRight.getVirtualType())) {
                    // String.valueOf turns a null package name into the text "null" instead of
                    // throwing.
                    String packageName = String.valueOf(galleryRight.getPackageName());
                    galleryRight.setOpen(isChecked);
                    if (isChecked) {
                        GalleryLog.d(ListGalleryRightsDataAdapter.TAG, packageName + " open");
                        GalleryRight.insertGalleryRight(packageName);
                        return;
                    }
                    GalleryLog.d(ListGalleryRightsDataAdapter.TAG, packageName + " close");
                    GalleryRight.deleteGalleryRight(packageName);
                    return;
                } else {
                    GalleryLog.d(ListGalleryRightsDataAdapter.TAG, "go to else branch");
                    return;
                }
            }
        };
    }

    /**
     * Child views of one row, cached as that row's tag.
     */
    private static class ViewHolder {
        protected RoundRectImageView imageView;

        protected View itemBackground;

        protected View splitLine;

        protected Switch switchButton;

        protected TextView textView;
    }
}
