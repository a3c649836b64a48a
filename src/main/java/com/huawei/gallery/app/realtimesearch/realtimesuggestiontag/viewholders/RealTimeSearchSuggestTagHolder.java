/*
 * Binds one suggestion row: category icon, suggestion word, item count, and a tap that hands the
 * SuggestTagData to a TagClickListener. bindData asks the data for the range that matches the
 * typed text. When there is a match, setSuggestView colours that range with the theme's accent
 * colour, falling back to opaque blue if the colour cannot be resolved. The count's end padding
 * equals the navigation bar height only when the caller says a navigation bar is present.
 */
package com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.viewholders;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.R;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.listeners.TagClickListener;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.model.SuggestTagData;
import com.huawei.gallery.data.TwoNumbers;

import java.util.Optional;

public class RealTimeSearchSuggestTagHolder extends RecyclerView.ViewHolder {
    private static final String TAG = LogTags.getAppTag("RealTimeSearchSuggestTagHolder");
    private final ImageView mIcon;
    private final TextView mSuggestView;
    private final TextView mCountView;

    /**
     * Used for the category drawable, resource strings and dimensions, and for resolving the theme
     * accent colour.
     */
    private final Context mContext;
    private View mItemView;
    private TagClickListener mListener;

    public RealTimeSearchSuggestTagHolder(Context context, View itemView, TagClickListener listener) {
        super(itemView);
        mItemView = itemView;
        mContext = context;
        mIcon = itemView.findViewById(R.id.icon);
        mSuggestView = itemView.findViewById(R.id.suggest_word);
        mCountView = itemView.findViewById(R.id.item_count);
        mListener = listener;
    }

    /**
     * Setting suggest description & category icon to array.
     *
     * @param data TextData.
     */
    public void bindData(String re, SuggestTagData data, boolean isNavigationBar) {
        // Null data returns early, leaving the icon, text, count and click handler from any
        // earlier bind.
        if (data == null) {
            GalleryLog.d(TAG, "bindData invalid data input.");
            return;
        }
        // The handler is replaced on each bind and captures this bind's data, so taps report the
        // row currently shown.
        mItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClickTag(data);
                }
            }
        });
        long count = data.getCount();
        mIcon.setImageDrawable(mContext.getDrawable(data.getDrawableId()));
        Optional<TwoNumbers> hitRange = data.getHitRange(re);
        // Only when a match exists is an OCR suggestion wrapped in the cloud_album_show_ocr
        // format; without a match, the raw suggestion word is shown uncoloured.
        if (hitRange.isPresent()) {
            String suggestWord = data.getSuggestWord();
            String showWord = "group_ocr_text".equals(data.getIndexField())
                    ? String.format(mContext.getResources().getString(R.string.cloud_album_show_ocr),
                    suggestWord) : suggestWord;
            setSuggestView(hitRange.get(), showWord);
        } else {
            setSuggestView(data.getSuggestWord());
        }
        // %d formats with the default locale, so the digits follow the device's locale settings.
        mCountView.setText(String.format("%d", count));

        String navigationBarHeight = "navigation_bar_height";
        // The platform's navigation_bar_height dimension is looked up by name in the android
        // package on every bind.
        int padding = mContext.getResources().getDimensionPixelSize(
                mContext.getResources().getIdentifier(navigationBarHeight, "dimen", "android"));
        // The padding is always set, to 0 or the bar height, so any padding left by an earlier
        // bind of this holder is cleared.
        mCountView.setPadding(0, 0, !isNavigationBar ? 0 : padding, 0);
    }

    private void setSuggestView(TwoNumbers modify, String suggestWord) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(suggestWord);
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = mContext.getTheme();
        // With resolveRefs true, resourceId is filled when the accent colour is a resource
        // reference. If it is an inline colour, resourceId stays 0, getColor throws, and the
        // default colour is used.
        theme.resolveAttribute(android.R.attr.colorAccent, typedValue, true);

        int explicitStyle = typedValue.resourceId;
        // ARGB for fully opaque blue, used whenever the accent colour cannot be resolved.
        final int defaultColor = 0xFF0000FF;
        int coloredText;
        try {
            coloredText = ContextCompat.getColor(mContext, explicitStyle);
        } catch (Resources.NotFoundException e) {
            GalleryLog.d(TAG, "setSuggestView not found exception:" + e.getClass().getName());
            coloredText = defaultColor;
        } catch (Exception e) {
            GalleryLog.d(TAG, "setSuggestView exception:" + e.getClass().getName());
            coloredText = defaultColor;
        }
        // The span covers from first up to but not including second. For example, (0, 2) on
        // "beach" colours "be". EXCLUSIVE_INCLUSIVE means text later inserted at the range's end
        // also takes the colour.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(coloredText), modify.getFirst(),
                modify.getSecond(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        mSuggestView.setText(spannableStringBuilder);
    }

    /**
     * Sets plain text with no span, replacing any coloured text left from an earlier bind.
     */
    private void setSuggestView(String suggestWord) {
        mSuggestView.setText(suggestWord);
    }
}
