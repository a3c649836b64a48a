/*
 * Builds and drives the editor's tool bar: a footer whose base row and "more" row get one
 * clickable view for each entry of the listener's icon data, plus head and foot fade animations.
 * show() rebuilds the container on the first showing or when portrait/landscape differs from the
 * value hide() stored in the transition store under ORI, because the foot layout depends on
 * orientation. After the first showing, head and foot use short fades instead of the superclass
 * animations, and reset() brings back the first-time path. Face detection results and save/restore
 * switch the enabled state of specific tool views.
 */
package com.huawei.gallery.editor.ui;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.gallery3d.util.GalleryUtils;
import com.huawei.util.ProductShape;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.MultiWindowStatusHolder;
import com.huawei.gallery.editor.aiproducer.AiProducerDataAdapter;
import com.huawei.gallery.editor.animation.EditorAnimation;
import com.huawei.gallery.editor.category.EditorIconData;
import com.huawei.gallery.editor.category.EditorTextView;
import com.huawei.gallery.editor.glrender.BaseRender;
import com.huawei.gallery.editor.utils.EditorConstant;
import com.huawei.gallery.editor.utils.EditorUtils;

public class EditToolsUIController extends EditorUIController {
    private static final String ORI = LogTags.getEditorTag("ORI");

    private static final int EDITORLAYOUT_MARGIN_START = GalleryUtils.dpToPixel(20);

    private static final int BASE_FOOT_TOOLS_SIZE = 4;
    private static final int BASE_FOOT_TOOLS_SIZE_WITH_AIP = 5;

    private LinearLayout mEditorMoreToolsLayout;
    private LinearLayout mEditorBaseToolsLayout;
    private EditToolsListener mEditToolsListener;
    /**
     * True until the first show() finishes; while true, show() discards any existing container and
     * the animation overrides defer to the superclass.
     */
    private boolean mIsFirst = true;

    private static final int WINDOW_SUSPENDED = 102;
    private Activity mActivity;

    /**
     * The context is kept as an Activity only when it is one; otherwise the split-window check in
     * initToolsLayout treats the window as not suspended.
     */
    public EditToolsUIController(Context context,
                                 ViewGroup parentLayout, EditToolsListener listener,
                                 BaseRender.EditorViewDelegate editorViewDelegate) {
        super(context, parentLayout, listener, editorViewDelegate);
        mEditToolsListener = listener;
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        } else {
            mActivity = null;
        }
    }

    @Override
    protected boolean hasFootAction() {
        return false;
    }

    /**
     * The view with id 13 is touched only in beauty mode: it follows enable when the update
     * succeeded and is disabled otherwise. The view with id 5 always follows enable. With no
     * container this does nothing.
     */
    public void onDetectedFace(boolean enable, boolean isBeauty, boolean updatedSucess) {
        if (mContainer == null) {
            return;
        }
        if (isBeauty) {
            View view = mContainer.findViewById(13);
            if (view != null) {
                if (updatedSucess) {
                    boolean showFaceRemove = enable;
                    updateEditorTextView(view, showFaceRemove);
                } else {
                    updateEditorTextView(view, false);
                }
            }
        }

        View view = mContainer.findViewById(5);
        if (view != null) {
            updateEditorTextView(view, enable);
        }
    }

    @Override
    public void show() {
        if (mContainer != null) {
            Boolean pre = (Boolean) mTransitionStore.get(ORI);
            // Rebuild when no orientation was recorded, when it changed since hide(), or on the
            // first showing; the setVisibility call after super.show() relies on the container
            // having been created again.
            if (pre == null || pre != mEditorViewDelegate.isPort() || mIsFirst) {
                mParentLayout.removeView(mContainer);
                mContainer = null;
            }
        }
        super.show();
        mContainer.setVisibility(View.VISIBLE);
        mIsFirst = false;
    }

    @Override
    public void hide() {
        super.hide();
        // Records the orientation at hide time so the next show() can tell whether the layout must
        // be rebuilt.
        mTransitionStore.put(ORI, mEditorViewDelegate.isPort());
    }

    @Override
    protected void showHeadAnime() {
        if (mIsFirst) {
            super.showHeadAnime();
        } else {
            EditorAnimation.startFadeAnimationForViewGroup(mHeadGroupView,
                    1,
                    350, 100, null);
        }
    }

    @Override
    protected void hideHeadAnime() {
        if (mIsFirst) {
            super.hideHeadAnime();
        } else {
            EditorAnimation.startFadeAnimationForViewGroup(mHeadGroupView,
                    2, 200,
                    0, new EditorAnimation.EditorAnimationListener() {
                        @Override
                        public void onAnimationEnd() {
                            // The container is hidden at the end of the fade only if mListener no
                            // longer reports itself active by then.
                            if (mListener.isActive()) {
                                return;
                            }
                            if (mContainer != null) {
                                mContainer.setVisibility(View.GONE);
                            }
                        }
                    });
        }
    }

    @Override
    protected void saveUIController() {
        // Stores the enabled state of view 5 under "boolean_value" for restoreUIController; if the
        // view is missing, nothing is stored.
        View view = mContainer.findViewById(5);
        if (view != null) {
            mTransitionStore.put("boolean_value", view.isEnabled());
        }
    }

    @Override
    protected void restoreUIController() {
        Object value = mTransitionStore.get("boolean_value");
        // Only a stored Boolean is restored; any other value leaves the view as it is.
        if (value instanceof Boolean) {
            View view = mContainer.findViewById(5);
            view.setEnabled((Boolean) value);
        }
    }

    @Override
    protected void showFootAnime() {
        if (mIsFirst) {
            super.showFootAnime();
        } else {
            EditorAnimation.startFadeAnimationForViewGroup(mFootGroupRoot,
                    1,
                    400,
                    0, mShowFootAnimeListener);
        }
    }

    @Override
    protected void hideFootAnime() {
        if (mIsFirst) {
            super.hideFootAnime();
        } else {
            EditorAnimation.startFadeAnimationForViewGroup(mFootGroupRoot,
                    2,
                    200,
                    0, null);
        }
    }

    private void updateEditorTextView(View view, boolean isEnabled) {
        view.setEnabled(isEnabled);
    }

    @Override
    protected void inflateFootLayout() {
        super.inflateFootLayout();
        initToolsLayout();
    }

    @Override
    protected int getFootLayout() {
        // Portrait and landscape use different foot layouts, which is why show() rebuilds the
        // container when the orientation changes.
        int layout = mEditorViewDelegate.isPort() ?
                -2079719386 :
                -2079719385;
        return layout;
    }

    @Override
    public int getSubMenuHeight() {
        // Phones add MENU_HEIGHT; tablets and large foldables add the smaller
        // SUB_MENU_HEIGHT_SMALL instead.
        if (!ProductShape.isTabletProduct(mContext) && !ProductShape.isLargeFoldableProduct()) {
                        return super.getSubMenuHeight() + EditorConstant.MENU_HEIGHT;
        } else {
                        return super.getSubMenuHeight() + EditorConstant.SUB_MENU_HEIGHT_SMALL;
        }
    }

    private void initToolsLayout() {
        mEditorMoreToolsLayout = (LinearLayout) mContainer.findViewById(-2079850333);
        mEditorBaseToolsLayout = (LinearLayout) mContainer.findViewById(-2079850334);
        // On full-display devices both rows get a start margin of 20dp in pixels, but the
        // more-tools row is left alone when the split window position is 5. The margin is applied
        // only when the row's params are FrameLayout params.
        if (ProductShape.isFullDisplay()) {
            boolean isSuspended = (mActivity != null && MultiWindowStatusHolder.getSplitWindowPosition(mActivity)
                    == 5);
            if (!isSuspended) {
                if (mEditorMoreToolsLayout.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                    FrameLayout.LayoutParams params =
                            (FrameLayout.LayoutParams) mEditorMoreToolsLayout.getLayoutParams();
                    params.setMarginStart(EDITORLAYOUT_MARGIN_START);
                    mEditorMoreToolsLayout.setLayoutParams(params);
                }
            }
            if (mEditorBaseToolsLayout.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams params =
                        (FrameLayout.LayoutParams) mEditorBaseToolsLayout.getLayoutParams();
                params.setMarginStart(EDITORLAYOUT_MARGIN_START);
                mEditorBaseToolsLayout.setLayoutParams(params);
            }
        }
        initFootBranchLayout();
    }

    @Override
    protected void initFootBranchLayout() {
        SparseArray<EditorIconData> baseToolArray = mEditToolsListener.getIconDataContainer();
        // With no icon data, both rows stay empty and their gravity is not set.
        if (baseToolArray == null) {
            return;
        }
        int length = baseToolArray.size();
        // Entries are placed in SparseArray index order, which is ascending key order. The first
        // baseFootToolSize entries go to the base row, the rest to the more row. Example: with 7
        // entries and the AI producer not ready, indices 0–3 go to the base row and 4–6 to the
        // more row; when it is ready, 0–4 go to the base row and 5–6 to the more row.
        for (int i = 0; i < length; i++) {
            EditorIconData iconData = baseToolArray.get(baseToolArray.keyAt(i));
            EditorTextView branch = new EditorTextView(mContext);
            // The view id comes from the position i, not from the array key.
            branch.setId(EditorUtils.getViewId(i));
            int baseFootToolSize = GalleryUtils.IS_SUPPORT_AI_PRODUCER && AiProducerDataAdapter.isAlgoReady() ?
                    BASE_FOOT_TOOLS_SIZE_WITH_AIP : BASE_FOOT_TOOLS_SIZE;
            if (i < baseFootToolSize) {
                                branch.setAttributes(iconData, i, baseFootToolSize, true, false);
                branch.setOnClickListener(mEditToolsListener.getClickListener());
                // Weight 1 makes the base-row tools share the row width equally.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(branch.
                        getLayoutParams().width, branch.getLayoutParams().height, 1.0F);
                branch.setLayoutParams(params);
                // The entry with key 4 starts selected, but only when it lands in the base row.
                if (baseToolArray.keyAt(i) == 4) {
                    branch.setSelected(true);
                }
                mEditorBaseToolsLayout.addView(branch);
            } else {
                // More-row entries receive the total entry count rather than the base-row count.
                branch.setAttributes(iconData, i, baseToolArray.size(), false, true);
                branch.setOnClickListener(mEditToolsListener.getClickListener());
                mEditorMoreToolsLayout.addView(branch);
            }
        }
        mEditorMoreToolsLayout.setGravity(Gravity.CENTER);
        mEditorBaseToolsLayout.setGravity(Gravity.BOTTOM);
    }

        public LinearLayout getEditorMoreToolsLayout() {
        return mEditorMoreToolsLayout;
    }

        /**
         * Makes the next show() rebuild the container and use the first-time animations again.
         */
        public void reset() {
        mIsFirst = true;
    }

        /**
         * Detaches and drops the container so the next show() builds a new one.
         */
        public void onLeaveEditor() {
        mParentLayout.removeView(mContainer);
        mContainer = null;
    }

        /**
         * Supplies the tool icon data and the single click listener shared by every tool view.
         */
        public interface EditToolsListener extends EditorUIController.Listener {
                        SparseArray<EditorIconData> getIconDataContainer();
                        View.OnClickListener getClickListener();
        }
}
