/*
 * Maps five classification keys to one string resource id each; none of these ids is a member of
 * ClassifyTypeDefineTypeDifferentLabels, so a label from this map never passes that set's test.
 */
package com.huawei.gallery.classify;

import com.huawei.photos.R;

import java.util.HashMap;

/**
 * Holds alternate labels for five keys that also exist in ClassifyTypeDefineSubLabelMap: 37, 38, 39, 58 and
 * 136.
 */
final class ClassifyTypeDefineVideoLabelMap extends HashMap<Integer, Integer> {
    ClassifyTypeDefineVideoLabelMap() {
        put(Integer.valueOf(37), Integer.valueOf(R.string.classify_playbasketball));
        put(Integer.valueOf(38), Integer.valueOf(R.string.classify_playbadminton));
        put(Integer.valueOf(39), Integer.valueOf(R.string.classify_playfootball));
        put(Integer.valueOf(58), Integer.valueOf(R.string.classify_modelrunway));
        // For key 136 that set holds classify_mahjong, not this id.
        put(Integer.valueOf(136), Integer.valueOf(R.string.classify_playmahjong));
    }
}
