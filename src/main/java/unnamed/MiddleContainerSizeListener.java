/*
 * Watches a view's size and, on each change, asks the owning FastPreviewFrameImpl's frameVideoView
 * to recompute its screen size, doing nothing while that view is absent.
 */
package unnamed;

import android.view.View;

import com.huawei.himovie.fastpreviewframe.abilityutils.LoggerEx;
import com.huawei.himovie.fastpreviewframe.impl.utils.SizeChangeListener;

class MiddleContainerSizeListener extends SizeChangeListener {
    final FastPreviewFrameImpl container;

    MiddleContainerSizeListener(FastPreviewFrameImpl container) {
        this.container = container;
    }

    @Override
    public void onSizeChanged(View sizeChangedView, int width, int height) {
        if (this.container.frameVideoView != null) {
            LoggerEx.i(FastPreviewFrameImpl.getLogTag(this.container),
                "MiddleContainer onSizeChanged width=" + width + ",height=" + height);
            // Always called with false; the new width and height are only logged.
            this.container.frameVideoView.updateScreenSize(false);
        }
    }
}
