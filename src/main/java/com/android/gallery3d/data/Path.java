package com.android.gallery3d.data;

import com.android.gallery3d.util.exception.PathWrongfulException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Identifies a media object by a slash-separated string such as "/gallery/image/item/12". The
 * first segment names the media source that builds the object. A segment written in braces, such
 * as "{/gallery/image/item/1,/gallery/image/item/2}", is a sequence of paths and stays one segment.
 * Paths are interned: the same string always gives the same Path instance, so paths may be
 * compared and locked by reference. A Path also holds, weakly, the object last created for it.
 */
public class Path {
    private static final Object LOCK = new Object();
    private static final Path ROOT = new Path(null, "ROOT");
    private static final char SEPARATOR = '/';
    private static final char SEQUENCE_START = '{';
    private static final char SEQUENCE_END = '}';
    private static final char SEQUENCE_SEPARATOR = ',';

    private final Path mParent;
    private final String mSegment;
    private WeakReference<MediaObject> mObject;
    private HashMap<String, WeakReference<Path>> mChildren;

    private Path(Path parent, String segment) {
        mParent = parent;
        mSegment = segment;
    }

    /**
     * Parses a path string. Empty segments (a doubled or trailing slash) are skipped, and an empty
     * string gives the root path, whose children are "/a", "/b" and so on.
     */
    public static Path fromString(String s) {
        synchronized (LOCK) {
            String[] segments = splitPath(s);
            Path current = ROOT;
            for (String segment : segments) {
                current = current.getChild(segment);
            }
            return current;
        }
    }

    /**
     * Returns the child path with the given last segment, creating it when needed.
     */
    public Path getChild(String segment) {
        synchronized (LOCK) {
            if (mChildren == null) {
                mChildren = new HashMap<>();
            } else {
                WeakReference<Path> ref = mChildren.get(segment);
                Path child = ref == null ? null : ref.get();
                if (child != null) {
                    return child;
                }
            }
            Path child = new Path(this, segment);
            mChildren.put(segment, new WeakReference<>(child));
            return child;
        }
    }

    public Path getChild(int segment) {
        return getChild(String.valueOf(segment));
    }

    public Path getChild(long segment) {
        return getChild(String.valueOf(segment));
    }

    /**
     * Returns the path without its last segment; a first-level path gives the root and the root
     * gives null.
     */
    public Path getParent() {
        synchronized (LOCK) {
            return mParent;
        }
    }

    public void setObject(MediaObject object) {
        synchronized (LOCK) {
            mObject = new WeakReference<>(object);
        }
    }

    /**
     * Returns the object last created for this path, or null when there is none or it has been
     * collected.
     */
    public MediaObject getObject() {
        synchronized (LOCK) {
            return mObject == null ? null : mObject.get();
        }
    }

    /**
     * Forgets the held object, so the next lookup through the DataManager creates a fresh one.
     */
    public void clearObject() {
        synchronized (LOCK) {
            mObject = null;
        }
    }

    @Override
    public String toString() {
        synchronized (LOCK) {
            StringBuilder sb = new StringBuilder();
            for (String segment : split()) {
                sb.append(SEPARATOR).append(segment);
            }
            return sb.toString();
        }
    }

    public boolean equalsIgnoreCase(String p) {
        return toString().equalsIgnoreCase(p);
    }

    /**
     * Returns the segments from the first to the last, e.g. {"gallery", "image", "item", "12"}.
     */
    public String[] split() {
        synchronized (LOCK) {
            int n = 0;
            for (Path p = this; p != ROOT; p = p.mParent) {
                n++;
            }
            String[] segments = new String[n];
            int i = n - 1;
            for (Path p = this; p != ROOT; p = p.mParent) {
                segments[i--] = p.mSegment;
            }
            return segments;
        }
    }

    /**
     * Splits a path string into its segments, keeping each braced sequence, with its slashes and
     * commas, as one segment. Two slashes in a row hold an empty segment (a search path with an
     * empty search word); a trailing slash adds none.
     */
    static String[] splitPath(String s) {
        List<String> segments = new ArrayList<>();
        if (s == null) {
            return new String[0];
        }
        int n = s.length();
        int i = n > 0 && s.charAt(0) == SEPARATOR ? 1 : 0;
        while (i < n) {
            int end = segmentEnd(s, i, SEPARATOR);
            segments.add(s.substring(i, Math.min(end, n)));
            i = end + 1;
        }
        return segments.toArray(new String[0]);
    }

    /**
     * Splits a sequence segment "{a,b,c}" into {"a", "b", "c"}. Entries may themselves hold braced
     * sequences. Throws when the text is not wrapped in braces or its braces do not balance.
     */
    public static String[] splitSequence(String s) throws PathWrongfulException {
        if (s == null || s.length() < 2 || s.charAt(0) != SEQUENCE_START
                || s.charAt(s.length() - 1) != SEQUENCE_END) {
            throw new PathWrongfulException("bad sequence: " + s);
        }
        List<String> entries = new ArrayList<>();
        String inner = s.substring(1, s.length() - 1);
        int n = inner.length();
        int i = 0;
        while (i < n) {
            int end = segmentEnd(inner, i, SEQUENCE_SEPARATOR);
            if (end > n) {
                throw new PathWrongfulException("unbalanced sequence: " + s);
            }
            entries.add(inner.substring(i, end));
            i = end + 1;
        }
        return entries.toArray(new String[0]);
    }

    /**
     * Returns the index of the next delimiter at brace depth 0 from start, or the string length
     * when there is none. A brace left open, or one closed without being opened, makes the index
     * run past the length by one.
     */
    private static int segmentEnd(String s, int start, char delimiter) {
        int depth = 0;
        int n = s.length();
        int i = start;
        for (; i < n; i++) {
            char c = s.charAt(i);
            if (c == SEQUENCE_START) {
                depth++;
            } else if (c == SEQUENCE_END) {
                depth--;
                if (depth < 0) {
                    return n + 1;
                }
            } else if (c == delimiter && depth == 0) {
                return i;
            }
        }
        return depth > 0 ? n + 1 : n;
    }

    /**
     * Returns the first segment, which names the media source, or "" for the root.
     */
    public String getPrefix() {
        synchronized (LOCK) {
            if (this == ROOT) {
                return "";
            }
            Path p = this;
            while (p.mParent != ROOT) {
                p = p.mParent;
            }
            return p.mSegment;
        }
    }

    /**
     * Returns the last segment, or "" for the root.
     */
    public String getSuffix() {
        return this == ROOT ? "" : mSegment;
    }
}
