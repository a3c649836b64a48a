/*
 * Opens the gallery picker once and finishes when it returns. mState is saved with the instance
 * state, so a resumed or recreated activity does not open a second picker.
 */
package com.android.gallery3d.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.materialselect.ThirdSelectSlotAlbumActivity;

/**
 * Sets the wallpaper from a photo of the gallery: it opens the gallery's picker for a wallpaper, where
 * a tap hands the photo to the wallpaper screen at once (WallpaperCustomProcess); it finishes when
 * the picker returns.
 */
public class Wallpaper extends Activity {
    private static final String TAG = LogTags.getAppTag("Wallpaper");
    private static final String KEY_STATE = "activity-state";
    private static final String KEY_FETCH_CONTENT_FOR_WALLPAPER = "fetch-content-for-wallpaper";
    private static final int REQUEST_PICK = 1;
    private static final int STATE_INIT = 0;
    private static final int STATE_PICKING = 1;

    private int mState = STATE_INIT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // A recreated activity whose picker is still open keeps STATE_PICKING and waits for
            // that picker's result.
            mState = savedInstanceState.getInt(KEY_STATE, STATE_INIT);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_STATE, mState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs again after the picker, so this check makes only the first resume launch
        // it.
        if (mState != STATE_INIT) {
            return;
        }
        Intent pick = new Intent(this, ThirdSelectSlotAlbumActivity.class).setAction(Intent.ACTION_GET_CONTENT)
                .setType("image/*").putExtra(KEY_FETCH_CONTENT_FOR_WALLPAPER, true);
        try {
            startActivityForResult(pick, REQUEST_PICK);
            // The state changes only after the picker has started, so a failed start never leaves
            // the activity waiting.
            mState = STATE_PICKING;
        } catch (ActivityNotFoundException | SecurityException e) {
            GalleryLog.error(TAG, "cannot open the picker: " + e.getMessage());
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, a cancel included, ends the activity; requestCode is not checked.
        finish();
    }
}
