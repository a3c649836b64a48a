package com.huawei.multimedia.camerakit;

/**
 * Accepts search results from the search tree.
 */
public interface MatchHandler {
    /**
     * Accepts the given keyword match.
     *
     * @param match The match to be handled.
     */
    void handleMatch(KeywordMatch match);
}
