/*
 * Maps cloud classification labels to a local category value and sub-label string; valueOfCloud
 * returns the entry whose cloud label equals the argument, or empty, also for null.
 */
package com.huawei.gallery.media.classifymerge;

import java.util.Optional;

/** 分类类型 */
enum ClassifyType {
    FOOD(1, 1, "1"),
    LANDSCAPE(2, 2, "Landscape"),
    DOCUMENT(3, 3, "File_document"),
    DOCUMENT_IDCARD(3, 4, "File_idcard"),
    DOCUMENT_NAMECARD(3, 3, "File_namecard"),
    DOCUMENT_PASSPORT(3, 5, "File_passport"),
    ANIMAL_CAT(6, 14, "Pet_cat"),
    ANIMAL_DOG(6, 15, "Pet_dog"),;

    final int categoryValue;
    final String subLabelValue;
    final String cloudValue;

    /**
     * The label gets a trailing comma, so 14 becomes "14,"; DOCUMENT and DOCUMENT_NAMECARD share
     * category 3 and sub-label "3,".
     */
    ClassifyType(int category, int label, String cloud) {
        this.categoryValue = category;
        this.subLabelValue = label + ",";
        this.cloudValue = cloud;
    }

    static Optional<ClassifyType> valueOfCloud(String cloudValue) {
        for (ClassifyType type : values()) {
            if (type.cloudValue.equals(cloudValue)) {
                return Optional.ofNullable(type);
            }
        }
        return Optional.empty();
    }
}
