/*
 * Posted by BaseFastScroller after its hide delay; when run it fades the thumb out over 500 ms.
 */
package com.huawei.gallery.view.ui.fastscroller;

class HideRunnable implements Runnable {
    final BaseFastScroller scroller;

    HideRunnable(BaseFastScroller baseFastScroller) {
        scroller = baseFastScroller;
    }

    @Override
    public void run() {
        // hide duration in milliseconds
        scroller.hide(500);
    }
}
