/*
 * Wraps an incoming Intent in a copy of itself whose extra getters catch any RuntimeException, log
 * only the exception's class name and return the caller's default, or null where there is none.
 * Writes take the other path: each overridden put first goes through mirror to the original intent
 * held in mSource, then to this copy, so both carry the same extras afterwards. Reads only ever
 * touch the copy. A maintainer adding a getter or setter should follow the same pattern: wrap the
 * super read in try/catch, or mirror the write before calling super.
 */
package com.huawei.gallery.util;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

import java.util.ArrayList;
import java.util.function.Consumer;

/**
 * An Intent whose extras can be read without throwing. Extras that come from another app are
 * unparcelled on first access, and a class this app does not know, or a damaged parcel, makes
 * every read throw; here such a read is logged and gives the default value instead. A null intent
 * becomes an empty one.
 */
public class SafeIntent extends Intent {
    private static final String TAG = LogTags.getAppTag("SafeIntent");

    /**
     * The intent passed in, kept as given (null stays null); only mirror uses it, and it is never
     * read from.
     */
    private final Intent mSource;

    /**
     * Reads the given intent safely; extras put through this one are written to it as well, so
     * that a screen's defaults put through a SafeIntent of getIntent() stay in its intent.
     */
    public SafeIntent(Intent intent) {
        // A null intent is swapped for an empty one before copying, so every getter below works on
        // an intent with no extras and returns its default.
        super(intent == null ? new Intent() : intent);
        // Keeps the caller's reference, not the empty replacement, so writes on a SafeIntent built
        // from null stay in this copy alone.
        mSource = intent;
    }

    /**
     * Makes the same write on the intent this one was made from.
     */
    private void mirror(Consumer<Intent> write) {
        // With no source intent the write is skipped and only the super call in the caller takes
        // effect.
        if (mSource != null) {
            write.accept(mSource);
        }
    }

    @Override
    public Intent putExtra(String name, boolean value) {
        // The source is written before this copy, so a later getIntent() on the screen sees the
        // same value as this object; the return is this copy, for chaining.
        mirror(source -> source.putExtra(name, value));
        return super.putExtra(name, value);
    }

    @Override
    public Intent putExtra(String name, int value) {
        mirror(source -> source.putExtra(name, value));
        return super.putExtra(name, value);
    }

    @Override
    public Intent putExtra(String name, long value) {
        mirror(source -> source.putExtra(name, value));
        return super.putExtra(name, value);
    }

    @Override
    public Intent putExtra(String name, String value) {
        mirror(source -> source.putExtra(name, value));
        return super.putExtra(name, value);
    }

    @Override
    public Intent putStringArrayListExtra(String name, ArrayList<String> value) {
        mirror(source -> source.putStringArrayListExtra(name, value));
        return super.putStringArrayListExtra(name, value);
    }

    @Override
    public Intent putIntegerArrayListExtra(String name, ArrayList<Integer> value) {
        mirror(source -> source.putIntegerArrayListExtra(name, value));
        return super.putIntegerArrayListExtra(name, value);
    }

    @Override
    public Intent putExtras(Bundle extras) {
        // The same Bundle is handed to both intents; each merges its entries into its own extras.
        mirror(source -> source.putExtras(extras));
        return super.putExtras(extras);
    }

    @Override
    public Bundle getExtras() {
        // Null on failure is the same answer as for an intent with no extras, so callers already
        // checking for null need no extra branch.
        try {
            return super.getExtras();
        } catch (RuntimeException e) {
            GalleryLog.error(TAG, "getExtras exception: " + e.getClass().getSimpleName());
            return null;
        }
    }

    @Override
    public boolean hasExtra(String name) {
        try {
            return super.hasExtra(name);
        } catch (RuntimeException e) {
            GalleryLog.error(TAG, "hasExtra exception: " + e.getClass().getSimpleName());
            // An unreadable extra is reported as absent, matching what the typed getters then
            // return.
            return false;
        }
    }

    @Override
    public boolean getBooleanExtra(String name, boolean defaultValue) {
        try {
            return super.getBooleanExtra(name, defaultValue);
        } catch (RuntimeException e) {
            GalleryLog.error(TAG, "getBooleanExtra exception: " + e.getClass().getSimpleName());
            return defaultValue;
        }
    }

    @Override
    public int getIntExtra(String name, int defaultValue) {
        try {
            return super.getIntExtra(name, defaultValue);
        } catch (RuntimeException e) {
            GalleryLog.error(TAG, "getIntExtra exception: " + e.getClass().getSimpleName());
            return defaultValue;
        }
    }

    @Override
    public long getLongExtra(String name, long defaultValue) {
        try {
            return super.getLongExtra(name, defaultValue);
        } catch (RuntimeException e) {
            GalleryLog.error(TAG, "getLongExtra exception: " + e.getClass().getSimpleName());
            return defaultValue;
        }
    }

    @Override
    public String getStringExtra(String name) {
        try {
            return super.getStringExtra(name);
        } catch (RuntimeException e) {
            GalleryLog.error(TAG, "getStringExtra exception: " + e.getClass().getSimpleName());
            return null;
        }
    }

    @Override
    public String[] getStringArrayExtra(String name) {
        try {
            return super.getStringArrayExtra(name);
        } catch (RuntimeException e) {
            GalleryLog.error(TAG, "getStringArrayExtra exception: " + e.getClass().getSimpleName());
            return null;
        }
    }

    @Override
    public ArrayList<String> getStringArrayListExtra(String name) {
        try {
            return super.getStringArrayListExtra(name);
        } catch (RuntimeException e) {
            GalleryLog.error(TAG, "getStringArrayListExtra exception: " + e.getClass().getSimpleName());
            return null;
        }
    }

    @Override
    public ArrayList<Integer> getIntegerArrayListExtra(String name) {
        try {
            return super.getIntegerArrayListExtra(name);
        } catch (RuntimeException e) {
            GalleryLog.error(TAG, "getIntegerArrayListExtra exception: " + e.getClass().getSimpleName());
            return null;
        }
    }

    @Override
    public int[] getIntArrayExtra(String name) {
        try {
            return super.getIntArrayExtra(name);
        } catch (RuntimeException e) {
            GalleryLog.error(TAG, "getIntArrayExtra exception: " + e.getClass().getSimpleName());
            return null;
        }
    }

    @Override
    public float[] getFloatArrayExtra(String name) {
        try {
            return super.getFloatArrayExtra(name);
        } catch (RuntimeException e) {
            GalleryLog.error(TAG, "getFloatArrayExtra exception: " + e.getClass().getSimpleName());
            return null;
        }
    }

    @Override
    public <T extends Parcelable> T getParcelableExtra(String name) {
        try {
            // T is inferred from the caller's assignment, so a value of another Parcelable type
            // fails with a ClassCastException at the call site, outside this try.
            return super.getParcelableExtra(name);
        } catch (RuntimeException e) {
            GalleryLog.error(TAG, "getParcelableExtra exception: " + e.getClass().getSimpleName());
            return null;
        }
    }
}
