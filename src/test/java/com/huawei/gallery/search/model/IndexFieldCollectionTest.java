package com.huawei.gallery.search.model;

import static org.junit.Assert.assertEquals;

import com.huawei.gallery.search.service.EmptyAnalyzer;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.WildcardQuery;
import org.apache.lucene.store.RAMDirectory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;

/**
 * A photo's entry in the local search index: found by its place and tags through the key-word
 * field, filtered by where the file is (device, cloud), sorted by date, and read back unchanged.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class IndexFieldCollectionTest {
    @Test
    public void indexedPhotoIsFoundFilteredSortedAndReadBack() throws IOException {
        RAMDirectory directory = new RAMDirectory();
        // try-with-resources closes the writer, which commits both documents before the reader
        // opens. A reader opened earlier would see neither document.
        try (IndexWriter writer = new IndexWriter(directory, new IndexWriterConfig(new EmptyAnalyzer()))) {
            writer.addDocument(photo("1", "/sdcard/DCIM/beach.jpg", 200L, true, "Seaside", "Beach|Sunset"));
            writer.addDocument(photo("2", "/sdcard/DCIM/cat.jpg", 100L, false, null, "Cat"));
        }
        try (DirectoryReader reader = DirectoryReader.open(directory)) {
            IndexSearcher searcher = new IndexSearcher(reader);

            // The tag is stored as Sunset but the query term is lowercase, so this hit relies on
            // the mixed field holding lowercase text. Only photo 1 has the word, so there is one
            // hit.
            TopDocs byWord = searcher.search(new WildcardQuery(new Term("mix_all_value", "*sunset*")), 10);
            assertEquals(1, byWord.scoreDocs.length);
            IndexFieldCollection readBack = new IndexFieldCollection();
            readBack.fromDocument(searcher.doc(byWord.scoreDocs[0].doc));
            assertEquals("1", readBack.getIdStorageField());
            assertEquals("/sdcard/DCIM/beach.jpg", readBack.getFilePath());
            assertEquals("Seaside", readBack.getCountryName());

            // photo 1 is on the device and in the cloud (3), photo 2 only on the device (1)
            assertEquals(1L, searcher.search(new TermQuery(new Term("relation_status", "3")), 10).totalHits);
            assertEquals(1L, searcher.search(new TermQuery(new Term("relation_status", "1")), 10).totalHits);

            // The id wildcard matches every document, and the descending sort puts photo 1
            // (datetaken 200) before photo 2 (100).
            TopDocs newestFirst = searcher.search(new WildcardQuery(new Term("id", "*")), 10,
                    new Sort(new SortField("datetaken", SortField.Type.LONG, true)));
            assertEquals("1", searcher.doc(newestFirst.scoreDocs[0].doc).get("id"));
        }
    }

    /**
     * Builds one document per photo, with photo ids 1 and 2 also serving as the numeric local id
     * for relation_status.
     */
    private static Document photo(String id, String path, long dateTaken, boolean inCloud, String country,
            String tags) {
        IndexFieldCollection fields = new IndexFieldCollection();
        fields.setIdStorageField(id);
        fields.setFilePath(path);
        // The date set here is the value the sort below reads as datetaken.
        fields.setShowDate(dateTaken);
        // A cloud id is passed only for photos in the cloud, and it decides which relation_status
        // value is indexed.
        fields.setRelationStatus(Integer.parseInt(id), inCloud ? "cloud-" + id : null);
        fields.setCountryName(country);
        fields.setTagName(tags);
        // This is called after the country and tags are set, so both are in the combined field
        // that the wildcard search reads.
        fields.setAllMixValue();
        Document document = new Document();
        fields.toDocument(document);
        return document;
    }
}
