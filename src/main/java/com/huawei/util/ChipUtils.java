/*
 * Decides whether the device's chip belongs to fixed sets, which gate video AI story and immersive
 * video play. Chip names come from the SystemPropertiesManager singleton through three sources:
 * getChipType, getChipSet and, on Qualcomm platforms, getChipSetFromCpuInfo. Most checks lowercase
 * both sides with Locale.ENGLISH and test for a substring, so matching ignores case and accepts
 * longer names. isKirin980EsChip alone uses exact equality. Nothing is cached, so every call reads
 * the properties again.
 */
package com.huawei.util;

import android.text.TextUtils;

import com.android.gallery3d.util.GalleryLog;

import java.util.Locale;

public class ChipUtils {
    private static final String DENVER = "denver";

    private static final String HI6250 = "hi6250";

    private static final String HI3660 = "hi3660";

    private static final String KIRIN980_ES = "kirin980_es";

    private static final String KIRIN990 = "kirin990";

    private static final String KIRIN810 = "kirin810";

    private static final String KIRIN970 = "kirin970";

    private static final String KIRIN980 = "kirin980";

    private static final String KIRIN985 = "kirin985";

    private static final String KIRIN820 = "kirin820";

    private static final String KIRIN990_E = "kirin990e";

    private static final String KIRIN9000 = "kirin9000";

    private static final String KIRIN9000_L = "kirin9000l";

    private static final String KIRIN9000_E = "kirin9000e";

    private static final String QCOM888 = "SM8325";

    /**
     * Entries are matched as lowercase substrings of the chip type, so the list's order does not
     * matter and the first hit wins.
     */
    private static final String[] SUPPORT_VIDEO_IMMERSIVE_PLAY_CHIP = new String[]{
            "SM8425", QCOM888, "kirin990", "kirin990e", "kirin9000",
            "kirin9000e", "kirin9000l"
    };

    private ChipUtils() {
    }

    /**
     * Both conditions must hold: a Qualcomm platform, and a cpuinfo chipset that contains "sm8325"
     * once both sides are lowercased.
     */
    private static boolean isQcom888() {
        return SystemPropertiesManager.getInstance().isQcomPlatform() && SystemPropertiesManager.getInstance()
                .getChipSetFromCpuInfo().toLowerCase(Locale.ENGLISH).contains(QCOM888.toLowerCase(
                        Locale.ENGLISH));
    }

    private static boolean isKirin9000L() {
        // The empty check runs first, so an empty chip type gives false before any lowercasing.
        return !TextUtils.isEmpty(SystemPropertiesManager.getInstance().getChipType())
                && SystemPropertiesManager.getInstance().getChipType().toLowerCase(Locale.ENGLISH).contains(
                KIRIN9000_L.toLowerCase(Locale.ENGLISH));
    }

    private static boolean isKirin9000E() {
        return !TextUtils.isEmpty(SystemPropertiesManager.getInstance().getChipType())
                && SystemPropertiesManager.getInstance().getChipType().toLowerCase(Locale.ENGLISH).contains(
                KIRIN9000_E.toLowerCase(Locale.ENGLISH));
    }

    /**
     * Because this is a substring test, "kirin9000e" and "kirin9000l" also return true here, so
     * this check cannot tell those chips apart from "kirin9000".
     */
    private static boolean isKirin9000() {
        return !TextUtils.isEmpty(SystemPropertiesManager.getInstance().getChipType())
                && SystemPropertiesManager.getInstance().getChipType().toLowerCase(Locale.ENGLISH).contains(
                KIRIN9000.toLowerCase(Locale.ENGLISH));
    }

    private static boolean isKirin990E() {
        return !TextUtils.isEmpty(SystemPropertiesManager.getInstance().getChipType())
                && SystemPropertiesManager.getInstance().getChipType().toLowerCase(Locale.ENGLISH).contains(
                KIRIN990_E.toLowerCase(Locale.ENGLISH));
    }

    /**
     * The substring test means a chip type of "kirin990e" also returns true here.
     */
    private static boolean isKirin990() {
        return !TextUtils.isEmpty(SystemPropertiesManager.getInstance().getChipType())
                && SystemPropertiesManager.getInstance().getChipType().toLowerCase(Locale.ENGLISH).contains(
                KIRIN990.toLowerCase(Locale.ENGLISH));
    }

    /**
     * Exact, case-sensitive match: "kirin980_es" is true but "KIRIN980_ES" is false. isKirin980
     * returns true for both, because it lowercases and tests for a substring.
     */
    public static boolean isKirin980EsChip() {
        return KIRIN980_ES.equals(SystemPropertiesManager.getInstance().getChipType());
    }

    public static boolean isKirin980() {
        return !TextUtils.isEmpty(SystemPropertiesManager.getInstance().getChipType())
                && SystemPropertiesManager.getInstance().getChipType().toLowerCase(Locale.ENGLISH).contains(
                KIRIN980.toLowerCase(Locale.ENGLISH));
    }

    private static boolean isKirin985() {
        return !TextUtils.isEmpty(SystemPropertiesManager.getInstance().getChipType())
                && SystemPropertiesManager.getInstance().getChipType().toLowerCase(Locale.ENGLISH).contains(
                KIRIN985.toLowerCase(Locale.ENGLISH));
    }

    /**
     * This reads getChipSet rather than getChipType and has no empty check before lowercasing.
     */
    public static boolean isKirin970() {
        return SystemPropertiesManager.getInstance().getChipSet().toLowerCase(Locale.ENGLISH).contains(
                KIRIN970.toLowerCase(Locale.ENGLISH));
    }

    private static boolean isDenver() {
        return SystemPropertiesManager.getInstance().getChipSet().toLowerCase(Locale.ENGLISH).contains(
                DENVER.toLowerCase(Locale.ENGLISH));
    }

    private static boolean isKirin820() {
        return SystemPropertiesManager.getInstance().getChipSet().toLowerCase(Locale.ENGLISH).contains(
                KIRIN820.toLowerCase(Locale.ENGLISH));
    }

    public static boolean isHi3660() {
        return SystemPropertiesManager.getInstance().getChipSet().toLowerCase(Locale.ENGLISH).contains(
                HI3660.toLowerCase(Locale.ENGLISH));
    }

    public static boolean isHi6250() {
        return SystemPropertiesManager.getInstance().getChipSet().toLowerCase(Locale.ENGLISH).contains(
                HI6250.toLowerCase(Locale.ENGLISH));
    }

    /**
     * Matches a chip set containing "kirin810".
     */
    private static boolean isOrlando() {
        return SystemPropertiesManager.getInstance().getChipSet().toLowerCase(Locale.ENGLISH).contains(
                KIRIN810.toLowerCase(Locale.ENGLISH));
    }

    /**
     * The chip set is logged first. The seven checks short-circuit left to right and mix two
     * sources: the 980, 990 and 985 checks read the chip type, while the rest read the chip set.
     */
    public static boolean isChiptypeSupportVideoAiStory() {
        GalleryLog.debug("ChipUtils", "current chiptype:" + SystemPropertiesManager.getInstance().getChipSet());
        return isKirin980() || isKirin970() || isKirin990() || isKirin985() || isOrlando() || isDenver()
                || isKirin820();
    }

    public static boolean isChipSetSupportVideoImmersivePlay() {
        return checkChipTypeList(SUPPORT_VIDEO_IMMERSIVE_PLAY_CHIP);
    }

    /**
     * Qualcomm platforms compare the cpuinfo chipset and all others compare the chip type. Either
     * value is lowercased before the empty check, and an empty list returns false.
     */
    private static boolean checkChipTypeList(String[] chipTypeList) {
        String chipType;
        if (SystemPropertiesManager.getInstance().isQcomPlatform()) {
            chipType = SystemPropertiesManager.getInstance().getChipSetFromCpuInfo().toLowerCase(Locale.ENGLISH);
        } else {
            chipType = SystemPropertiesManager.getInstance().getChipType().toLowerCase(Locale.ENGLISH);
        }
        if (TextUtils.isEmpty(chipType)) {
            return false;
        }
        // Example: a chip type of "Kirin9000E" becomes "kirin9000e" and already matches the
        // "kirin9000" entry.
        for (String temp : chipTypeList) {
            if (chipType.contains(temp.toLowerCase(Locale.ENGLISH))) {
                return true;
            }
        }
        return false;
    }
}
