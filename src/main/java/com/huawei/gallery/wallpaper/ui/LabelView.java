package com.huawei.gallery.wallpaper.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A label over the wallpaper preview that tells the user how setting the wallpaper went. It may be
 * shown from any thread.
 */
public class LabelView extends TextView {
    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the text on the label.
     */
    public void show(final String text) {
        post(new Runnable() {
            @Override
            public void run() {
                setText(text);
                setVisibility(View.VISIBLE);
            }
        });
    }
}
