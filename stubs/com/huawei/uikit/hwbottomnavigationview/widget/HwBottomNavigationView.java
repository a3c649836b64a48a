/*
 * Stand-in for the UI kit's HwBottomNavigationView (com.huawei.uikit.hwbottomnavigationview.widget):
 * a LinearLayout of tab items (icon over title) of which one is checked.
 */

package com.huawei.uikit.hwbottomnavigationview.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import com.huawei.photos.R;
import com.huawei.uikit.hwtextview.widget.HwTextView;

/**
 * Bottom navigation bar: each added menu becomes an item with an icon over its title; a tap
 * checks the item and tells the listener (selected, or reselected when it was checked already).
 */
public class HwBottomNavigationView extends LinearLayout {
    /**
     * Told when an item is checked, unchecked or tapped again.
     */
    public interface BottomNavListener {
        void onBottomNavItemSelected(MenuItem item, int position);

        void onBottomNavItemUnselected(MenuItem item, int position);

        void onBottomNavItemReselected(MenuItem item, int position);
    }

    private static final int ACTIVE_COLOR = Color.rgb(0x25, 0x6F, 0xFF);
    private static final int DEFAULT_COLOR = Color.rgb(0x66, 0x66, 0x66);

    protected final Menu mMenu;
    protected BottomNavListener mListener;
    private int mCheckedIndex = -1;

    public HwBottomNavigationView(Context context) {
        this(context, null);
    }

    public HwBottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMenu = new PopupMenu(context, this).getMenu();
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setBottomNavListener(BottomNavListener listener) {
        mListener = listener;
    }

    /**
     * Adds an item; immersive items use white text.
     */
    public boolean addMenu(CharSequence title, Drawable icon, boolean immersive) {
        MenuItem item = mMenu.add(Menu.NONE, mMenu.size(), mMenu.size(), title);
        item.setIcon(icon);
        addView(createItemView(item, immersive), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return true;
    }

    private View createItemView(MenuItem item, boolean immersive) {
        Context context = getContext();
        LinearLayout itemView = new LinearLayout(context);
        itemView.setOrientation(VERTICAL);
        itemView.setGravity(Gravity.CENTER);
        int padding = (int) (6 * getResources().getDisplayMetrics().density);
        itemView.setPadding(padding, padding, padding, padding);
        FrameLayout iconFrame = new FrameLayout(context);
        ImageView icon = new ImageView(context);
        icon.setImageDrawable(item.getIcon());
        int iconSize = (int) (24 * getResources().getDisplayMetrics().density);
        iconFrame.addView(icon, new FrameLayout.LayoutParams(iconSize, iconSize));
        View dot = new View(context);
        GradientDrawable dotShape = new GradientDrawable();
        dotShape.setShape(GradientDrawable.OVAL);
        dotShape.setColor(Color.RED);
        dot.setBackground(dotShape);
        dot.setVisibility(GONE);
        int dotSize = iconSize / 4;
        iconFrame.addView(dot, new FrameLayout.LayoutParams(dotSize, dotSize, Gravity.TOP | Gravity.END));
        itemView.addView(iconFrame);
        HwTextView title = new HwTextView(context);
        title.setId(R.id.content);
        title.setText(item.getTitle());
        title.setTextColor(immersive ? Color.WHITE : DEFAULT_COLOR);
        itemView.addView(title);
        itemView.setTag(dot);
        int index = item.getItemId();
        itemView.setOnClickListener(view -> onItemClicked(index));
        return itemView;
    }

    private void onItemClicked(int index) {
        if (index == mCheckedIndex) {
            if (mListener != null) {
                mListener.onBottomNavItemReselected(mMenu.getItem(index), index);
            }
            return;
        }
        setItemChecked(index);
    }

    /**
     * Checks the item at this position and unchecks the previous one, telling the listener.
     */
    public void setItemChecked(int index) {
        if (index < 0 || index >= getChildCount() || index == mCheckedIndex) {
            return;
        }
        int previous = mCheckedIndex;
        mCheckedIndex = index;
        updateItemColors();
        if (mListener != null) {
            if (previous >= 0 && previous < mMenu.size()) {
                mListener.onBottomNavItemUnselected(mMenu.getItem(previous), previous);
            }
            mListener.onBottomNavItemSelected(mMenu.getItem(index), index);
        }
    }

    private void updateItemColors() {
        for (int i = 0; i < getChildCount(); i++) {
            View title = getChildAt(i).findViewById(R.id.content);
            if (title instanceof HwTextView) {
                ((HwTextView) title).setTextColor(i == mCheckedIndex ? ACTIVE_COLOR : DEFAULT_COLOR);
            }
            getChildAt(i).setSelected(i == mCheckedIndex);
        }
    }

    /**
     * Shows or hides the red dot of the item at this position.
     */
    public void notifyDotMessage(int index, boolean isShow) {
        if (index < 0 || index >= getChildCount()) {
            return;
        }
        Object dot = getChildAt(index).getTag();
        if (dot instanceof View) {
            ((View) dot).setVisibility(isShow ? VISIBLE : GONE);
        }
    }
}
