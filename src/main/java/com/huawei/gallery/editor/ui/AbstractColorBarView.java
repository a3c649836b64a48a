package com.huawei.gallery.editor.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * A color picker bar of the paint brush: the bar shows COLOR_SET in equal slots and answers, for
 * the selected slot, the brush color at the same index of TEXT_COLOR_SET.
 */
public abstract class AbstractColorBarView extends View {
    /**
     * Colors of the slots as the bar shows them, left to right.
     */
    protected static final int[] COLOR_SET = {
            Color.WHITE, Color.BLACK, 0xFFE84026, 0xFFFF9500, 0xFFFFD60A, 0xFF41BA41, 0xFF007DFF,
            0xFF8A2BE2
    };
    /**
     * The brush color that each slot gives, index for index with COLOR_SET.
     */
    protected static final int[] TEXT_COLOR_SET = COLOR_SET.clone();

    public AbstractColorBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The brush color of the selected slot.
     */
    public abstract int getColor();

    /**
     * The index of the selected slot, or -1 when none is selected.
     */
    public abstract int getColorIndex();
}
