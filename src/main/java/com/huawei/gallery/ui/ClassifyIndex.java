/*
 * Represents a position as a class and relative index pair plus an absolute index that is stored
 * and copied but ignored by ordering, equality and hashing. before, after and compare all order by
 * class index first and use the relative index only to break ties. INDEX_UNKNOW (-1) marks a
 * missing part, and isClassIndex is true for a non-negative class whose relative index is unknown.
 */
package com.huawei.gallery.ui;

// Index of an item, made of a class index and a relative index within that class.
public class ClassifyIndex implements Cloneable{
    private static final int LESS_THAN = -1;
    public static final int INDEX_UNKNOW = -1;
    private int claIndex;
    private int relIndex;
    private int absIndex;

    public ClassifyIndex() {
        this(INDEX_UNKNOW, INDEX_UNKNOW);
    }

    public ClassifyIndex(int claIndex, int relIndex) {
        this(claIndex, relIndex, INDEX_UNKNOW);
    }

    public ClassifyIndex(int claIndex, int relIndex, int absIndex) {
        this.claIndex = claIndex;
        this.relIndex = relIndex;
        this.absIndex = absIndex;
    }

    public int getClaIndex() {
        return claIndex;
    }

    public int getRelIndex() {
        return relIndex;
    }

    public int getAbsIndex() {
        return absIndex;
    }

    public void setAbsIndex(int absIndex) {
        this.absIndex = absIndex;
    }

    public void setClaIndex(int claIndex) {
        this.claIndex = claIndex;
    }

    public void setRelIndex(int relIndex) {
        this.relIndex = relIndex;
    }

    /**
     * Strict: equal pairs give false here and in after. Example: (1,5) is before (2,0) on class
     * alone.
     */
    public boolean before(ClassifyIndex other) {
        if (claIndex < other.claIndex) {
            return true;
        } else if (claIndex > other.claIndex) {
            return false;
        } else if (relIndex < other.relIndex) {
            return true;
        } else {
            return false;
        }
    }

    public boolean after(ClassifyIndex other) {
        if (claIndex > other.claIndex) {
            return true;
        } else if (claIndex < other.claIndex) {
            return false;
        } else if (relIndex > other.relIndex) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isClassIndex() {
        return claIndex >= 0 && relIndex == INDEX_UNKNOW;
    }

    /**
     * Returns -1, 0 or 1 in the same order as before and after, and 0 exactly when equals holds,
     * so it fits a Comparator.
     */
    public static int compare(ClassifyIndex si1, ClassifyIndex si2) {
        if (si1.claIndex > si2.claIndex) {
            return 1;
        } else if (si1.claIndex < si2.claIndex) {
            return LESS_THAN;
        } else if (si1.relIndex > si2.relIndex) {
            return 1;
        } else if (si1.relIndex < si2.relIndex) {
            return LESS_THAN;
        } else {
            return 0;
        }
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj == null) {
            return false;
        }
        if (obj instanceof ClassifyIndex) {
            ClassifyIndex other = (ClassifyIndex) obj;
            if (claIndex == other.claIndex && relIndex == other.relIndex) {
                result = true;
            }
        }

        return result;
    }

    @Override
    protected ClassifyIndex clone() {
        return new ClassifyIndex(claIndex, relIndex, absIndex);
    }

    @Override
    public String toString() {
        return "claIndex = " + claIndex + " relIndex = " + relIndex + " absIndex = " + absIndex;
    }

    /**
     * Uses the same two fields as equals, e.g. (2,3) hashes to 65; since both are mutable,
     * changing them while the object is a hash key makes it unreachable there.
     */
    @Override
    public int hashCode() {
        return 31 * claIndex + relIndex;
    }
}
