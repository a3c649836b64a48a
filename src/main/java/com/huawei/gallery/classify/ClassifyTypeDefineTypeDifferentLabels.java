package com.huawei.gallery.classify;

import com.huawei.photos.R;

import java.util.HashSet;

/**
 * This is a set of string resource ids, not classification keys. Every member is a label value
 * from ClassifyTypeDefineSubLabelMap; for example, classify_mahjong is the label of key 136. Membership
 * must therefore be tested with the resource id obtained from the key lookup. The play variants
 * from ClassifyTypeDefineVideoLabelMap are not members, so a label taken from that map never matches here.
 */
final class ClassifyTypeDefineTypeDifferentLabels extends HashSet<Integer> {
    ClassifyTypeDefineTypeDifferentLabels() {
        add(Integer.valueOf(R.string.classify_wedding));
        add(Integer.valueOf(R.string.classify_playing_chess));
        add(Integer.valueOf(R.string.classify_basketball));
        add(Integer.valueOf(R.string.classify_badminton));
        add(Integer.valueOf(R.string.classify_football));
        add(Integer.valueOf(R.string.classify_group_photo));
        add(Integer.valueOf(R.string.classify_running));
        add(Integer.valueOf(R.string.classify_riding));
        add(Integer.valueOf(R.string.classify_music_show));
        add(Integer.valueOf(R.string.classify_nail));
        add(Integer.valueOf(R.string.classify_yeah));
        add(Integer.valueOf(R.string.classify_swimming));
        add(Integer.valueOf(R.string.classify_rading));
        add(Integer.valueOf(R.string.classify_jump));
        add(Integer.valueOf(R.string.classify_hug));
        add(Integer.valueOf(R.string.classify_boating));
        add(Integer.valueOf(R.string.classify_mahjong));
        add(Integer.valueOf(R.string.classify_snowman));
        add(Integer.valueOf(R.string.classify_flagraising));
        add(Integer.valueOf(R.string.classify_dragon));
        add(Integer.valueOf(R.string.classify_liondance));
        add(Integer.valueOf(R.string.classify_parchild));
        add(Integer.valueOf(R.string.classify_baseball));
        add(Integer.valueOf(R.string.classify_billiards));
        add(Integer.valueOf(R.string.classify_boxing));
        add(Integer.valueOf(R.string.classify_diving));
        add(Integer.valueOf(R.string.classify_fencing));
        add(Integer.valueOf(R.string.classify_icehockey));
        add(Integer.valueOf(R.string.classify_pingpong));
        add(Integer.valueOf(R.string.classify_volleyball));
        add(Integer.valueOf(R.string.classify_skate));
        add(Integer.valueOf(R.string.classify_ski));
        add(Integer.valueOf(R.string.classify_highjump));
        add(Integer.valueOf(R.string.classify_longjump));
        add(Integer.valueOf(R.string.classify_taekwondo));
    }
}
