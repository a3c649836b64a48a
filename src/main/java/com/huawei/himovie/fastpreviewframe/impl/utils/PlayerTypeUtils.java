/*
 * Decides how a video should be played. getType gives 1 for a null item and otherwise 2, because
 * the soft-player switch is a constant true. isSoftSuffix reports whether a file extension,
 * optionally together with its video codec, belongs to the soft-decode set. Extensions in the
 * fixed list match regardless of case, while ts matches only in lowercase and only when its codec
 * is hevc or unknown.
 */
package com.huawei.himovie.fastpreviewframe.impl.utils;

import com.huawei.himovie.fastpreviewframe.abilityutils.ArrayUtils;
import com.huawei.himovie.fastpreviewframe.abilityutils.LoggerEx;
import com.huawei.himovie.fastpreviewframe.api.bean.VideoInfo;
import com.huawei.hvi.ability.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PlayerTypeUtils {
    private static final String TAG = "<PREVIEW>PlayerTypeUtils";

    private static final String MP4 = "mp4";

    private static final String AC3 = "ac3";

    private static final String[] SOFT_PLAYER_SUFFIX = new String[] {"avi", "flv", "f4v", "m4v", "mpg",
        "mpeg", "m2ts", "mts"};

    // 需要软解的后缀格式及对应视频编码，目前仅包含ts、hevc
    private static final Map<String, List<String>> SOFT_SUFFIX_VIDEO_CODEC =
        new HashMap<String, List<String>>();

    private static final boolean ENABLE_SOFT_PLAYER = true;

    static {
        // Filled once at class load; ts with hevc is the only entry.
        List<String> codecs = new ArrayList<String>();
        codecs.add("hevc");
        SOFT_SUFFIX_VIDEO_CODEC.put("ts", codecs);
    }

    private PlayerTypeUtils() {
    }

    public static int getType(VideoInfo playItem) {
        if (playItem == null) {
            LoggerEx.w(TAG, "playItem null!");
            return 1;
        }
        return ENABLE_SOFT_PLAYER ? 2 : 1;
    }

    /**
     * 判断视频是否为"avi", "flv", "f4v", "m4v", "mpg", "mpeg", "m2ts", "mts"，或为hevc编码的"ts"
     * @param suffix 视频后缀：scheme.lastIndexOf（"."）之后的部分
     * @param videoCodecName 视频编码信息
     * @return true-是，false-否
     */
    public static boolean isSoftSuffix(String suffix, String videoCodecName) {
        for (String softSuffix : SOFT_PLAYER_SUFFIX) {
            // The comparison ignores case, so "AVI" and "Mpeg" match.
            if (StringUtils.isEqualIgnoreCase(suffix, softSuffix)) {
                return true;
            }
        }
        // 目前仅包含TS
        Map<String, List<String>> tmp = SOFT_SUFFIX_VIDEO_CODEC;
        // The map lookup is case-sensitive, so "TS" never reaches the codec check.
        if (tmp.containsKey(suffix)) {
            if (StringUtils.isEmpty(videoCodecName)) {
                // 视频编码信息为空，认为是hevc，走软解
                return true;
            }
            // Only the first comma-separated entry counts, trimmed and lowercased: "HEVC, aac"
            // becomes "hevc" and matches, while "h264,hevc" becomes "h264" and does not.
            String[] videoCodecNames = videoCodecName.split(",");
            // A string made only of commas splits into an empty array, so the raw string is
            // compared as it is.
            String videoCodecNameTmp = ArrayUtils.isEmpty(videoCodecNames) ? videoCodecName
                : StringUtils.trimAndLowerCase(videoCodecNames[0]);
            List<String> codecs = tmp.get(suffix);
            if (codecs != null && codecs.contains(videoCodecNameTmp)) {
                return true;
            }
        }
        return false;
    }
}
