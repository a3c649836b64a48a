/*
 * Builds a lookup from integer category codes to string resource ids for category labels, filled
 * entirely in the constructor of a HashMap subclass. Callers pass a code to get, which returns the
 * resource id, or null for any code that has no entry.
 */
package com.huawei.gallery.classify;

import com.huawei.photos.R;

import java.util.HashMap;

/**
 * Keys are boxed as Integer, so a get with a Long such as 3L finds nothing, because Integer.equals
 * never matches a Long. Each instance is a separate mutable map, so a put or remove on one leaves
 * the others unchanged.
 */
final class ClassifyTypeDefineCategoryIdMap extends HashMap<Integer, Integer> {
    /**
     * Each of the 30 keys is put once, so no entry overwrites another; a repeated key would keep
     * only its last value.
     */
    ClassifyTypeDefineCategoryIdMap() {
        // Codes 0 through 18 form an unbroken run; after 18 the keys skip 19 and 21, so get(19)
        // and get(21) return null.
        put(Integer.valueOf(0), Integer.valueOf(R.string.photoshare_classify_people));
        put(Integer.valueOf(1), Integer.valueOf(R.string.photoshare_classify_food));
        put(Integer.valueOf(2), Integer.valueOf(R.string.photoshare_classify_landscape));
        put(Integer.valueOf(3), Integer.valueOf(R.string.photoshare_classify_document));
        put(Integer.valueOf(4), Integer.valueOf(R.string.classify_festival));
        put(Integer.valueOf(5), Integer.valueOf(R.string.classify_activities));
        put(Integer.valueOf(6), Integer.valueOf(R.string.classify_animal));
        put(Integer.valueOf(7), Integer.valueOf(R.string.classify_sports));
        put(Integer.valueOf(8), Integer.valueOf(R.string.classify_vehicle));
        put(Integer.valueOf(9), Integer.valueOf(R.string.classify_household_products));
        put(Integer.valueOf(10), Integer.valueOf(R.string.classify_appliance));
        put(Integer.valueOf(11), Integer.valueOf(R.string.classify_art));
        put(Integer.valueOf(12), Integer.valueOf(R.string.classify_tools));
        put(Integer.valueOf(13), Integer.valueOf(R.string.classify_apparel));
        put(Integer.valueOf(14), Integer.valueOf(R.string.classify_accessories));
        put(Integer.valueOf(15), Integer.valueOf(R.string.classify_toy));
        put(Integer.valueOf(16), Integer.valueOf(R.string.classify_figure_action));
        put(Integer.valueOf(17), Integer.valueOf(R.string.classify_plant));
        put(Integer.valueOf(18), Integer.valueOf(R.string.classify_building));
        put(Integer.valueOf(20), Integer.valueOf(R.string.classify_othercategory));
        put(Integer.valueOf(22), Integer.valueOf(R.string.classify_parchild));
        put(Integer.valueOf(23), Integer.valueOf(R.string.classify_graduation));
        put(Integer.valueOf(24), Integer.valueOf(R.string.classify_wedding));
        put(Integer.valueOf(25), Integer.valueOf(R.string.classify_birthday));
        put(Integer.valueOf(26), Integer.valueOf(R.string.classify_dailylife));
        put(Integer.valueOf(27), Integer.valueOf(R.string.classify_faceexpression));
        put(Integer.valueOf(28), Integer.valueOf(R.string.classify_performance));
        put(Integer.valueOf(29), Integer.valueOf(R.string.classify_makeup));
        put(Integer.valueOf(30), Integer.valueOf(R.string.classify_gettogether));
        // -2 lies outside the 0..30 range and maps to classify_other. ClassifyTypeDefineSubCategoryIdMap holds
        // the same key and value, so both maps agree on it.
        put(Integer.valueOf(-2), Integer.valueOf(R.string.classify_other));
    }
}
