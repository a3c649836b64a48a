/*
 * A media set with no items of its own, used as an action or divider entry in album lists. The
 * integer type fixed at construction decides the display name, whether the entry counts as a
 * divider, its tip text and what function does when tapped. reload returns the current data
 * version unchanged, so a new version only appears if a subclass bumps it. The header counters and
 * special-album positions are stored as callers set them and are never computed here.
 */
package com.android.gallery3d.data.album;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.fyusion.sdk.R;
import com.huawei.gallery.media.GalleryShareInfo;
import com.huawei.gallery.photoshare.ui.PhotoShareCreateNewShareActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VirtualFunctionalAlbum extends MediaSet {
    private final GalleryApp mApplication;
    /**
     * Compared against literal values throughout; any value not matched gets an empty name, empty
     * tip, no action and non-divider status.
     */
    private final int mType;
    /**
     * For a header entry of an album list: how many virtual and real albums the list holds, and
     * where its special albums (dividers and the like) stand.
     */
    private int mVirtualCount = 0;
    /**
     * Like mVirtualCount, written only through its setter.
     */
    private int mActualCount = 0;
    /**
     * Starts empty; the setter replaces it with the caller's list rather than copying it.
     */
    private List<Integer> mPositionOfSpecialAlbum = new ArrayList<>();

    public VirtualFunctionalAlbum(Path path, GalleryApp application, int type) {
        super(path, nextVersionNumber());
        mApplication = application;
        mType = type;
    }

    @Override
    public int getMediaItemCount() {
        // Always 0, while getTotalMediaItemCount can be non-zero for type 11.
        return 0;
    }

    @Override
    public int getTotalMediaItemCount() {
        // Stays 0 for every type but 11, which counts all share-info rows by querying with null
        // arguments.
        int mediaCount = 0;
        if (mType == 11) {
            // add share photos item
            mediaCount = GalleryShareInfo.query(null, null, null).size();
        }
        return mediaCount;
    }

    @Override
    public String getName() {
        // Returned unchanged for types without a matching branch.
        String name = "";
        if (mType == 9) {
            name = mApplication.getResources().getString(R.string.create_share_album_title);
        } else if (mType == 10) {
            name = mApplication.getResources().getString(R.string.list_divide_title_more_album);
            // Types 10 and 14 are upper-cased using the default locale; the other names keep their
            // resource casing.
            name = name.toUpperCase(Locale.getDefault());
        } else if (mType == 14) {
            name = mApplication.getResources().getString(R.string.photoshare_system_album);
            name = name.toUpperCase(Locale.getDefault());
        } else if (mType == 11) {
            name = mApplication.getResources().getString(R.string.list_divide_title_share_album);
        } else if (mType == 12) {
            name = mApplication.getResources().getString(R.string.list_divide_title_recent_delete);
        } else if (mType == 21) {
            name = mApplication.getResources().getString(R.string.distribute_share_other_devices);
        }
        return name;
    }

    /**
     * Only type 9 acts, starting the create-share activity with "createNewShare" set to false; a
     * null activity or any other type does nothing.
     */
    public void function(Activity activity) {
        if (null == activity  ) {
            return;
        }
        Intent intent = new Intent();
        Bundle extras = new Bundle();
        if (mType == 9) {
            intent.setClass(activity, PhotoShareCreateNewShareActivity.class);
            extras.putBoolean("createNewShare", false);
            intent.putExtras(extras);
            activity.startActivity(intent);
        }

    }
    public String getTipText() {
        // Empty unless the type is 9.
        String tipText = "";
        if (mType == 9) {
            tipText = mApplication.getResources().getString(
                    R.string.photoshare_guide_tips);
        }
        return tipText;
    }

    public boolean isDivideAlbum() {
        // Types 21, 11, 10, 14 and 17 are dividers; 9 and 12 are not, even though they have names.
        boolean divide = mType == 21
                || mType == 11
                || mType == 10
                || mType == 14
                || mType == 17;
        return divide;
    }

    @Override
    public long reload() {
        // No reloading work; the version only changes when something else assigns mDataVersion.
        return mDataVersion;
    }

    @Override
    public long getSupportedOperations() {
        return 0;
    }

    @Override
    public boolean isLeafAlbum() {
        return true;
    }

    @Override
    public boolean isVirtual() {
        return true;
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        // Passes straight through to MediaSet's implementation.
        ArrayList<MediaItem> mediaItems = super.getMediaItem(start, count);
        return mediaItems;
    }

    public int getType() {
        return mType;
    }

    public int getVirtualCount() {
        return mVirtualCount;
    }

    public void setVirtualCount(int virtualCount) {
        mVirtualCount = virtualCount;
    }

    public int getActualCount() {
        return mActualCount;
    }

    public void setActualCount(int actualCount) {
        mActualCount = actualCount;
    }

    public List<Integer> getmPositionOfSpecialAlbum() {
        // Returns the held list itself, so changes made through it show up here.
        return mPositionOfSpecialAlbum;
    }

    public void setmPositionOfSpecialAlbum(List<Integer> positions) {
        mPositionOfSpecialAlbum = positions;
    }
}
