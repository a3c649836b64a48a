/*
 * Slot album selection screen that calls setTheme with FaCardTheme before super.onCreate, so the
 * theme applies to everything the parent sets up, and that supplies a default for one extra before
 * the parent reads the extras.
 */
package com.huawei.gallery.app;

import android.os.Bundle;

import com.huawei.gallery.app.materialselect.SelectSlotAlbumActivity;
import com.huawei.gallery.util.SafeIntent;
import com.huawei.photos.R;

import java.util.Optional;

public class FaSelectSlotAlbumActivity extends SelectSlotAlbumActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.FaCardTheme);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Optional<Bundle> getIntentExtras(Bundle extras) {
        SafeIntent data = new SafeIntent(getIntent());
        // When the launching intent lacks this flag, the wrapper gets it as false before the
        // parent's getIntentExtras runs.
        if (!data.hasExtra("is_need_set_result_and finish")) {
            data.putExtra("is_need_set_result_and finish", false);
        }
        return super.getIntentExtras(extras);
    }
}
