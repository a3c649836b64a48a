/*
 * Supplies the relation labels of the confirmation dialog to its tag flow layout, inflating one
 * rename_tv view per label with the label text, plus a Nova background on Nova-brand devices.
 */
package com.huawei.gallery.photoshare.ui;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.huawei.gallery.people.FlowLayout;
import com.huawei.gallery.people.TagAdapter;
import com.huawei.photos.R;
import com.huawei.util.SystemPropertiesManager;

class RelationTagAdapter extends TagAdapter<String> {
    final Context context;
    final RelationConfirmDialogHelper helper;

    RelationTagAdapter(RelationConfirmDialogHelper helper, SparseArray mVals, Context context) {
        super(mVals);
        this.helper = helper;
        this.context = context;
    }

    @Override
    public View getView(FlowLayout parent, int position, String relation) {
        // Uses the helper's flow layout as the inflate parent, so that layout must already be
        // bound; false leaves attaching the view to the flow layout.
        View tv = LayoutInflater.from(context).inflate(R.layout.rename_tv, helper.mFlowLayout, false);
        if (tv instanceof TextView) {
            ((TextView) tv).setText(relation);
        }
        if (SystemPropertiesManager.getInstance().isNovaBrand()) {
            if (context.getResources() != null) {
                tv.setBackgroundResource(R.drawable.tag_nova_bg);
            }
        }
        return tv;
    }
}
