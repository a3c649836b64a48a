/*
 * Represents a lock screen picture as a URI image that also carries a type and a tag word from its
 * provider row. Liking sets or clears the mask 4 in that tag by updating the row. The item's copy
 * of the tag changes only when the provider reports an updated row.
 */
package com.android.gallery3d.data.keyguard;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.image.UriImage;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

/**
 * A picture of the magazine lock screen, read through the URI of its row. Its type tells where
 * it came from (0: the lock screen's own magazine pictures); bit 4 of its extra tag marks it
 * liked.
 */
public class KeyguardItem extends UriImage {
    private static final String TAG = LogTags.getAppTag("KeyguardItem");
    private static final int LIKE_FLAG = 4;

    private final Uri mRowUri;
    private final int mType;
    private int mExtraTag;

    public KeyguardItem(GalleryApp application, Path path, Uri rowUri, String contentType, int type,
            int extraTag) {
        super(application, path, rowUri, contentType);
        mRowUri = rowUri;
        mType = type;
        mExtraTag = extraTag;
    }

    public int getType() {
        return mType;
    }

    @Override
    public int getExtraTag() {
        return mExtraTag;
    }

    public void setAsKeyguardLike(Context context) {
        // For example, a tag of 1 becomes 5; liking an item that is already liked writes the same
        // value again.
        updateExtraTag(context, mExtraTag | LIKE_FLAG);
    }

    public void cancelKeyguardLike(Context context) {
        // For example, a tag of 5 becomes 1, leaving the other bits as they were.
        updateExtraTag(context, mExtraTag & ~LIKE_FLAG);
    }

    private void updateExtraTag(Context context, int extraTag) {
        ContentValues values = new ContentValues();
        values.put(Keyguard.COLUMN_EXTRA_TAG, extraTag);
        try {
            if (context.getContentResolver().update(mRowUri, values, null, null) > 0) {
                mExtraTag = extraTag;
                // A new data version is taken only after the provider reports an updated row, so
                // the item reads as changed only when the write went through.
                mDataVersion = nextVersionNumber();
            }
        } catch (IllegalArgumentException | SecurityException | UnsupportedOperationException e) {
            GalleryLog.warning(TAG, "cannot update the like of " + mPath + ": " + e.getMessage());
        }
    }
}
