package com.huawei.multimedia.camerakit;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * TrieNode
 */
public class TrieNode {
    private final int depth;

    private final TrieNode root;

    private Map<Character, TrieNode> children = new HashMap<>();

    private TrieNode failure = null;

    private Set<String> outputs = null;

    /**
     * Constructor
     *
     * @param depth The depth of this node.
     */
    public TrieNode(int depth) {
        this.depth = depth;
        // Only the depth-0 node refers to itself as root; every other node holds null. That
        // restricts the fallback in findChild to the root.
        root = (depth == 0) ? this : null;
    }

    /**
     * Constructor.
     */
    public TrieNode() {
        this(0);
    }

    /**
     * At the root, an unmatched character returns the root itself instead of null, which ends the
     * failure loop in KeywordSearcher.nextState. isSubString true turns this fallback off.
     */
    private TrieNode findChild(Character character, boolean isSubString) {
        TrieNode child = children.get(character);
        if (!isSubString && child == null && root != null) {
            child = root;
        }
        return child;
    }

    /**
     * Gets the child node matching the given character. If there is no matching child and this is the root node,
     * the root node itself is returned.
     *
     * @param c The character of the node to be found.
     * @return The child matching the given character, the root node as a fallback, or null.
     */
    public TrieNode getChild(Character c) {
        return findChild(c, false);
    }

    /**
     * Gets matched entries.
     *
     * @return The collection of matched keywords, or an empty list.
     */
    public Collection<String> getOutputs() {
        // outputs stays null until filled. An empty list is returned so callers can iterate
        // without a null check.
        Collection<String> result = this.outputs;
        if (result == null) {
            result = Collections.emptyList();
        }
        return result;
    }

    /**
     * getFailure
     *
     * @return The failure node.
     */
    public TrieNode getFailure() {
        // The node KeywordSearcher.nextState moves to when no child matches the current character.
        return failure;
    }
}
