package com.huawei.gallery.app.plugin;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.Toast;

import com.huawei.gallery.util.FontScaleUtils;

/**
 * An extra button of the photo browser's detail bar. The plug-in that owns it sets its icon and
 * may draw an overlay on top of the icon.
 */
public class PhotoExtraButton extends ImageView {
    private PhotoExtraButtonOverlay mOverlay;

    public PhotoExtraButton(Context context) {
        super(context);
    }

    public PhotoExtraButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoExtraButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * null removes the overlay.
     */
    public void setPhotoExtraButtonOverlay(PhotoExtraButtonOverlay overlay) {
        if (mOverlay != overlay) {
            mOverlay = overlay;
            invalidate();
        }
    }

    /**
     * With a large font scale a long press shows the button's description enlarged in a toast,
     * since the icon carries no text; otherwise a long press does nothing.
     */
    public void updateButtonAmplifyLongPressDisplay() {
        if (FontScaleUtils.isScaleHitLimit(getContext())) {
            setOnLongClickListener(view -> {
                CharSequence description = getContentDescription();
                if (TextUtils.isEmpty(description)) {
                    return false;
                }
                Toast.makeText(getContext(), description, Toast.LENGTH_SHORT).show();
                return true;
            });
        } else {
            setOnLongClickListener(null);
            setLongClickable(false);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mOverlay != null) {
            mOverlay.onDraw(getResources(), canvas);
        }
    }
}
