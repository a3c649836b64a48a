package com.huawei.multimedia.camerakit;

import java.util.Set;

/**
 * Interface for retrieving alternatives for a given word from a dictionary.
 */
public interface WordDictionary {
    /**
     * Lookup a word in the dictionary.
     *
     * @param word The word to look up.
     * @return An array of alternatives to the given word.
     */
    String[] lookup(String word);

    /**
     * Returns a set of existing dictionary keys.
     *
     * @return A set of existing dictionary keys.
     */
    Set<String> keys();
}
