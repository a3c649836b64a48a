/*
 * Models the EXIF maker-note tag as a container of sub-tags rather than a single value. Sub-tags
 * are added, removed and looked up by a regex over their string values, such as the patterns in
 * MakerNoteConstants. The tag counts as having a value only while it holds at least one sub-tag.
 * Equality compares the base-tag fields, then the sub-tag sets.
 */
package com.huawei.gallery.common.exif;

import com.android.gallery3d.exif.ExifTag;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

public class MakerNoteExifTag extends ExifTag {
    private static final String TAG = LogTags.getAppTag(MakerNoteExifTag.class.getSimpleName());
    /**
     * Held in a HashSet, so sub-tags equal under ExifTag.equals are kept once and iteration order
     * is unspecified.
     */
    private Set<ExifTag> mMakerNoteTags = new HashSet<>();

    public MakerNoteExifTag() {
        // type 7: undefined
        super(MakerNoteConstants.MAKER_NOTE_TAG, (short) 7, 0, 2, true);
    }

    public void setTag(ExifTag inputTag) {
        mMakerNoteTags.add(inputTag);
    }

    public int getTagCount() {
        return mMakerNoteTags.size();
    }

    public ExifTag[] getAllTags() {
        return mMakerNoteTags.toArray(new ExifTag[0]);
    }

    /**
     * Returns the first sub-tag whose whole value string matches; with several matches, which one
     * is found depends on set order. A malformed pattern throws PatternSyntaxException, an
     * IllegalArgumentException, which is logged and yields empty, as does a null pattern or no
     * match.
     */
    public Optional<ExifTag> getTag(String regularExpression) {
        if (regularExpression == null) {
            return Optional.empty();
        }
        try {
            for (ExifTag tag : mMakerNoteTags) {
                String valueString = tag.getValueAsString().orElse(null);
                if (valueString == null || !valueString.matches(regularExpression)) {
                    continue;
                }
                return Optional.ofNullable(tag);
            }
        } catch (IllegalArgumentException e) {
            GalleryLog.error(TAG, "getMakerNoteTag catch Exception: " + e);
        }
        return Optional.empty();
    }

    public void removeTag(ExifTag tag) {
        if (mMakerNoteTags.contains(tag)) {
            mMakerNoteTags.remove(tag);
        }
    }

    public boolean isTagExist(ExifTag tag) {
        return mMakerNoteTags.contains(tag);
    }

    /**
     * Ignores any value held by the base ExifTag; only the sub-tag count matters.
     */
    @Override
    public boolean hasValue() {
        return mMakerNoteTags.size() != 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Needs super.equals, the exact same class and an equal count, then compares the sub-tags
        // as sets, regardless of iteration order.
        if (obj instanceof MakerNoteExifTag && MakerNoteExifTag.this.getClass() == obj.getClass()) {
            MakerNoteExifTag compareObj = (MakerNoteExifTag) obj;
            if (compareObj.getTagCount() != this.mMakerNoteTags.size()) {
                return false;
            }
            Set<ExifTag> targetTags = new HashSet<>(Arrays.asList(this.getAllTags()));
            Set<ExifTag> sourceTags = new HashSet<>(Arrays.asList(compareObj.getAllTags()));
            return sourceTags.equals(targetTags);
        }
        return false;
    }

    /**
     * Hashing only the base fields stays consistent with equals, since equal objects must first
     * pass super.equals.
     */
    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "tag id: %04X%n " +
                        "ifd id: %d, makerNoteTag count: %d%n",
                mTagId, mIfd, getTagCount())
                +
                "include ExifTags: " + Arrays.toString(getAllTags()) + System.lineSeparator();
    }
}
