package com.huawei.multimedia.camerakit;

import java.util.Collection;
import java.util.List;

/**
 *  Interface: match filtering.
 */
interface MatchFilter {
    /**
     * Filter match items.
     *
     * @param matches Keyword matches.
     * @return A list of keyword matches.
     */
    List<KeywordMatch> filter(Collection<KeywordMatch> matches);
}
