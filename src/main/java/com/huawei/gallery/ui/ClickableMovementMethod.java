/*
 * Adds tap handling for ClickableSpans on top of TextView scrolling, through one instance created
 * on first request and then shared. Scrolling sees every event first, and only events it does not
 * consume are checked for a link under the finger.
 */
package com.huawei.gallery.ui;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.MovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class ClickableMovementMethod extends ScrollingMovementMethod {
    private static ClickableMovementMethod sClickableInstance;

    public static MovementMethod getClickableInstance() {
        if (sClickableInstance == null) {
            sClickableInstance = new ClickableMovementMethod();
        }
        return sClickableInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (super.onTouchEvent(widget, buffer, event)) {
            return true;
        }
        if ((buffer == null) || (event == null) || (widget == null)) {
            return false;
        }
        int action = event.getAction();
        // The point is moved into layout coordinates by removing padding and adding scroll, then
        // mapped to a line and character offset. DOWN selects the first span there and UP runs its
        // onClick; both return true to consume the event, while touches off any span and other
        // actions return false.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int tmpX = (int) (event.getX());
            int tmpY = (int) (event.getY());

            tmpX -= widget.getTotalPaddingLeft();
            tmpY -= widget.getTotalPaddingTop();

            tmpX += widget.getScrollX();
            tmpY += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(tmpY);
            int off = layout.getOffsetForHorizontal(line, tmpX);

            ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
            if (links.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    links[0].onClick(widget);
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
                }
                return true;
            }
        }
        return false;
    }
}
