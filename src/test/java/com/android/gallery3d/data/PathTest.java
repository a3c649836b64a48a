/*
 * Checks the rules of Path and PathMatcher. Paths parsed from strings or built child by child must
 * be the same shared object, and slashes at either end are ignored. Braced sequences stay one
 * segment and split back at their top-level commas, with errors for bad input. Literal segments
 * win over wildcards in matching, and wildcard values are kept per thread.
 */
package com.android.gallery3d.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.android.gallery3d.util.exception.PathWrongfulException;

import org.junit.Test;

/**
 * The rules of paths: parsing and building, parents and children, sequences, and matching
 * patterns against paths.
 */
public class PathTest {
    @Test
    public void parsingAndBuildingGiveTheSameInternedPath() {
        Path path = Path.fromString("/gallery/album/entity/common/1/-1739773001");
        // Dropping the leading slash or adding a trailing one still returns the same object.
        assertSame(path, Path.fromString("gallery/album/entity/common/1/-1739773001/"));
        // A double slash keeps an empty segment in the split.
        assertArrayEquals(new String[] {"gallery", "album", "realsearch", "", "search_date_and_more", "80000"},
                Path.fromString("/gallery/album/realsearch//search_date_and_more/80000").split());
        // Int and long children give the same object as the string form of the path.
        assertSame(path, Path.fromString("/gallery/album").getChild("entity").getChild("common")
                .getChild(1).getChild(-1739773001L));
        assertEquals("/gallery/album/entity/common/1/-1739773001", path.toString());
        assertArrayEquals(new String[] {"gallery", "album", "entity", "common", "1", "-1739773001"},
                path.split());
        assertEquals("gallery", path.getPrefix());
        assertEquals("-1739773001", path.getSuffix());
        assertSame(Path.fromString("/gallery/album/entity/common/1"), path.getParent());
        // The empty string gives a root path that prints as empty. Its child prints as /x, and it
        // has no parent.
        assertEquals("", Path.fromString("").toString());
        assertEquals("/x", Path.fromString("").getChild("x").toString());
        assertNull(Path.fromString("").getParent());
    }

    @Test
    public void sequencesStayOneSegmentAndSplitBack() throws PathWrongfulException {
        // Commas, slashes and nested braces inside the outer braces stay part of one segment, so
        // the sequence is the parent's suffix.
        Path path = Path.fromString("/virtual/cover/item/video/{/gallery/video/item/7,/a/{b,c}}/3");
        assertEquals("{/gallery/video/item/7,/a/{b,c}}", path.getParent().getSuffix());
        // Splits only at commas at the outer brace level, so /a/{b,c} stays whole.
        assertArrayEquals(new String[] {"/gallery/video/item/7", "/a/{b,c}"},
                Path.splitSequence(path.getParent().getSuffix()));
        try {
            Path.splitSequence("/gallery/video/item/7");
            fail("a sequence needs braces");
        } catch (PathWrongfulException expected) {
            // A sequence without braces fails with a message that quotes the input.
            assertEquals("bad sequence: /gallery/video/item/7", expected.toString());
        }
        try {
            Path.splitSequence("{a,{b}");
            fail("unbalanced braces");
        } catch (PathWrongfulException expected) {
            // Here the braces open twice and close once.
            assertEquals("unbalanced sequence: {a,{b}", expected.toString());
        }
    }

    @Test
    public void matcherPrefersLiteralsAndKeepsWildcards() {
        PathMatcher matcher = new PathMatcher();
        // The wildcard pattern takes one segment after face. The others are longer paths that
        // start with the literals image or exclude.
        matcher.add("/gallery/album/category/face/*", 1);
        matcher.add("/gallery/album/category/face/image/*/*/*/*", 2);
        matcher.add("/gallery/album/category/face/exclude/*/*", 3);
        // The image literal wins. The four wildcards hold g, t, h and 4, numbered from 0, so
        // getVar(2) is h and getIntVar(3) parses 4.
        assertEquals(2, matcher.match(Path.fromString("/gallery/album/category/face/image/g/t/h/4")));
        assertEquals(4, matcher.getIntVar(3));
        assertEquals("h", matcher.getVar(2));
        // a face album named "image" falls back to the wildcard pattern
        assertEquals(1, matcher.match(Path.fromString("/gallery/album/category/face/image")));
        assertEquals("image", matcher.getVar(0));
        assertEquals(3, matcher.match(Path.fromString("/gallery/album/category/face/exclude/x/2")));
        // exclude/x has two segments after face. That is too many for pattern 1 and too few for
        // pattern 3.
        assertEquals(PathMatcher.NOT_FOUND,
                matcher.match(Path.fromString("/gallery/album/category/face/exclude/x")));
        // A null path matches nothing.
        assertEquals(PathMatcher.NOT_FOUND, matcher.match(null));
    }

    @Test
    public void aMatchOnAnotherThreadLeavesThisThreadsWildcards() throws Exception {
        PathMatcher matcher = new PathMatcher();
        matcher.add("/gallery/album/category/things/*", 1);
        matcher.match(Path.fromString("/gallery/album/category/things/2"));
        Thread other = new Thread(
                () -> matcher.match(Path.fromString("/gallery/album/category/things/1")));
        other.start();
        other.join();
        // The other thread's match on 1 leaves this thread's variable at 2.
        assertEquals("2", matcher.getVar(0));
    }
}
