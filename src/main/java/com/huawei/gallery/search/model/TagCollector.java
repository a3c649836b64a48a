/*
 * Records matching document ids per index segment during a Lucene search. Lucene calls
 * doSetNextReader before each segment and collect for each hit; afterwards getResultsList and
 * getLeafReaders give parallel lists, one entry per segment that had hits.
 */
package com.huawei.gallery.search.model;

import com.android.gallery3d.util.GalleryLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.index.LeafReader;
import org.apache.lucene.index.LeafReaderContext;
import org.apache.lucene.search.SimpleCollector;

/**
 * This is a collector for collecting all hits of each term. We use those
 * results to generate suggest list.
 */
public class TagCollector extends SimpleCollector {
    private List<List<Integer>> mResultsList = new ArrayList<List<Integer>>(10);
    private List<LeafReader> mLeafReaders = new ArrayList<LeafReader>(10);
    private LeafReader mLeafReader;
    private List<Integer> mResults = null;

    @Override
    public void collect(int doc) throws IOException {
        if (mResults != null) {
            // Ids are relative to the current segment, so they must be read through the reader at
            // the same index in getLeafReaders.
            mResults.add(doc);
        }
    }

    @Override
    public boolean needsScores() {
        return true;
    }

    @Override
    public void doSetNextReader(LeafReaderContext context) throws IOException {
        if (mResults != null) {
            // A leaf without hits drops its reader so readers and results stay aligned.
            if (mResults.size() == 0 && mLeafReaders.size() != 0) {
                mLeafReaders.remove(mLeafReaders.size() - 1);
            } else {
                mResultsList.add(mResults);
            }
        }

        if (context == null) {
            GalleryLog.e("TagCollector", "[doSetNextReader] context is null.");
            return;
        }
        mLeafReader = context.reader();
        mLeafReaders.add(mLeafReader);
        mResults = new ArrayList<Integer>(10);
    }

    /**
     * Closes out the last segment the same way doSetNextReader closes out the previous one; for
     * segments with hits [3, 7], none, [1] the readers end as the first and third and the results
     * as [[3, 7], [1]].
     */
    public List<List<Integer>> getResultsList() {
        if (mResults != null) {
            if (mResults.size() == 0 && mLeafReaders.size() != 0) {
                mLeafReaders.remove(mLeafReaders.size() - 1);
            } else {
                mResultsList.add(mResults);
            }
        }

        return mResultsList;
    }

    public List<LeafReader> getLeafReaders() {
        return mLeafReaders;
    }
}
