package com.android.gallery3d.data;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Matches paths against patterns such as "/gallery/image/item/" followed by "*", and returns the
 * kind that was added with the matching pattern. A "*" segment matches any one segment, and the
 * segments it matched are kept, in order, for getVar and getIntVar until the same thread's next
 * match, as sources build objects on several threads at once. A literal segment wins over "*" when
 * both fit.
 */
public class PathMatcher {
    public static final int NOT_FOUND = -1;

    private static final String WILDCARD = "*";

    private final Node mRoot = new Node();
    private final ThreadLocal<ArrayList<String>> mVariables =
            ThreadLocal.withInitial(ArrayList::new);

    public void add(String pattern, int kind) {
        String[] segments = Path.splitPath(pattern);
        Node current = mRoot;
        for (String segment : segments) {
            current = current.addChild(segment);
        }
        current.mKind = kind;
    }

    /**
     * Returns the kind of the pattern that fits the whole path, or NOT_FOUND.
     */
    public int match(Path path) {
        mVariables.get().clear();
        if (path == null) {
            return NOT_FOUND;
        }
        return match(mRoot, path.split(), 0);
    }

    private int match(Node node, String[] segments, int index) {
        if (index == segments.length) {
            return node.mKind;
        }
        Node exact = node.getChild(segments[index]);
        if (exact != null) {
            int kind = match(exact, segments, index + 1);
            if (kind != NOT_FOUND) {
                return kind;
            }
        }
        Node any = node.getChild(WILDCARD);
        if (any != null) {
            ArrayList<String> variables = mVariables.get();
            int mark = variables.size();
            variables.add(segments[index]);
            int kind = match(any, segments, index + 1);
            if (kind != NOT_FOUND) {
                return kind;
            }
            variables.subList(mark, variables.size()).clear();
        }
        return NOT_FOUND;
    }

    public String getVar(int index) {
        return mVariables.get().get(index);
    }

    public int getIntVar(int index) {
        return Integer.parseInt(mVariables.get().get(index));
    }

    private static class Node {
        private HashMap<String, Node> mChildren;
        private int mKind = NOT_FOUND;

        Node addChild(String segment) {
            if (mChildren == null) {
                mChildren = new HashMap<>();
            }
            Node node = mChildren.get(segment);
            if (node == null) {
                node = new Node();
                mChildren.put(segment, node);
            }
            return node;
        }

        Node getChild(String segment) {
            return mChildren == null ? null : mChildren.get(segment);
        }
    }
}
