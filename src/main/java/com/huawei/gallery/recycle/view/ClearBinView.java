/*
 * Shows the "clear all" button at the bottom of a recycle bin grid and works out its space. The
 * constructor binds the button from the given view, hides its container while the action bar mode
 * is a Selection, and sends clicks to the action manager. invalidate sets the container's bottom
 * margin by screen shape. getFooterHeight adds that margin to the last measured button height.
 * When the button height changes, the grid's last row of items is reported as changed.
 */
package com.huawei.gallery.recycle.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.ActionBarViewModel;
import com.huawei.gallery.actionbar.ActionManager;
import com.huawei.gallery.actionbar.mode.Selection;
import com.huawei.gallery.util.FontScaleUtils;
import com.huawei.gallery.util.UIUtils;
import com.huawei.gallery.view.actionview.SimpleActionView;
import com.huawei.photos.R;
import com.huawei.util.ProductShape;

import java.util.Objects;

public class ClearBinView extends SimpleActionView {
    private static final String TAG = LogTags.getAppTag(ClearBinView.class.getSimpleName());

    /**
     * These margins are in dp and are converted with dp2Px wherever they are applied.
     */
    private static final int BOTTOM_MARGIN_PORT = 48;

    private static final int BOTTOM_MARGIN_LAND = 24;

    private static final int FOOTER_EXTRA_MARGIN = 4;

    private final ActionManager mActionManager;

    private final ActionBarViewModel mActionBarViewModel;

    private final RecyclerView mGridView;

    private View mBtnContainer;

    private Button mClearAllBtn;

    /**
     * Holds the last measured button height; only the layout listener updates it, and it stays 0
     * before the first layout.
     */
    private int mBtnHeight;

    private int mBottomMargin;

    public ClearBinView(FragmentActivity activity, ActionManager actionManager, View view, boolean isGalleryBin,
            RecyclerView gridView) {
        super(activity);

        mActionManager = actionManager;
        mGridView = gridView;
        // The view model is fetched before the null checks, so it is set even when the view lacks
        // the button.
        mActionBarViewModel = new ViewModelProvider(Objects.requireNonNull(activity)).get(ActionBarViewModel.class);

        // These early returns leave the button unbound; invalidate and getFooterHeight treat a
        // null container as having no footer.
        if (view == null) {
            return;
        }

        mBtnContainer = view.findViewById(R.id.clear_all_container);
        mClearAllBtn = view.findViewById(R.id.clear_all_btn);

        if (mBtnContainer == null || mClearAllBtn == null) {
            return;
        }

        mActionBarViewModel.getModeLive().observe(Objects.requireNonNull(activity),
                modePair -> mBtnContainer.setVisibility(modePair.second instanceof Selection ? View.GONE
                        : View.VISIBLE));

        // This runs before any footer query so mBottomMargin already holds the orientation value.
        invalidate();

        FontScaleUtils.limitFontSizeToMid(mActivity, mClearAllBtn);
        mClearAllBtn.setText(isGalleryBin ? R.string.button_recentlydeletedclearall_gallery
                : R.string.button_recentlydeletedclearall_local);
        // The gallery and local labels both trigger the same clean action.
        mClearAllBtn.setOnClickListener(v -> mActionManager.doAction(Action.RECYCLE_CLEAN_BIN_GALLERY));
        mClearAllBtn.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            // Layout passes that do not change the height are ignored, so the grid is refreshed
            // only on real changes.
            if (mBtnHeight == mClearAllBtn.getHeight()) {
                return;
            }
            GalleryLog.debug(TAG,
                    "clear all button height: " + mBtnHeight + "->" + mClearAllBtn.getHeight());
            mBtnHeight = mClearAllBtn.getHeight();
            if (mGridView == null) {
                return;
            }
            RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter = mGridView.getAdapter();
            RecyclerView.LayoutManager manager = mGridView.getLayoutManager();
            if (adapter == null || !(manager instanceof GridLayoutManager)) {
                return;
            }
            int spanCount = ((GridLayoutManager) manager).getSpanCount();
            // Only the last spanCount positions are refreshed; 20 items with 4 spans gives
            // positions 16 to 19.
            adapter.notifyItemRangeChanged(adapter.getItemCount() - spanCount, spanCount);
        });
    }

    public int getFooterHeight() {
        if (mBtnContainer != null && mBtnContainer.getVisibility() == View.VISIBLE) {
            // With a 120 px button in portrait, the result is 120 plus dp2Px(52), which is the 48
            // dp margin plus 4 dp extra.
            return mBtnHeight + UIUtils.dp2Px(getActivity(), mBottomMargin + FOOTER_EXTRA_MARGIN);
        }
        return 0;
    }

    public final void invalidate() {
        if (mBtnContainer == null) {
            return;
        }
        // Portrait-like shapes get 48 dp, and all others get 24 dp.
        boolean isPort = ProductShape.checkIsPhonePortOrTahitiLikePhonePort(getActivity());
        mBottomMargin = isPort ? BOTTOM_MARGIN_PORT : BOTTOM_MARGIN_LAND;
        ViewGroup.LayoutParams layoutParams = mBtnContainer.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin =
                    UIUtils.dp2Px(getActivity(), mBottomMargin);
            mBtnContainer.setLayoutParams(layoutParams);
        }
    }
}
