/*
 * Holds a suggestion value together with the name of the field it came from. equals and hashCode
 * both use the two strings, so items with the same value and field count as one in hash-based
 * collections.
 */
package com.huawei.gallery.search.service;

public class SuggestItem {

    private String suggestValue;

    private String suggestFieldName;

    SuggestItem(String suggestValue, String suggestFieldName) {
        this.suggestValue = suggestValue;
        this.suggestFieldName = suggestFieldName;
    }

    public String getSuggestValue() {
        return suggestValue;
    }

    public String getSuggestFieldName() {
        return suggestFieldName;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (obj instanceof SuggestItem) {
            // Both fields must be non-null, here and in hashCode, or these calls throw.
            return suggestValue.equals(((SuggestItem) obj).getSuggestValue())
                    && suggestFieldName.equals(((SuggestItem) obj).getSuggestFieldName());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int ret = 17;
        ret = 31 * ret + suggestValue.hashCode();
        ret = 31 * ret + suggestFieldName.hashCode();
        return ret;
    }
}
