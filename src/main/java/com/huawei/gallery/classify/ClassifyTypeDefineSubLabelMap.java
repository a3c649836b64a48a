/*
 * Turns a numeric classification key into the Android string resource id of the label to show for
 * it, as a ready-filled HashMap. All the work happens in the constructor, a straight run of put
 * calls that each box a key and an id, with no fields, no other methods and no state beyond the
 * inherited table. A caller builds an instance, calls get with an int key, and receives either a
 * boxed id to pass to the platform's string lookup or null. No put stores null, so a null from get
 * means only that the key has no entry.
 */
package com.huawei.gallery.classify;

import com.huawei.photos.R;

import java.util.HashMap;

/**
 * Lookup table from a classification key to the string resource id of its display label. Keys are
 * sparse and not in numeric order: 0 to 6, then 1000, then mostly rising runs up to 536, plus -2.
 * No key is repeated, so the map holds 400 entries. A repeated key would silently replace the
 * earlier label and leave 399.
 */
final class ClassifyTypeDefineSubLabelMap extends HashMap<Integer, Integer> {
    /**
     * Every entry is added here, during construction, and nothing in this class adds or removes
     * one later. It is a plain HashMap, so whoever holds it can still call put or remove, and
     * those writes are not synchronized. Iteration order is not guaranteed to follow these lines,
     * so the order they are listed in carries no meaning.
     */
    ClassifyTypeDefineSubLabelMap() {
        // Keys are boxed Integer values, so get must receive an int or an Integer. A Long or
        // String with the same number never equals an Integer key, and get returns null for it.
        // Keys 0 to 3 are the only ones whose labels use the photoshare_ prefix instead of
        // classify_.
        put(Integer.valueOf(0), Integer.valueOf(R.string.photoshare_classify_people));
        // Integer.valueOf returns shared cached objects only for -128 to 127, so keys such as 135,
        // 300 and 1000 are fresh objects. Lookup does not depend on that. HashMap matches keys
        // with equals and hashCode, so get(135) autoboxes its argument to another Integer equal to
        // the stored one and finds it.
        put(Integer.valueOf(1), Integer.valueOf(R.string.photoshare_classify_food));
        // The class is final, so no subclass can override put. Each of these calls from the
        // constructor therefore runs HashMap's own put, on the table that the implicit super()
        // call has already set up.
        put(Integer.valueOf(2), Integer.valueOf(R.string.photoshare_classify_landscape));
        // Writing put(3, R.string.x) without the explicit valueOf calls would autobox through the
        // same Integer.valueOf calls, so the explicit form makes no difference at run time.
        put(Integer.valueOf(3), Integer.valueOf(R.string.photoshare_classify_document));
        // Keys 4, 5, 6 and 1000 carry the id card, passport, debit card and cardholder labels.
        // 1000 lies far outside every other range but is still an ordinary key, and where it sits
        // in this list does not affect lookup.
        put(Integer.valueOf(4), Integer.valueOf(R.string.classify_id_card));
        // The stored value is an id, not text. A caller passes it to Context.getString or
        // Resources.getString, which picks the string for the device's current locale. Changing or
        // translating a label is done in the string resources and needs no edit here.
        put(Integer.valueOf(5), Integer.valueOf(R.string.classify_passport));
        // Each R.string reference is checked when the app compiles. Deleting or renaming a string
        // resource that a line here still names makes this class fail to build, instead of giving
        // a wrong label at run time.
        put(Integer.valueOf(6), Integer.valueOf(R.string.classify_debit_card));
        // Resource ids are assigned by the build and can differ from one build to the next. Code
        // that stores a label choice persistently should store the key, such as 1000, and look its
        // id up here again after loading.
        put(Integer.valueOf(1000), Integer.valueOf(R.string.classify_cardholder));
        // There is no entry for 17, so get(17) returns null rather than a label. A caller that
        // unboxes the result into an int throws NullPointerException for such a key.
        put(Integer.valueOf(7), Integer.valueOf(R.string.classify_bicycle));
        // The implicit HashMap() constructor starts with 16 buckets and a load factor of 0.75, and
        // the table doubles each time the size passes three quarters of its capacity. The 400 puts
        // here pass the limits 12, 24, 48, 96, 192 and 384, so the table doubles six times and
        // ends with 1024 buckets.
        put(Integer.valueOf(8), Integer.valueOf(R.string.classify_bus));
        // Compare a returned id with equals, or unbox it to int first. The == operator on two
        // Integer objects compares identity. Two gets for the same key return the same stored
        // object, but an id boxed elsewhere outside the cached range -128 to 127 can be a
        // different object with the same value, and == is then false.
        put(Integer.valueOf(9), Integer.valueOf(R.string.classify_ship_new));
        put(Integer.valueOf(10), Integer.valueOf(R.string.classify_train));
        put(Integer.valueOf(11), Integer.valueOf(R.string.classify_airplane));
        // get takes an Object, so the boxed type of the argument decides whether it matches. A
        // short or byte value boxes to Short or Byte, which never equals an Integer key. For
        // example, get((short) 12) returns null even though 12 is present, so widen such values to
        // int before the lookup.
        put(Integer.valueOf(12), Integer.valueOf(R.string.classify_automobile));
        put(Integer.valueOf(13), Integer.valueOf(R.string.classify_bird_new));
        put(Integer.valueOf(14), Integer.valueOf(R.string.classify_cat_new));
        // To walk the labels in key order, copy the map into a TreeMap. Its keys then start at -2,
        // 0, 1 and end at 534, 536, 1000, because 1000 is the only key above 536.
        put(Integer.valueOf(15), Integer.valueOf(R.string.classify_dog));
        put(Integer.valueOf(16), Integer.valueOf(R.string.classify_fish));
        put(Integer.valueOf(18), Integer.valueOf(R.string.classify_wardrobe));
        put(Integer.valueOf(19), Integer.valueOf(R.string.classify_smartphone));
        put(Integer.valueOf(20), Integer.valueOf(R.string.classify_laptop));
        // Every value put here is a non-null Integer, so get(k) != null and containsKey(k) agree
        // for every k. A single get both tests for a key and fetches its id, which saves a second
        // lookup.
        put(Integer.valueOf(21), Integer.valueOf(R.string.classify_television));
        put(Integer.valueOf(22), Integer.valueOf(R.string.classify_shoe));
        // Key 135 is written here, where 23 would fall, and 23 itself has no entry. Further down
        // the keys go from 134 straight to 137 because 135 and 136 are already placed. Putting
        // them again there would overwrite these labels.
        put(Integer.valueOf(135), Integer.valueOf(R.string.classify_trousers));
        // Key 24 resumes the run after 135. From 24 to 47 there are no holes: all 24 keys in that
        // range have an entry.
        put(Integer.valueOf(24), Integer.valueOf(R.string.classify_bridal_veil));
        put(Integer.valueOf(25), Integer.valueOf(R.string.classify_flower));
        put(Integer.valueOf(26), Integer.valueOf(R.string.classify_toy_block));
        put(Integer.valueOf(27), Integer.valueOf(R.string.classify_sushi));
        put(Integer.valueOf(28), Integer.valueOf(R.string.classify_barbecue));
        put(Integer.valueOf(29), Integer.valueOf(R.string.classify_banana));
        put(Integer.valueOf(30), Integer.valueOf(R.string.classify_cake));
        put(Integer.valueOf(31), Integer.valueOf(R.string.classify_watermelon));
        put(Integer.valueOf(32), Integer.valueOf(R.string.classify_noodle));
        put(Integer.valueOf(33), Integer.valueOf(R.string.classify_drawing));
        put(Integer.valueOf(34), Integer.valueOf(R.string.classify_piano));
        put(Integer.valueOf(35), Integer.valueOf(R.string.classify_wedding));
        put(Integer.valueOf(36), Integer.valueOf(R.string.classify_playing_chess));
        // Keys 37, 38 and 39 also appear in ClassifyTypeDefineVideoLabelMap, with classify_play labels. This
        // map gives them the basketball, badminton and football labels, which are also members of
        // the ClassifyTypeDefineTypeDifferentLabels set.
        put(Integer.valueOf(37), Integer.valueOf(R.string.classify_basketball));
        put(Integer.valueOf(38), Integer.valueOf(R.string.classify_badminton));
        put(Integer.valueOf(39), Integer.valueOf(R.string.classify_football));
        put(Integer.valueOf(40), Integer.valueOf(R.string.classify_city_overlook));
        put(Integer.valueOf(41), Integer.valueOf(R.string.classify_sunrise_sunset));
        put(Integer.valueOf(42), Integer.valueOf(R.string.classify_ocean_beach));
        put(Integer.valueOf(43), Integer.valueOf(R.string.classify_bridge_new));
        put(Integer.valueOf(44), Integer.valueOf(R.string.classify_sky));
        put(Integer.valueOf(45), Integer.valueOf(R.string.classify_grassland));
        put(Integer.valueOf(46), Integer.valueOf(R.string.classify_street));
        put(Integer.valueOf(47), Integer.valueOf(R.string.classify_night));
        // 120 is placed where 48 would fall, and 48 has no entry. The later run goes from 119
        // straight to 121 because 120 is already here.
        put(Integer.valueOf(120), Integer.valueOf(R.string.classify_tower_new));
        // From 49 to 60 every key is present, twelve in a row.
        put(Integer.valueOf(49), Integer.valueOf(R.string.classify_grove));
        put(Integer.valueOf(50), Integer.valueOf(R.string.classify_lake));
        put(Integer.valueOf(51), Integer.valueOf(R.string.classify_snow_new));
        put(Integer.valueOf(52), Integer.valueOf(R.string.classify_mountain_new));
        put(Integer.valueOf(53), Integer.valueOf(R.string.classify_building));
        put(Integer.valueOf(54), Integer.valueOf(R.string.classify_cloud_new));
        put(Integer.valueOf(55), Integer.valueOf(R.string.classify_waterfall));
        put(Integer.valueOf(56), Integer.valueOf(R.string.classify_fog_haze_new));
        put(Integer.valueOf(57), Integer.valueOf(R.string.classify_porcelain));
        // Key 58 has a second label, classify_modelrunway, in ClassifyTypeDefineVideoLabelMap. This map keeps
        // classify_model for it.
        put(Integer.valueOf(58), Integer.valueOf(R.string.classify_model));
        put(Integer.valueOf(59), Integer.valueOf(R.string.classify_rainbow));
        put(Integer.valueOf(60), Integer.valueOf(R.string.classify_candle));
        // 61 has no entry; key 60 is followed directly by 62.
        put(Integer.valueOf(62), Integer.valueOf(R.string.classify_statue_of_liberty));
        put(Integer.valueOf(63), Integer.valueOf(R.string.classify_ppt_new));
        put(Integer.valueOf(64), Integer.valueOf(R.string.classify_home_plan));
        put(Integer.valueOf(65), Integer.valueOf(R.string.classify_medal));
        put(Integer.valueOf(66), Integer.valueOf(R.string.classify_baby_carriage));
        // Key 67 (classify_group_photo) and key 504 (classify_groupphoto) are separate keys with
        // separate resources. Merging them would change the label shown for one of the two.
        put(Integer.valueOf(67), Integer.valueOf(R.string.classify_group_photo));
        put(Integer.valueOf(68), Integer.valueOf(R.string.classify_dine_together));
        put(Integer.valueOf(69), Integer.valueOf(R.string.classify_eiffel_tower));
        put(Integer.valueOf(70), Integer.valueOf(R.string.classify_dolphin));
        put(Integer.valueOf(71), Integer.valueOf(R.string.classify_giraffe));
        put(Integer.valueOf(72), Integer.valueOf(R.string.classify_penguin));
        put(Integer.valueOf(73), Integer.valueOf(R.string.classify_tiger));
        put(Integer.valueOf(74), Integer.valueOf(R.string.classify_zebra));
        put(Integer.valueOf(75), Integer.valueOf(R.string.classify_monkey));
        put(Integer.valueOf(76), Integer.valueOf(R.string.classify_lion));
        put(Integer.valueOf(77), Integer.valueOf(R.string.classify_elephant));
        put(Integer.valueOf(78), Integer.valueOf(R.string.classify_leopard_new));
        put(Integer.valueOf(79), Integer.valueOf(R.string.classify_peafowl));
        put(Integer.valueOf(80), Integer.valueOf(R.string.classify_blackboard));
        put(Integer.valueOf(81), Integer.valueOf(R.string.classify_balloon));
        put(Integer.valueOf(82), Integer.valueOf(R.string.classify_chandelier));
        put(Integer.valueOf(83), Integer.valueOf(R.string.classify_air_conditioner));
        put(Integer.valueOf(84), Integer.valueOf(R.string.classify_washing_machine));
        put(Integer.valueOf(85), Integer.valueOf(R.string.classify_refrigerator));
        put(Integer.valueOf(86), Integer.valueOf(R.string.classify_camera));
        put(Integer.valueOf(87), Integer.valueOf(R.string.classify_electronic_engineering));
        put(Integer.valueOf(88), Integer.valueOf(R.string.classify_gun_new));
        put(Integer.valueOf(89), Integer.valueOf(R.string.classify_dress_skirt));
        // 300 sits where 90 would fall, and 90 has no entry. For the same reason the later run
        // goes from 299 to 301 without 300.
        put(Integer.valueOf(300), Integer.valueOf(R.string.classify_hat));
        // From 91 to 97 every key is present. Two instances built by this constructor are equal
        // under Map.equals and have the same hashCode, because AbstractMap compares entries. They
        // are still separate tables, so a put on one leaves the other unchanged.
        put(Integer.valueOf(91), Integer.valueOf(R.string.classify_uav));
        put(Integer.valueOf(92), Integer.valueOf(R.string.classify_apple));
        put(Integer.valueOf(93), Integer.valueOf(R.string.classify_dumpling_new));
        put(Integer.valueOf(94), Integer.valueOf(R.string.classify_coffee));
        put(Integer.valueOf(95), Integer.valueOf(R.string.classify_grape));
        put(Integer.valueOf(96), Integer.valueOf(R.string.classify_hot_pot));
        put(Integer.valueOf(97), Integer.valueOf(R.string.classify_diploma));
        // 136 is placed here, while 98, 99 and 101 have no entry. Key 136 also has
        // classify_playmahjong in ClassifyTypeDefineVideoLabelMap, and classify_mahjong is a member of the
        // ClassifyTypeDefineTypeDifferentLabels set.
        put(Integer.valueOf(136), Integer.valueOf(R.string.classify_mahjong));
        put(Integer.valueOf(100), Integer.valueOf(R.string.classify_running));
        // From 102 to 119 every key is present, 18 in a row.
        put(Integer.valueOf(102), Integer.valueOf(R.string.classify_watch));
        put(Integer.valueOf(103), Integer.valueOf(R.string.classify_glasses));
        put(Integer.valueOf(104), Integer.valueOf(R.string.classify_ferris_wheel));
        put(Integer.valueOf(105), Integer.valueOf(R.string.classify_fountain));
        put(Integer.valueOf(106), Integer.valueOf(R.string.classify_pavilion));
        put(Integer.valueOf(107), Integer.valueOf(R.string.classify_fireworks));
        put(Integer.valueOf(108), Integer.valueOf(R.string.classify_business_card));
        put(Integer.valueOf(109), Integer.valueOf(R.string.classify_riding));
        put(Integer.valueOf(110), Integer.valueOf(R.string.classify_music_show));
        put(Integer.valueOf(111), Integer.valueOf(R.string.classify_sailboat));
        put(Integer.valueOf(112), Integer.valueOf(R.string.classify_giant_panda));
        put(Integer.valueOf(113), Integer.valueOf(R.string.classify_birthday_cake));
        put(Integer.valueOf(114), Integer.valueOf(R.string.classify_birthday));
        put(Integer.valueOf(115), Integer.valueOf(R.string.classify_christmas));
        put(Integer.valueOf(116), Integer.valueOf(R.string.classify_the_great_wall));
        put(Integer.valueOf(117), Integer.valueOf(R.string.classify_oriental_pearl_tower));
        put(Integer.valueOf(118), Integer.valueOf(R.string.classify_guangzhou_tower));
        put(Integer.valueOf(119), Integer.valueOf(R.string.classify_part_of_bird));
        // 122 has no entry, and just below, 126 and 127 are skipped between 125 and 128.
        put(Integer.valueOf(121), Integer.valueOf(R.string.classify_rabbit));
        put(Integer.valueOf(123), Integer.valueOf(R.string.classify_trolley_case));
        put(Integer.valueOf(124), Integer.valueOf(R.string.classify_nail));
        put(Integer.valueOf(125), Integer.valueOf(R.string.classify_guitar));
        // From 128 to 134 every key is present, seven in a row.
        put(Integer.valueOf(128), Integer.valueOf(R.string.classify_yeah));
        put(Integer.valueOf(129), Integer.valueOf(R.string.classify_swimming));
        put(Integer.valueOf(130), Integer.valueOf(R.string.classify_rading));
        put(Integer.valueOf(131), Integer.valueOf(R.string.classify_jump));
        put(Integer.valueOf(132), Integer.valueOf(R.string.classify_hug));
        put(Integer.valueOf(133), Integer.valueOf(R.string.classify_boating));
        put(Integer.valueOf(134), Integer.valueOf(R.string.classify_stonecrop));
        // From here the keys rise by one from 137 to 307. The only exception is 300, which was
        // placed earlier.
        put(Integer.valueOf(137), Integer.valueOf(R.string.classify_handbag));
        // The run from 137 to 307 spans 171 key values. This stretch writes 170 of them and the
        // remaining one, 300, was written earlier, so every value in that range has an entry.
        put(Integer.valueOf(138), Integer.valueOf(R.string.classify_ring));
        put(Integer.valueOf(139), Integer.valueOf(R.string.classify_bracelet));
        put(Integer.valueOf(140), Integer.valueOf(R.string.classify_snowman));
        put(Integer.valueOf(141), Integer.valueOf(R.string.classify_flagraising));
        put(Integer.valueOf(142), Integer.valueOf(R.string.classify_dragon));
        put(Integer.valueOf(143), Integer.valueOf(R.string.classify_liondance));
        put(Integer.valueOf(144), Integer.valueOf(R.string.classify_parchild));
        put(Integer.valueOf(145), Integer.valueOf(R.string.classify_jellyfish));
        put(Integer.valueOf(146), Integer.valueOf(R.string.classify_turtle));
        put(Integer.valueOf(147), Integer.valueOf(R.string.classify_brownbear));
        put(Integer.valueOf(148), Integer.valueOf(R.string.classify_blackbear));
        put(Integer.valueOf(149), Integer.valueOf(R.string.classify_polarbear));
        put(Integer.valueOf(150), Integer.valueOf(R.string.classify_ostrich));
        put(Integer.valueOf(151), Integer.valueOf(R.string.classify_parrot));
        put(Integer.valueOf(152), Integer.valueOf(R.string.classify_flamingos));
        put(Integer.valueOf(153), Integer.valueOf(R.string.classify_chicken));
        put(Integer.valueOf(154), Integer.valueOf(R.string.classify_duck));
        put(Integer.valueOf(155), Integer.valueOf(R.string.classify_snails));
        put(Integer.valueOf(156), Integer.valueOf(R.string.classify_butterfly));
        put(Integer.valueOf(157), Integer.valueOf(R.string.classify_camel));
        put(Integer.valueOf(158), Integer.valueOf(R.string.classify_rhinoceros));
        put(Integer.valueOf(159), Integer.valueOf(R.string.classify_cows));
        put(Integer.valueOf(160), Integer.valueOf(R.string.classify_deer));
        put(Integer.valueOf(161), Integer.valueOf(R.string.classify_horse));
        put(Integer.valueOf(162), Integer.valueOf(R.string.classify_hippo));
        put(Integer.valueOf(163), Integer.valueOf(R.string.classify_pof));
        put(Integer.valueOf(164), Integer.valueOf(R.string.classify_oilpainting));
        put(Integer.valueOf(165), Integer.valueOf(R.string.classify_calligraphy));
        put(Integer.valueOf(166), Integer.valueOf(R.string.classify_sketch));
        put(Integer.valueOf(167), Integer.valueOf(R.string.classify_drum));
        put(Integer.valueOf(168), Integer.valueOf(R.string.classify_harp));
        put(Integer.valueOf(169), Integer.valueOf(R.string.classify_flute));
        put(Integer.valueOf(170), Integer.valueOf(R.string.classify_buddhastatue));
        put(Integer.valueOf(171), Integer.valueOf(R.string.classify_burgerking));
        put(Integer.valueOf(172), Integer.valueOf(R.string.classify_kfc));
        put(Integer.valueOf(173), Integer.valueOf(R.string.classify_mcdonald));
        put(Integer.valueOf(174), Integer.valueOf(R.string.classify_pizzahut));
        put(Integer.valueOf(175), Integer.valueOf(R.string.classify_bra));
        put(Integer.valueOf(176), Integer.valueOf(R.string.classify_bikini));
        put(Integer.valueOf(177), Integer.valueOf(R.string.classify_cheongsam));
        put(Integer.valueOf(178), Integer.valueOf(R.string.classify_bocostume));
        put(Integer.valueOf(179), Integer.valueOf(R.string.classify_deed));
        put(Integer.valueOf(180), Integer.valueOf(R.string.classify_accountbook));
        put(Integer.valueOf(181), Integer.valueOf(R.string.classify_invoice));
        put(Integer.valueOf(182), Integer.valueOf(R.string.classify_trainticket));
        put(Integer.valueOf(183), Integer.valueOf(R.string.classify_airticket));
        put(Integer.valueOf(184), Integer.valueOf(R.string.classify_movieticket));
        put(Integer.valueOf(185), Integer.valueOf(R.string.classify_certificate));
        put(Integer.valueOf(186), Integer.valueOf(R.string.classify_banner));
        put(Integer.valueOf(187), Integer.valueOf(R.string.classify_xi));
        put(Integer.valueOf(188), Integer.valueOf(R.string.classify_fu));
        put(Integer.valueOf(189), Integer.valueOf(R.string.classify_redenvelope));
        put(Integer.valueOf(190), Integer.valueOf(R.string.classify_springfestival));
        put(Integer.valueOf(191), Integer.valueOf(R.string.classify_qr));
        put(Integer.valueOf(192), Integer.valueOf(R.string.classify_barcode));
        put(Integer.valueOf(193), Integer.valueOf(R.string.classify_papermoney));
        put(Integer.valueOf(194), Integer.valueOf(R.string.classify_coin));
        put(Integer.valueOf(195), Integer.valueOf(R.string.classify_form));
        put(Integer.valueOf(196), Integer.valueOf(R.string.classify_menu));
        put(Integer.valueOf(197), Integer.valueOf(R.string.classify_map));
        put(Integer.valueOf(198), Integer.valueOf(R.string.classify_streetsign));
        put(Integer.valueOf(199), Integer.valueOf(R.string.classify_licenseplate));
        // Each construction repeats all 400 boxings and puts, and separate instances share
        // nothing. Code that builds a new instance for every lookup redoes all of that work each
        // time.
        put(Integer.valueOf(200), Integer.valueOf(R.string.classify_tablet));
        put(Integer.valueOf(201), Integer.valueOf(R.string.classify_heater));
        put(Integer.valueOf(202), Integer.valueOf(R.string.classify_buns));
        put(Integer.valueOf(203), Integer.valueOf(R.string.classify_rice));
        put(Integer.valueOf(204), Integer.valueOf(R.string.classify_porridge));
        put(Integer.valueOf(205), Integer.valueOf(R.string.classify_toast));
        put(Integer.valueOf(206), Integer.valueOf(R.string.classify_mooncake));
        put(Integer.valueOf(207), Integer.valueOf(R.string.classify_pizza));
        put(Integer.valueOf(208), Integer.valueOf(R.string.classify_zongzi));
        put(Integer.valueOf(209), Integer.valueOf(R.string.classify_beer));
        put(Integer.valueOf(210), Integer.valueOf(R.string.classify_redwine));
        put(Integer.valueOf(211), Integer.valueOf(R.string.classify_milk));
        put(Integer.valueOf(212), Integer.valueOf(R.string.classify_egg));
        put(Integer.valueOf(213), Integer.valueOf(R.string.classify_hamburger));
        put(Integer.valueOf(214), Integer.valueOf(R.string.classify_fries));
        put(Integer.valueOf(215), Integer.valueOf(R.string.classify_sandwich));
        put(Integer.valueOf(216), Integer.valueOf(R.string.classify_steak));
        put(Integer.valueOf(217), Integer.valueOf(R.string.classify_mango));
        put(Integer.valueOf(218), Integer.valueOf(R.string.classify_peach));
        put(Integer.valueOf(219), Integer.valueOf(R.string.classify_kiwi));
        put(Integer.valueOf(220), Integer.valueOf(R.string.classify_pomegranate));
        put(Integer.valueOf(221), Integer.valueOf(R.string.classify_durian));
        put(Integer.valueOf(222), Integer.valueOf(R.string.classify_crab));
        put(Integer.valueOf(223), Integer.valueOf(R.string.classify_lobsters));
        put(Integer.valueOf(224), Integer.valueOf(R.string.classify_crayfish));
        put(Integer.valueOf(225), Integer.valueOf(R.string.classify_bshrimp));
        put(Integer.valueOf(226), Integer.valueOf(R.string.classify_pshrimp));
        put(Integer.valueOf(227), Integer.valueOf(R.string.classify_oysters));
        put(Integer.valueOf(228), Integer.valueOf(R.string.classify_scallop));
        put(Integer.valueOf(229), Integer.valueOf(R.string.classify_aballop));
        put(Integer.valueOf(230), Integer.valueOf(R.string.classify_onion));
        put(Integer.valueOf(231), Integer.valueOf(R.string.classify_corn));
        put(Integer.valueOf(232), Integer.valueOf(R.string.classify_cucumber));
        put(Integer.valueOf(233), Integer.valueOf(R.string.classify_chinesecabbage));
        put(Integer.valueOf(234), Integer.valueOf(R.string.classify_cabbage));
        put(Integer.valueOf(235), Integer.valueOf(R.string.classify_okra));
        put(Integer.valueOf(236), Integer.valueOf(R.string.classify_carrot));
        put(Integer.valueOf(237), Integer.valueOf(R.string.classify_radish));
        put(Integer.valueOf(238), Integer.valueOf(R.string.classify_potato));
        put(Integer.valueOf(239), Integer.valueOf(R.string.classify_sweetpotato));
        put(Integer.valueOf(240), Integer.valueOf(R.string.classify_eggplant));
        put(Integer.valueOf(241), Integer.valueOf(R.string.classify_redchili));
        put(Integer.valueOf(242), Integer.valueOf(R.string.classify_greenpepper));
        put(Integer.valueOf(243), Integer.valueOf(R.string.classify_vase));
        put(Integer.valueOf(244), Integer.valueOf(R.string.classify_clock));
        put(Integer.valueOf(245), Integer.valueOf(R.string.classify_tablelamp));
        put(Integer.valueOf(246), Integer.valueOf(R.string.classify_floorlamp));
        put(Integer.valueOf(247), Integer.valueOf(R.string.classify_fork));
        put(Integer.valueOf(248), Integer.valueOf(R.string.classify_spoon));
        put(Integer.valueOf(249), Integer.valueOf(R.string.classify_plate));
        put(Integer.valueOf(250), Integer.valueOf(R.string.classify_bowl));
        put(Integer.valueOf(251), Integer.valueOf(R.string.classify_toilet));
        put(Integer.valueOf(252), Integer.valueOf(R.string.classify_potala));
        put(Integer.valueOf(253), Integer.valueOf(R.string.classify_sophia));
        put(Integer.valueOf(254), Integer.valueOf(R.string.classify_macauruins));
        put(Integer.valueOf(255), Integer.valueOf(R.string.classify_tiananmen));
        put(Integer.valueOf(256), Integer.valueOf(R.string.classify_birdnet));
        // HashMap accepts a null key in get, and no null key is stored here. get(null) therefore
        // returns null without throwing, the same result as an unknown number.
        put(Integer.valueOf(257), Integer.valueOf(R.string.classify_watercube));
        put(Integer.valueOf(258), Integer.valueOf(R.string.classify_jiefangbei));
        put(Integer.valueOf(259), Integer.valueOf(R.string.classify_dongsi));
        put(Integer.valueOf(260), Integer.valueOf(R.string.classify_langqiao));
        put(Integer.valueOf(261), Integer.valueOf(R.string.classify_zhongyin));
        put(Integer.valueOf(262), Integer.valueOf(R.string.classify_yurt));
        put(Integer.valueOf(263), Integer.valueOf(R.string.classify_triomphe));
        put(Integer.valueOf(264), Integer.valueOf(R.string.classify_yangshi));
        put(Integer.valueOf(265), Integer.valueOf(R.string.classify_taipei101));
        put(Integer.valueOf(266), Integer.valueOf(R.string.classify_oriental));
        put(Integer.valueOf(267), Integer.valueOf(R.string.classify_bambooforest));
        put(Integer.valueOf(268), Integer.valueOf(R.string.classify_windmill));
        put(Integer.valueOf(269), Integer.valueOf(R.string.classify_lipstick));
        put(Integer.valueOf(270), Integer.valueOf(R.string.classify_liquidfoundation));
        put(Integer.valueOf(271), Integer.valueOf(R.string.classify_baseball));
        put(Integer.valueOf(272), Integer.valueOf(R.string.classify_billiards));
        put(Integer.valueOf(273), Integer.valueOf(R.string.classify_boxing));
        put(Integer.valueOf(274), Integer.valueOf(R.string.classify_diving));
        put(Integer.valueOf(275), Integer.valueOf(R.string.classify_fencing));
        put(Integer.valueOf(276), Integer.valueOf(R.string.classify_icehockey));
        put(Integer.valueOf(277), Integer.valueOf(R.string.classify_pingpong));
        put(Integer.valueOf(278), Integer.valueOf(R.string.classify_volleyball));
        put(Integer.valueOf(279), Integer.valueOf(R.string.classify_treadmill));
        put(Integer.valueOf(280), Integer.valueOf(R.string.classify_skate));
        put(Integer.valueOf(281), Integer.valueOf(R.string.classify_ski));
        put(Integer.valueOf(282), Integer.valueOf(R.string.classify_highjump));
        put(Integer.valueOf(283), Integer.valueOf(R.string.classify_longjump));
        put(Integer.valueOf(284), Integer.valueOf(R.string.classify_pliers));
        put(Integer.valueOf(285), Integer.valueOf(R.string.classify_scissors));
        put(Integer.valueOf(286), Integer.valueOf(R.string.classify_ladder));
        put(Integer.valueOf(287), Integer.valueOf(R.string.classify_spanner));
        put(Integer.valueOf(288), Integer.valueOf(R.string.classify_binoculars));
        put(Integer.valueOf(289), Integer.valueOf(R.string.classify_barbie));
        put(Integer.valueOf(290), Integer.valueOf(R.string.classify_toygun));
        put(Integer.valueOf(291), Integer.valueOf(R.string.classify_hotairballoon));
        put(Integer.valueOf(292), Integer.valueOf(R.string.classify_desktop));
        put(Integer.valueOf(293), Integer.valueOf(R.string.classify_foliage));
        put(Integer.valueOf(294), Integer.valueOf(R.string.classify_marriagecert));
        put(Integer.valueOf(295), Integer.valueOf(R.string.classify_driverlicense));
        put(Integer.valueOf(296), Integer.valueOf(R.string.classify_drivinglicense));
        put(Integer.valueOf(297), Integer.valueOf(R.string.classify_shanghaiexpo));
        put(Integer.valueOf(298), Integer.valueOf(R.string.classify_taekwondo));
        put(Integer.valueOf(299), Integer.valueOf(R.string.classify_layout));
        put(Integer.valueOf(301), Integer.valueOf(R.string.classify_goose));
        put(Integer.valueOf(302), Integer.valueOf(R.string.classify_cow));
        put(Integer.valueOf(303), Integer.valueOf(R.string.classify_pig));
        put(Integer.valueOf(304), Integer.valueOf(R.string.classify_sheep));
        put(Integer.valueOf(305), Integer.valueOf(R.string.classify_underwear));
        put(Integer.valueOf(306), Integer.valueOf(R.string.classify_suit));
        // 307 closes the longest stretch of consecutive present keys. The next key written, 352,
        // is 45 higher.
        put(Integer.valueOf(307), Integer.valueOf(R.string.classify_excavator));
        // The numbering jumps from 307 to 352. 308 has no entry here; it has a two-label entry in
        // ClassifyTypeDefineSynonymLabelMap instead. Keys 309 to 351 appear in neither this map nor
        // ClassifyTypeDefineVideoLabelMap or ClassifyTypeDefineSynonymLabelMap.
        put(Integer.valueOf(352), Integer.valueOf(R.string.classify_karaoke));
        // From 352 to 362 every key is present, an unbroken run of eleven.
        put(Integer.valueOf(353), Integer.valueOf(R.string.classify_playcard));
        put(Integer.valueOf(354), Integer.valueOf(R.string.classify_playtennis));
        put(Integer.valueOf(355), Integer.valueOf(R.string.classify_playgolf));
        put(Integer.valueOf(356), Integer.valueOf(R.string.classify_playbowling));
        put(Integer.valueOf(357), Integer.valueOf(R.string.classify_ridescooter));
        put(Integer.valueOf(358), Integer.valueOf(R.string.classify_rideunicycle));
        put(Integer.valueOf(359), Integer.valueOf(R.string.classify_playpulley));
        put(Integer.valueOf(360), Integer.valueOf(R.string.classify_skateboard));
        put(Integer.valueOf(361), Integer.valueOf(R.string.classify_fancydiving));
        put(Integer.valueOf(362), Integer.valueOf(R.string.classify_taichi));
        // From 352 on the keys are sparse. 363, 365, 369, 371, 372, 379, 381, 386 and 392 have no
        // entry, so get returns null for them.
        put(Integer.valueOf(364), Integer.valueOf(R.string.classify_shakehand));
        put(Integer.valueOf(366), Integer.valueOf(R.string.classify_kiss));
        put(Integer.valueOf(367), Integer.valueOf(R.string.classify_draweye));
        put(Integer.valueOf(368), Integer.valueOf(R.string.classify_applylipstick));
        put(Integer.valueOf(370), Integer.valueOf(R.string.classify_babycrawling));
        // Key 34 maps to classify_piano and key 373 to classify_playpiano. These similar names
        // belong to separate keys and separate resources. The same holds for 167 and 378 (drum)
        // and for 104 and 439 (Ferris wheel).
        put(Integer.valueOf(373), Integer.valueOf(R.string.classify_playpiano));
        // From 373 to 378 every key is present, six in a row.
        put(Integer.valueOf(374), Integer.valueOf(R.string.classify_playguitar));
        put(Integer.valueOf(375), Integer.valueOf(R.string.classify_playviolin));
        put(Integer.valueOf(376), Integer.valueOf(R.string.classify_playcello));
        put(Integer.valueOf(377), Integer.valueOf(R.string.classify_playharp));
        put(Integer.valueOf(378), Integer.valueOf(R.string.classify_playdrum));
        // 380 stands alone between the holes at 379 and 381. Keys 382 to 385 then follow as four
        // present keys.
        put(Integer.valueOf(380), Integer.valueOf(R.string.classify_playaccordion));
        put(Integer.valueOf(382), Integer.valueOf(R.string.classify_playflute));
        put(Integer.valueOf(383), Integer.valueOf(R.string.classify_blowsuona));
        put(Integer.valueOf(384), Integer.valueOf(R.string.classify_playerhu));
        put(Integer.valueOf(385), Integer.valueOf(R.string.classify_playzither));
        // Keys 387 to 391 are present as a run of five, and 393 is the last present key below 401.
        put(Integer.valueOf(387), Integer.valueOf(R.string.classify_symphonyconcert));
        put(Integer.valueOf(388), Integer.valueOf(R.string.classify_ballet));
        put(Integer.valueOf(389), Integer.valueOf(R.string.classify_dancenationalstandard));
        put(Integer.valueOf(390), Integer.valueOf(R.string.classify_twistyangko));
        put(Integer.valueOf(391), Integer.valueOf(R.string.classify_poledance));
        put(Integer.valueOf(393), Integer.valueOf(R.string.classify_pekingopera));
        // Keys 394 to 400 have no entry here. 394 is defined only in ClassifyTypeDefineSynonymLabelMap, where
        // it has two labels.
        put(Integer.valueOf(401), Integer.valueOf(R.string.classify_teppanyaki));
        // Between 401 and 407, the keys 402 to 406 have no entry, so get returns null for each of
        // them.
        put(Integer.valueOf(407), Integer.valueOf(R.string.classify_calligraphyperformance));
        // 408, 409 and 410 have no entry either, so 411 is the next key after 407.
        put(Integer.valueOf(411), Integer.valueOf(R.string.classify_flowerarrangement));
        // 416 and 417 are likewise defined only in ClassifyTypeDefineSynonymLabelMap. 412 to 415 and 419 have a
        // label in neither map.
        put(Integer.valueOf(418), Integer.valueOf(R.string.classify_campfire));
        put(Integer.valueOf(420), Integer.valueOf(R.string.classify_parade));
        // 421 has no entry, so 420 is followed directly by 422.
        put(Integer.valueOf(422), Integer.valueOf(R.string.classify_mopfloor));
        // After 422 the keys 423, 424 and 425 are absent. Keys 426 to 431 then follow without a
        // hole, six in a row.
        put(Integer.valueOf(426), Integer.valueOf(R.string.classify_blowhair));
        put(Integer.valueOf(427), Integer.valueOf(R.string.classify_brushteeth));
        put(Integer.valueOf(428), Integer.valueOf(R.string.classify_shave));
        put(Integer.valueOf(429), Integer.valueOf(R.string.classify_washfeet));
        put(Integer.valueOf(430), Integer.valueOf(R.string.classify_washhair));
        put(Integer.valueOf(431), Integer.valueOf(R.string.classify_handwash));
        // 432 is absent. From 433 to 462 every key is present, thirty in a row, before the hole at
        // 463.
        put(Integer.valueOf(433), Integer.valueOf(R.string.classify_playtrampoline));
        put(Integer.valueOf(434), Integer.valueOf(R.string.classify_hopscotch));
        put(Integer.valueOf(435), Integer.valueOf(R.string.classify_playcarousel));
        put(Integer.valueOf(436), Integer.valueOf(R.string.classify_riderollercoaster));
        put(Integer.valueOf(437), Integer.valueOf(R.string.classify_playpirateship));
        put(Integer.valueOf(438), Integer.valueOf(R.string.classify_playbumpercar));
        put(Integer.valueOf(439), Integer.valueOf(R.string.classify_rideferriswheel));
        put(Integer.valueOf(440), Integer.valueOf(R.string.classify_slide));
        put(Integer.valueOf(441), Integer.valueOf(R.string.classify_swing));
        put(Integer.valueOf(442), Integer.valueOf(R.string.classify_playseesaw));
        put(Integer.valueOf(443), Integer.valueOf(R.string.classify_playrubikcube));
        put(Integer.valueOf(444), Integer.valueOf(R.string.classify_playblock));
        put(Integer.valueOf(445), Integer.valueOf(R.string.classify_playnunchaku));
        put(Integer.valueOf(446), Integer.valueOf(R.string.classify_barbellbenchpress));
        put(Integer.valueOf(447), Integer.valueOf(R.string.classify_deadlift));
        put(Integer.valueOf(448), Integer.valueOf(R.string.classify_barbellsnatch));
        put(Integer.valueOf(449), Integer.valueOf(R.string.classify_pullups));
        put(Integer.valueOf(450), Integer.valueOf(R.string.classify_pushups));
        put(Integer.valueOf(451), Integer.valueOf(R.string.classify_situps));
        put(Integer.valueOf(452), Integer.valueOf(R.string.classify_plank));
        put(Integer.valueOf(453), Integer.valueOf(R.string.classify_openclosejump));
        put(Integer.valueOf(454), Integer.valueOf(R.string.classify_battlerope));
        put(Integer.valueOf(455), Integer.valueOf(R.string.classify_yogaball));
        put(Integer.valueOf(456), Integer.valueOf(R.string.classify_forwardlunge));
        put(Integer.valueOf(457), Integer.valueOf(R.string.classify_sumo));
        put(Integer.valueOf(458), Integer.valueOf(R.string.classify_wrestling));
        put(Integer.valueOf(459), Integer.valueOf(R.string.classify_skipmultiplayer));
        put(Integer.valueOf(460), Integer.valueOf(R.string.classify_indoorrockclimb));
        put(Integer.valueOf(461), Integer.valueOf(R.string.classify_archery));
        put(Integer.valueOf(462), Integer.valueOf(R.string.classify_bullfight));
        // 463 has no entry, and the run of single steps resumes at 464.
        put(Integer.valueOf(464), Integer.valueOf(R.string.classify_dragonboatrace));
        // Keys 464 to 467 are four consecutive present keys. They are the last ones before the
        // empty range that ends at 503.
        put(Integer.valueOf(465), Integer.valueOf(R.string.classify_americanfootball));
        put(Integer.valueOf(466), Integer.valueOf(R.string.classify_hulahoop));
        put(Integer.valueOf(467), Integer.valueOf(R.string.classify_tugofwar));
        // No key from 468 to 502 is here. 503 is defined only in ClassifyTypeDefineSynonymLabelMap.
        put(Integer.valueOf(504), Integer.valueOf(R.string.classify_groupphoto));
        // Keys 504 to 507 are present as a run of four.
        put(Integer.valueOf(505), Integer.valueOf(R.string.classify_throwbachelorhat));
        put(Integer.valueOf(506), Integer.valueOf(R.string.classify_weddingrunway));
        put(Integer.valueOf(507), Integer.valueOf(R.string.classify_unveil));
        // 508 has no entry, so 507 is followed by 509.
        put(Integer.valueOf(509), Integer.valueOf(R.string.classify_lookback));
        // 510 and 511 have no entry. Keys 512 to 517 then follow as six present keys.
        put(Integer.valueOf(512), Integer.valueOf(R.string.classify_blowcandle));
        put(Integer.valueOf(513), Integer.valueOf(R.string.classify_makewish));
        put(Integer.valueOf(514), Integer.valueOf(R.string.classify_synchronizedswim));
        put(Integer.valueOf(515), Integer.valueOf(R.string.classify_figureskate));
        put(Integer.valueOf(516), Integer.valueOf(R.string.classify_shorttrackspeedskate));
        put(Integer.valueOf(517), Integer.valueOf(R.string.classify_hurdle));
        put(Integer.valueOf(520), Integer.valueOf(R.string.classify_pommelhorse));
        put(Integer.valueOf(521), Integer.valueOf(R.string.classify_rings));
        // 522 is defined only in ClassifyTypeDefineSynonymLabelMap. 518, 519, 524 and 525 have a label in none
        // of these tables.
        put(Integer.valueOf(523), Integer.valueOf(R.string.classify_balancebeam));
        put(Integer.valueOf(526), Integer.valueOf(R.string.classify_yoyo));
        // 527 has no entry, so 526 stands alone and 528 to 530 follow as three present keys.
        put(Integer.valueOf(528), Integer.valueOf(R.string.classify_childdrivetoycar));
        put(Integer.valueOf(529), Integer.valueOf(R.string.classify_childridebalancebike));
        put(Integer.valueOf(530), Integer.valueOf(R.string.classify_kart));
        // 531 has no entry. Keys 532, 533 and 534 are present.
        put(Integer.valueOf(532), Integer.valueOf(R.string.classify_eatmarshmallow));
        put(Integer.valueOf(533), Integer.valueOf(R.string.classify_bartend));
        put(Integer.valueOf(534), Integer.valueOf(R.string.classify_handoverwine));
        // 535 has no entry. 536 is the largest key below 1000, so get returns null for every key
        // from 537 to 999 and for every key above 1000, and the caller has to handle that null
        // itself.
        put(Integer.valueOf(536), Integer.valueOf(R.string.classify_onewordhorse));
        // -2 is the only negative key, and it maps to classify_other. Only an exact lookup of -2
        // returns this label. An unknown key such as 17 still yields null, not classify_other.
        put(Integer.valueOf(-2), Integer.valueOf(R.string.classify_other));
    }
}
