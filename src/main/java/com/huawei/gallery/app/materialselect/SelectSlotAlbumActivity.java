/*
 * Activity for choosing material slots. It fills in video-edit defaults in its launch extras and
 * builds a SelectSlotAlbumModel from those extras. When the user confirms, it sends two
 * selection-count reports and then hands the chosen paths to that model. If the new video editor
 * is not supported, the apply button shows a guide dialog instead.
 */
package com.huawei.gallery.app.materialselect;

import android.os.Bundle;
import android.view.View;

import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.google.gson.JsonObject;
import com.huawei.gallery.app.materialselect.model.SelectSlotAlbumModel;
import com.huawei.gallery.photomore.video.util.VideoStoryUtils;
import com.huawei.gallery.util.SafeIntent;
import com.huawei.util.VideoEditorUtils;

import java.util.ArrayList;
import java.util.Optional;

public class SelectSlotAlbumActivity extends BaseSelectActivity {
    private static final String TAG = LogTags.getSelectTag("SelectSlotAlbumActivity");

    @Override
    protected void initModel() {
        // Without extras no model is built, and doDataProcessAndSetResult then only logs instead
        // of processing.
        SafeIntent intent = new SafeIntent(getIntent());
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            GalleryLog.debug(TAG, "initModel : bundle is null");
            return;
        }
        this.mSelectModel = new SelectSlotAlbumModel(this, this, bundle);
    }

    @Override
    public void onApplyTextClick(View view) {
        // On devices without the new video editor, the guide dialog replaces the normal apply step
        // entirely.
        if (!VideoEditorUtils.isSupportNewVideoEditor()) {
            VideoStoryUtils.showVideoEditorGuideDialog(this);
        } else {
            super.onApplyTextClick(view);
        }
    }

    @Override
    protected Optional<Bundle> getIntentExtras(Bundle savedInstanceState) {
        SafeIntent intent = new SafeIntent(getIntent());
        // Each default is added only when its key is absent, so any value set by the launching
        // caller is kept. The defaults are put before the superclass reads the extras.
        if (!intent.hasExtra("return-uris-for-videoedit")) {
            intent.putExtra("return-uris-for-videoedit", true);
        }
        if (!intent.hasExtra("is_support_distribute")) {
            intent.putExtra("is_support_distribute", true);
        }
        if (!intent.hasExtra("is_need_set_result_and finish")) {
            intent.putExtra("is_need_set_result_and finish", true);
        }
        return super.getIntentExtras(savedInstanceState);
    }

    @Override
    public void doDataProcessAndSetResult(ArrayList<Path> arrayList) {
        JsonObject data;
        // A null list ends here, before either report is sent.
        if (arrayList == null) {
            return;
        }
        data = new JsonObject();
        // The first report counts this selection plus the imported items, and the second counts
        // only this selection. For example, 3 chosen and 2 imported give 5 and 3.
        data.addProperty("material",
                Integer.valueOf(arrayList.size() + this.mSelectionParameter.getImportedListsSize()));
        ReportToBigDataUtils.report(357, data.toString());
        data = new JsonObject();
        data.addProperty("material", Integer.valueOf(arrayList.size()));
        ReportToBigDataUtils.report(762, data.toString());
        if (this.mSelectModel != null) {
            this.mSelectModel.dataProcess(arrayList);
            return;
        }
        GalleryLog.debug(TAG, "mSelectModel is null");
    }
}
