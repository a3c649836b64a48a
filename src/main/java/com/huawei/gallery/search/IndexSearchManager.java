package com.huawei.gallery.search;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;

import java.io.File;
import java.io.IOException;

import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.store.AlreadyClosedException;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

/**
 * Keeps one Lucene directory and reader open over the gallery index. Only the searcher is rebuilt
 * on each open(); the other handles are reused.
 */
public class IndexSearchManager {
    private static final String TAG = LogTags.getAppTag("IndexSearchManager");
    private File mGalleryIndexDir = null;
    private Directory mDirectory = null;
    private DirectoryReader mDirectoryReader = null;
    private IndexSearcher mIndexSearcher;

    public void open() {
        try {
            if (mGalleryIndexDir == null) {
                mGalleryIndexDir = new File(GalleryUtils.getContext().getFilesDir() + SearchService.getIndexFile());
            }
            // Each handle is created only while its field is null, so a repeated open() after
            // success reuses the existing directory and reader.
            if (mDirectory == null) {
                mDirectory = FSDirectory.open(mGalleryIndexDir.toPath());
            }
            if (mDirectoryReader == null) {
                mDirectoryReader = DirectoryReader.open(mDirectory);
            }
            mIndexSearcher = new IndexSearcher(mDirectoryReader);
        } catch (IOException | AlreadyClosedException e) {
            // Releases whatever was opened before the failure so that the next open() starts from
            // scratch.
            close();
            GalleryLog.d(TAG, "create IndexSearcher fail:" + e.toString());
        }
    }

    /**
     * Null until open() succeeds, and again after close().
     */
    public IndexSearcher getIndexSearcher() {
        return mIndexSearcher;
    }

    /**
     * Closes the reader before the directory it reads from. Each close has its own try block, so a
     * failing reader close still lets the directory close. The reader and directory fields are
     * cleared only when their close returns normally; the searcher is always cleared.
     */
    public void close() {
        mIndexSearcher = null;
        try {
            if (mDirectoryReader != null) {
                mDirectoryReader.close();
                mDirectoryReader = null;
            }
        } catch (IOException | AlreadyClosedException e) {
            GalleryLog.e(TAG, "create IndexSearcher failed" + e.toString());
        }
        try {
            if (mDirectory != null) {
                mDirectory.close();
                mDirectory = null;
            }
        } catch (IOException | AlreadyClosedException e) {
            GalleryLog.e(TAG, "create IndexSearcher failed" + e.toString());
        }
    }
}
