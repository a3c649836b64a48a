package com.huawei.wisevideo.util.common;

import android.net.Uri;

import com.huawei.wisevideo.util.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * String helpers of the player SDK: emptiness, url kinds, track lists and url encoding.
 */
public final class StringUtils2 {
    private static final String TAG = "StringUtils2";

    private StringUtils2() {
    }

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    /**
     * A url string names its play server and volume in the query, for example
     * "vod://play?server=host&spVolumeId=12"; its play urls are requested before playing.
     */
    public static boolean isUrlString(String url) {
        if (isEmpty(url)) {
            return false;
        }
        Uri uri = parseUri(url);
        return uri.isHierarchical() && !isEmpty(uri.getQueryParameter("server"))
            && uri.getQueryParameter("spVolumeId") != null;
    }

    public static Uri parseUri(String url) {
        return Uri.parse(url);
    }

    /**
     * DASH for ".mpd" paths, HLS for ".m3u8" paths, OTHER otherwise.
     */
    public static Constants.VideoType getVideoType(Uri uri) {
        String path = uri == null ? null : uri.getPath();
        if (path == null) {
            return Constants.VideoType.OTHER;
        }
        String lower = path.toLowerCase(Locale.ENGLISH);
        if (lower.endsWith(".mpd")) {
            return Constants.VideoType.DASH;
        }
        if (lower.endsWith(".m3u8")) {
            return Constants.VideoType.HLS;
        }
        return Constants.VideoType.OTHER;
    }

    /**
     * The indexes of the tracks of one type in a track list such as
     * [{"index":"0", "type":1},{"index":"1", "type":2, "language":"eng"}]; empty when the list
     * does not parse.
     */
    public static String[] parseTrackArray(String trackInfo, int trackType) {
        List<String> result = new ArrayList<>();
        if (!isEmpty(trackInfo)) {
            try {
                JSONArray array = new JSONArray(trackInfo);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject track = array.optJSONObject(i);
                    if (track != null && track.optInt("type", -1) == trackType) {
                        result.add(track.optString("index"));
                    }
                }
            } catch (JSONException e) {
                Logger.w(TAG, "parseTrackArray: " + e.getMessage());
            }
        }
        return result.toArray(new String[0]);
    }

    /**
     * URL-encodes the text; "" when the charset is unknown.
     */
    public static String encode(String text, String charset) {
        try {
            return URLEncoder.encode(text, charset);
        } catch (UnsupportedEncodingException e) {
            Logger.e(TAG, "encode: " + e.getMessage());
            return "";
        }
    }
}
