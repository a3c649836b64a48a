package com.android.gallery3d.exif;

import java.util.Locale;
import java.util.Objects;
import java.util.Optional;

/**
 * One EXIF tag: its id, the IFD it lives in, its data type and component count, and its value as
 * read from a file (kept as the text the platform reader gives).
 */
public class ExifTag {
    /** Data type 7: undefined bytes. */
    public static final short TYPE_UNDEFINED = 7;

    protected final short mTagId;
    protected final int mIfd;
    private final short mDataType;
    private final boolean mHasDefinedDefaultComponentCount;
    private int mComponentCountActual;
    private String mValue;

    public ExifTag(short tagId, short type, int componentCount, int ifd,
            boolean hasDefinedComponentCount) {
        mTagId = tagId;
        mDataType = type;
        mComponentCountActual = componentCount;
        mIfd = ifd;
        mHasDefinedDefaultComponentCount = hasDefinedComponentCount;
    }

    public short getTagId() {
        return mTagId;
    }

    public int getIfd() {
        return mIfd;
    }

    public short getDataType() {
        return mDataType;
    }

    public int getComponentCount() {
        return mComponentCountActual;
    }

    /**
     * Sets the value as text; the component count follows the number of values in it.
     */
    public boolean setValue(String value) {
        if (value == null) {
            return false;
        }
        mValue = value;
        if (!mHasDefinedDefaultComponentCount) {
            mComponentCountActual = value.split(",").length;
        }
        return true;
    }

    public boolean hasValue() {
        return mValue != null;
    }

    public Optional<String> getValueAsString() {
        return Optional.ofNullable(mValue);
    }

    /**
     * Returns the first value as an int (a rational gives its quotient), or the default when
     * there is no value or it is not a number.
     */
    public int getValueAsInt(int defaultValue) {
        if (mValue == null) {
            return defaultValue;
        }
        String first = mValue.split(",")[0].trim();
        try {
            int slash = first.indexOf('/');
            if (slash > 0) {
                long denominator = Long.parseLong(first.substring(slash + 1).trim());
                return denominator == 0 ? defaultValue
                        : (int) (Long.parseLong(first.substring(0, slash).trim()) / denominator);
            }
            return (int) Double.parseDouble(first);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ExifTag)) {
            return false;
        }
        ExifTag tag = (ExifTag) obj;
        return tag.mTagId == mTagId && tag.mIfd == mIfd && tag.mDataType == mDataType
                && tag.mComponentCountActual == mComponentCountActual
                && Objects.equals(tag.mValue, mValue);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mTagId, mIfd, mDataType);
    }

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "tag id: %04X, ifd id: %d, type: %d, count: %d, value: %s",
                mTagId, mIfd, mDataType, mComponentCountActual, mValue);
    }
}
