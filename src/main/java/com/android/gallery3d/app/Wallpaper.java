package com.android.gallery3d.app;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.materialselect.BaseSelectActivity;

import java.io.IOException;
import java.io.InputStream;

/**
 * Sets the wallpaper from a photo of the gallery: it opens the gallery's picker (a tap picks the
 * photo at once), then hands the picked photo to the system's crop-and-set screen, or, where the
 * device has none, sets it as it is; then it finishes.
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
        if (mState != STATE_INIT) {
            return;
        }
        Intent pick = new Intent(this, BaseSelectActivity.class).setAction(Intent.ACTION_GET_CONTENT)
                .setType("image/*").putExtra(KEY_FETCH_CONTENT_FOR_WALLPAPER, true);
        try {
            startActivityForResult(pick, REQUEST_PICK);
            mState = STATE_PICKING;
        } catch (ActivityNotFoundException | SecurityException e) {
            GalleryLog.error(TAG, "cannot open the picker: " + e.getMessage());
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri picked = data == null ? null : data.getData();
        if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && picked != null) {
            setWallpaper(picked);
        }
        finish();
    }

    private void setWallpaper(Uri picked) {
        WallpaperManager manager = WallpaperManager.getInstance(this);
        try {
            startActivity(manager.getCropAndSetWallpaperIntent(picked));
            return;
        } catch (IllegalArgumentException | ActivityNotFoundException e) {
            GalleryLog.info(TAG, "no crop-and-set screen, setting the photo as it is");
        }
        try (InputStream in = getContentResolver().openInputStream(picked)) {
            if (in != null) {
                manager.setStream(in);
            }
        } catch (IOException | SecurityException e) {
            GalleryLog.error(TAG, "cannot set the wallpaper: " + e.getMessage());
        }
    }
}
