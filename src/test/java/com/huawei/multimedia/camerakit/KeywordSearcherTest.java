package com.huawei.multimedia.camerakit;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Keyword search over the searcher's compiled tree.
 */
public class KeywordSearcherTest {
    @Test
    public void searchingWithNoKeywordsFindsNothing() {
        assertTrue(new KeywordSearcher().search("a cat on the beach").isEmpty());
    }
}
