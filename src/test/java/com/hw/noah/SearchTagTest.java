/*
 * Loads three names into the SearchTag singleton and checks getTags. The pinyin spelling, the name
 * itself and an upper-cased Latin name each give a one-name set. A longer query gives every loaded
 * name found inside it, and a name that was not loaded gives null.
 */
package com.hw.noah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

/**
 * The search's fuzzy name lookup: names are found by their spelling (pinyin), in any case, also
 * inside a longer query.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SearchTagTest {
    @Test
    public void findsNamesBySpellingAndInsideQueries() {
        SearchTag.getInstance().init(Arrays.asList("张三", "李四", "Mary"));

        assertEquals(Collections.singleton("张三"), SearchTag.getInstance().getTags("zhangsan"));
        assertEquals(Collections.singleton("张三"), SearchTag.getInstance().getTags("张三"));
        assertEquals(Collections.singleton("Mary"), SearchTag.getInstance().getTags("MARY"));

        Set<String> inQuery = SearchTag.getInstance().getTags("李四和张三的照片");
        assertTrue(inQuery.contains("李四"));
        assertTrue(inQuery.contains("张三"));

        // A miss is null, not an empty set, so callers must check for null before using the
        // result.
        assertNull(SearchTag.getInstance().getTags("wangwu"));
    }
}
