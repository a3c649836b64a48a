/*
 * Builds and drives an action-bar search bar whose text field holds "chips": spans that draw a
 * rendered view or a circular portrait bitmap in place of a search term. showHeadView inflates the
 * layout once, finds the SearchView's internal text field, close button and plate by framework id,
 * styles them and hands the view to the container manager. The listener, chip and scroll methods
 * then act on those views; several of them, such as addTextChip, clearChips and
 * scrollSearchToRight, use the views without a null check and so need showHeadView to have run
 * first. addTextChip appends either plain text or a chip from textToChip, which renders a chip
 * layout to a bitmap and wraps it in ChipImageSpan plus the caller's ClickableSpan.
 * setClickedPeopleBitmap stores the portrait for "No_Name" chips, and the scroll methods measure
 * the text to keep the end of the query in view.
 */
package com.huawei.gallery.feature.search;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.actionbar.ActionBarStateBase;
import com.huawei.gallery.ui.ClickableMovementMethod;
import com.huawei.gallery.util.FontScaleUtils;
import com.huawei.photos.R;

import java.util.Optional;

public class ChipModeSearch extends ActionBarStateBase {
    private static final int CAPSULE_HEIGHT_DIVISOR = 2;
    private static final int CHIP_MODE_STYLE_NORMAL = 0;
    private static final String CHIP_SPACE = "  ";
    /**
     * ChipImageSpan raises a chip's line metrics by a quarter of the font height.
     */
    private static final int PAINT_HEIGHT_DIVISOR = 4;
    private static final int PAINT_STROKE_WIDTH = 2;
    private static final String PORTRAIT_NO_NAME = "No_Name";
    private static final int TAKE_HALF_RADIUS = 2;
    /**
     * Pixels added to the measured text width, so scrolling goes 15 px past the end of the last
     * line.
     */
    private static final int TEXT_PAINT_LENGTH_APPEND = 15;
    static final String TAG = LogTags.getAppTag(ChipModeSearch.class.getSimpleName());
    /**
     * Portrait for "No_Name" chips. It stays null until setClickedPeopleBitmap gets a non-null
     * bitmap; while it is null, textToChip drops the "No_Name" text.
     */
    private Bitmap mClickedPeopleBitmap = null;
    private ImageView mSearchCloseBtn = null;
    private int mSearchCloseBtnId;
    private SearchView mSearchView = null;
    private ViewGroup mMainView = null;
    /**
     * Context passed to setClickedPeopleBitmap, which may be null; it is read only for the
     * portrait border color.
     */
    private Context mContext = null;
    private EditText mSearchText = null;
    /**
     * Side length in px of a mode-0 portrait chip, read from resources by setClickedPeopleBitmap;
     * it is 0 until then.
     */
    private int mPortraitChipNormalHeight = 0;

    /**
     * ImageSpan that draws its drawable in place of the span's characters, centered vertically in
     * the line.
     */
    private static class ChipImageSpan extends ImageSpan {
        ChipImageSpan(Drawable drawable) {
            super(drawable);
        }

        // Centers the chip image vertically around the text line.
        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            // The line metrics are rewritten so the line spans exactly the image height, raised by
            // a quarter of the font height. For example, a 48 px image with a 40 px font gives
            // imageHeight 24 and paintOffset 10, so top and ascent become -34 and descent and
            // bottom become 14. Returning rect.right as the width relies on the bounds starting at
            // x 0, as every setBounds call in textToChip does.
            Rect rect = getDrawable().getBounds();
            // With a null fm or paint, only the width is reported and no metrics change.
            if (!(fm == null || paint == null)) {
                Paint.FontMetricsInt subFm = paint.getFontMetricsInt();
                int fontHeight = subFm.bottom - subFm.top;
                int imageHeight = (rect.bottom - rect.top) / 2;
                int paintOffset = fontHeight / PAINT_HEIGHT_DIVISOR;
                int absoluteOffset = imageHeight - paintOffset;
                fm.top = -(imageHeight + paintOffset);
                fm.ascent = -(imageHeight + paintOffset);
                fm.descent = absoluteOffset;
                fm.bottom = absoluteOffset;
            }
            return rect.right;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            if (canvas == null) {
                GalleryLog.debug(ChipModeSearch.TAG, "draw null canvas.");
                return;
            }
            Drawable bound = getDrawable();
            if (bound == null) {
                GalleryLog.debug(ChipModeSearch.TAG, "Drawable is null.");
                return;
            }
            // save and restore keep the translation from carrying over to later drawing on the
            // shared canvas.
            canvas.save();
            // Moves the origin to the span's x and centers the drawable between top and bottom.
            // With top 0, bottom 60 and a 48 px drawable, it is drawn from y 6.
            canvas.translate(x, (float) (top + ((bottom - top) - bound.getBounds().bottom) / 2));
            bound.draw(canvas);
            canvas.restore();
        }
    }

    public int getCloseBtnId() {
        return this.mSearchCloseBtnId;
    }

    /**
     * A second call only logs once mMainView exists. The views must be built before they are
     * handed to the container manager.
     */
    protected void showHeadView() {
        if (this.mMainView != null) {
            GalleryLog.info(TAG, "repeat show, ignore");
            return;
        }
        initViewItem();
        this.mContainerMgr.setClipModeSearch();
        this.mContainerMgr.setCustomView(this.mMainView);
    }

    public EditText getSearchText() {
        return this.mSearchText;
    }

    /**
     * The parameter shadows the mContext field. Nothing happens if the SearchView is not built yet
     * or the context is null.
     */
    public void setQueryHint(Context mContext) {
        if (this.mSearchView != null && mContext != null) {
            this.mSearchView.setQueryHint(SearchFeatureWrapper.getInstanceInAppProcess(mContext).getSearchQueryHint(mContext));
        }
    }

    /**
     * Must run before any method that touches mSearchView, mSearchText or mSearchCloseBtn.
     */
    private void initViewItem() {
        GalleryLog.info(TAG, "initViewItem start");
        this.mMainView = new RelativeLayout(this.mActivity);
        this.mActivity.getLayoutInflater().inflate(R.layout.search_chip_actionbar, this.mMainView);
        // -1 is MATCH_PARENT for both width and height.
        this.mMainView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        this.mSearchView = (SearchView) this.mMainView.findViewById(R.id.search_view);
        // 0 is View.VISIBLE.
        this.mSearchView.setVisibility(0);
        Context mContext = this.mSearchView.getContext();
        // SearchView keeps its text field, close button and plate as internal framework views, so
        // they are looked up by their android:id names at runtime.
        int searchTextId = mContext.getResources().getIdentifier("android:id/search_src_text", null, null);
        this.mSearchCloseBtnId = mContext.getResources().getIdentifier("android:id/search_close_btn", null, null);
        this.mSearchText = (EditText) this.mSearchView.findViewById(searchTextId);
        if (FontScaleUtils.isScaleHitLimit(this.mActivity)) {
            FontScaleUtils.limitFontSizeToMid(this.mActivity, this.mSearchText);
        }
        this.mSearchText.setContentDescription("");
        this.mSearchText.setCursorVisible(true);
        this.mSearchText.setPressed(true);
        // Places the cursor after any existing text.
        this.mSearchText.setSelection(this.mSearchText.getText().length());
        this.mSearchCloseBtn = (ImageView) this.mSearchView.findViewById(this.mSearchCloseBtnId);
        this.mSearchText.setSingleLine();
        // Chips appended by addTextChip carry ClickableSpans, and the field's movement method
        // handles touches on its text.
        this.mSearchText.setMovementMethod(ClickableMovementMethod.getClickableInstance());
        // These callbacks only log; callers attach their own watchers through addTextWatcher.
        this.mSearchText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                GalleryLog.debug(ChipModeSearch.TAG, "beforeTextChanged");
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                GalleryLog.debug(ChipModeSearch.TAG, "onTextChanged");
            }

            public void afterTextChanged(Editable s) {
                GalleryLog.debug(ChipModeSearch.TAG, "afterTextChanged");
            }
        });
        setHarmonyStyle();
    }

    /**
     * Relies on mSearchView, mSearchText and mSearchCloseBtn, which initViewItem sets.
     */
    private void setHarmonyStyle() {
        Context mContext = this.mSearchView.getContext();
        int searchPlateId = mContext.getResources().getIdentifier("android:id/search_plate", null, null);
        View searchPlateWrapper = this.mSearchView.findViewById(searchPlateId);
        // When font scaling hits its limit, the plate gets a taller fixed height for the larger
        // text.
        if (FontScaleUtils.isScaleHitLimit(this.mActivity)) {
            searchPlateWrapper.getLayoutParams().height = this.mActivity.getResources().getDimensionPixelSize(R.dimen.search_height_bigFont_64dp);
        }
        searchPlateWrapper.setBackground(mContext.getDrawable(R.drawable.searchview_background));
        Drawable searchHintIcon = mContext.getDrawable(R.drawable.hwsearchview_ic_public_search);
        // If the search icon is missing the method returns here, so the close icon is not styled
        // either.
        if (searchHintIcon == null) {
            GalleryLog.warning(TAG, "setHarmonyStyle: drawable is null");
            return;
        }
        int searchIconWidth = mContext.getResources().getDimensionPixelSize(R.dimen.dimen_16dp);
        // setCompoundDrawables draws with the bounds as given, so they must be set first, here to
        // a 16dp square.
        searchHintIcon.setBounds(0, 0, searchIconWidth, searchIconWidth);
        searchHintIcon.setTint(mContext.getColor(R.color.emui_color_secondary));
        // In right-to-left layouts the icon goes on the right, which is the start side.
        if (GalleryUtils.isLayoutRTL()) {
            this.mSearchText.setCompoundDrawables(null, null, searchHintIcon, null);
        } else {
            this.mSearchText.setCompoundDrawables(searchHintIcon, null, null, null);
        }
        Drawable searchCloseIcon = mContext.getDrawable(R.drawable.hwsearchview_ic_public_cancel);
        // Only a non-null icon is tinted; setImageDrawable then takes whatever was loaded.
        Optional.ofNullable(searchCloseIcon).ifPresent(tint -> {
            tint.setTint(mContext.getColor(R.color.emui_color_secondary));
        });
        this.mSearchCloseBtn.setImageDrawable(searchCloseIcon);
    }

    /**
     * mSearchView is used without a check, so showHeadView must have run first.
     */
    public void setQueryTextListener(SearchView.OnQueryTextListener listener) {
        this.mSearchView.setOnQueryTextListener(listener);
    }

    public void addCloseClickListener(View.OnClickListener listener) {
        if (this.mSearchCloseBtn != null) {
            this.mSearchCloseBtn.setOnClickListener(listener);
        }
    }

    public void addTextWatcher(TextWatcher watcher) {
        if (this.mSearchText != null) {
            this.mSearchText.addTextChangedListener(watcher);
        }
    }

    public void removeTextWatcher(TextWatcher watcher) {
        if (this.mSearchText != null) {
            this.mSearchText.removeTextChangedListener(watcher);
        }
    }

    /**
     * A null bitmap is ignored, keeping the earlier portrait and height. The stored context may be
     * null; for the height lookup the code falls back to the activity, then to
     * GalleryUtils.getContext().
     */
    public void setClickedPeopleBitmap(Bitmap bitmap, Context context) {
        if (bitmap != null) {
            this.mClickedPeopleBitmap = bitmap;
            this.mContext = context;
            if (this.mContext == null) {
                context = this.mActivity;
            }
            if (context == null) {
                context = GalleryUtils.getContext();
            }
            this.mPortraitChipNormalHeight = context.getResources().getDimensionPixelOffset(R.dimen.people_tag_chip_normal_height);
        }
    }

    /**
     * Appends only when the field's Editable is a SpannableStringBuilder; otherwise nothing is
     * added. With isPlainText, the text goes in as is and clickableSpan and mode are ignored.
     */
    public void addTextChip(String text, ClickableSpan clickableSpan, int mode, boolean isPlainText) {
        Editable editable = this.mSearchText.getText();
        if (editable instanceof SpannableStringBuilder) {
            SpannableStringBuilder builder = (SpannableStringBuilder) editable;
            if (isPlainText) {
                builder.append(text);
                return;
            } else {
                builder.append(textToChip(text, clickableSpan, mode));
                return;
            }
        }
    }

    /**
     * Returns the term followed by two spaces. The image span covers only the term, so the spaces
     * remain as a gap before the next chip. Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text
     * typed at either edge does not join the chip.
     */
    private SpannableStringBuilder textToChip(String textString, ClickableSpan clickableSpan, int chip_mode) {
        SpannableStringBuilder s = new SpannableStringBuilder(textString).append("  ");
        // "No_Name" becomes a portrait chip when a portrait is set. Otherwise the term is dropped,
        // only the two spaces remain, and the clickable span sits on an empty range.
        if (PORTRAIT_NO_NAME.equals(textString)) {
            if (this.mClickedPeopleBitmap != null) {
                BitmapDrawable bitmapDrawable = createPortraitDrawable(chip_mode);
                // Mode 0, which is the value of CHIP_MODE_STYLE_NORMAL, shows the bare circle as
                // an mPortraitChipNormalHeight square. Other modes keep the rendered chip view's
                // own size.
                if (chip_mode != 0) {
                    bitmapDrawable.setBounds(0, 0, bitmapDrawable.getIntrinsicWidth(), bitmapDrawable.getIntrinsicHeight());
                } else {
                    bitmapDrawable.setBounds(0, 0, this.mPortraitChipNormalHeight, this.mPortraitChipNormalHeight);
                }
                s.setSpan(new ChipImageSpan(bitmapDrawable), 0, textString.length(), 33);
            } else {
                textString = "";
                s = new SpannableStringBuilder(textString).append("  ");
            }
        } else {
            BitmapDrawable d = createChipDrawable(textString, chip_mode);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            s.setSpan(new ChipImageSpan(d), 0, textString.length(), 33);
        }
        // The caller's ClickableSpan covers the same characters as the image span.
        s.setSpan(clickableSpan, 0, textString.length(), 33);
        return s;
    }

    /**
     * Mode 0 inflates the plain chip layout, and other modes pick the RTL or LTR layout by the
     * SearchView's direction. The name is set on tv_select, with the font capped as for the search
     * field, before the view is rendered to a bitmap.
     */
    private BitmapDrawable createChipDrawable(String name, int mode) {
        View chipView;
        if (mode == 0) {
            chipView = this.mActivity.getLayoutInflater().inflate(R.layout.btn_search_plant_chip, null);
        } else if (GalleryUtils.checkLayoutRTL(this.mSearchView.getContext())) {
            chipView = this.mActivity.getLayoutInflater().inflate(R.layout.btn_search_chip_rtl, null);
        } else {
            chipView = this.mActivity.getLayoutInflater().inflate(R.layout.btn_search_chip, null);
        }
        TextView chipTextView = (TextView) chipView.findViewById(R.id.tv_select);
        if (FontScaleUtils.isScaleHitLimit(this.mActivity)) {
            FontScaleUtils.limitFontSizeToMid(this.mActivity, chipTextView);
        }
        chipTextView.setText(name);
        return createBitmapDrawable(chipView);
    }

    /**
     * Renders a detached view to a bitmap. Measuring with UNSPECIFIED specs (mode and size 0) lets
     * the view take its natural size, and layout applies it, because a view never attached to a
     * window has no size otherwise.
     */
    private BitmapDrawable createBitmapDrawable(View chipView) {
        int specUnspecified = View.MeasureSpec.makeMeasureSpec(0, 0);
        chipView.measure(specUnspecified, specUnspecified);
        chipView.layout(0, 0, chipView.getMeasuredWidth(), chipView.getMeasuredHeight());
        Bitmap cbitmap = Bitmap.createBitmap(chipView.getWidth(), chipView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas cvs = new Canvas(cbitmap);
        cvs.translate((float) (-chipView.getScrollX()), (float) (-chipView.getScrollY()));
        chipView.draw(cvs);
        // The result comes from the drawing cache, copied as a mutable ARGB_8888 bitmap before
        // destroyDrawingCache frees the cache. If the cache is null, the drawable wraps a null
        // bitmap.
        chipView.setDrawingCacheEnabled(true);
        Bitmap drawingCache = chipView.getDrawingCache();
        if (drawingCache != null) {
            drawingCache = drawingCache.copy(Bitmap.Config.ARGB_8888, true);
        }
        chipView.destroyDrawingCache();
        return new BitmapDrawable(this.mActivity.getResources(), drawingCache);
    }

    /**
     * Mode 0 returns the circular portrait alone. Other modes place it in the portrait chip layout
     * for the current direction and render that.
     */
    private BitmapDrawable createPortraitDrawable(int mode) {
        if (mode == 0) {
            return new BitmapDrawable(this.mActivity.getResources(), createTargetPortraitBitmap());
        }
        View chipView;
        if (GalleryUtils.checkLayoutRTL(this.mSearchView.getContext())) {
            chipView = this.mActivity.getLayoutInflater().inflate(R.layout.btn_portrait_search_chip_rtl, null);
        } else {
            chipView = this.mActivity.getLayoutInflater().inflate(R.layout.btn_portrait_search_chip, null);
        }
        ((ImageView) chipView.findViewById(R.id.portrait_search_image)).setImageBitmap(createTargetPortraitBitmap());
        return createBitmapDrawable(chipView);
    }

    /**
     * Crops the portrait into a circle with a 2 px outline, and needs mClickedPeopleBitmap to be
     * non-null. For example, a 120x80 bitmap gives width 120, is zoomed to 120x120, and is drawn
     * as a radius-60 circle at (60,60), filled through a clamped BitmapShader and then outlined.
     * Without mContext, the outline keeps Paint's default color.
     */
    private Bitmap createTargetPortraitBitmap() {
        Paint circlePaint = new Paint();
        if (this.mContext != null) {
            circlePaint.setColor(this.mContext.getResources().getColor(R.color.alpha_black5));
        }
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(2.0f);
        circlePaint.setAntiAlias(true);
        int width = this.mClickedPeopleBitmap.getWidth() > this.mClickedPeopleBitmap.getHeight() ? this.mClickedPeopleBitmap.getWidth() : this.mClickedPeopleBitmap.getHeight();
        BitmapShader shader = new BitmapShader(SearchFeatureUtils.zoomBitmap(this.mClickedPeopleBitmap, width, width).orElse(null), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Paint paint = new Paint();
        paint.setShader(shader);
        paint.setAntiAlias(true);
        Bitmap output = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        float roundPx = (output.getWidth() > output.getHeight() ? output.getWidth() : output.getHeight()) / 2.0f;
        canvas.drawCircle(roundPx, roundPx, roundPx, paint);
        canvas.drawCircle(roundPx, roundPx, roundPx, circlePaint);
        return output;
    }

    /**
     * Scrolls so the end of the text meets the right edge. A measured width of 500 (including the
     * 15 px margin) in a 300 px field scrolls to x 200, and text that fits scrolls to 0.
     * Focusability is off during the scroll and restored after; then focus and the cursor go to
     * the end.
     */
    public void scrollSearchToRight() {
        this.mSearchText.setFocusable(false);
        this.mSearchText.setFocusableInTouchMode(false);
        int width = this.mSearchText.getWidth();
        int textLength = getTextPaintWidth();
        if (textLength > width) {
            this.mSearchText.scrollTo(textLength - width, 0);
        } else {
            this.mSearchText.scrollTo(0, 0);
        }
        this.mSearchText.setFocusable(true);
        this.mSearchText.setFocusableInTouchMode(true);
        this.mSearchText.requestFocus();
        this.mSearchText.setSelection(this.mSearchText.getText().length());
    }

    /**
     * Unlike scrollSearchToRight, this only ever scrolls left. With a text width of 500 and a
     * field width of 300 the limit is 200, so a scrollX of 260 is pulled back to 200 while 150
     * stays. Text narrower than the field scrolls to 0.
     */
    public void refreshSearchTextScroll() {
        if (this.mSearchText == null) {
            GalleryLog.debug(TAG, " refreshSearchTextScroll error，mSearchText is null");
            return;
        }
        this.mSearchText.setFocusable(false);
        this.mSearchText.setFocusableInTouchMode(false);
        this.mSearchText.setSelection(this.mSearchText.getText().length());
        int scrollXPos = this.mSearchText.getScrollX();
        int searchTextWidth = this.mSearchText.getWidth();
        int textPaintLength = getTextPaintWidth();
        if (textPaintLength < searchTextWidth) {
            this.mSearchText.scrollTo(0, 0);
        } else {
            int top = textPaintLength - searchTextWidth;
            if (top < scrollXPos) {
                this.mSearchText.scrollTo(top, 0);
            } else {
                GalleryLog.doNothing();
            }
        }
        this.mSearchText.setFocusable(true);
        this.mSearchText.setFocusableInTouchMode(true);
        this.mSearchText.setCursorVisible(true);
    }

    /**
     * Lays the text out at the field's width and sums the width of each line, so wrapped text
     * counts as one long line, then adds 15 px.
     */
    private int getTextPaintWidth() {
        TextPaint textPaint = this.mSearchText.getPaint();
        StaticLayout layout = new StaticLayout(this.mSearchText.getText(), textPaint, this.mSearchText.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
        int lineCount = layout.getLineCount();
        float totalWidth = 0.0f;
        for (int i = 0; i < lineCount; i++) {
            totalWidth += layout.getLineWidth(i);
        }
        return ((int) totalWidth) + TEXT_PAINT_LENGTH_APPEND;
    }

    /**
     * setText("") removes every chip along with its spans; focusability is switched off around the
     * reset and restored after.
     */
    public void clearChips() {
        this.mSearchText.setFocusable(false);
        this.mSearchText.setFocusableInTouchMode(false);
        this.mSearchText.setText("");
        this.mSearchText.setFocusable(true);
        this.mSearchText.setFocusableInTouchMode(true);
    }

    /**
     * Only makes the given field focusable and requests focus on it; the activity is merely
     * checked for null.
     */
    public void showSoftInputFromWindow(Activity activity, EditText editText) {
        if (activity == null || editText == null) {
            GalleryLog.debug(TAG, "showSoftInputFromWindow null activity or edit text.");
            return;
        }
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }

    public int getMode() {
        return 10;
    }
}
