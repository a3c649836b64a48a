/*
 * Defines the fixed set of person relationships used to label people. Each constant carries two
 * separate numberings, an index and a key, plus a string resource for its display text. Static
 * helpers convert between index and key by scanning the constants, look a constant up by index,
 * and resolve display names through the given Context's resources. Building the full name map also
 * fills the shared SAME_RELATIONSHIP_STRING table with the keys whose translated text repeats an
 * earlier constant's, so that table only has entries after getTranslatedName(Context) has run.
 * Under an Arabic locale, BOYFRIEND and GIRLFRIEND get no display name.
 */
package com.android.gallery3d.data;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.SparseArray;

import com.android.gallery3d.R;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.util.commonutils.StringHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Declaration order matters because values() follows it. getKeys lists keys in this order, and
 * when two constants translate to the same text, the one declared first keeps the name.
 */
public enum RelationShip {
    ME(RelationShip.INDEX_ME, RelationShip.MAPPING_ME, R.string.people_me),
    BABY(RelationShip.INDEX_BABY, RelationShip.MAPPING_BABY, R.string.people_baby),
    SON(RelationShip.INDEX_SON, RelationShip.MAPPING_SON, R.string.people_son),
    DAUGHTER(RelationShip.INDEX_DAUGHTER, RelationShip.MAPPING_DAUGHTER, R.string.people_daughter),

    WIFE(RelationShip.INDEX_WIFE, RelationShip.MAPPING_WIFE, R.string.people_wife),
    HUSBAND(RelationShip.INDEX_HUSBAND, RelationShip.MAPPING_HUSBAND, R.string.people_husband),
    DAD(RelationShip.INDEX_DAD, RelationShip.MAPPING_DAD, R.string.people_dad),
    MUM(RelationShip.INDEX_MUM, RelationShip.MAPPING_MUM, R.string.people_mum),
    WORKMATE(RelationShip.INDEX_WORKMATE, RelationShip.MAPPING_WORKMATE, R.string.people_workmate),
    FRIEND(RelationShip.INDEX_FRIEND, RelationShip.MAPPING_FRIEND, R.string.people_friend),

    CLASSMATE(RelationShip.INDEX_CLASSMATE, RelationShip.MAPPING_CLASSMATE, R.string.people_classmate),
    BESTIE(RelationShip.INDEX_BESTIE, RelationShip.MAPPING_BESTIE, R.string.people_bestie),
    BOYFRIEND(RelationShip.INDEX_BOYFRIEND, RelationShip.MAPPING_BOYFRIEND, R.string.people_boyfriend),
    GIRLFRIEND(RelationShip.INDEX_GIRLFRIEND, RelationShip.MAPPING_GIRLFRIEND, R.string.people_girlfriend),
    GRANDFATHER(RelationShip.INDEX_GRANDFATHER, RelationShip.MAPPING_GRANDFATHER, R.string.people_grandfather),
    GRANDMOTHER(RelationShip.INDEX_GRANDMOTHER, RelationShip.MAPPING_GRANDMOTHER, R.string.people_grandmother),
    PATERNALGRANDFATHER(RelationShip.INDEX_PATERNALGRANDFATHER, RelationShip.MAPPING_PATERNALGRANDFATHER,
            R.string.people_paternalgrandfather),
    PATERNALGRANDMOTHER(RelationShip.INDEX_PATERNALGRANDMOTHER, RelationShip.MAPPING_PATERNALGRANDMOTHER,
            R.string.people_paternalgrandmother),
    BROTHER(RelationShip.INDEX_BROTHER, RelationShip.MAPPING_BROTHER, R.string.people_brother),
    SISTER(RelationShip.INDEX_SISTER, RelationShip.MAPPING_SISTER, R.string.people_sister),

    LITTLEBROTHER(RelationShip.INDEX_LITTLEBROTHER, RelationShip.MAPPING_LITTLEBROTHER,
            R.string.people_littlebrother),
    LITTLESISTER(RelationShip.INDEX_LITTLESISTER, RelationShip.MAPPING_LITTLESISTER,
            R.string.people_littlesister),
    KINFOLK(RelationShip.INDEX_KINFOLK, RelationShip.MAPPING_KINFOLK, R.string.people_kinfolk),
    OTHER(RelationShip.INDEX_OTHER, RelationShip.MAPPING_OTHER, R.string.people_other),
    FIMALY(RelationShip.INDEX_FIMALY, RelationShip.MAPPING_FIMALY, R.string.people_family);

    /**
     * Returned by getKey(int) and getIndex(int) when no constant matches; 0 is also ME's index and
     * ME's key.
     */
    public static final int INVALID_INDEX = 0;
    private static final String TAG = LogTags.getAppTag("RelationShip");

    /**
     * Keys are a numbering independent of the indices below; for example, BABY has key 24 but
     * index 1. All 25 keys are distinct, so getIndex(int) finds at most one match.
     */
    private static final int MAPPING_ME = 0;
    private static final int MAPPING_SON = 1;
    private static final int MAPPING_DAUGHTER = 2;
    private static final int MAPPING_WIFE = 3;
    private static final int MAPPING_HUSBAND = 4;
    private static final int MAPPING_DAD = 5;
    private static final int MAPPING_MUM = 6;
    private static final int MAPPING_WORKMATE = 7;
    private static final int MAPPING_FRIEND = 8;
    private static final int MAPPING_CLASSMATE = 9;
    private static final int MAPPING_BESTIE = 10;
    private static final int MAPPING_BOYFRIEND = 11;
    private static final int MAPPING_GIRLFRIEND = 12;
    private static final int MAPPING_FIMALY = 13;
    private static final int MAPPING_GRANDFATHER = 14;
    private static final int MAPPING_GRANDMOTHER = 15;
    private static final int MAPPING_PATERNALGRANDFATHER = 16;
    private static final int MAPPING_PATERNALGRANDMOTHER = 17;
    private static final int MAPPING_BROTHER = 18;
    private static final int MAPPING_SISTER = 19;
    private static final int MAPPING_LITTLEBROTHER = 20;
    private static final int MAPPING_LITTLESISTER = 21;
    private static final int MAPPING_KINFOLK = 22;
    private static final int MAPPING_OTHER = 23;
    private static final int MAPPING_BABY = 24;

    /**
     * Indices run from 0 to 24 and are all distinct. indexOf, the isRelation checks and
     * getRelationOther work with these, not with keys.
     */
    private static final int INDEX_ME = 0;
    private static final int INDEX_BABY = 1;
    private static final int INDEX_WIFE = 2;
    private static final int INDEX_HUSBAND = 3;
    private static final int INDEX_DAD = 4;
    private static final int INDEX_MUM = 5;
    private static final int INDEX_WORKMATE = 6;
    private static final int INDEX_FRIEND = 7;
    private static final int INDEX_CLASSMATE = 8;
    private static final int INDEX_BESTIE = 9;
    private static final int INDEX_BOYFRIEND = 10;
    private static final int INDEX_GIRLFRIEND = 11;
    private static final int INDEX_FIMALY = 12;
    private static final int INDEX_GRANDFATHER = 13;
    private static final int INDEX_GRANDMOTHER = 14;
    private static final int INDEX_PATERNALGRANDFATHER = 15;
    private static final int INDEX_PATERNALGRANDMOTHER = 16;
    private static final int INDEX_BROTHER = 17;
    private static final int INDEX_SISTER = 18;
    private static final int INDEX_LITTLEBROTHER = 19;
    private static final int INDEX_LITTLESISTER = 20;
    private static final int INDEX_KINFOLK = 21;
    private static final int INDEX_OTHER = 22;
    private static final int INDEX_SON = 23;
    private static final int INDEX_DAUGHTER = 24;

    /**
     * Filled only by getTranslatedName(Context). It maps the key of a constant whose translated
     * text duplicates an earlier one to that earlier constant's key. Entries are put but never
     * removed in this class, and the map is public and static, so every caller shares it.
     */
    public static final HashMap<Integer, Integer> SAME_RELATIONSHIP_STRING = new HashMap<>();

    /**
     * Compared with endsWith against the locale's language code, so the language code "ar" itself
     * matches.
     */
    public static final String LANGUAGE_AR = "ar";

    private final int mIndex;
    private final int mKey;
    private final int mResId;

    RelationShip(int index, int key, int resId) {
        mIndex = index;
        mKey = key;
        mResId = resId;
    }

    /**
     * Keys come out in declaration order: ME's 0 first, then BABY's 24, then SON's 1.
     */
    public static List<Integer> getKeys() {
        return Arrays.stream(RelationShip.values())
                .map(RelationShip::getKey)
                .collect(Collectors.toList());
    }

    public int getKey() {
        return mKey;
    }

    /**
     * Linear scan over all constants for the matching index; for example, index 1 gives BABY's key
     * 24. An index outside 0 to 24 logs an error and yields INVALID_INDEX.
     */
    public static int getKey(int index) {
        Optional<RelationShip> optional = Arrays.stream(RelationShip.values())
                .filter(r -> r.getIndex() == index).findAny();
        if (!optional.isPresent()) {
            GalleryLog.error(TAG, "invalid index");
            return INVALID_INDEX;
        }

        return optional.get().mKey;
    }

    public int getResId() {
        return mResId;
    }

    public int getIndex() {
        return mIndex;
    }

    /**
     * Inverse of getKey(int): key 24 gives BABY's index 1, while an unknown key logs an error and
     * yields INVALID_INDEX.
     */
    public static int getIndex(int key) {
        Optional<RelationShip> optional = Arrays.stream(RelationShip.values())
                .filter(r -> r.getKey() == key).findAny();
        if (!optional.isPresent()) {
            GalleryLog.error(TAG, "invalid key");
            return INVALID_INDEX;
        }

        return optional.get().mIndex;
    }

    /**
     * Looks a constant up by index through two switches. partIndexOf covers twelve indices and
     * this switch the other thirteen, so every index from 0 to 24 resolves and anything else gives
     * an empty Optional.
     */
    public static Optional<RelationShip> indexOf(int index) {
        Optional<RelationShip> relationship = partIndexOf(index);
        if (relationship.isPresent()) {
            return relationship;
        }

        switch (index) {
            case INDEX_BOYFRIEND: return Optional.ofNullable(RelationShip.BOYFRIEND);
            case INDEX_GIRLFRIEND: return Optional.ofNullable(RelationShip.GIRLFRIEND);
            case INDEX_FIMALY: return Optional.ofNullable(RelationShip.FIMALY);
            case INDEX_GRANDFATHER: return Optional.ofNullable(RelationShip.GRANDFATHER);
            case INDEX_GRANDMOTHER: return Optional.ofNullable(RelationShip.GRANDMOTHER);
            case INDEX_PATERNALGRANDFATHER:
                return Optional.ofNullable(RelationShip.PATERNALGRANDFATHER);
            case INDEX_PATERNALGRANDMOTHER:
                return Optional.ofNullable(RelationShip.PATERNALGRANDMOTHER);
            case INDEX_BROTHER: return Optional.ofNullable(RelationShip.BROTHER);
            case INDEX_SISTER: return Optional.ofNullable(RelationShip.SISTER);
            case INDEX_LITTLEBROTHER: return Optional.ofNullable(RelationShip.LITTLEBROTHER);
            case INDEX_LITTLESISTER: return Optional.ofNullable(RelationShip.LITTLESISTER);
            case INDEX_KINFOLK: return Optional.ofNullable(RelationShip.KINFOLK);
            case INDEX_OTHER: return Optional.ofNullable(RelationShip.OTHER);
            default: return Optional.empty();
        }
    }

    /**
     * Handles ME, BABY, WIFE, HUSBAND, DAD, MUM, WORKMATE, FRIEND, CLASSMATE, BESTIE, SON and
     * DAUGHTER. An empty result tells indexOf to try its own cases.
     */
    private static Optional<RelationShip> partIndexOf(int index) {
        switch (index) {
            case INDEX_ME: return Optional.ofNullable(RelationShip.ME);
            case INDEX_BABY: return Optional.ofNullable(RelationShip.BABY);
            case INDEX_WIFE: return Optional.ofNullable(RelationShip.WIFE);
            case INDEX_HUSBAND: return Optional.ofNullable(RelationShip.HUSBAND);
            case INDEX_DAD: return Optional.ofNullable(RelationShip.DAD);
            case INDEX_MUM: return Optional.ofNullable(RelationShip.MUM);
            case INDEX_WORKMATE: return Optional.ofNullable(RelationShip.WORKMATE);
            case INDEX_FRIEND: return Optional.ofNullable(RelationShip.FRIEND);
            case INDEX_CLASSMATE: return Optional.ofNullable(RelationShip.CLASSMATE);
            case INDEX_BESTIE: return Optional.ofNullable(RelationShip.BESTIE);
            case INDEX_SON: return Optional.ofNullable(RelationShip.SON);
            case INDEX_DAUGHTER: return Optional.ofNullable(RelationShip.DAUGHTER);
            default: return Optional.empty();
        }
    }

    /**
     * Builds a key-to-text map for display. A null context yields an empty map and leaves
     * SAME_RELATIONSHIP_STRING untouched.
     */
    public static SparseArray<String> getTranslatedName(Context context) {
        if (context == null) {
            return new SparseArray<>(0);
        }

        RelationShip[] relationShips = RelationShip.values();
        SparseArray<String> names = new SparseArray<>(relationShips.length);
        // Local record of the texts already seen, keyed by relationship key. Its values stay
        // unique because a text is only put when it is not yet present.
        HashMap<Integer, String> relationshipInfo = new HashMap<>();
        Resources resources = context.getResources();
        String language = context.getResources().getConfiguration().locale.getLanguage();
        boolean isArLanguage = language.endsWith(LANGUAGE_AR);
        for (RelationShip ship : relationShips) {
            // A repeated text is not added to names. For example, if GRANDFATHER (key 14) and
            // PATERNALGRANDFATHER (key 16) resolved to the same text, key 14 would keep the name
            // and SAME_RELATIONSHIP_STRING would get 16 mapped to 14.
            if (relationshipInfo.containsValue(resources.getString(ship.getResId()))) {
                // Find the key of the relationship already holding the same name,
                // and remember this relationship as sharing it
                int index = -1;
                Set<Integer> integerSet = relationshipInfo.keySet();
                // Because the seen texts are unique and containsValue just matched, exactly one
                // key matches, so index is never left at -1 here.
                for (Integer key : integerSet) {
                    if (relationshipInfo.get(key).equals(resources.getString(ship.getResId()))) {
                        index = key;
                    }
                }
                SAME_RELATIONSHIP_STRING.put(ship.getKey(), index);
            } else {
                relationshipInfo.put(ship.getKey(), resources.getString(ship.getResId()));
                // Under Arabic, BOYFRIEND and GIRLFRIEND are still recorded in relationshipInfo
                // above. A later constant with the same text therefore maps to them in
                // SAME_RELATIONSHIP_STRING instead of taking the name.
                if (isArLanguage && (ship.getIndex() == RelationShip.INDEX_BOYFRIEND ||
                        ship.getIndex() == RelationShip.INDEX_GIRLFRIEND)) {
                    continue;
                } else {
                    names.put(ship.getKey(), resources.getString(ship.getResId()));
                }
            }
        }
        relationshipInfo.clear();
        return names;
    }

    /**
     * Returns the same map as getTranslatedName(Context), including its Arabic omissions, minus
     * the BABY entry.
     */
    public static SparseArray<String> getExcludeTranslateName(Context context) {
        if (context == null) {
            return new SparseArray<>(0);
        }

        SparseArray<String> names = getTranslatedName(context);
        // getKey(INDEX_BABY) resolves to key 24, which getKeys contains since BABY is a constant,
        // so the BABY entry is removed.
        if (getKeys().contains(getKey(INDEX_BABY))) {
            // remove 'baby' relationship
            names.remove(getKey(INDEX_BABY));
        }
        return names;
    }

    /**
     * Resolves the index through indexOf, so an index outside 0 to 24 yields an empty string.
     */
    public static String getTranslatedName(Context context, int index) {
        return getTranslatedName(context, indexOf(index));
    }

    /**
     * Returns an empty string for a null context, an absent constant, or BOYFRIEND and GIRLFRIEND
     * under Arabic, which matches their omission from the map version. Unlike that version, it
     * neither reads nor fills SAME_RELATIONSHIP_STRING, so duplicate texts are not merged.
     */
    public static String getTranslatedName(Context context, Optional<RelationShip> ship) {
        if (context == null || !ship.isPresent()) {
            return "";
        }

        RelationShip relationShip = ship.get();
        String language = context.getResources().getConfiguration().locale.getLanguage();
        boolean isArLanguage = language.endsWith(LANGUAGE_AR);
        if (isArLanguage && (relationShip.getIndex() == RelationShip.INDEX_BOYFRIEND ||
                relationShip.getIndex() == RelationShip.INDEX_GIRLFRIEND)) {
            return "";
        }
        return context.getResources().getString(relationShip.getResId());
    }

    /**
     * Built from OTHER's index 22, not from its key 23.
     */
    public static String getRelationOther() {
        return StringHelper.valueOf(RelationShip.INDEX_OTHER);
    }

    /**
     * Judge baby relationship
     *
     * @param relationship String
     * @return is baby relation
     */
    public static boolean isRelationBaby(String relationship) {
        // Null or empty input is never a baby relationship.
        if (TextUtils.isEmpty(relationship)) {
            return false;
        }

        // The string is compared with BABY's index 1, not with its key 24.
        return TextUtils.equals(StringHelper.valueOf(Integer.valueOf(RelationShip.INDEX_BABY)), relationship);
    }

    /**
     * Judge son relationship
     *
     * @param relationship String
     * @return is son relation
     */
    public static boolean isRelationSon(String relationship) {
        if (TextUtils.isEmpty(relationship)) {
            return false;
        }

        // Compared with SON's index 23. SON's key, 1, equals BABY's index, so callers must pass
        // index strings to tell them apart.
        return TextUtils.equals(StringHelper.valueOf(Integer.valueOf(RelationShip.INDEX_SON)), relationship);
    }

    /**
     * Judge daughter relationship
     *
     * @param relationship String
     * @return is daughter relation
     */
    public static boolean isRelationDaughter(String relationship) {
        if (TextUtils.isEmpty(relationship)) {
            return false;
        }

        // Compared with DAUGHTER's index 24, which is the same number as BABY's key.
        return TextUtils.equals(StringHelper.valueOf(Integer.valueOf(RelationShip.INDEX_DAUGHTER)), relationship);
    }
}
