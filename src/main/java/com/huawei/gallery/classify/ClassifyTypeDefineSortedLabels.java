/*
 * Builds one ordered list of 164 string resource ids for classification labels, all appended in
 * the constructor, which is the only code here that fills it. No entry is added twice, so indexOf
 * and remove(Object) each act on the one position of an id. Some ids here are also values in
 * ClassifyTypeDefineCategoryIdMap, so the list and that map share labels.
 */
package com.huawei.gallery.classify;

import com.huawei.photos.R;

import java.util.ArrayList;

/**
 * Ordered list of string resource ids. Entries are matched by value, so use contains or equals.
 * These ids lie outside the Integer.valueOf cache range, so two boxed copies of one id need not be
 * the same object, and == between them can fail.
 */
final class ClassifyTypeDefineSortedLabels extends ArrayList<Integer> {
    /**
     * Insertion order here is the list's iteration and index order. Inserting or removing an entry
     * shifts the index of every entry after it, while appending at the end keeps existing
     * positions. The ids are assigned when the app is built and can differ between builds, so
     * persisting them across builds does not keep their meaning.
     */
    ClassifyTypeDefineSortedLabels() {
        // classify_group_photo and classify_groupphoto further down are separate resources with
        // separate ids. Both are listed, so a membership check matches either one.
        add(Integer.valueOf(R.string.classify_group_photo));
        // classify_group_photo above holds index 0, so this entry is index 1. Up to
        // classify_toasting each line adds the next index, so classify_toasting ends at 24.
        add(Integer.valueOf(R.string.classify_dine_together));
        add(Integer.valueOf(R.string.classify_sunrise_sunset));
        add(Integer.valueOf(R.string.classify_cat_new));
        // Names ending in _new, here and for leopard, tower, snow and ship below, are resources of
        // their own. A value lookup matches only the exact id added.
        add(Integer.valueOf(R.string.classify_mountain_new));
        add(Integer.valueOf(R.string.classify_playfootball));
        add(Integer.valueOf(R.string.classify_fountain));
        add(Integer.valueOf(R.string.classify_peafowl));
        add(Integer.valueOf(R.string.classify_waterfall));
        add(Integer.valueOf(R.string.classify_diploma));
        // classify_playpiano sits at index 10, and classify_piano further down sits at 74. They
        // are separate ids, and each is found only by its own value.
        add(Integer.valueOf(R.string.classify_playpiano));
        add(Integer.valueOf(R.string.classify_playguitar));
        add(Integer.valueOf(R.string.classify_playzither));
        add(Integer.valueOf(R.string.classify_playtrampoline));
        add(Integer.valueOf(R.string.classify_playcarousel));
        add(Integer.valueOf(R.string.classify_swing));
        add(Integer.valueOf(R.string.classify_playblock));
        add(Integer.valueOf(R.string.classify_ridescooter));
        add(Integer.valueOf(R.string.classify_playpulley));
        add(Integer.valueOf(R.string.classify_skateboard));
        add(Integer.valueOf(R.string.classify_childdrivetoycar));
        add(Integer.valueOf(R.string.classify_childridebalancebike));
        add(Integer.valueOf(R.string.classify_blowcandle));
        add(Integer.valueOf(R.string.classify_makewish));
        add(Integer.valueOf(R.string.classify_toasting));
        // classify_toasting2 is its own resource with an id distinct from classify_toasting. Each
        // must be listed for its id to be found. The same holds for the other entries ending in 2
        // below.
        add(Integer.valueOf(R.string.classify_toasting2));
        // classify_toasting2 took index 25, so classify_karaoke is 26. From here to
        // classify_tugofwar an entry's index is its position counted from the first add.
        add(Integer.valueOf(R.string.classify_karaoke));
        add(Integer.valueOf(R.string.classify_playviolin));
        add(Integer.valueOf(R.string.classify_playdrum));
        add(Integer.valueOf(R.string.classify_playaccordion));
        add(Integer.valueOf(R.string.classify_ballet));
        add(Integer.valueOf(R.string.classify_readlearn));
        // classify_readlearn is index 31 and classify_readlearn2 is 32, so indexOf on each gives a
        // different position.
        add(Integer.valueOf(R.string.classify_readlearn2));
        add(Integer.valueOf(R.string.classify_riderollercoaster));
        add(Integer.valueOf(R.string.classify_playpirateship));
        add(Integer.valueOf(R.string.classify_rideferriswheel));
        add(Integer.valueOf(R.string.classify_playrubikcube));
        add(Integer.valueOf(R.string.classify_playnunchaku));
        add(Integer.valueOf(R.string.classify_barbellbenchpress));
        add(Integer.valueOf(R.string.classify_plank));
        add(Integer.valueOf(R.string.classify_unevenbarhorizontalbar));
        add(Integer.valueOf(R.string.classify_unevenbarhorizontalbar2));
        add(Integer.valueOf(R.string.classify_indoorrockclimb));
        add(Integer.valueOf(R.string.classify_hulahoop));
        add(Integer.valueOf(R.string.classify_fancydiving));
        // classify_groupphoto lands at index 45, while classify_group_photo is at 0. Code that
        // ranks by index sees these two far apart.
        add(Integer.valueOf(R.string.classify_groupphoto));
        add(Integer.valueOf(R.string.classify_throwbachelorhat));
        add(Integer.valueOf(R.string.classify_pommelhorse));
        add(Integer.valueOf(R.string.classify_rings));
        add(Integer.valueOf(R.string.classify_yoyo));
        add(Integer.valueOf(R.string.classify_id_card));
        add(Integer.valueOf(R.string.classify_passport));
        add(Integer.valueOf(R.string.classify_debit_card));
        add(Integer.valueOf(R.string.classify_baby_carriage));
        add(Integer.valueOf(R.string.classify_dolphin));
        add(Integer.valueOf(R.string.classify_giraffe));
        add(Integer.valueOf(R.string.classify_penguin));
        add(Integer.valueOf(R.string.classify_lion));
        add(Integer.valueOf(R.string.classify_leopard_new));
        // classify_ferris_wheel is index 59, apart from classify_rideferriswheel at 35. A contains
        // check on one id does not match the other.
        add(Integer.valueOf(R.string.classify_ferris_wheel));
        add(Integer.valueOf(R.string.classify_sailboat));
        add(Integer.valueOf(R.string.classify_giant_panda));
        add(Integer.valueOf(R.string.classify_tower_new));
        add(Integer.valueOf(R.string.classify_turtle));
        add(Integer.valueOf(R.string.classify_polarbear));
        add(Integer.valueOf(R.string.classify_snails));
        add(Integer.valueOf(R.string.classify_butterfly));
        add(Integer.valueOf(R.string.classify_rhinoceros));
        add(Integer.valueOf(R.string.classify_deer));
        add(Integer.valueOf(R.string.classify_accountbook));
        add(Integer.valueOf(R.string.classify_xi));
        add(Integer.valueOf(R.string.classify_springfestival));
        add(Integer.valueOf(R.string.classify_marriagecert));
        add(Integer.valueOf(R.string.classify_shanghaiexpo));
        add(Integer.valueOf(R.string.classify_piano));
        add(Integer.valueOf(R.string.classify_guangzhou_tower));
        // classify_tugofwar is index 76, the last before classify_building takes 77.
        add(Integer.valueOf(R.string.classify_tugofwar));
        // The same classify_building id is also the value for key 18 in ClassifyTypeDefineCategoryIdMap, so
        // one id can be in this list and also be a category label there.
        add(Integer.valueOf(R.string.classify_building));
        // Everything from here moves one place per entry added above. Inserting a new id before
        // this line would move classify_bicycle off index 78.
        add(Integer.valueOf(R.string.classify_bicycle));
        add(Integer.valueOf(R.string.classify_playbowling));
        add(Integer.valueOf(R.string.classify_playerhu));
        add(Integer.valueOf(R.string.classify_night));
        add(Integer.valueOf(R.string.classify_pullups));
        add(Integer.valueOf(R.string.classify_shorttrackspeedskate));
        add(Integer.valueOf(R.string.classify_rideunicycle));
        // classify_playflute is index 85, and classify_flute below is 127. Both are listed and
        // matched separately.
        add(Integer.valueOf(R.string.classify_playflute));
        add(Integer.valueOf(R.string.classify_playseesaw));
        add(Integer.valueOf(R.string.classify_parade));
        add(Integer.valueOf(R.string.classify_hopscotch));
        add(Integer.valueOf(R.string.classify_eiffel_tower));
        add(Integer.valueOf(R.string.classify_symphonyconcert));
        add(Integer.valueOf(R.string.classify_situps));
        add(Integer.valueOf(R.string.classify_synchronizedswim));
        add(Integer.valueOf(R.string.classify_sky));
        add(Integer.valueOf(R.string.classify_pavilion));
        add(Integer.valueOf(R.string.classify_oriental_pearl_tower));
        add(Integer.valueOf(R.string.classify_blowsuona));
        add(Integer.valueOf(R.string.classify_zebra));
        add(Integer.valueOf(R.string.classify_flagraising));
        add(Integer.valueOf(R.string.classify_calligraphyperformance));
        add(Integer.valueOf(R.string.classify_wrestling));
        add(Integer.valueOf(R.string.classify_statue_of_liberty));
        add(Integer.valueOf(R.string.classify_buddhastatue));
        add(Integer.valueOf(R.string.classify_horse));
        add(Integer.valueOf(R.string.classify_riding));
        add(Integer.valueOf(R.string.classify_archery));
        add(Integer.valueOf(R.string.classify_dragonboatrace));
        add(Integer.valueOf(R.string.classify_playharp));
        add(Integer.valueOf(R.string.classify_train));
        add(Integer.valueOf(R.string.classify_playgolf));
        add(Integer.valueOf(R.string.classify_tiger));
        add(Integer.valueOf(R.string.classify_fireworks));
        add(Integer.valueOf(R.string.classify_bracelet));
        // contains and indexOf walk the list from index 0 with equals. An id near the end, such as
        // classify_dancenationalstandard, is found only after about 160 comparisons.
        add(Integer.valueOf(R.string.classify_banner));
        add(Integer.valueOf(R.string.classify_candle));
        add(Integer.valueOf(R.string.classify_flamingos));
        add(Integer.valueOf(R.string.classify_vase));
        add(Integer.valueOf(R.string.classify_longjump));
        add(Integer.valueOf(R.string.classify_playtennis));
        add(Integer.valueOf(R.string.classify_playmahjong));
        add(Integer.valueOf(R.string.classify_city_overlook));
        add(Integer.valueOf(R.string.classify_playbumpercar));
        add(Integer.valueOf(R.string.classify_snow_new));
        add(Integer.valueOf(R.string.classify_twistyangko));
        add(Integer.valueOf(R.string.classify_onewordhorse));
        add(Integer.valueOf(R.string.classify_sketch));
        add(Integer.valueOf(R.string.classify_taekwondo));
        // classify_flute is index 127. The next entry, classify_drivinglicense, is 128.
        add(Integer.valueOf(R.string.classify_flute));
        // classify_drivinglicense and classify_driverlicense further down are two resources with
        // two ids, and both are listed.
        add(Integer.valueOf(R.string.classify_drivinglicense));
        add(Integer.valueOf(R.string.classify_pushups));
        add(Integer.valueOf(R.string.classify_barbellsnatch));
        add(Integer.valueOf(R.string.classify_map));
        add(Integer.valueOf(R.string.classify_applylipstick));
        add(Integer.valueOf(R.string.classify_lookback));
        add(Integer.valueOf(R.string.classify_eatmarshmallow));
        add(Integer.valueOf(R.string.classify_bullfight));
        add(Integer.valueOf(R.string.classify_ostrich));
        add(Integer.valueOf(R.string.classify_camel));
        add(Integer.valueOf(R.string.classify_oilpainting));
        // classify_wedding is also the value for key 24 in ClassifyTypeDefineCategoryIdMap.
        add(Integer.valueOf(R.string.classify_wedding));
        add(Integer.valueOf(R.string.classify_draweye));
        add(Integer.valueOf(R.string.classify_jellyfish));
        // classify_toy_block is index 142. It is a different id from classify_playblock at 16 and
        // from classify_toy in ClassifyTypeDefineSubCategoryIdMap, so it does not match either.
        add(Integer.valueOf(R.string.classify_toy_block));
        add(Integer.valueOf(R.string.classify_ship_new));
        // classify_diving is index 144, apart from classify_fancydiving at 44.
        add(Integer.valueOf(R.string.classify_diving));
        add(Integer.valueOf(R.string.classify_oceanbeachlake));
        // classify_oceanbeachlake is 145 and classify_oceanbeachlake2 is 146. Each must stay
        // listed for its own id to be found.
        add(Integer.valueOf(R.string.classify_oceanbeachlake2));
        add(Integer.valueOf(R.string.classify_elephant));
        add(Integer.valueOf(R.string.classify_balloon));
        add(Integer.valueOf(R.string.classify_pekingopera));
        add(Integer.valueOf(R.string.classify_unveil));
        add(Integer.valueOf(R.string.classify_handoverwine));
        add(Integer.valueOf(R.string.classify_flowerarrangement));
        add(Integer.valueOf(R.string.classify_billiards));
        add(Integer.valueOf(R.string.classify_modelrunway));
        add(Integer.valueOf(R.string.classify_baseball));
        add(Integer.valueOf(R.string.classify_fencing));
        add(Integer.valueOf(R.string.classify_ski));
        // classify_driverlicense is index 158, thirty places after classify_drivinglicense at 128.
        add(Integer.valueOf(R.string.classify_driverlicense));
        add(Integer.valueOf(R.string.classify_classteach));
        add(Integer.valueOf(R.string.classify_classteach2));
        add(Integer.valueOf(R.string.classify_boxing));
        // classify_skate is index 162, apart from classify_skateboard at 19.
        add(Integer.valueOf(R.string.classify_skate));
        // This last entry is index 163, so the list's size is 164. An entry appended after it gets
        // index 164 and leaves every earlier index unchanged.
        add(Integer.valueOf(R.string.classify_dancenationalstandard));
    }
}
