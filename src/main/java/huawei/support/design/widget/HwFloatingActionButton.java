/*
 * Adds a title string to the Material floating action button. The title is read once from the
 * fab_title attribute at construction and can be replaced later. setTitle also pushes the text
 * into a HwTextView, but only if one is stored as this view's tag under fab_emui_label. The
 * shorter constructors chain down to the three-argument one, with hwFloatingActionButtonStyle as
 * the default style attribute.
 */
package huawei.support.design.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import huawei.support.design.widget.hwfloatingactionbutton.R;
import huawei.widget.HwTextView;

public class HwFloatingActionButton extends FloatingActionButton {
    private static final int AUTO_MINI_LARGEST_SCREEN_WIDTH = 470;
    private static final String TAG = "HwFloatingActionButton";
    private String mFabTitle;

    public HwFloatingActionButton(Context context) {
        this(context, null);
    }

    public HwFloatingActionButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.hwFloatingActionButtonStyle);
    }

    public HwFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Passes 0 for defStyleAttr and defStyleRes, so the title comes only from the XML
        // attributes or the theme. getString returns null when it is absent.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HwFloatingActionButton, 0, 0);
        this.mFabTitle = typedArray.getString(R.styleable.HwFloatingActionButton_fab_title);
        // Hands the TypedArray back for reuse. It must not be read after this call.
        typedArray.recycle();
    }

    public void setTitle(String title) {
        this.mFabTitle = title;
        HwTextView labelView = getLabelView();
        if (labelView != null) {
            labelView.setText(this.mFabTitle);
        }
    }

    private HwTextView getLabelView() {
        // Returns null when no tag is set. A tag of any other type throws ClassCastException here.
        return (HwTextView) getTag(R.id.fab_emui_label);
    }

    public String getTitle() {
        return this.mFabTitle;
    }
}
