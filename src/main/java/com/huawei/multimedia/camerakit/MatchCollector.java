package com.huawei.multimedia.camerakit;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects keyword matches.
 */
public class MatchCollector implements MatchHandler {
    private List<KeywordMatch> matches = new ArrayList<>();

    /**
     * Accepts the given keyword match.
     *
     * @param match The match to be handled.
     */
    @Override
    public void handleMatch(KeywordMatch match) {
        matches.add(match);
    }

    /**
     * get Matches
     *
     * @return A list of collected matches.
     */
    public List<KeywordMatch> getMatches() {
        // Returns the live list rather than a copy, and KeywordSearcher.search removes filtered
        // matches from it directly.
        return matches;
    }
}
