/*
 * Stand-in for the video SDK's preload cache (com.huawei.wiseplayerimp.ICache).
 */

package com.huawei.wiseplayerimp;

/**
 * Links the source a player was given to the url it plays, so preloaded data can be matched.
 */
public interface ICache {
    void setURL(String source, String playUrl);

    void clearURL(String source, String playUrl);
}
