/*
 * Builds a small in-memory Lucene index before each test and runs MultiGroupingSearch over it.
 * Each document has an indexed kind term for the queries and three doc-values fields that the
 * search groups on: locality, tag_name and tag_type. counts() turns the returned tags into
 * field:word keys, so the tests can compare counts per group. That includes how tag values split
 * on '|' and merge across fields.
 */
package com.huawei.gallery.app.realtimesearch.realtimesuggestiontag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.model.SuggestTagData;

import org.apache.lucene.analysis.core.KeywordAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.SortedDocValuesField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.RAMDirectory;
import org.apache.lucene.util.BytesRef;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Suggestion tags of the real-time search: matching photos grouped by field values in one Lucene
 * pass.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiGroupingSearchTest {
    private IndexSearcher mSearcher;

    @Before
    public void setUp() throws Exception {
        Directory directory = new RAMDirectory();
        // KeywordAnalyzer keeps each value as one token. Closing the writer at the end of the try
        // commits all three documents, so the reader opened afterwards sees every one of them.
        try (IndexWriter writer = new IndexWriter(directory, new IndexWriterConfig(new KeywordAnalyzer()))) {
            writer.addDocument(photo("image", "Paris", "cat|dog", "pet"));
            writer.addDocument(photo("image", "Paris", "cat", "animal"));
            writer.addDocument(photo("video", "Berlin", "car", "cat"));
        }
        mSearcher = new IndexSearcher(DirectoryReader.open(directory));
    }

    private static Document photo(String kind, String locality, String tagName, String tagType) {
        Document document = new Document();
        // kind is indexed but not stored, which is enough for a TermQuery. The other three fields
        // are doc values only: not searchable, not stored, and there for grouping.
        document.add(new StringField("kind", kind, Field.Store.NO));
        document.add(new SortedDocValuesField("locality", new BytesRef(locality)));
        document.add(new SortedDocValuesField("tag_name", new BytesRef(tagName)));
        document.add(new SortedDocValuesField("tag_type", new BytesRef(tagType)));
        return document;
    }

    private static Map<String, Long> counts(List<SuggestTagData> tags) {
        Map<String, Long> counts = new HashMap<>();
        for (SuggestTagData tag : tags) {
            // A later tag with the same field and word overwrites the earlier count.
            counts.put(tag.getIndexField() + ":" + tag.getSuggestWord(), tag.getCount());
        }
        return counts;
    }

    @Test
    public void groupsMatchingDocumentsAndMergesTagFieldsByWord() throws Exception {
        MultiGroupingSearch search = new MultiGroupingSearch(Arrays.asList("locality", "tag_name", "tag_type"));
        // Only the two image documents match, both in Paris, so Berlin, which only the video has,
        // must be absent.
        List<SuggestTagData> tags = search.searchAndGroupMultiFields(mSearcher,
                new TermQuery(new Term("kind", "image")), null);

        Map<String, Long> counts = counts(tags);
        assertEquals(Long.valueOf(2), counts.get("locality:Paris"));
        assertEquals(null, counts.get("locality:Berlin"));
        // "cat" comes from two tag_name values; tag fields split on '|' and merge by word.
        assertEquals(Long.valueOf(2), counts.get("tag_name:cat"));
        assertEquals(Long.valueOf(1), counts.get("tag_name:dog"));
        assertEquals(Long.valueOf(1), counts.get("tag_type:pet"));
    }

    @Test
    public void autoCompletionKeepsOnlyValuesContainingTheTypedText() throws Exception {
        MultiGroupingSearch search = new MultiGroupingSearch(Arrays.asList("locality", "tag_name", "tag_type"));
        // Every document matches, but with "ca" typed only values containing it survive, so Paris,
        // Berlin, dog, pet and animal drop out.
        Map<String, Long> counts = counts(search.searchAndGroupMultiFields(mSearcher, new MatchAllDocsQuery(), "ca"));

        // tag_name "cat" (2) and tag_type "cat" (1) are one suggestion of 3 photos.
        assertEquals(Long.valueOf(3), counts.get("tag_name:cat"));
        assertEquals(Long.valueOf(1), counts.get("tag_name:car"));
        // Two entries rather than three confirm that tag_type "cat" was merged into tag_name
        // instead of kept as a tag of its own.
        assertEquals(2, counts.size());
    }

    @Test
    public void noFieldsOrNoQueryGiveNoResult() throws Exception {
        // A null field list or a null query each returns null rather than an empty list.
        assertNull(new MultiGroupingSearch(null).searchAndGroupMultiFields(mSearcher, new MatchAllDocsQuery(), null));
        assertNull(new MultiGroupingSearch(Arrays.asList("locality")).searchAndGroupMultiFields(mSearcher, null, null));
    }
}
