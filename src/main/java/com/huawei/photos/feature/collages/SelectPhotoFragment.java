/*
 * Photo picker built on SlotAlbumHost that chooses collage material. It hands its selection
 * manager to the activity-scoped SelectMaterialViewModel, and adjusts the selection action bar,
 * the bottom padding and the root view id.
 */
package com.huawei.photos.feature.collages;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.SelectionMode;
import com.huawei.gallery.app.SlotAlbumHost;
import com.huawei.photos.R;

public class SelectPhotoFragment extends SlotAlbumHost {
    /**
     * The picker's selection is the collage's material: the material screen's view model follows
     * it (its strip, its count and Apply).
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so the same model outlives this fragment and can restore its
        // saved selection into the manager given here.
        new ViewModelProvider(requireActivity()).get(SelectMaterialViewModel.class)
                .setSelectionManager(getSelectionManager());
    }

    @Override
    protected void createActionMode() {
        super.createActionMode();
        // Changes the actions only when the current mode is a SelectionMode; other modes keep what
        // super set.
        if (mActionBar.getCurrentMode() instanceof SelectionMode) {
            ((SelectionMode) mActionBar.getCurrentMode()).setBothAction(Action.NO, Action.NONE);
        }
    }

    @Override
    protected void setWindowPadding(int windowTopHeight, View view, int gridBottomHeight) {
        super.setWindowPadding(windowTopHeight, view, gridBottomHeight);
        if (view != null) {
            // Overrides whatever bottom padding the parent applied and keeps the other three
            // sides.
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), 0);
        }
    }

    @Override
    protected int getViewId(String name) {
        int resId;
        // Only "gallery_main_root" maps to this screen's own root; every other name falls back to
        // the parent's lookup.
        switch (name) {
            case "gallery_main_root":
                resId = R.id.collage_select_root;
                break;
            default:
                resId = super.getViewId(name);
        }
        return resId;
    }
}
