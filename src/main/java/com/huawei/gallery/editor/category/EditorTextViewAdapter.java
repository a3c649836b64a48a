/*
 * Adapts editor actions into EditorTextView buttons and keeps one of them marked as selected.
 * getView configures each view from its action, tags it with its position and routes clicks to the
 * base selection unless selection is frozen. invalidateView finds a position's view in either a
 * ListView or a BaseViewTrack and restyles it as selected or plain by comparing its tag with
 * mSelectedPosition.
 */
package com.huawei.gallery.editor.category;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.huawei.gallery.editor.ui.AspectInfo;
import com.huawei.gallery.util.ColorfulUtils;

public class EditorTextViewAdapter extends BaseViewAdapter {

    /**
     * While true, clicks are ignored and the selection does not change.
     */
    private boolean isFreezeSelection = false;

    public EditorTextViewAdapter(Context context, BaseViewAdapter container) {
        super(context, container);
    }

    public void setFreezeSelection(boolean isFreezeSelection) {
        this.isFreezeSelection = isFreezeSelection;
    }

    @Override
    public void initializeSelection() {
        // Selects the first item and restyles only that position.
        setSelectedPosition(0);
        invalidateView(0);
    }

    @Override
    public void initializeSelection(int position) {
        setSelectedPosition(position);
        invalidateView(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        EditorTextView view;
        if (convertView == null) {
            // A recycled convertView is reused, and setAttributes below rewrites all of its layout
            // and content.
            view = new EditorTextView(getContext());
        } else {
            view = (EditorTextView) convertView;
        }

        Action action = getItem(position);

        // The view's current id is passed in and then written back by setAttributes, so reuse
        // keeps the id unchanged.
        EditorIconData iconData = new EditorIconData(view.getId(), action.getRepresentation()
                .getOverlayId(), action.getRepresentation().getTextId());

        // Passes false for startSeparate and true for endSeparate to the margin helpers.
        view.setAttributes(iconData, position, getCount(), false, true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFreezeSelection) {
                    setSelected(v);
                }
            }
        });
        // invalidateView compares this tag with mSelectedPosition to decide the styling.
        view.setTag(Integer.valueOf(position));
        view.invalidate();
        return view;
    }

    @Override
    public void invalidateView(int position) {

        View view;
        // ListView children exist only for visible rows, so the position is offset by the first
        // visible one; example: position 12 with first visible 10 is child 2.
        if (mContainer instanceof ListView) {
            ListView listView = (ListView) mContainer;
            int firstChild = listView.getFirstVisiblePosition();
            view = listView.getChildAt(position - firstChild);
        } else {
            view = ((BaseViewTrack) mContainer).getChildAt(position);
        }
        // An off-screen or missing view has nothing to restyle, so it returns.
        if (view == null) {
            return;
        } else {
            if (view instanceof EditorTextView) {
                // The selected item gets the pressed colour and the recoloured pressed drawable;
                // the others get the alpha colour and the plain overlay.
                if ((Integer) view.getTag() == mSelectedPosition) {
                    ((EditorTextView) view).setTextColor(AspectInfo.getPressedColor());

                    ((EditorTextView) view)
                            .setCompoundDrawablesWithIntrinsicBounds(
                                    null,
                                    ColorfulUtils.mappingColorfulDrawableForce(getContext(),
                                            getItem(position).getRepresentation()
                                                    .getOverlayPressedId()), null, null);
                    view.setSelected(true);
                } else {
                    ((EditorTextView) view).setTextColor(AspectInfo.getAlphaColor());
                    ((EditorTextView) view)
                            .setCompoundDrawablesWithIntrinsicBounds(
                                    0,
                                    (getItem(position).getRepresentation())
                                            .getOverlayId(), 0, 0);
                    view.setSelected(false);
                }
            }

            view.invalidate();
        }
    }

}
