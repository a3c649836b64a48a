/*
 * Holds the header row of a time-grouped list: a time label, an optional address label with a
 * trailing map-pin icon, and a checkbox image for selecting the whole group. The constructor looks
 * up the views, loads the pin drawable, and shifts both labels' start margin. Adapters then call
 * bindTimeData and bindAddressData for each row, clearTitle to blank it, and attach click
 * listeners. The select state kept by setSelectionMode drives the checkbox icon and its spoken
 * description. The title click handler also reads that state, so a title tap opens the map album
 * only while the state is NONE.
 */
package com.huawei.gallery.app.timebucket.normal;

import android.app.Activity;
import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.accessibility.AccessibilityUtils;
import com.huawei.gallery.app.timebucket.TimeBucketPositionType;
import com.huawei.gallery.app.timeline.utils.TimelineUtils;
import com.huawei.gallery.feature.tv.TvFeatureWrapper;
import com.huawei.gallery.util.ProductFeature;
import com.huawei.gallery.util.commonutils.ResourceUtils;
import com.huawei.gallery.view.Selectable;
import com.huawei.photos.R;
import com.huawei.util.ProductShape;

import java.util.Optional;

public class TimeBucketTitleViewHolder extends RecyclerView.ViewHolder implements Selectable {
    private static final String TAG = LogTags.getAppTag("TimeBucketTitleViewHolder");

    /**
     * Gap between the address text and its pin: 2dp normally, 8dp on home-vision devices (next
     * line), picked by getAddressTitlePadding.
     */
    private static final int DEFAULT_PADDING = GalleryUtils.dpToPixel(2);
    private static final int TV_DEFAULT_PADDING = GalleryUtils.dpToPixel(8);
    SelectionImageClickListener mSelectListener;
    protected TextView mTimeTitle;
    protected TextView mAddressTitle;
    protected Drawable mAddressMapMarkDrawable;
    private ImageView mTitleSelectionImg;
    /**
     * Starts as NONE, so a new holder is outside selection mode and a first setSelectionMode(NONE)
     * returns early without touching the checkbox.
     */
    private SelectState mSelectState = SelectState.NONE;

    public TimeBucketTitleViewHolder(Context context, View view) {
        super(view);
        // With a null view every view field stays null; each bind, clear and listener method
        // checks for that before using a view.
        if (view == null) {
            GalleryLog.error(TAG, "itemView is null");
            return;
        }
        mTimeTitle = (TextView) view.findViewById(R.id.time_bucket_header_title);
        mAddressTitle = (TextView) view.findViewById(R.id.time_bucket_header_address);
        // Strips any drawable the layout declares, so the pin only appears once bindAddressData
        // shows a real address.
        mAddressTitle.setCompoundDrawables(null, null, null, null);
        // A null context leaves the pin drawable and checkbox unset and skips the margin change;
        // addresses then show with no icon.
        if (context == null) {
            GalleryLog.error(TAG, "context is null");
            return;
        }
        if (ProductShape.isHomeVision()) {
            // The helper returns an Optional; if it is empty the field stays null and addresses
            // show without a pin. The lambda parameter only shadows the field name.
            TvFeatureWrapper.getTvAddressMapMarkDrawable(context)
                    .ifPresent(mAddressMapMarkDrawable -> this.mAddressMapMarkDrawable = mAddressMapMarkDrawable);
        } else {
            mAddressMapMarkDrawable = ContextCompat.getDrawable(context.getApplicationContext(),
                    R.drawable.ic_gallery_title_address_pin);
        }
        mTitleSelectionImg = (ImageView) view.findViewById(R.id.time_bucket_title_selection);
        updateLayout(context);
    }

    /**
     * Only acts when both labels are children of a LinearLayout; otherwise the layout's own
     * margins stay. The margin is the title dimension minus the side width, e.g. 24px minus 8px
     * gives 16px on both labels.
     */
    private void updateLayout(Context context) {
        if (mTimeTitle == null || mAddressTitle == null) {
            return;
        }
        ViewGroup.LayoutParams timeTitleParams = mTimeTitle.getLayoutParams();
        ViewGroup.LayoutParams addressTitleParams = mAddressTitle.getLayoutParams();
        if (!(timeTitleParams instanceof LinearLayout.LayoutParams)
                || !(addressTitleParams instanceof LinearLayout.LayoutParams)) {
            return;
        }
        LinearLayout.LayoutParams timeTitleRealParams = (LinearLayout.LayoutParams) timeTitleParams;
        LinearLayout.LayoutParams addressTitleRealParams = (LinearLayout.LayoutParams) addressTitleParams;
        int marginStart = context.getResources().getDimensionPixelSize(R.dimen.timeline_title_margin_start)
                - ProductFeature.getLeftSideWidth();
        timeTitleRealParams.setMarginStart(marginStart);
        addressTitleRealParams.setMarginStart(marginStart);
        mTimeTitle.setLayoutParams(timeTitleRealParams);
        mAddressTitle.setLayoutParams(addressTitleRealParams);
    }

    public void bindTimeData(String timeData) {
        if (itemView != null) {
            // Resets opacity and vertical offset so a reused row shows fully opaque at its
            // laid-out position, whatever values it held before.
            itemView.setAlpha(1f);
            itemView.setTranslationY(0f);
        }
        // Empty text is only logged; it is still set below, which blanks the label.
        if (TextUtils.isEmpty(timeData)) {
            GalleryLog.debug(TAG, "bindTimeData failed, timeData is empty.");
        }
        if (mTimeTitle == null) {
            GalleryLog.debug(TAG, "bindTimeData failed, the control is unExist.");
            return;
        }
        mTimeTitle.setText(timeData);
    }

    public void bindAddressData(String addressData) {
        if (mAddressTitle == null) {
            GalleryLog.debug(TAG, "bindAddressData failed, the control is unExist.");
            // Reports "no address" for accessibility; mTimeTitle may itself be null here.
            AccessibilityUtils.setViewDescription(GalleryUtils.getContext(), mTimeTitle, false);
            return;
        }
        // The address is hidden in three cases: the IS_TAIWAN_VERSION flag, null or empty text, or
        // the literal marker "HAS_LOCATION_ITEM". Hiding also drops the pin.
        if (GalleryUtils.IS_TAIWAN_VERSION || TextUtils.isEmpty(addressData)
                || "HAS_LOCATION_ITEM".equals(addressData)) {
            mAddressTitle.setVisibility(View.GONE);
            mAddressTitle.setCompoundDrawables(null, null, null, null);
        } else {
            mAddressTitle.setVisibility(View.VISIBLE);
            mAddressTitle.setText(addressData);
            // Sizes the pin by its own bounds and puts it in the end (right) slot after the text.
            mAddressTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, mAddressMapMarkDrawable, null);
            mAddressTitle.setCompoundDrawablePadding(getAddressTitlePadding());
        }
        // Tells the accessibility helper whether the address is shown, after the visibility above
        // is settled.
        AccessibilityUtils.setViewDescription(GalleryUtils.getContext(), mTimeTitle,
                mAddressTitle.getVisibility() == View.VISIBLE);
    }

    public void clearTitle() {
        // Only the text and pin are cleared; visibility and listeners stay as they were.
        Optional.ofNullable(mTimeTitle).ifPresent(mTimeTitle -> mTimeTitle.setText(""));
        if (mAddressTitle != null) {
            mAddressTitle.setText("");
            mAddressTitle.setCompoundDrawables(null, null, null, null);
        }
    }

    private int getAddressTitlePadding() {
        if (ProductShape.isHomeVision()) {
            return TV_DEFAULT_PADDING;
        }
        return DEFAULT_PADDING;
    }

    public void setSelectionImageClickListener(SelectionImageClickListener listener) {
        mSelectListener = listener;
    }

    /**
     * Both labels share one listener. The selection state is checked at tap time, so a tap in
     * selection mode does nothing, and otherwise opens the map album with the given type and
     * bounds.
     */
    public void setTitleClickListener(final Activity activity, String type, final RectF originBounds) {
        View.OnClickListener mapListener = view -> {
            if (!isInSelectionMode()) {
                TimelineUtils.startMapAlbum(activity, type, originBounds);
            }
        };
        Optional.ofNullable(mTimeTitle).ifPresent(timeTitle -> timeTitle.setOnClickListener(mapListener));
        Optional.ofNullable(mAddressTitle).ifPresent(mAddressTitle -> mAddressTitle.setOnClickListener(mapListener));
    }

    public void setTitleSelectListener(final TimeBucketPositionType type) {
        if (mTitleSelectionImg != null) {
            // The listener receives this holder and the group's position type.
            mTitleSelectionImg.setOnClickListener(new TimeBucketTitleViewHolderSelectClickListener(this, type));
        }
    }

    @Override
    public boolean isInSelectionMode() {
        return mSelectState != SelectState.NONE;
    }

    @Override
    public boolean isSelected() {
        return mSelectState == SelectState.SELECTED;
    }

    @Override
    public void setSelectionMode(SelectState state) {
        // A repeated state returns early, so the drawable and description are not reloaded.
        if (state == mSelectState) {
            return;
        }
        mSelectState = state;
        // The state is already stored, so isSelected and isInSelectionMode work even when the
        // checkbox is missing.
        if (mTitleSelectionImg == null) {
            return;
        }
        switch (state) {
            case NONE:
                mTitleSelectionImg.setVisibility(View.GONE);
                break;
            case SELECTED:
            case NOT_SELECTED:
                mTitleSelectionImg.setVisibility(View.VISIBLE);
                boolean isSelected = state == SelectState.SELECTED;

                mTitleSelectionImg.setImageDrawable(ResourceUtils.getDrawable(mTitleSelectionImg.getResources(),
                        isSelected ? R.drawable.hwcheckbox_vector_on_normal
                                : R.drawable.hwcheckbox_vector_off_normal));
                // The description is only set while touch exploration is on. It is the selected or
                // not-selected string followed directly by the time label's text, with no
                // separator.
                if (AccessibilityUtils.isTouchExplorationEnabled(mTitleSelectionImg.getContext())) {
                    int contentDesId = mSelectState == SelectState.SELECTED ? R.string.has_selected
                            : R.string.no_selected;
                    String selectedString = mTitleSelectionImg.getContext().getResources().getString(contentDesId);
                    if (mTimeTitle == null || mTimeTitle.getText() == null) {
                        mTitleSelectionImg.setContentDescription(selectedString);
                    } else {
                        mTitleSelectionImg.setContentDescription(selectedString + mTimeTitle.getText().toString());
                    }
                }
                break;
            default:
                break;
        }
    }
}
