/*
 * Wraps an Android Bundle so that every read, write and query on it catches any Exception, logs
 * one error line under the class tag and carries on instead of throwing. Each getter forwards
 * straight to the same-named Bundle method. On failure, scalar getters return zero, false or the
 * caller's default, object getters return null, and array and list getters return a new empty
 * container. Writers and clear only log and drop the failed change. The only state is the wrapped
 * Bundle, which the constructors keep non-null, so no method needs a null check of its own.
 */
package com.huawei.gallery.util;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.util.Size;
import android.util.SizeF;
import android.util.SparseArray;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

import java.io.Serializable;
import java.util.ArrayList;

public class SafeBundle {
    private static final String TAG = LogTags.getAppTag("SafeBundle");
    /**
     * Holds the caller's Bundle object itself, so values put through this wrapper are seen through
     * any other reference to that Bundle, and the reverse.
     */
    private Bundle mBundle;

    /**
     * Starts from a fresh, empty Bundle that no other code holds.
     */
    public SafeBundle() {
        this(new Bundle());
    }

    public SafeBundle(Bundle bundle) {
        // A null argument is logged and replaced by an empty Bundle, which keeps the non-null rule
        // every method below relies on.
        if (bundle != null) {
            mBundle = bundle;
        } else {
            GalleryLog.error(TAG, "SafeBundle_arg_bundle have some exceptions");
            mBundle = new Bundle();
        }
    }

    /**
     * A missing key also gives null from the Bundle, the same value returned when reading throws,
     * so a null result does not tell the two apart.
     */
    public String getString(String key) {
        try {
            return mBundle.getString(key);
        } catch (Exception exception) {
            GalleryLog.error(TAG, "getString have some exceptions");
            return null;
        }
    }

    /**
     * Zero is both the Bundle's result for an absent key and the fallback after an exception.
     */
    public byte getByte(String key) {
        try {
            return mBundle.getByte(key);
        } catch (Exception exception) {
            GalleryLog.error(TAG, "getByte have some exceptions");
            return 0;
        }
    }

    /**
     * The primitive result is boxed into Byte; both paths yield a byte value, so the result is
     * never null.
     */
    public Byte getByte(String key, byte defaultValue) {
        try {
            return mBundle.getByte(key, defaultValue);
        } catch (Exception exception) {
            GalleryLog.error(TAG, "getByte have some exceptions");
            return defaultValue;
        }
    }

    /**
     * Returns char 0 on failure, matching the Bundle's result for a missing key.
     */
    public char getChar(String key) {
        try {
            return mBundle.getChar(key);
        } catch (Exception exception) {
            GalleryLog.error(TAG, "getChar have some exceptions");
            return 0;
        }
    }

    /**
     * The caller's default covers both an absent key and a thrown exception.
     */
    public char getChar(String key, char defaultValue) {
        try {
            return mBundle.getChar(key, defaultValue);
        } catch (Exception exception) {
            GalleryLog.error(TAG, "getChar have some exceptions");
            return defaultValue;
        }
    }

    /**
     * Failure yields 0, which cannot be told apart from a stored zero or an absent key.
     */
    public short getShort(String key) {
        try {
            return mBundle.getShort(key);
        } catch (Exception exception) {
            GalleryLog.error(TAG, "getShort have some exceptions");
            return 0;
        }
    }

    /**
     * As with the other defaulted getters, the default comes back when the lookup throws as well
     * as when the key is absent.
     */
    public short getShort(String key, short defaultValue) {
        try {
            return mBundle.getShort(key, defaultValue);
        } catch (Exception exception) {
            GalleryLog.error(TAG, "getShort have some exceptions");
            return defaultValue;
        }
    }

    /**
     * Returns 0F on failure; call containsKey first if a stored zero must be told apart from an
     * error.
     */
    public float getFloat(String key) {
        try {
            return mBundle.getFloat(key);
        } catch (Exception exception) {
            GalleryLog.error(TAG, "getFloat have some exceptions");
            return 0F;
        }
    }

    /**
     * Same fallback rule as the other defaulted getters: the default on any exception.
     */
    public float getFloat(String key, float defaultValue) {
        try {
            return mBundle.getFloat(key, defaultValue);
        } catch (Exception exception) {
            GalleryLog.error(TAG, "getFloat have some exceptions");
            return defaultValue;
        }
    }

    /**
     * The default is returned on exception and also by the Bundle itself when the key is absent.
     */
    public CharSequence getCharSequence(String key, CharSequence defaultValue) {
        try {
            return mBundle.getCharSequence(key, defaultValue);
        } catch (Exception exception) {
            GalleryLog.error(TAG, "getCharSequence have some exceptions");
            return defaultValue;
        }
    }

    /**
     * Null on failure, the same as for an absent key, so callers must null-check.
     */
    public Size getSize(String key) {
        try {
            return mBundle.getSize(key);
        } catch (Exception exception) {
            GalleryLog.error(TAG, "getSize have some exceptions");
            return null;
        }
    }

    /**
     * Like getSize, null covers both an absent key and an exception.
     */
    public SizeF getSizeF(String key) {
        try {
            return mBundle.getSizeF(key);
        } catch (Exception exception) {
            GalleryLog.error(TAG, "getSizeF have some exceptions");
            return null;
        }
    }

    /**
     * The nested Bundle comes back unwrapped; pass it to new SafeBundle to keep the catch-and-log
     * behaviour on its reads.
     */
    public Bundle getBundle(String key) {
        try {
            return mBundle.getBundle(key);
        } catch (Exception exception) {
            GalleryLog.error(TAG, "getBundle have some exceptions");
            return null;
        }
    }

    /**
     * T is inferred at the call site and erased here, so the cast to the caller's type happens in
     * the caller, outside this try block.
     */
    public <T extends Parcelable> T getParcelable(String key) {
        try {
            return mBundle.getParcelable(key);
        } catch (Exception exception) {
            GalleryLog.error(TAG, "getParcelable have some exceptions");
            return null;
        }
    }

    /**
     * An exception gives an empty array, but an absent key gives the Bundle's null, so callers
     * still handle both.
     */
    public Parcelable[] getParcelableArray(String key) {
        try {
            return mBundle.getParcelableArray(key);
        } catch (Exception exception) {
            GalleryLog.error(TAG, "getParcelableArray have some exceptions");
            return new Parcelable[0];
        }
    }

    /**
     * A new empty list after an exception; an absent key still yields null from the Bundle.
     */
    public <T extends Parcelable> ArrayList<T> getParcelableArrayList(String key) {
        try {
            return mBundle.getParcelableArrayList(key);
        } catch (Exception exception) {
            GalleryLog.error(TAG, "getParcelableArrayList have some exceptions");
            return new ArrayList<T>();
        }
    }

    /**
     * Same split: an empty SparseArray after an exception, null for a missing key.
     */
    public <T extends Parcelable> SparseArray<T> getSparseParcelableArray(String key) {
        try {
            return mBundle.getSparseParcelableArray(key);
        } catch (Exception exception) {
            GalleryLog.error(TAG, "getSparseParcelableArray have some exceptions");
            return new SparseArray<T>();
        }
    }

    /**
     * Null on failure; the caller casts the result to the Serializable type it expects.
     */
    public Serializable getSerializable(String key) {
        try {
            return mBundle.getSerializable(key);
        } catch (Exception exception) {
            GalleryLog.error(TAG, "getSerializable have some exceptions");
            return null;
        }
    }

    /**
     * Like the other list getters, an empty list only after an exception and null for a missing
     * key.
     */
    public ArrayList<Integer> getIntegerArrayList(String key) {
        try {
            return mBundle.getIntegerArrayList(key);
        } catch (Exception exception) {
            GalleryLog.error(TAG, "getIntegerArrayList have some exceptions");
            return new ArrayList<Integer>();
        }
    }

    /**
     * Empty list after an exception, so iteration needs no null test on that path alone.
     */
    public ArrayList<String> getStringArrayList(String key) {
        try {
            return mBundle.getStringArrayList(key);
        } catch (Exception exception) {
            GalleryLog.error(TAG, "getStringArrayList have some exceptions");
            return new ArrayList<String>();
        }
    }

    /**
     * Follows the same empty-list fallback as the other list getters.
     */
    public ArrayList<CharSequence> getCharSequenceArrayList(String key) {
        try {
            return mBundle.getCharSequenceArrayList(key);
        } catch (Exception exception) {
            GalleryLog.error(TAG, "getCharSequenceArrayList have some exceptions");
            return new ArrayList<CharSequence>();
        }
    }

    /**
     * Zero-length array after an exception; a missing key still returns null.
     */
    public byte[] getByteArray(String key) {
        try {
            return mBundle.getByteArray(key);
        } catch (Exception exception) {
            GalleryLog.error(TAG, "getByteArray have some exceptions");
            return new byte[0];
        }
    }

    /**
     * Same rule as getByteArray: empty array on exception, null when absent.
     */
    public short[] getShortArray(String key) {
        try {
            return mBundle.getShortArray(key);
        } catch (Exception exception) {
            GalleryLog.error(TAG, "getShortArray have some exceptions");
            return new short[0];
        }
    }

    /**
     * Empty char array on exception.
     */
    public char[] getCharArray(String key) {
        try {
            return mBundle.getCharArray(key);
        } catch (Exception exception) {
            GalleryLog.error(TAG, "getCharArray have some exceptions");
            return new char[0];
        }
    }

    /**
     * Empty float array on exception.
     */
    public float[] getFloatArray(String key) {
        try {
            return mBundle.getFloatArray(key);
        } catch (Exception exception) {
            GalleryLog.error(TAG, "getFloatArray have some exceptions");
            return new float[0];
        }
    }

    /**
     * Empty CharSequence array on exception.
     */
    public CharSequence[] getCharSequenceArray(String key) {
        try {
            return mBundle.getCharSequenceArray(key);
        } catch (Exception exception) {
            GalleryLog.error(TAG, "getCharSequenceArray have some exceptions");
            return new CharSequence[0];
        }
    }

    /**
     * Null on failure, the same as for an absent key.
     */
    public IBinder getBinder(String key) {
        try {
            return mBundle.getBinder(key);
        } catch (Exception exception) {
            GalleryLog.error(TAG, "getBinder have some exceptions");
            return null;
        }
    }

    /**
     * The default is returned when reading throws as well as when the key is absent.
     */
    public int getInt(String key, int defaultValue) {
        try {
            return mBundle.getInt(key, defaultValue);
        } catch (Exception exception) {
            GalleryLog.error(TAG, "getInt have some exceptions");
            return defaultValue;
        }
    }

    /**
     * false on exception, the same as for an absent key.
     */
    public boolean getBoolean(String key) {
        try {
            return mBundle.getBoolean(key);
        } catch (Exception exception) {
            GalleryLog.error(TAG, "getBoolean have some exceptions");
            return false;
        }
    }

    /**
     * The caller's default on exception or absent key.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        try {
            return mBundle.getBoolean(key, defaultValue);
        } catch (Exception exception) {
            GalleryLog.error(TAG, "getBoolean have some exceptions");
            return defaultValue;
        }
    }

    /**
     * 0 on exception, the same as for an absent key.
     */
    public int getInt(String key) {
        try {
            return mBundle.getInt(key);
        } catch (Exception exception) {
            GalleryLog.error(TAG, "getInt have some exceptions");
            return 0;
        }
    }

    /**
     * 0 on exception, like getInt(key).
     */
    public long getLong(String key) {
        try {
            return mBundle.getLong(key);
        } catch (Exception exception) {
            GalleryLog.error(TAG, "getLong have some exceptions");
            return 0;
        }
    }

    /**
     * The caller's default on exception or absent key.
     */
    public long getLong(String key, long defaultValue) {
        try {
            return mBundle.getLong(key, defaultValue);
        } catch (Exception exception) {
            GalleryLog.error(TAG, "getLong have some exceptions");
            return defaultValue;
        }
    }

    /**
     * 0 on exception.
     */
    public double getDouble(String key) {
        try {
            return mBundle.getDouble(key);
        } catch (Exception exception) {
            GalleryLog.error(TAG, "getDouble have some exceptions");
            return 0;
        }
    }

    /**
     * The caller's default on exception or absent key.
     */
    public double getDouble(String key, double defaultValue) {
        try {
            return mBundle.getDouble(key, defaultValue);
        } catch (Exception exception) {
            GalleryLog.error(TAG, "getDouble have some exceptions");
            return defaultValue;
        }
    }

    /**
     * Unlike getString(key), this returns the caller's default, not null, when the key is missing
     * or reading throws.
     */
    public String getString(String key, String defaultValue) {
        try {
            return mBundle.getString(key, defaultValue);
        } catch (Exception exception) {
            GalleryLog.error(TAG, "getString have some exceptions");
            return defaultValue;
        }
    }

    /**
     * Empty array on exception, null for a missing key, as with the other array getters.
     */
    public boolean[] getBooleanArray(String key) {
        try {
            return mBundle.getBooleanArray(key);
        } catch (Exception exception) {
            GalleryLog.error(TAG, "getBooleanArray have some exceptions");
            return new boolean[0];
        }
    }

    /**
     * Empty int array on exception.
     */
    public int[] getIntArray(String key) {
        try {
            return mBundle.getIntArray(key);
        } catch (Exception exception) {
            GalleryLog.error(TAG, "getIntArray have some exceptions");
            return new int[0];
        }
    }

    /**
     * Empty long array on exception.
     */
    public long[] getLongArray(String key) {
        try {
            return mBundle.getLongArray(key);
        } catch (Exception exception) {
            GalleryLog.error(TAG, "getLongArray have some exceptions");
            return new long[0];
        }
    }

    /**
     * Empty double array on exception.
     */
    public double[] getDoubleArray(String key) {
        try {
            return mBundle.getDoubleArray(key);
        } catch (Exception exception) {
            GalleryLog.error(TAG, "getDoubleArray have some exceptions");
            return new double[0];
        }
    }

    /**
     * Empty String array on exception.
     */
    public String[] getStringArray(String key) {
        try {
            return mBundle.getStringArray(key);
        } catch (Exception exception) {
            GalleryLog.error(TAG, "getStringArray have some exceptions");
            return new String[0];
        }
    }

    /**
     * false on exception, so a failed check reads as the key being absent.
     */
    public boolean containsKey(String key) {
        try {
            return mBundle.containsKey(key);
        } catch (Exception exception) {
            GalleryLog.error(TAG, "containsKey exception.");
            return false;
        }
    }

    /**
     * true on exception, so a failed check reads as nothing stored, in line with containsKey
     * reporting false.
     */
    public boolean isEmpty() {
        try {
            return mBundle.isEmpty();
        } catch (Exception e) {
            GalleryLog.error(TAG, "isEmpty exception");
            return true;
        }
    }

    /**
     * A failed clear leaves the old contents in place with only a log line.
     */
    public void  clear(){
        try {
            mBundle.clear();
        } catch (Exception e) {
            GalleryLog.error(TAG, "clear exception.");
        }
    }

    /**
     * Writes go into the wrapped Bundle; a failed write is logged and dropped, so the caller
     * cannot tell that the value was not stored.
     */
    public void putInt(String key, int value) {
        try {
            mBundle.putInt(key, value);
        } catch (Exception exception) {
            GalleryLog.error(TAG, "putInt exception.");
        }
    }

    /**
     * The value, null included, is passed to the Bundle as is.
     */
    public void putString(String key, String value) {
        try {
            mBundle.putString(key, value);
        } catch (Exception exception) {
            GalleryLog.error(TAG, "putString exception.");
        }
    }

    /**
     * A failed write only logs.
     */
    public void putBoolean(String key, boolean value) {
        try {
            mBundle.putBoolean(key, value);
        } catch (Exception exception) {
            GalleryLog.error(TAG, "putBoolean exception.");
        }
    }

    /**
     * A failed write only logs.
     */
    public void putLong(String key, long value) {
        try {
            mBundle.putLong(key, value);
        } catch (Exception exception) {
            GalleryLog.error(TAG, "putLong exception.");
        }
    }

    /**
     * Stores the Parcelable in the wrapped Bundle; a failure only logs.
     */
    public void putParcelable(String key, Parcelable parcelable) {
        try {
            mBundle.putParcelable(key, parcelable);
        } catch (Exception exception) {
            GalleryLog.error(TAG, "putParcelable exception.");
        }
    }

}
