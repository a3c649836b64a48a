/*
 * Forwards layout changes of a watched view to FastPreviewFrameImpl.dispatchSizeChanged, and skips
 * the call when both the activity's orientation and the view's bounds are unchanged.
 */
package unnamed;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.huawei.himovie.fastpreviewframe.abilityutils.CastUtils;
import com.huawei.himovie.fastpreviewframe.abilityutils.LoggerEx;

class LayoutChangeListener implements View.OnLayoutChangeListener {
    final FastPreviewFrameImpl owner;

    LayoutChangeListener(FastPreviewFrameImpl owner) {
        this.owner = owner;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
        int oldBottom) {
        // A null result leaves no activity to read the orientation from, so the event is logged
        // and dropped.
        FragmentActivity activity = CastUtils.cast(owner.initParam.getContext(), FragmentActivity.class);
        if (activity == null) {
            LoggerEx.e(FastPreviewFrameImpl.getLogTag(owner), "onSizeChanged error!");
            return;
        }
        // The event is ignored only when the orientation still matches owner.currentOrientation
        // and all four edges equal their old values; a change in either one triggers a dispatch.
        if (activity.getResources().getConfiguration().orientation == owner.currentOrientation && left == oldLeft
            && right == oldRight && top == oldTop && bottom == oldBottom) {
            return;
        }
        FastPreviewFrameImpl.dispatchSizeChanged(owner, activity);
    }
}
