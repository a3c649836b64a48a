/*
 * Activity for a third-party caller's material pick. It fills in defaults for button texts,
 * single-pick and distribution, builds a ThirdSelectModel from the extras, and forwards confirmed
 * paths to it. The result of a request-code-1000 screen either goes straight back to the caller or
 * rebuilds the dock bar selection. The selectable maximum is capped at 500.
 */
package com.huawei.gallery.app.materialselect;

import android.content.Intent;
import android.os.Bundle;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.SlotAlbumHost;
import com.huawei.gallery.app.materialselect.model.ThirdSelectModel;
import com.huawei.gallery.util.SafeIntent;
import com.huawei.photos.R;

import java.util.ArrayList;
import java.util.Optional;

public class ThirdSelectSlotAlbumActivity extends BaseSelectActivity {
    private static final int INITIAL_CAPACITY = 16;
    private static final String TAG = LogTags.getSelectTag("ThirdSelectSlotAlbumActivity");
    /**
     * Read from the launch extras in getIntentExtras, and false when the extra is absent.
     */
    private boolean mIsFromMeetimeStory;

    @Override
    protected void initModel() {
        SafeIntent intent = new SafeIntent(getIntent());
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            GalleryLog.debug(TAG, "initModel : bundle is null");
            return;
        }
        this.mSelectModel = new ThirdSelectModel(this, this, bundle);
    }

    @Override
    protected Optional<Bundle> getIntentExtras(Bundle savedInstanceState) {
        SafeIntent intent = new SafeIntent(getIntent());
        // The favorites shortcut action forces favorite material and marks the launch as coming
        // from that shortcut, overwriting any values already there.
        if ("hwgallery.intent.action.SHORT_CUT_FAVORITE".equals(intent.getAction())) {
            intent.putExtra("material_type_needed", "favorite");
            intent.putExtra("from-favorite-shortcut", true);
        }
        // The remaining defaults apply only where the caller set no value, so multi-pick stays off
        // unless it is requested.
        if (!intent.hasExtra("apply_text")) {
            intent.putExtra("apply_text", getResources().getString(R.string.selection_done));
        }
        if (!intent.hasExtra("empty_text")) {
            intent.putExtra("empty_text", getResources().getString(R.string.please_select_materials_you_want));
        }
        if (!intent.hasExtra("support-multipick-items")) {
            intent.putExtra("support-multipick-items", false);
        }
        if (!intent.hasExtra("is_support_distribute")) {
            intent.putExtra("is_support_distribute", true);
        }
        this.mIsFromMeetimeStory = intent.getBooleanExtra("is_from_meetime_story", false);
        return super.getIntentExtras(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1000 with RESULT_OK (-1) is handled here; every other result goes to
        // the superclass.
        if (requestCode == 1000 && resultCode == -1) {
            try {
                SafeIntent safeIntent = new SafeIntent(data);
                ArrayList<String> selectItem = safeIntent.getStringArrayListExtra("select-item-list");
                boolean isSendMsg = safeIntent.getBooleanExtra("is-send-msg", false);
                boolean isOrigin = safeIntent.getBooleanExtra("is-origin", false);
                // A missing list becomes empty, so a send returns no items and a rebuild leaves
                // the selection cleared.
                if (selectItem == null) {
                    selectItem = new ArrayList<>(INITIAL_CAPACITY);
                }
                // When the result asks to send, the item strings and the original-size flag go
                // back to this activity's caller, and the activity finishes.
                if (isSendMsg) {
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("select-item-list", selectItem);
                    intent.putExtra("is-origin", isOrigin);
                    setResult(-1, intent);
                    Utils.safeFinishActivity(this);
                } else if (this.mContent instanceof SlotAlbumHost) {
                    ((SlotAlbumHost) this.mContent).getSelectionManager().clear();
                    for (String selectedPathString : selectItem) {
                        this.mSelectDockBar.toggle(Path.fromString(selectedPathString));
                    }
                    this.mSelectDockBar.setIsCheckedFullSize(isOrigin);
                }
            } catch (IndexOutOfBoundsException ex) {
                GalleryLog.error(TAG, "onActivityResult IndexOutOfBoundsException");
            } catch (Exception e) {
                GalleryLog.error(TAG, "onActivityResult Exception");
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected int getAvailableMaxSelectNumber(int num) {
        int availableMaxSelectNumber = super.getAvailableMaxSelectNumber(num);
        // The superclass limit is clamped: 800 becomes 500, while 300 stays 300.
        if (availableMaxSelectNumber > 500) {
            availableMaxSelectNumber = 500;
        }
        return availableMaxSelectNumber;
    }

    @Override
    public void doDataProcessAndSetResult(ArrayList<Path> arrayList) {
        // Relies on initModel having created the model.
        this.mSelectModel.dataProcess(arrayList);
    }
}
