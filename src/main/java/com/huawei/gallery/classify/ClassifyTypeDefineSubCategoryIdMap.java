package com.huawei.gallery.classify;

import com.huawei.photos.R;

import java.util.HashMap;

/**
 * Maps codes 100..157 to string resource ids. Codes 120, 124 to 128, 133 and 134 are absent, and
 * get returns null for them. Apart from -2, these keys never overlap the 0..30 codes of
 * ClassifyTypeDefineCategoryIdMap, so a lookup that tries both maps finds at most one entry for any other
 * code.
 */
final class ClassifyTypeDefineSubCategoryIdMap extends HashMap<Integer, Integer> {
    ClassifyTypeDefineSubCategoryIdMap() {
        put(Integer.valueOf(100), Integer.valueOf(R.string.classify_landtransportation));
        put(Integer.valueOf(101), Integer.valueOf(R.string.classify_airtraffic));
        put(Integer.valueOf(102), Integer.valueOf(R.string.classify_watertransportation));
        put(Integer.valueOf(103), Integer.valueOf(R.string.classify_bird));
        put(Integer.valueOf(104), Integer.valueOf(R.string.classify_aquatic));
        put(Integer.valueOf(105), Integer.valueOf(R.string.classify_mammal));
        put(Integer.valueOf(106), Integer.valueOf(R.string.classify_chessactivity));
        put(Integer.valueOf(107), Integer.valueOf(R.string.classify_ceremony));
        put(Integer.valueOf(108), Integer.valueOf(R.string.classify_painting));
        put(Integer.valueOf(109), Integer.valueOf(R.string.classify_text));
        put(Integer.valueOf(110), Integer.valueOf(R.string.classify_card));
        put(Integer.valueOf(111), Integer.valueOf(R.string.classify_bill));
        put(Integer.valueOf(112), Integer.valueOf(R.string.classify_fruit));
        put(Integer.valueOf(113), Integer.valueOf(R.string.classify_vegetable));
        put(Integer.valueOf(114), Integer.valueOf(R.string.classify_delicatessen));
        put(Integer.valueOf(115), Integer.valueOf(R.string.classify_drink));
        put(Integer.valueOf(116), Integer.valueOf(R.string.classify_egg2));
        put(Integer.valueOf(117), Integer.valueOf(R.string.classify_seafood));
        put(Integer.valueOf(118), Integer.valueOf(R.string.classify_decoration));
        put(Integer.valueOf(119), Integer.valueOf(R.string.classify_tableware));
        // classify_appliance is also the value for key 10 in ClassifyTypeDefineCategoryIdMap. Because values
        // repeat across the two maps, turning an id back into a code can give two answers.
        put(Integer.valueOf(121), Integer.valueOf(R.string.classify_appliance));
        put(Integer.valueOf(122), Integer.valueOf(R.string.classify_furniture));
        put(Integer.valueOf(123), Integer.valueOf(R.string.classify_electronicequipment));
        put(Integer.valueOf(129), Integer.valueOf(R.string.classify_luggage));
        put(Integer.valueOf(130), Integer.valueOf(R.string.classify_jewelry));
        put(Integer.valueOf(131), Integer.valueOf(R.string.classify_clothing));
        put(Integer.valueOf(132), Integer.valueOf(R.string.classify_ballsports));
        put(Integer.valueOf(135), Integer.valueOf(R.string.classify_fitness));
        put(Integer.valueOf(136), Integer.valueOf(R.string.classify_sportequipment));
        put(Integer.valueOf(137), Integer.valueOf(R.string.classify_snowsports));
        put(Integer.valueOf(138), Integer.valueOf(R.string.classify_jumpexercise));
        put(Integer.valueOf(139), Integer.valueOf(R.string.classify_watersports));
        put(Integer.valueOf(140), Integer.valueOf(R.string.classify_martialarts));
        put(Integer.valueOf(141), Integer.valueOf(R.string.classify_westerninstrument));
        put(Integer.valueOf(142), Integer.valueOf(R.string.classify_dance));
        put(Integer.valueOf(143), Integer.valueOf(R.string.classify_chinesemusicalinstrument));
        put(Integer.valueOf(144), Integer.valueOf(R.string.classify_musicalinstrument));
        // classify_makeup likewise appears under key 29 in ClassifyTypeDefineCategoryIdMap.
        put(Integer.valueOf(145), Integer.valueOf(R.string.classify_makeup));
        put(Integer.valueOf(146), Integer.valueOf(R.string.classify_cosmetic));
        put(Integer.valueOf(147), Integer.valueOf(R.string.classify_babysports));
        // classify_toy likewise appears under key 15 in ClassifyTypeDefineCategoryIdMap.
        put(Integer.valueOf(148), Integer.valueOf(R.string.classify_toy));
        put(Integer.valueOf(149), Integer.valueOf(R.string.classify_playfun));
        put(Integer.valueOf(150), Integer.valueOf(R.string.classify_cooking));
        put(Integer.valueOf(151), Integer.valueOf(R.string.classify_manual));
        put(Integer.valueOf(152), Integer.valueOf(R.string.classify_casual));
        put(Integer.valueOf(153), Integer.valueOf(R.string.classify_education));
        put(Integer.valueOf(154), Integer.valueOf(R.string.classify_teamsport));
        put(Integer.valueOf(155), Integer.valueOf(R.string.classify_clean));
        put(Integer.valueOf(156), Integer.valueOf(R.string.classify_wash));
        put(Integer.valueOf(157), Integer.valueOf(R.string.classify_gymnastics));
        // This is the same -2 to classify_other entry as in ClassifyTypeDefineCategoryIdMap, so both maps
        // give one label for that code.
        put(Integer.valueOf(-2), Integer.valueOf(R.string.classify_other));
    }
}
